/*
 * Provides the concrete Room database behind NoorDatabase: it creates four tables, checks on each
 * open that the on-disk schema matches the entity definitions, wires change tracking and hands out
 * DAOs. Room drives it through the delegate from createOpenDelegate: a fresh file gets
 * createAllTables, while an older file runs migrations between onPreMigrate and onPostMigrate and
 * is then checked by onValidateSchema. onOpen starts the InvalidationTracker, which watches the
 * same four table names listed in createInvalidationTracker and clearAllTables. Every DAO receives
 * this instance, so all DAOs share one connection pool and one tracker.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * The suppressions cover the long SQL string lines and the underscore-prefixed property names used
 * throughout the class.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming")
class NoorDatabase_Impl : NoorDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so the DAO is built once on the first journalDao() call
   * and the same instance is returned afterwards, even when threads race on that first call.
   */
  private val _journalDao: Lazy<JournalDao> = lazy {
    JournalDao_Impl(this)
  }

  private val _wirdDao: Lazy<WirdDao> = lazy {
    WirdDao_Impl(this)
  }

  private val _bookmarkDao: Lazy<BookmarkDao> = lazy {
    BookmarkDao_Impl(this)
  }

  private val _quranTafsirDao: Lazy<QuranTafsirDao> = lazy {
    QuranTafsirDao_Impl(this)
  }

  /**
   * The first argument is the schema version, 2. The first hash must equal the value stored in
   * room_master_table by createAllTables, because Room compares the stored hash with it when
   * opening an existing file.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate = object : RoomOpenDelegate(2, "7a4a106ace72a223560d8633303816a7",
        "77ef0d56a32e392f0ed97d29ac1d2aab") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so a deleted
        // entry's id is never reused for a new one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `journal_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `moodKey` TEXT NOT NULL, `hijriDate` TEXT NOT NULL, `createdAtMillis` INTEGER NOT NULL)")
        // The composite key allows one row per dateKey and habitId pair. A second completion of
        // the same habit on the same date conflicts with the first, and the outcome depends on the
        // DAO's conflict strategy.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_wird_completions` (`dateKey` TEXT NOT NULL, `habitId` TEXT NOT NULL, `completedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`dateKey`, `habitId`))")
        // entryId alone is the key, so each entry can be bookmarked only once.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `knowledge_bookmarks` (`entryId` TEXT NOT NULL, `savedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`entryId`))")
        // Each surah and ayah pair holds one cached tafsir row. Refreshing an ayah has to replace
        // that row, because a second row for the same pair is rejected.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `quran_tafsir_cache` (`surahId` INTEGER NOT NULL, `ayahNumber` INTEGER NOT NULL, `tafsirText` TEXT NOT NULL, `footnotes` TEXT NOT NULL, `sourceVersion` TEXT NOT NULL, `cachedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`surahId`, `ayahNumber`))")
        // This bookkeeping table is absent from dropAllTables and from validation, so it survives
        // a table drop.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row at a fixed id. Running createAllTables again
        // overwrites the stored hash rather than adding a row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a4a106ace72a223560d8633303816a7')")
      }

      // Only the four entity tables are dropped. After this, createAllTables rebuilds them empty
      // and rewrites the master row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `journal_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_wird_completions`")
        connection.execSQL("DROP TABLE IF EXISTS `knowledge_bookmarks`")
        connection.execSQL("DROP TABLE IF EXISTS `quran_tafsir_cache`")
      }

      // Nothing extra is seeded when the file is first created, so every table starts empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This has to run on every open; otherwise observers of the four tables would not be told
        // about writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Room's FTS sync triggers are removed before any migration SQL runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // The expected layout of each table is compared with the layout actually read from the
      // connection, in the order journal, wird completions, bookmarks, tafsir cache. The first
      // mismatch is returned. For example, if quran_tafsir_cache lacked footnotes, the result
      // would be false with an Expected/Found dump for that table.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsJournalEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, not-null, primary key position (1 for the first key
        // column, 0 for non-key), default value (null) and the origin marker.
        _columnsJournalEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJournalEntries.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJournalEntries.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJournalEntries.put("moodKey", TableInfo.Column("moodKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJournalEntries.put("hijriDate", TableInfo.Column("hijriDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJournalEntries.put("createdAtMillis", TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // These sets stay empty because the CREATE statements declare no foreign keys or indices.
        // Adding either to an entity needs matching SQL and matching entries here.
        val _foreignKeysJournalEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesJournalEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoJournalEntries: TableInfo = TableInfo("journal_entries", _columnsJournalEntries, _foreignKeysJournalEntries, _indicesJournalEntries)
        val _existingJournalEntries: TableInfo = read(connection, "journal_entries")
        // The comparison covers table name, columns, foreign keys and indices, so a changed type,
        // nullability or key position fails it.
        if (!_infoJournalEntries.equals(_existingJournalEntries)) {
          // The message names the table and its entity class, then prints the expected layout
          // followed by the one found.
          return RoomOpenDelegate.ValidationResult(false, """
              |journal_entries(com.example.data.local.JournalEntryEntity).
              | Expected:
              |""".trimMargin() + _infoJournalEntries + """
              |
              | Found:
              |""".trimMargin() + _existingJournalEntries)
        }
        val _columnsDailyWirdCompletions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Positions 1 and 2 follow the order in PRIMARY KEY(dateKey, habitId). If the key order
        // changes in the SQL, these positions must change with it.
        _columnsDailyWirdCompletions.put("dateKey", TableInfo.Column("dateKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyWirdCompletions.put("habitId", TableInfo.Column("habitId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyWirdCompletions.put("completedAtMillis", TableInfo.Column("completedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyWirdCompletions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyWirdCompletions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyWirdCompletions: TableInfo = TableInfo("daily_wird_completions", _columnsDailyWirdCompletions, _foreignKeysDailyWirdCompletions, _indicesDailyWirdCompletions)
        val _existingDailyWirdCompletions: TableInfo = read(connection, "daily_wird_completions")
        if (!_infoDailyWirdCompletions.equals(_existingDailyWirdCompletions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |daily_wird_completions(com.example.data.local.DailyWirdCompletionEntity).
              | Expected:
              |""".trimMargin() + _infoDailyWirdCompletions + """
              |
              | Found:
              |""".trimMargin() + _existingDailyWirdCompletions)
        }
        val _columnsKnowledgeBookmarks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsKnowledgeBookmarks.put("entryId", TableInfo.Column("entryId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKnowledgeBookmarks.put("savedAtMillis", TableInfo.Column("savedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKnowledgeBookmarks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKnowledgeBookmarks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoKnowledgeBookmarks: TableInfo = TableInfo("knowledge_bookmarks", _columnsKnowledgeBookmarks, _foreignKeysKnowledgeBookmarks, _indicesKnowledgeBookmarks)
        val _existingKnowledgeBookmarks: TableInfo = read(connection, "knowledge_bookmarks")
        if (!_infoKnowledgeBookmarks.equals(_existingKnowledgeBookmarks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |knowledge_bookmarks(com.example.data.local.KnowledgeBookmarkEntity).
              | Expected:
              |""".trimMargin() + _infoKnowledgeBookmarks + """
              |
              | Found:
              |""".trimMargin() + _existingKnowledgeBookmarks)
        }
        val _columnsQuranTafsirCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // surahId and ayahNumber are key positions 1 and 2, matching the composite key in the
        // CREATE statement.
        _columnsQuranTafsirCache.put("surahId", TableInfo.Column("surahId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuranTafsirCache.put("ayahNumber", TableInfo.Column("ayahNumber", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuranTafsirCache.put("tafsirText", TableInfo.Column("tafsirText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuranTafsirCache.put("footnotes", TableInfo.Column("footnotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuranTafsirCache.put("sourceVersion", TableInfo.Column("sourceVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuranTafsirCache.put("cachedAtMillis", TableInfo.Column("cachedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQuranTafsirCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQuranTafsirCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQuranTafsirCache: TableInfo = TableInfo("quran_tafsir_cache", _columnsQuranTafsirCache, _foreignKeysQuranTafsirCache, _indicesQuranTafsirCache)
        val _existingQuranTafsirCache: TableInfo = read(connection, "quran_tafsir_cache")
        if (!_infoQuranTafsirCache.equals(_existingQuranTafsirCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |quran_tafsir_cache(com.example.data.local.QuranTafsirCacheEntity).
              | Expected:
              |""".trimMargin() + _infoQuranTafsirCache + """
              |
              | Found:
              |""".trimMargin() + _existingQuranTafsirCache)
        }
        // The schema is accepted only if all four tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty because no FTS shadow tables or views are declared. The tracker watches
   * just the four named tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "journal_entries", "daily_wird_completions", "knowledge_bookmarks", "quran_tafsir_cache")
  }

  public override fun clearAllTables() {
    // The false flag says no foreign keys need handling while clearing. Rows are deleted from the
    // four tables, but the tables stay.
    super.performClear(false, "journal_entries", "daily_wird_completions", "knowledge_bookmarks", "quran_tafsir_cache")
  }

  /**
   * Each DAO interface is mapped to the converter classes its implementation needs, which Room
   * checks against the converters supplied to the database.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(JournalDao::class, JournalDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WirdDao::class, WirdDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BookmarkDao::class, BookmarkDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(QuranTafsirDao::class, QuranTafsirDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are produced here. Upgrading an older file to version 2 therefore
   * depends on Migration objects given to Room some other way.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the one shared JournalDao held by the lazy field.
   */
  public override fun journalDao(): JournalDao = _journalDao.value

  public override fun wirdDao(): WirdDao = _wirdDao.value

  public override fun bookmarkDao(): BookmarkDao = _bookmarkDao.value

  /**
   * The same lazy caching as the other DAO accessors applies, so repeated calls return one
   * instance.
   */
  public override fun quranTafsirDao(): QuranTafsirDao = _quranTafsirDao.value
}
