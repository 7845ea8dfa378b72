/*
 * Registers NoorAdhkarWidget with the app-widget system, so widget update broadcasts reach its
 * Glance rendering.
 */
package com.example.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class NoorAdhkarWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NoorAdhkarWidget()
}
