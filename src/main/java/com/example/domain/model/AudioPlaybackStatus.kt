/*
 * Each playback state holds a fixed Arabic label, covering idle, loading, playing, paused and
 * failed playback.
 */
package com.example.domain.model

/**
 * Represents the playback status of an audio recitation.
 */
enum class AudioPlaybackStatus(val labelArabic: String) {
    IDLE("جاهز للتلاوة"),
    LOADING("جارٍ تهيئة التلاوة..."),
    PLAYING("يتلو الآن"),
    PAUSED("متوقف مؤقتاً"),
    ERROR("تعذر تشغيل التلاوة")
}
