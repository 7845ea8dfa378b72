/*
 * A reminder timed by 24-hour hour and minute, with Arabic title and body; it is enabled by
 * default and targets the DHIKR destination's route unless another route is given.
 */
package com.example.domain.model

data class CustomPushReminder(
    val id: String,
    val titleArabic: String,
    val bodyArabic: String,
    val hour24: Int,
    val minute: Int,
    val enabled: Boolean = true,
    val targetRoute: String = ReminderTargetDestination.DHIKR.route
)
