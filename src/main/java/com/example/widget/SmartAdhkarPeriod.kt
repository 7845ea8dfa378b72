/*
 * Pairs each adhkar period with its DhikrCategory, an Arabic badge label and a target route
 * string, all fixed per constant.
 */
package com.example.widget

import com.example.domain.model.DhikrCategory

enum class SmartAdhkarPeriod(val category: DhikrCategory, val badgeArabic: String, val targetRoute: String) {
    MORNING(DhikrCategory.MORNING, "أذكار الصباح", "adhkar_morning"),
    PRAYER(DhikrCategory.PRAYER, "أذكار الصلاة", "adhkar_prayer"),
    EVENING(DhikrCategory.EVENING, "أذكار المساء", "adhkar_evening"),
    SLEEP(DhikrCategory.SLEEP, "أذكار النوم", "adhkar_sleep")
}
