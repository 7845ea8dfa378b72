/*
 * Room access to journal entries: a live newest-first Flow that emits again when the table
 * changes, a one-time newest-first snapshot, an insert, a delete by id and a delete of all entries.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface JournalDao {
    @Query("SELECT * FROM journal_entries ORDER BY createdAtMillis DESC")
    fun observeEntries(): Flow<List<JournalEntryEntity>>

    @Query("SELECT * FROM journal_entries ORDER BY createdAtMillis DESC")
    suspend fun getAllEntriesSnapshot(): List<JournalEntryEntity>

    @Insert
    suspend fun insertEntry(entry: JournalEntryEntity)

    @Query("DELETE FROM journal_entries WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM journal_entries")
    suspend fun deleteAllEntries()
}
