package com.example.domain.model

/**
 * إعدادات التحكم والتخصيص الكاملة للإشعار المتراكب الذكي
 */
data class OverlayCustomizationSettings(
    val selectedStyleId: Int = 1,      // معرف الشكل
    val opacity: Float = 0.92f,        // درجة الشفافية
    val fontSizeSp: Float = 15f,       // مقاس الخط
    val autoDismissSeconds: Int = 6,   // الإغلاق التلقائي بعد 6 ثوانٍ
    val repeatIntervalSeconds: Int = 30, // إعادة عرض الإشعار المستمرة كل 30 ثانية
    val hapticEnabled: Boolean = true, // تفعيل الإشعار اللمسي
    val isOverlayActive: Boolean = false
)
