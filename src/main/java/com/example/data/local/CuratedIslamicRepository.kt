/*
 * Holds the fixed, in-memory curated content: the cities offered for prayer times, the dhikr
 * presets by category, the presets shown by the floating overlay, the daily wird habits and the
 * knowledge library. Texts are well-known Quran verses and hadith with their usual sources.
 */
package com.example.data.local

import com.example.domain.model.CityLocation
import com.example.domain.model.DhikrCategory
import com.example.domain.model.DhikrPreset
import com.example.domain.model.HadithGrade
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.KnowledgeEntry
import com.example.domain.model.WirdHabitTemplate

object CuratedIslamicRepository {

    /**
     * The first city is the fallback for an unknown saved id; "makkah" is the default selection.
     */
    val cities: List<CityLocation> = listOf(
        CityLocation("makkah", "مكة المكرمة", "السعودية", 21.4225, 39.8262, "Asia/Riyadh"),
        CityLocation("madinah", "المدينة المنورة", "السعودية", 24.4672, 39.6111, "Asia/Riyadh"),
        CityLocation("riyadh", "الرياض", "السعودية", 24.7136, 46.6753, "Asia/Riyadh"),
        CityLocation("cairo", "القاهرة", "مصر", 30.0444, 31.2357, "Africa/Cairo"),
        CityLocation("dubai", "دبي", "الإمارات", 25.2048, 55.2708, "Asia/Dubai"),
        CityLocation("istanbul", "إسطنبول", "تركيا", 41.0082, 28.9784, "Europe/Istanbul"),
        CityLocation("jakarta", "جاكرتا", "إندونيسيا", -6.2088, 106.8456, "Asia/Jakarta"),
        CityLocation("london", "لندن", "المملكة المتحدة", 51.5074, -0.1278, "Europe/London")
    )

    /**
     * Same list as cities; the JVM name keeps it apart from the cities getter.
     */
    @JvmName("citiesList")
    fun getCities(): List<CityLocation> = cities

