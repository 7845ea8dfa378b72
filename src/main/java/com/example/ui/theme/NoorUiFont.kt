/*
 * Catalogs the selectable UI fonts, each with a string id for lookup and an Arabic label and
 * description for display, and turns an id back into an entry.
 */
package com.example.ui.theme

enum class NoorUiFont(
    val id: String,
    val labelArabic: String,
    val descriptionArabic: String
) {
    CAIRO(
        id = "cairo",
        labelArabic = "كايرو",
        descriptionArabic = "واضح ومتوازن للاستخدام اليومي"
    ),

    TAJAWAL(
        id = "tajawal",
        labelArabic = "تجوال",
        descriptionArabic = "حديث وخفيف للعناوين والقراءة"
    ),

    ALMARAI(
        id = "almarai",
        labelArabic = "المراعي",
        descriptionArabic = "حروف عربية مريحة وواضحة"
    ),

    IBM_PLEX(
        id = "ibm_plex",
        labelArabic = "IBM Plex Sans Arabic",
        descriptionArabic = "هندسي ومنظم للواجهات"
    ),

    NOTO_NASKH(
        id = "noto_naskh",
        labelArabic = "نسخ",
        descriptionArabic = "طابع عربي تقليدي للنصوص"
    );

    companion object {
        val defaultFont: NoorUiFont = CAIRO

        /**
         * Compares ids exactly and case-sensitively, in declaration order, so null or unknown ids
         * such as "Cairo" or "roboto" resolve to CAIRO and never to null.
         */
        fun fromId(id: String?): NoorUiFont {
            return entries.firstOrNull { it.id == id } ?: defaultFont
        }
    }
}
