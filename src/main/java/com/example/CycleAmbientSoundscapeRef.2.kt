/*
 * Wraps NoorViewModel.cycleAmbientSoundscape as a bound no-argument function, and each invoke
 * calls that method once on the stored receiver.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CycleAmbientSoundscapeRef3(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "cycleAmbientSoundscape",
    "cycleAmbientSoundscape()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).cycleAmbientSoundscape()
    }
}
