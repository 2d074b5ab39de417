/*
 * Splits ticket scanning into a listener for verifying codes, preparing data from an Event and
 * connecting with a user, and a view told the results.
 */
package tech.brimedex.trotro_diaries.login

import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.tickets.Ticket

interface QRViewContracts {
    interface UserActionsListener{
        fun verifyTicket(
            ticketCode: String, eventCode: String,memberId: String)
        fun prepareDictionary(event : Event)
        fun connectWithUser(username : String)
    }

    interface View {
        fun onValidTicket(ticketData: Ticket)
        /**
         * An invalid result still carries the Ticket alongside the message.
         */
        fun onInValidTicket(message: String, ticketData: Ticket)
        fun onConnectionSuccess()
        fun onConnectionFailed(reason: String)
    }
}
