/*
 * Holds a fixed in-memory list of seven reciters, each pairing a short id with Arabic name,
 * style and source-attribution strings and an everyAyahFolder value. Nothing here computes or changes data;
 * callers read reciters directly, and the list order is the only ordering given.
 */
package com.example.data.local

import com.example.domain.model.Reciter

object CuratedQuranData {

    /**
     * Each of the seven ids is distinct and lowercase. Every sourceAttributionArabic repeats the same
     * EveryAyah attribution, while each everyAyahFolder value differs and ends with a kbps figure
     * such as 128kbps or 64kbps. Adding a reciter means supplying all five fields.
     */
    val reciters = listOf(
        Reciter(
            id = "alafasy",
            nameArabic = "الشيخ مشاري راشد العفاسي",
            styleArabic = "تلاوة مرتلة هادئة",
            sourceAttributionArabic = "مصدر الصوت: مشروع EveryAyah",
            everyAyahFolder = "Alafasy_128kbps"
        ),
        Reciter(
            id = "husary",
            nameArabic = "الشيخ محمود خليل الحصري",
            styleArabic = "مصحف معلم متقن",
            sourceAttributionArabic = "مصدر الصوت: مشروع EveryAyah",
            everyAyahFolder = "Husary_64kbps"
        ),
        Reciter(
            id = "abdulbasit",
            nameArabic = "الشيخ عبد الباسط عبد الصمد",
            styleArabic = "ترتيل خاشع",
            sourceAttributionArabic = "مصدر الصوت: مشروع EveryAyah",
            everyAyahFolder = "Abdul_Basit_Murattal_64kbps"
        ),
        Reciter(
            id = "muaiqly",
            nameArabic = "الشيخ ماهر المعيقلي",
            styleArabic = "تلاوة الحرم المكي",
            sourceAttributionArabic = "مصدر الصوت: مشروع EveryAyah",
            everyAyahFolder = "MaherAlMuaiqly128kbps"
        ),
        Reciter(
            id = "sudais",
            nameArabic = "الشيخ عبد الرحمن السديس",
            styleArabic = "تلاوة الحرم المكي",
            sourceAttributionArabic = "مصدر الصوت: مشروع EveryAyah",
            everyAyahFolder = "Abdurrahmaan_As-Sudais_192kbps"
        ),
        Reciter(
            id = "shuraym",
            nameArabic = "الشيخ سعود الشريم",
            styleArabic = "ترتيل الحرم المكي",
            sourceAttributionArabic = "مصدر الصوت: مشروع EveryAyah",
            everyAyahFolder = "Saood_ash-Shuraym_128kbps"
        ),
        Reciter(
            id = "ghamadi",
            nameArabic = "الشيخ سعد الغامدي",
            styleArabic = "تلاوة عذبة هادئة",
            sourceAttributionArabic = "مصدر الصوت: مشروع EveryAyah",
            everyAyahFolder = "Ghamadi_40kbps"
        )
    )
}
