/*
 * Ties app-widget broadcasts to a NoorQuranWidget instance that renders and updates the widget.
 */
package com.example.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class NoorQuranWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NoorQuranWidget()
}
