package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row for one journal entry; an id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "journal_entries")
data class JournalEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val body: String,
    val moodKey: String,
    val hijriDate: String,
    val createdAtMillis: Long = System.currentTimeMillis()
)