    /**
     * "subhanallah" is the default selected preset and comes first, as callers fall back to
     * the first entry.
     */
    val dhikrPresets: List<DhikrPreset> = listOf(
        // التسبيح والتهليل
        DhikrPreset(
            "subhanallah", "سُبْحَانَ اللَّهِ",
            "يُقال دبر كل صلاة ثلاثاً وثلاثين مع التحميد والتكبير.",
            "صحيح مسلم", 33, DhikrCategory.TASBIH
        ),
        DhikrPreset(
            "alhamdulillah", "الْحَمْدُ لِلَّهِ",
            "«والحمد لله تملأ الميزان».",
            "صحيح مسلم", 33, DhikrCategory.TASBIH
        ),
        DhikrPreset(
            "allahu_akbar", "اللَّهُ أَكْبَرُ",
            "يُقال دبر كل صلاة ثلاثاً وثلاثين، ويُتمّ المائة بالتهليل.",
            "صحيح مسلم", 33, DhikrCategory.TASBIH
        ),
        DhikrPreset(
            "subhanallah_wabihamdihi", "سُبْحَانَ اللَّهِ وَبِحَمْدِهِ، سُبْحَانَ اللَّهِ الْعَظِيمِ",
            "«كلمتان خفيفتان على اللسان، ثقيلتان في الميزان، حبيبتان إلى الرحمن».",
            "متفق عليه", 100, DhikrCategory.TASBIH
        ),
        DhikrPreset(
            "tahlil",
            "لَا إِلَٰهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ، لَهُ الْمُلْكُ وَلَهُ الْحَمْدُ، وَهُوَ عَلَىٰ كُلِّ شَيْءٍ قَدِيرٌ",
            "من قالها في يوم مائة مرة «كانت له عدل عشر رقاب».",
            "متفق عليه", 100, DhikrCategory.TASBIH
        ),
        DhikrPreset(
            "hawqala", "لَا حَوْلَ وَلَا قُوَّةَ إِلَّا بِاللَّهِ",
            "«كنز من كنوز الجنة».",
            "متفق عليه", 33, DhikrCategory.TASBIH
        ),
        // الاستغفار والصلاة على النبي
        DhikrPreset(
            "astaghfirullah", "أَسْتَغْفِرُ اللَّهَ وَأَتُوبُ إِلَيْهِ",
            "«والله إني لأستغفر الله وأتوب إليه في اليوم أكثر من سبعين مرة».",
            "صحيح البخاري", 100, DhikrCategory.ISTIGHFAR
        ),
        DhikrPreset(
            "salawat", "اللَّهُمَّ صَلِّ عَلَىٰ مُحَمَّدٍ وَعَلَىٰ آلِ مُحَمَّدٍ",
            "«من صلى عليّ واحدة صلى الله عليه بها عشراً».",
            "صحيح مسلم", 10, DhikrCategory.ISTIGHFAR
        ),
        // أذكار الصباح
        DhikrPreset(
            "morning_asbahna",
            "أَصْبَحْنَا وَأَصْبَحَ الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لَا إِلَٰهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ",
            "كان النبي ﷺ يقوله إذا أصبح.",
            "صحيح مسلم", 1, DhikrCategory.MORNING
        ),
        DhikrPreset(
            "morning_sayyid_istighfar",
            "اللَّهُمَّ أَنْتَ رَبِّي لَا إِلَٰهَ إِلَّا أَنْتَ، خَلَقْتَنِي وَأَنَا عَبْدُكَ، وَأَنَا عَلَىٰ عَهْدِكَ وَوَعْدِكَ مَا اسْتَطَعْتُ، أَعُوذُ بِكَ مِنْ شَرِّ مَا صَنَعْتُ، أَبُوءُ لَكَ بِنِعْمَتِكَ عَلَيَّ، وَأَبُوءُ بِذَنْبِي فَاغْفِرْ لِي، فَإِنَّهُ لَا يَغْفِرُ الذُّنُوبَ إِلَّا أَنْتَ",
            "سيد الاستغفار: من قاله من النهار موقناً به فمات من يومه قبل أن يمسي فهو من أهل الجنة.",
            "صحيح البخاري", 1, DhikrCategory.MORNING
        ),
        DhikrPreset(
            "morning_subhanallah_100", "سُبْحَانَ اللَّهِ وَبِحَمْدِهِ",
            "من قالها حين يصبح وحين يمسي مائة مرة لم يأتِ أحد يوم القيامة بأفضل مما جاء به إلا من قال مثله أو زاد.",
            "صحيح مسلم", 100, DhikrCategory.MORNING
        ),
        // أذكار المساء
        DhikrPreset(
            "evening_amsayna",
            "أَمْسَيْنَا وَأَمْسَى الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لَا إِلَٰهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ",
            "كان النبي ﷺ يقوله إذا أمسى.",
            "صحيح مسلم", 1, DhikrCategory.EVENING
        ),
        DhikrPreset(
            "evening_kalimat_tammat", "أَعُوذُ بِكَلِمَاتِ اللَّهِ التَّامَّاتِ مِنْ شَرِّ مَا خَلَقَ",
            "من قالها حين يمسي لم يضره شيء.",
            "صحيح مسلم", 3, DhikrCategory.EVENING
        ),
        DhikrPreset(
            "evening_bismillah",
            "بِسْمِ اللَّهِ الَّذِي لَا يَضُرُّ مَعَ اسْمِهِ شَيْءٌ فِي الْأَرْضِ وَلَا فِي السَّمَاءِ وَهُوَ السَّمِيعُ الْعَلِيمُ",
            "من قالها ثلاث مرات لم تصبه فجأة بلاء.",
            "سنن أبي داود والترمذي", 3, DhikrCategory.EVENING
        ),
        // أذكار الصلاة
        DhikrPreset(
            "prayer_istighfar",
            "أَسْتَغْفِرُ اللَّهَ (ثلاثاً)، اللَّهُمَّ أَنْتَ السَّلَامُ وَمِنْكَ السَّلَامُ، تَبَارَكْتَ يَا ذَا الْجَلَالِ وَالْإِكْرَامِ",
            "كان النبي ﷺ يقوله إذا انصرف من صلاته.",
            "صحيح مسلم", 1, DhikrCategory.PRAYER
        ),
        DhikrPreset(
            "prayer_tasbih", "سُبْحَانَ اللَّهِ، وَالْحَمْدُ لِلَّهِ، وَاللَّهُ أَكْبَرُ",
            "ثلاثاً وثلاثين دبر كل صلاة.",
            "صحيح مسلم", 33, DhikrCategory.PRAYER
        ),
        DhikrPreset(
            "prayer_muadh", "اللَّهُمَّ أَعِنِّي عَلَىٰ ذِكْرِكَ وَشُكْرِكَ وَحُسْنِ عِبَادَتِكَ",
            "أوصى به النبي ﷺ معاذاً أن يقوله دبر كل صلاة.",
            "سنن أبي داود والنسائي", 1, DhikrCategory.PRAYER
        ),
        // أذكار النوم
        DhikrPreset(
            "sleep_bismika", "بِاسْمِكَ اللَّهُمَّ أَمُوتُ وَأَحْيَا",
            "كان النبي ﷺ يقوله إذا أخذ مضجعه.",
            "صحيح البخاري", 1, DhikrCategory.SLEEP
        ),
        DhikrPreset(
            "sleep_tasbih", "سُبْحَانَ اللَّهِ (٣٣)، الْحَمْدُ لِلَّهِ (٣٣)، اللَّهُ أَكْبَرُ (٣٤)",
            "«فهو خير لكما من خادم».",
            "متفق عليه", 100, DhikrCategory.SLEEP
        ),
        DhikrPreset(
            "sleep_qini", "اللَّهُمَّ قِنِي عَذَابَكَ يَوْمَ تَبْعَثُ عِبَادَكَ",
            "كان النبي ﷺ يقوله إذا أراد أن يرقد.",
            "سنن أبي داود والترمذي", 3, DhikrCategory.SLEEP
        ),
        // جوامع الدعاء
        DhikrPreset(
            "dua_rabbana_atina",
            "رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً وَفِي الْآخِرَةِ حَسَنَةً وَقِنَا عَذَابَ النَّارِ",
            "كان أكثر دعاء النبي ﷺ.",
            "متفق عليه", 1, DhikrCategory.DUA
        ),
        DhikrPreset(
            "dua_huda", "اللَّهُمَّ إِنِّي أَسْأَلُكَ الْهُدَىٰ وَالتُّقَىٰ وَالْعَفَافَ وَالْغِنَىٰ",
            "من دعاء النبي ﷺ.",
            "صحيح مسلم", 1, DhikrCategory.DUA
        ),
        DhikrPreset(
            "dua_muqallib", "يَا مُقَلِّبَ الْقُلُوبِ ثَبِّتْ قَلْبِي عَلَىٰ دِينِكَ",
            "كان النبي ﷺ يكثر أن يقوله.",
            "سنن الترمذي", 1, DhikrCategory.DUA
        )
    )

