/*
 * Supplies fixed Khatmah data: four reading-plan lengths, the thirty ajza in order, and a helper
 * that turns a set of finished ajza and a day target into a daily page quota. The quota comes only
 * from the ajza list, by summing the page counts of the ajza not yet finished. Those counts must
 * keep adding up to TOTAL_MUSHAF_PAGES, so the two have to change together.
 */
package com.example.data.local

object CuratedKhatmahCatalog {

    /**
     * Fixed at 604, which is also the sum of the fourth values passed to each JuzInfo in ajza.
     */
    const val TOTAL_MUSHAF_PAGES = 604

    /**
     * The first value of each option is the plan length in days: 7, 15, 30 or 60, in ascending
     * order. Nothing in this object reads the list, so the caller supplies targetDays for the
     * calculation.
     */
    val planOptions = listOf(
        KhatmahPlanOption(7, "٧ أيام", "ختمة همّة عالية (حوالي ٤ أجزاء يومياً)"),
        KhatmahPlanOption(15, "١٥ يوماً", "ختمة نصف شهرية (جزءان يومياً)"),
        KhatmahPlanOption(30, "٣٠ يوماً", "الختمة الشهرية المعتادة (جزء يومياً)"),
        KhatmahPlanOption(60, "٦٠ يوماً", "ختمة تأنٍّ وتدبر (نصف جزء يومياً)")
    )

    /**
     * Juz numbers run 1 to 30 in order. The fourth values are 21, then twenty-eight 20s, then 23,
     * which totals 604. Only the first and last entries pass a fifth argument.
     */
    val ajza = listOf(
        JuzInfo(1, "الم", "الفاتحة ١ — البقرة ١٤١", 21, 1),
        JuzInfo(2, "سَيَقُولُ", "البقرة ١٤٢ — البقرة ٢٥٢", 20),
        JuzInfo(3, "تِلْكَ الرُّسُلُ", "البقرة ٢٥٣ — آل عمران ٩٢", 20),
        JuzInfo(4, "لَنْ تَنَالُوا", "آل عمران ٩٣ — النساء ٢٣", 20),
        JuzInfo(5, "وَالْمُحْصَنَاتُ", "النساء ٢٤ — النساء ١٤٧", 20),
        JuzInfo(6, "لَا يُحِبُّ اللَّهُ", "النساء ١٤٨ — المائدة ٨١", 20),
        JuzInfo(7, "وَإِذَا سَمِعُوا", "المائدة ٨٢ — الأنعام ١١٠", 20),
        JuzInfo(8, "وَلَوْ أَنَّنَا", "الأنعام ١١١ — الأعراف ٨٧", 20),
        JuzInfo(9, "قَالَ الْمَلَأُ", "الأعراف ٨٨ — الأنفال ٤٠", 20),
        JuzInfo(10, "وَاعْلَمُوا", "الأنفال ٤١ — التوبة ٩٢", 20),
        JuzInfo(11, "يَعْتَذِرُونَ", "التوبة ٩٣ — هود ٥", 20),
        JuzInfo(12, "وَمَا مِنْ دَابَّةٍ", "هود ٦ — يوسف ٥٢", 20),
        JuzInfo(13, "وَمَا أُبَرِّئُ", "يوسف ٥٣ — إبراهيم ٥٢", 20),
        JuzInfo(14, "رُبَمَا", "الحجر ١ — النحل ١٢٨", 20),
        JuzInfo(15, "سُبْحَانَ الَّذِي", "الإسراء ١ — الكهف ٧٤", 20),
        JuzInfo(16, "قَالَ أَلَمْ", "الكهف ٧٥ — طه ١٣٥", 20),
        JuzInfo(17, "اقْتَرَبَ لِلنَّاسِ", "الأنبياء ١ — الحج ٧٨", 20),
        JuzInfo(18, "قَدْ أَفْلَحَ", "المؤمنون ١ — الفرقان ٢٠", 20),
        JuzInfo(19, "وَقَالَ الَّذِينَ", "الفرقان ٢١ — النمل ٥٥", 20),
        JuzInfo(20, "أَمَّنْ خَلَقَ", "النمل ٥٦ — العنكبوت ٤٥", 20),
        JuzInfo(21, "اتْلُ مَا أُوحِيَ", "العنكبوت ٤٦ — الأحزاب ٣٠", 20),
        JuzInfo(22, "وَمَنْ يَقْنُتْ", "الأحزاب ٣١ — يس ٢٧", 20),
        JuzInfo(23, "وَمَا لِيَ", "يس ٢٨ — الزمر ٣١", 20),
        JuzInfo(24, "فَمَنْ أَظْلَمُ", "الزمر ٣٢ — فصلت ٤٦", 20),
        JuzInfo(25, "إِلَيْهِ يُرَدُّ", "فصلت ٤٧ — الجاثية ٣٧", 20),
        JuzInfo(26, "حم", "الأحقاف ١ — الذاريات ٣٠", 20),
        JuzInfo(27, "قَالَ فَمَا خَطْبُكُمْ", "الذاريات ٣١ — الحديد ٢٩", 20),
        JuzInfo(28, "قَدْ سَمِعَ اللَّهُ", "المجادلة ١ — التحريم ١٢", 20),
        JuzInfo(29, "تَبَارَكَ الَّذِي", "الملك ١ — المرسلات ٥٠", 20),
        JuzInfo(30, "عَمَّ", "النبأ ١ — الناس ٦", 23, 93)
    )

    /**
     * Calculates the daily pages required to finish the ajza not yet completed
     * within the target number of days (at least one day).
     */
    fun calculateDailyPagesRequired(completedJuzNumbers: Set<Int>, targetDays: Int): Int {
        // Numbers outside 1..30 are dropped, and repeated numbers count only once, so a stray 0 or
        // 31 never reduces the remaining pages.
        val validCompleted = completedJuzNumbers.filter { it in 1..30 }.toSet()
        val remainingJuz = ajza.filter { it.number !in validCompleted }
        val remainingPages = remainingJuz.sumOf { it.pageCount }
        // Returning early when every juz is done gives 0 rather than the minimum of 1 applied
        // below.
        if (remainingPages == 0) return 0
        // A zero or negative target is treated as one day, so the division below never divides by
        // zero.
        val days = targetDays.coerceAtLeast(1)
        // This is ceiling division. With nothing completed, 604 pages over 30 days gives (604 +
        // 29) / 30 = 21, and over 7 days gives (604 + 6) / 7 = 87.
        return ((remainingPages + days - 1) / days).coerceAtLeast(1)
    }
}
