/*
 * Stand-in for firebase-firestore's DocumentReference (the real artifact is not served here):
 * writes one document into the stand-in FirebaseFirestore's store.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    val id: String,
) {
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void?> {
        firestore.write(collectionPath, id, data, merge = options.merge)
        return TaskCompletionSource<Void?>().apply { setResult(null) }.task
    }
}
