/*
 * Overlay categories with Arabic titles and range labels in Arabic-Indic digits, together covering
 * 1 to 30.
 */
package com.example.domain.model

enum class OverlayCategory(val titleArabic: String, val rangeLabel: String) {
    DYNAMIC_ISLAND("الجزيرة الديناميكية والكبسولات", "١–٨"),
    SIDE_TABS("ألسنة الحواف الجانبية", "٩–١٤"),
    SMART_BUBBLES("الفقاعات والأيقونات الذكية", "١٥–٢٠"),
    FRAMELESS_TEXT("النصوص الحرة بدون إطار", "٢١–٢٥"),
    BOTTOM_SMART("التنبيهات السفلية والذكية", "٢٦–٣٠")
}
