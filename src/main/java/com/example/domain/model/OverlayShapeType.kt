/*
 * Five overlay shape kinds, each paired with the Arabic label shown for it.
 */
package com.example.domain.model

/**
 * تعريف أنواع أشكال الإشعار المتراكب الذكي المتعدد
 */
enum class OverlayShapeType(val labelArabic: String) {
    CAPSULE("كبسولة"),
    DYNAMIC_ISLAND("جزيرة ديناميكية"),
    SIDE_TAB("لسان جانبي"),
    MAGNETIC_BUBBLE("فقاعة مغناطيسية"),
    FRAMELESS_TEXT("نص حر بدون إطار")
}
