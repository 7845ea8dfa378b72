/*
 * Implements BookmarkDao on a RoomDatabase. Writes go through performSuspending, and reads go
 * through createFlow, which watches knowledge_bookmarks, so any add or remove makes the id list
 * emit again. The insert adapter is built once in init and reused on every addBookmark call. Each
 * statement is prepared per call and closed afterwards.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class BookmarkDao_Impl(
  __db: RoomDatabase,
) : BookmarkDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfKnowledgeBookmarkEntity: EntityInsertAdapter<KnowledgeBookmarkEntity>
  init {
    this.__db = __db
    // Binds entryId to placeholder 1 and savedAtMillis to 2, matching the column order in the
    // INSERT; OR REPLACE matches the DAO's REPLACE strategy.
    this.__insertAdapterOfKnowledgeBookmarkEntity = object : EntityInsertAdapter<KnowledgeBookmarkEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `knowledge_bookmarks` (`entryId`,`savedAtMillis`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: KnowledgeBookmarkEntity) {
        statement.bindText(1, entity.entryId)
        statement.bindLong(2, entity.savedAtMillis)
      }
    }
  }

  public override suspend fun addBookmark(bookmark: KnowledgeBookmarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKnowledgeBookmarkEntity.insert(_connection, bookmark)
  }

  public override fun observeBookmarkedIds(): Flow<List<String>> {
    val _sql: String = "SELECT entryId FROM knowledge_bookmarks"
    // The query runs again whenever knowledge_bookmarks changes; with no ORDER BY, ids arrive in
    // whatever order SQLite returns them.
    return createFlow(__db, false, arrayOf("knowledge_bookmarks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // Collects column 0 of each row; an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun removeBookmark(entryId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM knowledge_bookmarks WHERE entryId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, entryId)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
