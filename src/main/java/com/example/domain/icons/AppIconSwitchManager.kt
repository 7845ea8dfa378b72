/*
 * Switches the launcher icon by turning on exactly one activity alias per NoorAppIconStyle and
 * turning off the rest. It also reads which alias is currently enabled, so it always scans the
 * enum's entries in their declared order.
 */
package com.example.domain.icons

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object AppIconSwitchManager {

    /**
     * Returns the first style whose alias is explicitly ENABLED. An alias left in its manifest
     * default state, or one whose lookup throws, does not count.
     */
    fun currentActiveStyle(context: Context): NoorAppIconStyle {
        val pm = context.packageManager
        NoorAppIconStyle.entries.forEach { style ->
            val cn = ComponentName(context.packageName, style.aliasClassName)
            val setting = runCatching { pm.getComponentEnabledSetting(cn) }.getOrNull()
            if (setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) return style
        }
        // If no alias is explicitly enabled, the result falls back to MISHKAT_EMERALD.
        return NoorAppIconStyle.MISHKAT_EMERALD
    }

    /**
     * Returns true only if every alias update completes, and false if any call throws.
     */
    fun applyStyle(context: Context, target: NoorAppIconStyle): Boolean {
        val pm = context.packageManager
        return runCatching {
            // DONT_KILL_APP stops the package manager from killing the running app when component
            // states change.
            NoorAppIconStyle.entries.forEach { style ->
                pm.setComponentEnabledSetting(
                    ComponentName(context.packageName, style.aliasClassName),
                    if (style == target) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
            true
        }.getOrElse { false }
    }
}
