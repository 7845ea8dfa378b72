/*
 * Serves as the cleanup result of Compose's DisposableEffect, removing the given observer from its
 * owner's lifecycle when the effect leaves composition.
 */
package com.example.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Only removes the observer, so the caller must have added it first.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
