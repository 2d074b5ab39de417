/*
 * Holds three nullable string lists for an event's images, and compares and hashes instances by
 * all three lists so that equal instances share a hash.
 */
package brimedex.tech.thryll_organiser.data.models.events

import java.io.Serializable

data class EventImages(
    var eventimage: List<String>? = null,
    var icon: List<String>? = null,
    var preview: List<String>? = null
    ): Serializable{

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventImages) return false

        // Lists compare element by element in order, and a null list equals only another null
        // list.
        if (eventimage != other.eventimage) return false
        if (icon != other.icon) return false
        if (preview != other.preview) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventimage?.hashCode() ?: 0
        // The hashes are folded with multiplier 31, counting a null list as 0, so three null lists
        // hash to 0.
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (preview?.hashCode() ?: 0)
        return result
    }
}
