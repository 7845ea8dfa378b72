/*
 * Adapts five kinds of searchable content (surahs, single ayahs, divine names, dhikr presets and
 * knowledge entries) into one shape that a results list can render the same way. Each variant
 * computes its key, Arabic title, subtitle, badge and icon once, when it is constructed from the
 * model it wraps. The list then reads only these five properties, whatever the source.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.data.local.AsmaAllahEntry
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.DhikrPreset
import com.example.domain.model.KnowledgeEntry
import com.example.domain.model.Surah
import com.example.ui.icons.NoorIcons

/**
 * عنصر موحد في نتائج البحث داخل البوابة الشاملة.
 */
sealed interface PortalSearchResultItem {
    /**
     * Each variant prefixes its key with its own type, so equal ids from different sources never
     * clash. Keys stay unique as long as ids are unique within each source.
     */
    val key: String
    val titleArabic: String
    val subtitleArabic: String
    val categoryBadge: String
    val icon: ImageVector

    data class SurahResult(
        val surah: Surah
    ) : PortalSearchResultItem {
        override val key: String = "surah_${surah.id}"
        override val titleArabic: String = surah.nameArabic
        /**
         * The bullet joins the revelation type with the ayah count, and the count is left in
         * Western digits.
         */
        override val subtitleArabic: String = "${surah.revelationTypeArabic} • ${surah.ayahCount} آية"
        override val categoryBadge: String = "سورة"
        override val icon: ImageVector = NoorIcons.mushafOpen
    }

    data class AyahResult(
        val surah: Surah,
        val ayahNumber: Int,
        val textArabic: String
    ) : PortalSearchResultItem {
        /**
         * Surah id 2 with ayah 5 gives the key "ayah_2_5", which differs from the surah's own
         * "surah_2".
         */
        override val key: String = "ayah_${surah.id}_$ayahNumber"
        /**
         * Only the displayed ayah number is converted to Arabic-Indic digits, while the key above
         * keeps plain digits.
         */
        override val titleArabic: String = "${surah.nameArabic} • آية ${QuranSearchHelper.toArabicIndicDigits(ayahNumber)}"
        override val subtitleArabic: String = textArabic
        override val categoryBadge: String = "آية"
        override val icon: ImageVector = NoorIcons.mushafOpen
    }

    data class AsmaResult(
        val entry: AsmaAllahEntry
    ) : PortalSearchResultItem {
        override val key: String = "asma_${entry.id}"
        override val titleArabic: String = entry.nameArabic
        override val subtitleArabic: String = entry.meaningArabic
        override val categoryBadge: String = "أسماء الله"
        override val icon: ImageVector = NoorIcons.asmaStar
    }

    data class DhikrResult(
        val preset: DhikrPreset
    ) : PortalSearchResultItem {
        override val key: String = "dhikr_${preset.id}"
        override val titleArabic: String = preset.textArabic
        override val subtitleArabic: String = preset.virtueArabic
        /**
         * The badge comes from the preset's category instead of a fixed label, so dhikr results
         * can carry different badges.
         */
        override val categoryBadge: String = preset.category.titleArabic
        override val icon: ImageVector = NoorIcons.tasbihRosary
    }

    data class KnowledgeResult(
        val entry: KnowledgeEntry
    ) : PortalSearchResultItem {
        override val key: String = "knowledge_${entry.id}"
        override val titleArabic: String = entry.titleArabic
        override val subtitleArabic: String = entry.sourceArabic
        override val categoryBadge: String = entry.category.titleArabic
        override val icon: ImageVector = NoorIcons.knowledgeLantern
    }
}
