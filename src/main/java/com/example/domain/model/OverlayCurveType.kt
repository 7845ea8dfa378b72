/*
 * Overlay motion curves, two springs and three easing curves, each with an Arabic label.
 */
package com.example.domain.model

enum class OverlayCurveType(val labelArabic: String) {
    SPRING_BOUNCY("حركة زمبركية مرنة"),
    SPRING_GENTLE("حركة زمبركية هادئة"),
    EASE_OUT_BACK("تباطؤ ارتدادي ناعم"),
    EASE_IN_OUT_SINE("موجة تنفسية متزنة"),
    LINEAR_SMOOTH("انسياب خطي هادئ")
}
