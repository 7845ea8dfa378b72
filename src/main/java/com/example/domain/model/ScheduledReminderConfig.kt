/*
 * Holds a reminder kind's enabled flag, 24-hour firing time and custom message.
 */
package com.example.domain.model

data class ScheduledReminderConfig(
    val kind: ReminderKind,
    val enabled: Boolean,
    val hour24: Int,
    val minute: Int,
    val customMessage: String = ""
)
