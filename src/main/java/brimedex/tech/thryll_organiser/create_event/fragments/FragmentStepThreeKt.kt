@file:JvmName("FragmentStepThreeKt")

package brimedex.tech.thryll_organiser.create_event.fragments

/**
 * Request code that onActivityResult matches to recognise ticket-builder results.
 */
const val BUILD_TICKET_REQUEST = 5
