/*
 * Room database for the bookmark, journal, wird and tafsir cache tables, reached through
 * one process-wide instance that is created on first use. getInstance builds the database from the
 * application context so that no shorter-lived context is held. Databases still at version 1 are
 * upgraded by the single registered migration, which adds the tafsir cache table.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        JournalEntryEntity::class,
        DailyWirdCompletionEntity::class,
        KnowledgeBookmarkEntity::class,
        QuranTafsirCacheEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class NoorDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun journalDao(): JournalDao
    abstract fun wirdDao(): WirdDao
    abstract fun quranTafsirDao(): QuranTafsirDao

    companion object {
        /**
         * Volatile makes an instance written by one thread visible to others that read it without
         * the lock.
         */
        @Volatile
        private var INSTANCE: NoorDatabase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Columns, types, NOT NULL and the composite key must match what Room expects for
                // QuranTafsirCacheEntity, or Room's post-migration validation fails when the
                // database opens.
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `quran_tafsir_cache` (
                        `surahId` INTEGER NOT NULL,
                        `ayahNumber` INTEGER NOT NULL,
                        `tafsirText` TEXT NOT NULL,
                        `footnotes` TEXT NOT NULL,
                        `sourceVersion` TEXT NOT NULL,
                        `cachedAtMillis` INTEGER NOT NULL,
                        PRIMARY KEY(`surahId`, `ayahNumber`)
                    )
                    """.trimIndent()
                )
            }
        }

        fun getInstance(context: Context): NoorDatabase {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    NoorDatabase::class.java,
                    "noor_al_abad.db"
                )
                    .addMigrations(MIGRATION_1_2)
                    .build().also { INSTANCE = it }
            }
        }
    }
}
