// Stand-in for Firebase Auth (com.google.firebase.auth: FirebaseAuth, FirebaseUser, GetTokenResult): no
// sign-in service; the current user is the one the FirebaseUI stand-in (IdpResponse) read from a result intent.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun updateCurrentUser(user: FirebaseUser): Task<Void> {
        currentUser = user
        return Tasks.forResult(null)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser(val email: String?, private val idToken: String?) {
    /**
     * forceRefresh is ignored: the stored token always comes back, where Firebase can fetch a new
     * one.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        if (idToken != null) Tasks.forResult(GetTokenResult(idToken))
        else Tasks.forException(IllegalStateException("no ID token"))
}

class GetTokenResult(val token: String?)
