/*
 * Three overlay screen placements, each carrying an Arabic display label.
 */
package com.example.domain.model

enum class OverlayPosition(val labelArabic: String) {
    TOP_CENTER("أعلى المنتصف"),
    SIDE_EDGE("حافة جانبية"),
    BOTTOM_SMART("أسفل الشاشة")
}
