/*
 * Stand-in for firebase-firestore's FieldValue (the real artifact is not served here): the
 * server-timestamp marker, which the stand-in store replaces with the time of the write.
 */
package com.google.firebase.firestore

class FieldValue private constructor() {
    companion object {
        internal val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}
