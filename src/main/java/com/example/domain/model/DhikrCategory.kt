/*
 * A fixed set of categories, each with an Arabic title; MORNING_EVENING is a separate entry
 * alongside MORNING and EVENING, not a combination of them.
 */
package com.example.domain.model

enum class DhikrCategory(val titleArabic: String) {
    TASBIH("التسبيح والتهليل"),
    MORNING("أذكار الصباح"),
    EVENING("أذكار المساء"),
    MORNING_EVENING("أذكار الصباح والمساء"),
    PRAYER("أذكار الصلاة"),
    SLEEP("أذكار النوم"),
    ISTIGHFAR("الاستغفار والصلاة على النبي"),
    DUA("جوامع الدعاء")
}
