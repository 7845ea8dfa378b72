/*
 * Declares bookmark storage on knowledge_bookmarks: a live stream of saved entry ids, plus
 * suspending insert and delete by id.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BookmarkDao {
    @Query("SELECT entryId FROM knowledge_bookmarks")
    fun observeBookmarkedIds(): Flow<List<String>>

    /**
     * A conflicting row is replaced instead of raising an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addBookmark(bookmark: KnowledgeBookmarkEntity)

    @Query("DELETE FROM knowledge_bookmarks WHERE entryId = :entryId")
    suspend fun removeBookmark(entryId: String)
}
