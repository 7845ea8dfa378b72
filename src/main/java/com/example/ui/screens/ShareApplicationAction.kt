/*
 * A no-argument function object that passes its context to shareApplication.
 */
package com.example.ui.screens

import android.content.Context

internal class ShareApplicationAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        shareApplication(context)
    }
}
