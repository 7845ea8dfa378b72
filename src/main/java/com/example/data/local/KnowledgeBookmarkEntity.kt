package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row marking an entry as bookmarked, keyed by entry id, with the save time.
 */
@Entity(tableName = "knowledge_bookmarks")
data class KnowledgeBookmarkEntity(
    @PrimaryKey val entryId: String,
    val savedAtMillis: Long = System.currentTimeMillis()
)
