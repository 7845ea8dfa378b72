/*
 * Stand-in for firebase-auth's AuthResult (the real artifact is not served here): the user a
 * sign-in produced.
 */
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
