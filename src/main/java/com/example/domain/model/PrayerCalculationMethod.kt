/*
 * Enumerates the supported prayer-time calculation methods, each with a string id, an Arabic name
 * and twilight angles for Fajr and Isha.
 */
package com.example.domain.model

/**
 * طرق حساب أوقات الصلاة المدعومة
 */
enum class PrayerCalculationMethod(
    val id: String,
    val nameArabic: String,
    val fajrAngle: Double,      // زاوية الشفق لصلاة الفجر
    val ishaAngle: Double,      // زاوية الشفق للعشاء (0 إذا كانت تعتمد على وقت ثابت بعد المغرب)
    val ishaMinutesAfterMaghrib: Int? = null // دقائق ثابتة بعد غروب الشمس للعشاء (مثل أم القرى)
) {
    /**
     * Only this method sets ishaMinutesAfterMaghrib, so its 0.0 Isha angle goes with a fixed Isha
     * time 90 minutes after Maghrib.
     */
    UMM_AL_QURA(
        id = "umm_al_qura",
        nameArabic = "أم القرى (مكة المكرمة)",
        fajrAngle = 18.5,
        ishaAngle = 0.0,
        ishaMinutesAfterMaghrib = 90
    ),
    MUSLIM_WORLD_LEAGUE(
        id = "mwl",
        nameArabic = "رابطة العالم الإسلامي",
        fajrAngle = 18.0,
        ishaAngle = 17.0
    ),
    EGYPTIAN(
        id = "egyptian",
        nameArabic = "الهيئة المصرية العامة",
        fajrAngle = 19.5,
        ishaAngle = 17.5
    ),
    KARACHI(
        id = "karachi",
        nameArabic = "جامعة العلوم الإسلامية بكراتشي",
        fajrAngle = 18.0,
        ishaAngle = 18.0
    ),
    /** Picks one of the methods above by the location's region (see PrayerTimeCalculator). */
    AUTO(
        id = "auto",
        nameArabic = "تلقائي حسب المنطقة",
        fajrAngle = 18.0,
        ishaAngle = 17.0
    )
}
