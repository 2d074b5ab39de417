/*
 * Names the three kinds of content a dynamic link in FirebaseCalls can point to.
 */
package brimedex.tech.thryll_organiser.utils.DataNDatabaseUtils

enum class ContentType{
    Event,
    Post,
    Ticket
}
