/*
 * Wraps launchLiveOverlayTest as a no-argument callable that calls it once per invocation.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class LaunchLiveOverlayTest(
    private val viewModel: NoorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.launchLiveOverlayTest()
    }
}
