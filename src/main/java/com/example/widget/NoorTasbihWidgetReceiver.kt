/*
 * Registers the widget with the system by binding this receiver to a new NoorTasbihWidget.
 */
package com.example.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class NoorTasbihWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NoorTasbihWidget()
}
