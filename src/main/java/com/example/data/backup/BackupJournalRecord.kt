/*
 * Plain record of one journal entry's text fields and its creation time in milliseconds.
 */
package com.example.data.backup

data class BackupJournalRecord(
    val title: String,
    val body: String,
    val moodKey: String,
    val hijriDate: String,
    val createdAtMillis: Long,
)
