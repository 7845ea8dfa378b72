/*
 * Returns a copy of the overlay settings with only the active flag replaced, leaving the input
 * unchanged.
 */
package com.example.ui.viewmodel

import com.example.domain.model.OverlayCustomizationSettings

class NoorViewModelOverlaySettingsLambda {
    suspend operator fun invoke(
        settings: OverlayCustomizationSettings,
        enabled: Boolean,
    ): OverlayCustomizationSettings {
        return settings.copy(isOverlayActive = enabled)
    }
}
