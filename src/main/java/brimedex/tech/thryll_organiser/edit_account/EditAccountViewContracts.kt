/*
 * Pairs the edit-account screen with its handler: updateAccount receives the old EventAccount plus
 * the edited fields, and the view learns the outcome through onAccountUpdated with the new data or
 * onUpdateFailed with a reason.
 */
package brimedex.tech.thryll_organiser.edit_account

import android.content.Context
import android.net.Uri
import brimedex.tech.thryll_organiser.data.models.account.EventAccount

interface EditAccountViewContracts {

    interface View {
        fun onAccountUpdated(data : EventAccount)
        fun onUpdateFailed(reason: String)
    }

    interface UserActionsListener {
        fun updateAccount(context : Context,
            old : EventAccount,
            accountName : String,
            accountBio : String,
            categories : List<Int>,
            accountNumber : String,
            accountMail : String,
            website: String,
            imageUri: Uri
            )
    }


}
