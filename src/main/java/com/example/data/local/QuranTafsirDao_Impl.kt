/*
 * Implements the tafsir cache DAO on a RoomDatabase by preparing SQLite statements directly.
 * Writes go through one insert adapter, which is built once in init and reused for every batch.
 * Reads and deletes prepare a new statement on each call, bind surahId, step it and close it in
 * finally. Every operation runs inside performSuspending, which supplies the connection and
 * decides whether the work is read-only or wrapped in a transaction.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["LocalVariableName", "MemberVisibilityCanBePrivate", "RedundantVisibilityModifier", "RedundantSuppression", "RedundantUnitReturnType", "RemoveRedundantQualifierName", "StructuralWrapper", "UnnecessaryColumnIndices", "UnnecessarySafeCall", "UnnecessaryVariable", "UnnecessaryVariable", "UNCHECKED_CAST"])
class QuranTafsirDao_Impl(
  __db: RoomDatabase,
) : QuranTafsirDao {
  private val __db: RoomDatabase

  /**
   * Pairs the INSERT OR REPLACE text with its binding, so the bind positions must match the column
   * order listed in createQuery.
   */
  private val __insertAdapterOfQuranTafsirCacheEntity: EntityInsertAdapter<QuranTafsirCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfQuranTafsirCacheEntity = object : EntityInsertAdapter<QuranTafsirCacheEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `quran_tafsir_cache` (`surahId`,`ayahNumber`,`tafsirText`,`footnotes`,`sourceVersion`,`cachedAtMillis`) VALUES (?,?,?,?,?,?)"

      // SQLite bind indices are 1-based, so surahId goes to 1 and cachedAtMillis to 6. The Int
      // fields widen to Long because SQLite integers are 64-bit.
      protected override fun bind(statement: SQLiteStatement, entity: QuranTafsirCacheEntity) {
        statement.bindLong(1, entity.surahId.toLong())
        statement.bindLong(2, entity.ayahNumber.toLong())
        statement.bindText(3, entity.tafsirText)
        statement.bindText(4, entity.footnotes)
        statement.bindText(5, entity.sourceVersion)
        statement.bindLong(6, entity.cachedAtMillis)
      }
    }
  }

  /**
   * Runs as a write inside one transaction, so a failure part-way rolls back the whole batch. An
   * empty list inserts nothing.
   */
  public override suspend fun cacheSurahTafsir(items: List<QuranTafsirCacheEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQuranTafsirCacheEntity.insert(_connection, items)
  }

  public override suspend fun getSurahTafsir(surahId: Int): List<QuranTafsirCacheEntity> {
    val _sql: String = "SELECT * FROM quran_tafsir_cache WHERE surahId = ? ORDER BY ayahNumber ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, surahId.toLong())
        // Positions are looked up by name in the SELECT * result, so the table's column order does
        // not matter. A missing column throws instead of returning bad data.
        val _columnIndexOfSurahId: Int = getColumnIndexOrThrow(_stmt, "surahId")
        val _columnIndexOfAyahNumber: Int = getColumnIndexOrThrow(_stmt, "ayahNumber")
        val _columnIndexOfTafsirText: Int = getColumnIndexOrThrow(_stmt, "tafsirText")
        val _columnIndexOfFootnotes: Int = getColumnIndexOrThrow(_stmt, "footnotes")
        val _columnIndexOfSourceVersion: Int = getColumnIndexOrThrow(_stmt, "sourceVersion")
        val _columnIndexOfCachedAtMillis: Int = getColumnIndexOrThrow(_stmt, "cachedAtMillis")
        val _result: MutableList<QuranTafsirCacheEntity> = mutableListOf()
        // Each step advances one row, and rows arrive ordered by ayahNumber. The list stays empty
        // if the surah has no cached rows.
        while (_stmt.step()) {
          val _item: QuranTafsirCacheEntity
          val _tmpSurahId: Int
          _tmpSurahId = _stmt.getLong(_columnIndexOfSurahId).toInt()
          val _tmpAyahNumber: Int
          _tmpAyahNumber = _stmt.getLong(_columnIndexOfAyahNumber).toInt()
          val _tmpTafsirText: String
          _tmpTafsirText = _stmt.getText(_columnIndexOfTafsirText)
          val _tmpFootnotes: String
          _tmpFootnotes = _stmt.getText(_columnIndexOfFootnotes)
          val _tmpSourceVersion: String
          _tmpSourceVersion = _stmt.getText(_columnIndexOfSourceVersion)
          val _tmpCachedAtMillis: Long
          _tmpCachedAtMillis = _stmt.getLong(_columnIndexOfCachedAtMillis)
          _item = QuranTafsirCacheEntity(_tmpSurahId,_tmpAyahNumber,_tmpTafsirText,_tmpFootnotes,_tmpSourceVersion,_tmpCachedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSurahTafsir(surahId: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM quran_tafsir_cache WHERE surahId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, surahId.toLong())
      // A single step executes the DELETE. Deleting a surah that has no rows is a no-op.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
