/*
 * Fixed set of grouping constants for entries, each carrying an Arabic label string for display.
 */
package com.example.data.local

enum class AsmaCategory(val labelArabic: String) {
    ALL("الكل"),
    MERCY("الرحمة واللطف"),
    MAJESTY("العظمة والملك"),
    WISDOM("العلم والحكمة"),
    PROVISION("الرزق والعطاء"),
    FORGIVENESS("المغفرة والستر")
}