    /**
     * A null category means no filter and gives every preset.
     */
    fun dhikrPresetsForCategory(category: DhikrCategory?): List<DhikrPreset> =
        if (category == null) dhikrPresets else dhikrPresets.filter { it.category == category }

    /**
     * The short phrases the floating overlay cycles through, in catalog order.
     */
    val floatingOverlayDhikrPresets: List<DhikrPreset> = dhikrPresets.filter {
        it.id in setOf(
            "subhanallah", "alhamdulillah", "allahu_akbar", "subhanallah_wabihamdihi",
            "hawqala", "astaghfirullah", "salawat"
        )
    }

    val dailyWirdTemplates: List<WirdHabitTemplate> = listOf(
        WirdHabitTemplate("wird_quran", "ورد القرآن", "قراءة جزء أو صفحات من المصحف"),
        WirdHabitTemplate("wird_morning_adhkar", "أذكار الصباح", "بعد صلاة الفجر"),
        WirdHabitTemplate("wird_evening_adhkar", "أذكار المساء", "بعد صلاة العصر"),
        WirdHabitTemplate("wird_istighfar", "الاستغفار", "مائة مرة في اليوم"),
        WirdHabitTemplate("wird_salawat", "الصلاة على النبي ﷺ", "عشر مرات على الأقل")
    )

