package com.example.domain.model

/**
 * حالة بيانات مواقيت الصلاة الكاملة للعرض
 */
data class PrayerSchedule(
    val city: CityLocation,
    val hijriDateArabic: String,
    val gregorianDateArabic: String,
    val entries: List<PrayerTimeEntry>,
    val nextPrayer: PrayerTimeEntry?,    // الصلاة التالية القادمة
    val countdownText: String,           // نص العد العكسي
    val intervalProgress: Float,         // التقدم في الفترة بين الصلاة الحالية والتالية
    val qiblaBearingDegrees: Double,     // زاوية اتجاه القبلة بالدرجات
    val isFromGps: Boolean               // هل هي إحداثيات تلقائية عبر نظام التموضع العالمي (GPS)؟
)
