/*
 * Holds a fixed in-memory list of seven reciters, each pairing a short id with Arabic name,
 * subtitle and provider strings and a momentIdFolder value. Nothing here computes or changes data;
 * callers read reciters directly, and the list order is the only ordering given.
 */
package com.example.data.local

import com.example.domain.model.Reciter

object CuratedQuranData {

    /**
     * Each of the seven ids is distinct and lowercase. Every providerArabic repeats the same
     * EveryAyah attribution, while each momentIdFolder value differs and ends with a kbps figure
     * such as 128kbps or 64kbps. Adding a reciter means supplying all five fields.
     */
    val reciters = listOf(
        Reciter(
            id = "alafasy",
            nameArabic = "الشيخ مشاري راشد العفاسي",
            subtitleArabic = "تلاوة مرتلة هادئة",
            providerArabic = "مصدر الصوت: مشروع EveryAyah",
            momentIdFolder = "Alafasy_128kbps"
        ),
        Reciter(
            id = "husary",
            nameArabic = "الشيخ محمود خليل الحصري",
            subtitleArabic = "مصحف معلم متقن",
            providerArabic = "مصدر الصوت: مشروع EveryAyah",
            momentIdFolder = "Husary_64kbps"
        ),
        Reciter(
            id = "abdulbasit",
            nameArabic = "الشيخ عبد الباسط عبد الصمد",
            subtitleArabic = "ترتيل خاشع",
            providerArabic = "مصدر الصوت: مشروع EveryAyah",
            momentIdFolder = "Abdul_Basit_Murattal_64kbps"
        ),
        Reciter(
            id = "muaiqly",
            nameArabic = "الشيخ ماهر المعيقلي",
            subtitleArabic = "تلاوة الحرم المكي",
            providerArabic = "مصدر الصوت: مشروع EveryAyah",
            momentIdFolder = "MaherAlMuaiqly128kbps"
        ),
        Reciter(
            id = "sudais",
            nameArabic = "الشيخ عبد الرحمن السديس",
            subtitleArabic = "تلاوة الحرم المكي",
            providerArabic = "مصدر الصوت: مشروع EveryAyah",
            momentIdFolder = "Abdurrahmaan_As-Sudais_192kbps"
        ),
        Reciter(
            id = "shuraym",
            nameArabic = "الشيخ سعود الشريم",
            subtitleArabic = "ترتيل الحرم المكي",
            providerArabic = "مصدر الصوت: مشروع EveryAyah",
            momentIdFolder = "Saood_ash-Shuraym_128kbps"
        ),
        Reciter(
            id = "ghamadi",
            nameArabic = "الشيخ سعد الغامدي",
            subtitleArabic = "تلاوة عذبة هادئة",
            providerArabic = "مصدر الصوت: مشروع EveryAyah",
            momentIdFolder = "Ghamadi_40kbps"
        )
    )
}
