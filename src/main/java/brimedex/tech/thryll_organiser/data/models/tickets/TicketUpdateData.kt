/*
 * Holds the index, id, name, price, quantity, identifier and event id of one ticket, and is
 * Serializable so it can be passed whole.
 */
package brimedex.tech.thryll_organiser.data.models.tickets

import java.io.Serializable

data class TicketUpdateData @JvmOverloads constructor( //Holds ticket data
     val ticketindex: Int,
     var ticketid: String? = null,
     val ticketname: String? = null,
     var ticketprice: Double? = null,
     var ticketquantity: Int? = null,
     var ticketidentifier: String? = null,
     var eventid: String? = null
): Serializable
