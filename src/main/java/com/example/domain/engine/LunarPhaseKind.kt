/*
 * The eight phases of the lunar cycle, each with its Arabic label and a short reflection shown
 * beside the moon.
 */
package com.example.domain.engine

enum class LunarPhaseKind(val labelArabic: String, val reflectionArabic: String) {
    NEW_MOON("المحاق", "بداية دورة جديدة؛ وقتٌ لتجديد النية والعزم"),
    WAXING_CRESCENT("هلال متزايد", "كما ينمو الهلال، تنمو الطاعة بالمداومة على القليل"),
    FIRST_QUARTER("التربيع الأول", "نصف الطريق إلى الاكتمال؛ ثبّت خطاك"),
    WAXING_GIBBOUS("أحدب متزايد", "اقتربت الليالي البيض؛ استعد لصيامها"),
    FULL_MOON("البدر", "ليالي البدر من الأيام البيض؛ يستحب صيامها"),
    WANING_GIBBOUS("أحدب متناقص", "اغتنم ما بقي من الشهر بالذكر والاستغفار"),
    LAST_QUARTER("التربيع الأخير", "راجع ما مضى من الشهر وحاسب نفسك"),
    WANING_CRESCENT("هلال متناقص", "آخر الشهر؛ وقتٌ للختام بالتوبة والدعاء")
}
