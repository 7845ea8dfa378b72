/*
 * Stand-in for firebase-auth's FirebaseAuth (the real artifact is not served here). Anonymous
 * sign-in makes a random uid on this machine and keeps it as the signed-in user, so a run can see
 * which installation wrote what. Like the real one, it needs an initialized default FirebaseApp.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        val user = synchronized(this) {
            currentUser ?: FirebaseUser(UUID.randomUUID().toString().replace("-", "")).also { currentUser = it }
        }
        return TaskCompletionSource<AuthResult>().apply { setResult(AuthResult(user)) }.task
    }

    companion object {
        private var instance: FirebaseAuth? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseAuth {
            FirebaseApp.getInstance()
            return instance ?: FirebaseAuth().also { instance = it }
        }
    }
}
