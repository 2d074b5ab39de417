package brimedex.tech.thryll_organiser.data.models.events

import java.io.Serializable

data class EventDate @JvmOverloads constructor(
    val date: Long,
    var times: List<Long>? = null,
    val _id: String? = null,
    var dateid: String? = null,
    var timeindex: Int? = null,
    var neweventtime: Long? = null,
    var neweventdate: Long? = null
    ): Serializable{


    // Compares by id when either side has one, otherwise by date
    override fun equals(other: Any?): Boolean {
        var retu = false
        if(other is EventDate){
            // If only one side has an id they are unequal; if both do, ids compare
            // case-sensitively. Only when neither has an id does date decide.
            if (other._id != null || _id != null) {
                retu = if (other._id != null && _id == null) false
                else if (other._id == null && _id != null) false
                else if (other._id!!.equals(_id, false)) true
                else false
            } else {
                retu = other.date == date
            }
        }
        return retu
    }

    // Hashes what equals compares: the id, or the date when there is no id.
    override fun hashCode(): Int {
        return _id?.hashCode() ?: date.hashCode()
    }
}
