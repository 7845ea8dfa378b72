/*
 * Six daily time keys with Arabic names; only SUNRISE is marked not obligatory.
 */
package com.example.domain.model

/**
 * يمثل مفاتيح مواقيت الصلاة مع أسمائها العربية
 */
enum class PrayerKey(val nameArabic: String, val isObligatory: Boolean = true) {
    FAJR("الفجر"),
    SUNRISE("الشروق", false),
    DHUHR("الظهر"),
    ASR("العصر"),
    MAGHRIB("المغرب"),
    ISHA("العشاء")
}
