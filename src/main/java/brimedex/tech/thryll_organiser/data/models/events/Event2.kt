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
     * Throws NullPointerException when eventName is null.
     */
    override fun toString(): String {
        return eventName!!
    }

    // Events are considered equal when their ids match
    override fun equals(other: Any?): Boolean {
        var retu = false
        // Null or non-Event2 gives false. A null _id on other throws NullPointerException; a null
        // _id on this alone gives false. Ids compare case-sensitively.
        if (other is Event2) {
            retu = other._id!!.equals(this._id, false)
        }
        return retu
    }

     fun getTicketWithName(name: String?): TicketOption? {
        // First ticket whose name matches case-sensitively, or null if none. A null name matches a
        // ticket with a null name. Throws if tickets is null.
        return tickets!!.find { it.name.equals(name, false) }
    }


    override fun hashCode(): Int {
        var result = _id?.hashCode() ?: 0
        result = 31 * result + (eventCode?.hashCode() ?: 0)
        result = 31 * result + (eventName?.hashCode() ?: 0)
        result = 31 * result + (creatorId?.hashCode() ?: 0)
        result = 31 * result + (creatorName?.hashCode() ?: 0)
        result = 31 * result + (eventTypeNum?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (liveDate?.hashCode() ?: 0)
        result = 31 * result + (eventimage?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (preview?.hashCode() ?: 0)
        result = 31 * result + (venueId?.hashCode() ?: 0)
        result = 31 * result + (venue?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (tickets?.hashCode() ?: 0)
        result = 31 * result + (eventDates?.hashCode() ?: 0)
        result = 31 * result + (isFree?.hashCode() ?: 0)
        result = 31 * result + (eventStatus?.hashCode() ?: 0)
        result = 31 * result + (accessLevel?.hashCode() ?: 0)
        result = 31 * result + commissionEnabled
        result = 31 * result + commissionPercentage.hashCode()
        result = 31 * result + (timeStamp?.hashCode() ?: 0)
        return result
    }



}
