/*
 * Room row recording that one habit was completed on one date key.
 */
package com.example.data.local

import androidx.room.Entity

@Entity(tableName = "daily_wird_completions", primaryKeys = ["dateKey", "habitId"])
data class DailyWirdCompletionEntity(
    val dateKey: String,
    val habitId: String,
    val completedAtMillis: Long = System.currentTimeMillis()
)
