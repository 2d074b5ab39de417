/*
 * Declares the two sides of the login screen: the user actions a handler must serve, namely
 * sign-up and login checks, and the failure and success callbacks the view receives.
 */
package brimedex.tech.thryll_organiser.login

import android.content.Context

interface LoginViewContracts {
    interface UserActionsListener {
        fun createUserWithCredentials(
            context: Context,
            name: String,
            username: String,
            email: String,
            password: String,
            imagePath: String
        )

        fun verifyLoginCredentials(context: Context, email: String, password: String)
    }

    interface MainLoginView {
        fun onError(reason: String)
        fun onLogin()
    }
}
