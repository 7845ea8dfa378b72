/*
 * Stand-in for firebase-firestore's SetOptions (the real artifact is not served here): whether a
 * set merges into the stored document.
 */
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}
