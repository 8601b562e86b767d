// Stand-in for FirebaseUI Auth (com.firebase.ui.auth: AuthUI, IdpConfig.GoogleBuilder, IdpResponse,
// FirebaseUiException). The sign-in intent is a plain Intent(AuthUI.ACTION_SIGN_IN) that nothing here answers;
// whoever plays the sign-in screen returns an Intent with these extras, read by IdpResponse.fromResultIntent:
//   IdpResponse.EXTRA_EMAIL ("firebaseui.standin.EMAIL"), IdpResponse.EXTRA_ID_TOKEN ("firebaseui.standin.ID_TOKEN")
//   -> success, and FirebaseAuth's current user becomes that account;
//   IdpResponse.EXTRA_ERROR_CODE (Int) / EXTRA_ERROR_MESSAGE -> a response whose error is a FirebaseUiException.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class AuthUI private constructor() {
    /**
     * This stub returns an already finished task and signs out of Firebase only, whereas
     * FirebaseUI also signs out of Google and the other providers and finishes later.
     */
    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().signOut()
        return Tasks.forResult(null)
    }

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    class SignInIntentBuilder internal constructor() {
        private var providers: List<IdpConfig> = emptyList()
        // The flag is ignored here, whereas in FirebaseUI it turns Smart Lock for Passwords on or
        // off.
        fun setIsSmartLockEnabled(enabled: Boolean) = this
        fun setAvailableProviders(idpConfigs: List<IdpConfig>) = apply { providers = idpConfigs }
        fun build(): Intent = Intent(ACTION_SIGN_IN)
            .putExtra(EXTRA_PROVIDERS, ArrayList(providers.map { it.providerId }))
    }

    class IdpConfig private constructor(val providerId: String) {
        class GoogleBuilder {
            fun build() = IdpConfig("google.com")
        }
    }

    companion object {
        const val ACTION_SIGN_IN = "firebaseui.standin.SIGN_IN"
        const val EXTRA_PROVIDERS = "firebaseui.standin.PROVIDERS"
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance() = instance
    }
}

class IdpResponse private constructor(val error: FirebaseUiException?) {
    companion object {
        const val EXTRA_EMAIL = "firebaseui.standin.EMAIL"
        const val EXTRA_ID_TOKEN = "firebaseui.standin.ID_TOKEN"
        const val EXTRA_ERROR_CODE = "firebaseui.standin.ERROR_CODE"
        const val EXTRA_ERROR_MESSAGE = "firebaseui.standin.ERROR_MESSAGE"

        /** Null when the intent carries no outcome (the user backed out). */
        @JvmStatic
        fun fromResultIntent(data: Intent?): IdpResponse? {
            if (data == null) return null
            if (data.hasExtra(EXTRA_ERROR_CODE)) return IdpResponse(
                FirebaseUiException(data.getIntExtra(EXTRA_ERROR_CODE, 0), data.getStringExtra(EXTRA_ERROR_MESSAGE)))
            val email = data.getStringExtra(EXTRA_EMAIL)
            val token = data.getStringExtra(EXTRA_ID_TOKEN)
            if (email == null && token == null) return null
            FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser(email, token))
            return IdpResponse(null)
        }
    }
}

class FirebaseUiException(val errorCode: Int, message: String?) : Exception(message)
