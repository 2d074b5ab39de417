package brimedex.tech.thryll_organiser.data.models.events

import java.io.Serializable
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption

/**
 * Serializable here only works if every field type, TicketOption and EventDate included, is
 * Serializable too; otherwise writing an instance fails.
 */
data class Event2(
    var _id: String? = null,
    var eventCode: String? = null,

    var eventName: String? = null,
    var creatorId: String? = null,
    var creatorName: String? = null,


    var eventTypeNum: Int? = null,
    var description: String? = null,

    val liveDate: Long? = null,

    var eventimage: List<String>? = null,
    var icon: MutableList<String>? = null,
    var preview: MutableList<String>? = null,



    var venueId: String? = null,
    var venue: String?= null,
    var city: String? = null,

    var latitude: Double? = null,
    var longitude: Double? = null,


    var tickets: List<TicketOption>? = null,


    var eventDates: List<EventDate>? = null,

    var isFree: Boolean? = null,

    val eventStatus: Int? = null,
    var accessLevel: Int? = null,
    var commissionEnabled: Int = 0,
    var commissionPercentage: Float = 0.toFloat(),
    val timeStamp: Long? = null,


): Serializable {

    /**
     * The event's name, or an empty string when it has none.
     */
    override fun toString(): String {
        return eventName ?: ""
    }

    // Events are considered equal when their ids match
    override fun equals(other: Any?): Boolean {
        var retu = false
        // Null or non-Event2 gives false. A null _id on one side alone gives false, and two null
        // ids are equal. Ids compare case-sensitively.
        if (other is Event2) {
            retu = other._id.equals(this._id, false)
        }
        return retu
    }

     fun getTicketWithName(name: String?): TicketOption? {
        // First ticket whose name matches case-sensitively, or null if none. A null name matches a
        // ticket with a null name. Throws if tickets is null.
        return tickets!!.find { it.name.equals(name, false) }
    }


    // Hashes the id alone, as equals compares ids alone.
    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }



}
