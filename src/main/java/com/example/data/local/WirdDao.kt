/*
 * Declares Room access for daily wird completions, which are keyed by dateKey and habitId. It
 * marks or unmarks one habit on a date and observes both that date's completed habit ids and the
 * count of distinct active days.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WirdDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun markCompleted(item: DailyWirdCompletionEntity)

    @Query("DELETE FROM daily_wird_completions WHERE dateKey = :dateKey AND habitId = :habitId")
    suspend fun unmarkCompleted(dateKey: String, habitId: String)

    @Query("SELECT habitId FROM daily_wird_completions WHERE dateKey = :dateKey")
    fun observeCompletedHabitIds(dateKey: String): Flow<List<String>>

    @Query("SELECT COUNT(DISTINCT dateKey) FROM daily_wird_completions")
    fun observeActiveDaysCount(): Flow<Int>
}
