/*
 * Stand-in for firebase-firestore's CollectionReference (the real artifact is not served here):
 * names a document or adds one under a new id in the stand-in FirebaseFirestore's store.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, path, documentPath)

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val reference = document(UUID.randomUUID().toString().replace("-", "").take(20))
        firestore.write(path, reference.id, data, merge = false)
        return TaskCompletionSource<DocumentReference>().apply { setResult(reference) }.task
    }
}
