/*
 * Loads one surah's tafsir rows into the view model, first from the local DAO and then from the
 * network repository. Each step rechecks a generation number, so a superseded load writes no rows,
 * errors or loading flag. Saved rows are applied only when complete, and a fresh cache skips the
 * network. A network failure reports a message that depends on whether saved rows were already
 * shown, while a failed local read reports its own message.
 */
package com.example.ui.viewmodel

import com.example.domain.model.Surah
import java.util.concurrent.CancellationException

class TafsirLoadTask(
    private val generation: Long, private val viewModel: NoorViewModel, private val surahId: Int, private val surah: Surah,
) {
    suspend operator fun invoke() {
        // A newer load request supersedes this one; its results are ignored.
        if (generation != viewModel.tafsirLoadGeneration) return
        viewModel._isTafsirLoading.value = true
        viewModel._tafsirLoadError.value = null
        try {
            val saved = viewModel.quranTafsirDao.getSurahTafsir(surahId).sortedBy { it.ayahNumber }
            if (generation != viewModel.tafsirLoadGeneration) return

            // Sorting at the read makes this order-insensitive; with ayahCount 3, numbers [1,2,2]
            // match in size but fail the list comparison.
            val savedIsComplete =
                saved.size == surah.ayahCount &&
                    saved.map { it.ayahNumber } == (1..surah.ayahCount).toList()
            val cachedRows =
                saved.takeIf {
                    savedIsComplete
                }
            cachedRows?.let { rows ->
                viewModel.applyTafsirRows(surahId, rows)
                // Returning here still runs the finally block, which clears the loading flag.
                if (viewModel.quranTafsirRepository.isCacheFresh(rows, surah.ayahCount)) return
            }

            try {
                val networkRows = viewModel.quranTafsirRepository.refreshSurah(surahId, surah.ayahCount)
                if (generation == viewModel.tafsirLoadGeneration) {
                    viewModel.applyTafsirRows(surahId, networkRows)
                    viewModel._tafsirLoadError.value = null
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                if (generation == viewModel.tafsirLoadGeneration) {
                    viewModel._tafsirLoadError.value =
                        if (cachedRows != null) {
                            "تعذر تحديث التفسير من QuranEnc حالياً؛ تعرض النسخة المحفوظة على جهازك."
                        } else {
                            "تعذر تحميل التفسير. تحقق من اتصال الإنترنت ثم أعد المحاولة."
                        }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            if (generation == viewModel.tafsirLoadGeneration) {
                viewModel._tafsirLoadError.value =
                    "تعذر قراءة بيانات التفسير المحفوظة. يمكنك إعادة المحاولة."
            }
        } finally {
            if (generation == viewModel.tafsirLoadGeneration) {
                viewModel._isTafsirLoading.value = false
            }
        }
    }
}
