/*
 * Declares the Room queries for a tafsir cache that is kept per surah and read back in ayah order.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface QuranTafsirDao {
    @Query("SELECT * FROM quran_tafsir_cache WHERE surahId = :surahId ORDER BY ayahNumber ASC")
    suspend fun getSurahTafsir(surahId: Int): List<QuranTafsirCacheEntity>

    /**
     * If a row collides on a unique or primary key, it replaces the stored row instead of failing
     * the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun cacheSurahTafsir(items: List<QuranTafsirCacheEntity>)

    @Query("DELETE FROM quran_tafsir_cache WHERE surahId = :surahId")
    suspend fun deleteSurahTafsir(surahId: Int)
}
