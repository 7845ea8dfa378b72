/*
 * Stand-in for firebase-auth's FirebaseUser (the real artifact is not served here): the signed-in
 * anonymous user's uid.
 */
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String)
