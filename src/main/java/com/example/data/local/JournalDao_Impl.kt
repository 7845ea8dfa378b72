/*
 * Implements JournalDao on a RoomDatabase. The insert goes through an adapter built once in init;
 * the live list goes through createFlow on journal_entries, so each insert or delete makes it
 * emit again; the snapshot and the deletes prepare a statement per call and close it afterwards.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["LocalVariableName", "MemberVisibilityCanBePrivate", "RedundantVisibilityModifier", "RedundantSuppression", "RedundantUnitReturnType", "RemoveRedundantQualifierName", "StructuralWrapper", "UnnecessaryColumnIndices", "UnnecessarySafeCall", "UnnecessaryVariable", "UNCHECKED_CAST"])
class JournalDao_Impl(
  __db: RoomDatabase,
) : JournalDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfJournalEntryEntity: EntityInsertAdapter<JournalEntryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfJournalEntryEntity = object : EntityInsertAdapter<JournalEntryEntity>() {
      // nullif(?, 0) turns the default id 0 into NULL, so SQLite generates the key.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `journal_entries` (`id`,`title`,`body`,`moodKey`,`hijriDate`,`createdAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: JournalEntryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.body)
        statement.bindText(4, entity.moodKey)
        statement.bindText(5, entity.hijriDate)
        statement.bindLong(6, entity.createdAtMillis)
      }
    }
  }

  public override suspend fun insertEntry(entry: JournalEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfJournalEntryEntity.insert(_connection, entry)
  }

  public override fun observeEntries(): Flow<List<JournalEntryEntity>> {
    val _sql: String = "SELECT * FROM journal_entries ORDER BY createdAtMillis DESC"
    return createFlow(__db, false, arrayOf("journal_entries")) { _connection ->
      readEntries(_connection, _sql)
    }
  }

  public override suspend fun getAllEntriesSnapshot(): List<JournalEntryEntity> {
    val _sql: String = "SELECT * FROM journal_entries ORDER BY createdAtMillis DESC"
    return performSuspending(__db, true, false) { _connection ->
      readEntries(_connection, _sql)
    }
  }

  private fun readEntries(_connection: SQLiteConnection, _sql: String): List<JournalEntryEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
      val _columnIndexOfMoodKey: Int = getColumnIndexOrThrow(_stmt, "moodKey")
      val _columnIndexOfHijriDate: Int = getColumnIndexOrThrow(_stmt, "hijriDate")
      val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
      val _result: MutableList<JournalEntryEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item = JournalEntryEntity(
          _stmt.getLong(_columnIndexOfId),
          _stmt.getText(_columnIndexOfTitle),
          _stmt.getText(_columnIndexOfBody),
          _stmt.getText(_columnIndexOfMoodKey),
          _stmt.getText(_columnIndexOfHijriDate),
          _stmt.getLong(_columnIndexOfCreatedAtMillis)
        )
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM journal_entries WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAllEntries(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM journal_entries"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
