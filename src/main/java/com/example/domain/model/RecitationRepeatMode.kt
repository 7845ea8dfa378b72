/*
 * Repeat choices for recitation playback, each with an Arabic display label.
 */
package com.example.domain.model

enum class RecitationRepeatMode(val labelArabic: String) {
    NONE("متابعة متسلسلة"),
    REPEAT_AYAH("تكرار الآية"),
    REPEAT_SURAH("تكرار السورة")
}
