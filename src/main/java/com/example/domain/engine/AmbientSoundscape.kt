/*
 * Fixed set of soundscapes, each carrying an Arabic title and subtitle string for display.
 */
package com.example.domain.engine

enum class AmbientSoundscape(val titleArabic: String, val subtitleArabic: String) {
    DAWN_BREEZE("نسيم الفجر", "هواء هادئ ونسائم لطيفة"),
    TRANQUIL_WATER("خرير السكينة", "صوت ماءٍ رقيق مريح للقلب"),
    SACRED_HARMONIC("رنين السكون", "تناغم صوتي خافت للتأمل")
}
