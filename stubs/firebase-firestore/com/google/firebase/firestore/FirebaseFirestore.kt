/*
 * Stand-in for firebase-firestore's FirebaseFirestore (the real artifact is not served here). It
 * keeps the written documents in memory on this machine, by collection and document id, so that a
 * run can see them through documents(). Like the real one, it needs an initialized default
 * FirebaseApp.
 */
package com.google.firebase.firestore

import com.google.firebase.FirebaseApp

class FirebaseFirestore private constructor() {
    private val store = LinkedHashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /** What is stored in one collection now: document id to fields. */
    @Synchronized
    fun documents(collectionPath: String): Map<String, Map<String, Any?>> =
        store[collectionPath]?.toMap().orEmpty()

    /** Writes one document, replacing it or, with merge, keeping the fields the write leaves out. */
    @Synchronized
    internal fun write(collectionPath: String, documentId: String, data: Map<String, Any?>, merge: Boolean) {
        val collection = store.getOrPut(collectionPath) { LinkedHashMap() }
        // Server timestamps take the time of the write, as the server would.
        val resolved = data.mapValues { (_, value) -> if (value === FieldValue.SERVER_TIMESTAMP) java.util.Date() else value }
        collection[documentId] = if (merge) collection[documentId].orEmpty() + resolved else resolved
    }

    companion object {
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore {
            FirebaseApp.getInstance()
            return instance ?: FirebaseFirestore().also { instance = it }
        }
    }
}
