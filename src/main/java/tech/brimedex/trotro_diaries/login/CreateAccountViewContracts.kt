/*
 * Pairs the create-account action with the view methods that report its outcome. The view receives
 * either a failure reason or the created EventAccount.
 */
package tech.brimedex.trotro_diaries.login

import android.content.Context
import android.net.Uri
import brimedex.tech.thryll_organiser.data.models.account.EventAccount

interface CreateAccountViewContracts {
    interface UserActionsListener{
        /**
         * Takes every form field and the profile image Uri in one call, with categories passed as
         * Int identifiers.
         */
        fun createAccount(
            context : Context, accountName: String, accountBio: String,
            categories: MutableList<Int>, accountNumber: String, accountMail: String,
            website: String, imageUri: Uri)
    }

    interface View {
        fun onCreateFailed(reason: String)
        fun onAccountCreated(account: EventAccount)
    }
}
