/*
 * Fixed set of filter modes, each carrying its Arabic label text.
 */
package com.example.ui.screens

internal enum class QuranFilterMode(val labelArabic: String) {
    ALL("الكل"),
    FAVORITES("المفضلة"),
    MECCAN("مكية"),
    MEDINAN("مدنية"),
    VIRTUES("الأوراد المأثورة"),
    BY_JUZ("الأجزاء")
}
