/*
 * Lists reflection moods, each paired with the Arabic label shown as-is in the interface.
 */
package com.example.domain.model

/**
 * الحالة الشعورية المصاحبة للخاطرة.
 * كل قيمة تحمل تسميتها العربية للعرض مباشرة في الواجهة.
 */
enum class ReflectionMood(val labelArabic: String) {
    SERENITY("سكينة"),
    GRATITUDE("شكر"),
    CONTEMPLATION("تدبر"),
    DUA("دعاء"),
    RESOLVE("عزيمة")
}