    /**
     * At least one entry per category other than ALL.
     */
    val knowledgeEntries: List<KnowledgeEntry> = listOf(
        KnowledgeEntry(
            "hadith_niyyah", "إنما الأعمال بالنيات",
            "«إنما الأعمال بالنيات، وإنما لكل امرئ ما نوى».",
            "عمر بن الخطاب رضي الله عنه", "صحيح البخاري ومسلم",
            HadithGrade.MUTTAFAQ_ALAYH, KnowledgeCategory.HADITH,
            "جدّد نيتك قبل أن تبدأ عملك اليوم."
        ),
        KnowledgeEntry(
            "hadith_nasiha", "الدين النصيحة",
            "«الدين النصيحة» قلنا: لمن؟ قال: «لله ولكتابه ولرسوله ولأئمة المسلمين وعامتهم».",
            "تميم الداري رضي الله عنه", "صحيح مسلم",
            HadithGrade.SAHIH, KnowledgeCategory.HADITH,
            "انصح بلطف، وابدأ بنفسك."
        ),
        KnowledgeEntry(
            "manners_khayr", "فليقل خيراً أو ليصمت",
            "«من كان يؤمن بالله واليوم الآخر فليقل خيراً أو ليصمت».",
            "أبو هريرة رضي الله عنه", "صحيح البخاري ومسلم",
            HadithGrade.MUTTAFAQ_ALAYH, KnowledgeCategory.MANNERS,
            "زن كلمتك قبل أن تقولها."
        ),
        KnowledgeEntry(
            "manners_tabassum", "التبسم صدقة",
            "«تبسّمك في وجه أخيك لك صدقة».",
            "أبو ذر رضي الله عنه", "سنن الترمذي",
            HadithGrade.HASAN, KnowledgeCategory.MANNERS,
            "ابدأ من تلقاه اليوم بابتسامة."
        ),
        KnowledgeEntry(
            "manners_ghadab", "الشديد من يملك نفسه",
            "«ليس الشديد بالصُّرَعة، إنما الشديد الذي يملك نفسه عند الغضب».",
            "أبو هريرة رضي الله عنه", "صحيح البخاري ومسلم",
            HadithGrade.MUTTAFAQ_ALAYH, KnowledgeCategory.MANNERS,
            "إذا غضبت فاسكت وتوضأ."
        ),
        KnowledgeEntry(
            "aqidah_ihfaz", "احفظ الله يحفظك",
            "«احفظ الله يحفظك، احفظ الله تجده تجاهك».",
            "عبد الله بن عباس رضي الله عنهما", "سنن الترمذي",
            HadithGrade.SAHIH, KnowledgeCategory.AQIDAH,
            "احفظ حدود الله في سرّك قبل علنك."
        ),
        KnowledgeEntry(
            "aqidah_amr_almumin", "عجباً لأمر المؤمن",
            "«عجباً لأمر المؤمن، إن أمره كله خير، وليس ذاك لأحد إلا للمؤمن، إن أصابته سراء شكر فكان خيراً له، وإن أصابته ضراء صبر فكان خيراً له».",
            "صهيب الرومي رضي الله عنه", "صحيح مسلم",
            HadithGrade.SAHIH, KnowledgeCategory.AQIDAH,
            "اشكر على النعمة واصبر على البلاء."
        ),
        KnowledgeEntry(
            "aqidah_itmi2nan", "طمأنينة القلوب",
            "﴿أَلَا بِذِكْرِ اللَّهِ تَطْمَئِنُّ الْقُلُوبُ﴾",
            null, "القرآن الكريم — سورة الرعد: ٢٨",
            null, KnowledgeCategory.AQIDAH,
            "اجعل لك ورداً من الذكر لا تتركه."
        ),
        KnowledgeEntry(
            "seerah_khuluq_quran", "كان خلقه القرآن",
            "سُئلت عائشة رضي الله عنها عن خُلُق رسول الله ﷺ فقالت: «كان خُلُقه القرآن».",
            "عائشة رضي الله عنها", "صحيح مسلم",
            HadithGrade.SAHIH, KnowledgeCategory.SEERAH,
            "اقرأ آية واعمل بها اليوم."
        ),
        KnowledgeEntry(
            "seerah_khuluq_azim", "وإنك لعلى خلق عظيم",
            "﴿وَإِنَّكَ لَعَلَىٰ خُلُقٍ عَظِيمٍ﴾",
            null, "القرآن الكريم — سورة القلم: ٤",
            null, KnowledgeCategory.SEERAH,
            "تأمّل خلقاً من أخلاقه ﷺ واقتدِ به."
        ),
        KnowledgeEntry(
            "seerah_ahl", "خيركم لأهله",
            "«خيركم خيركم لأهله، وأنا خيركم لأهلي».",
            "عائشة رضي الله عنها", "سنن الترمذي",
            HadithGrade.SAHIH, KnowledgeCategory.SEERAH,
            "أحسن إلى أهلك بكلمة طيبة اليوم."
        )
    )
}
