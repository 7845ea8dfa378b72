/*
 * Defines a fixed, in-memory catalog of thirty overlay styles and resolves a style from a numeric
 * id. Each entry binds a category to its own position, shape, animation type, duration in
 * milliseconds and easing curve. Entries are listed in ascending id order from 1 to 30, grouped by
 * category: DYNAMIC_ISLAND 1–8, SIDE_TABS 9–14, SMART_BUBBLES 15–20, FRAMELESS_TEXT 21–25 and
 * BOTTOM_SMART 26–30. Callers hold only an id and ask the lookup for the style, which falls back
 * to the first entry for unknown ids. The object has no mutable state.
 */
package com.example.data.local

import com.example.domain.model.AthkarOverlayStyle
import com.example.domain.model.OverlayAnimationType
import com.example.domain.model.OverlayCategory
import com.example.domain.model.OverlayCurveType
import com.example.domain.model.OverlayPosition
import com.example.domain.model.OverlayShapeType

/**
 * Catalog of 30 overlay styles.
 */
object AthkarOverlayStylesCatalog {
    /**
     * The list is read-only and built once when the object is first accessed. Ids run 1 to 30 with
     * no gaps or repeats, so each entry sits at index id − 1, though the lookup below does not
     * rely on that. Category does not fix layout. Ids 15, 17, 18 and 20 are SMART_BUBBLES placed
     * at SIDE_EDGE. Id 29 is BOTTOM_SMART with a MAGNETIC_BUBBLE shape. Id 30 is BOTTOM_SMART but
     * uses TOP_CENTER with a DYNAMIC_ISLAND shape. Read position and shape from each entry rather
     * than from its category. Durations range from 380 ms (ids 17, 27) to 4000 ms (id 29).
     */
    val allStyles = listOf(
        // Category: DYNAMIC_ISLAND (1-8)
        AthkarOverlayStyle(
            id = 1,
            name = "تمدد الجزيرة الديناميكية",
            description = "تبدأ كنقطة صغيرة عند الكاميرا وتنفتح أفقياً ثم عمودياً بحركة زمبركية.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.DYNAMIC_ISLAND,
            animation = OverlayAnimationType.DYNAMIC_ISLAND_EXPAND,
            durationMillis = 520,
            curve = OverlayCurveType.SPRING_BOUNCY
        ),
        AthkarOverlayStyle(
            id = 2,
            name = "الكبسولة الزجاجية الضبابية",
            description = "ظهور تدريجي ناعم بحواف شبه شفافة تتكيف مع الخلفية.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.CAPSULE,
            animation = OverlayAnimationType.FROSTED_GLASS_PILL,
            durationMillis = 450,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 3,
            name = "نبضة النور الهادئة",
            description = "كبسولة داكنة تنبض بهالة ضوئية خافتة مرتين لجذب الانتباه دون إزعاج.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.CAPSULE,
            animation = OverlayAnimationType.SOFT_GLOW_PULSE,
            durationMillis = 900,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 4,
            name = "الشريط العلوي المنسدل",
            description = "ينزلق من حافة الشاشة العلوية كجزء مدمج مع شريط الحالة.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.DYNAMIC_ISLAND,
            animation = OverlayAnimationType.TOP_NOTCH_DROP,
            durationMillis = 420,
            curve = OverlayCurveType.EASE_OUT_BACK
        ),
        AthkarOverlayStyle(
            id = 5,
            name = "الجزيرة المزدوجة",
            description = "تنقسم الكبسولة إلى أيقونة يميناً ونص الذكر يساراً ثم تلتحم عند الإغلاق.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.DYNAMIC_ISLAND,
            animation = OverlayAnimationType.SPLIT_ISLAND,
            durationMillis = 540,
            curve = OverlayCurveType.SPRING_BOUNCY
        ),
        AthkarOverlayStyle(
            id = 6,
            name = "شريط التقدم المدمج",
            description = "كبسولة يحيط بحوافها خط تقدم رفيع يوضح الوقت المتبقي للاختفاء.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.CAPSULE,
            animation = OverlayAnimationType.PROGRESS_PILL,
            durationMillis = 400,
            curve = OverlayCurveType.LINEAR_SMOOTH
        ),
        AthkarOverlayStyle(
            id = 7,
            name = "الظهور الموجي السائل",
            description = "تمدد مرن يشبه قطرة الماء عند فتح الذكر وإغلاقه.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.DYNAMIC_ISLAND,
            animation = OverlayAnimationType.LIQUID_MORPH,
            durationMillis = 580,
            curve = OverlayCurveType.SPRING_BOUNCY
        ),
        AthkarOverlayStyle(
            id = 8,
            name = "الكبسولة المصغرة للتسبيح السريع",
            description = "تعرض عداد تسبيح تفاعلي مصغر يتقلص تلقائياً بعد إتمام ٣ تسبيحات.",
            category = OverlayCategory.DYNAMIC_ISLAND,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.CAPSULE,
            animation = OverlayAnimationType.QUICK_TASBIH_MINI_BAR,
            durationMillis = 450,
            curve = OverlayCurveType.SPRING_GENTLE
        ),

        // Category: SIDE_TABS (9-14)
        AthkarOverlayStyle(
            id = 9,
            name = "لسان الحافة القابل للسحب",
            description = "يظهر كطرف صغير جداً على الحافة وعند لمسه ينسحب لعرض الذكر.",
            category = OverlayCategory.SIDE_TABS,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.SIDE_TAB,
            animation = OverlayAnimationType.EDGE_TAB_SLIDE,
            durationMillis = 420,
            curve = OverlayCurveType.SPRING_GENTLE
        ),
        AthkarOverlayStyle(
            id = 10,
            name = "الطيّ الورقي الجانبي",
            description = "ينفتح من الحافة بحركة طيّ ثلاثية الأبعاد خفيفة.",
            category = OverlayCategory.SIDE_TABS,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.SIDE_TAB,
            animation = OverlayAnimationType.SIDE_ORIGAMI_UNFOLD,
            durationMillis = 520,
            curve = OverlayCurveType.EASE_OUT_BACK
        ),
        AthkarOverlayStyle(
            id = 11,
            name = "المؤشر الضوئي الجانبي",
            description = "خط ضوئي رفيع على حافة الشاشة يتمدد أفقياً ليصبح بطاقة ذكر.",
            category = OverlayCategory.SIDE_TABS,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.SIDE_TAB,
            animation = OverlayAnimationType.EDGE_LIGHT_STREAK,
            durationMillis = 480,
            curve = OverlayCurveType.SPRING_GENTLE
        ),
        AthkarOverlayStyle(
            id = 12,
            name = "لسان التسبيح المغناطيسي",
            description = "يلتصق بحافة الشاشة ويمكن تحريكه عمودياً بحرية.",
            category = OverlayCategory.SIDE_TABS,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.SIDE_TAB,
            animation = OverlayAnimationType.MAGNETIC_EDGE_PILL,
            durationMillis = 420,
            curve = OverlayCurveType.SPRING_BOUNCY
        ),
        AthkarOverlayStyle(
            id = 13,
            name = "الانزلاق المرن من اليمين",
            description = "دخول سريع من اليمين مع تباطؤ ناعم في النهاية.",
            category = OverlayCategory.SIDE_TABS,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.SIDE_TAB,
            animation = OverlayAnimationType.RTL_ELASTIC_SLIDE,
            durationMillis = 460,
            curve = OverlayCurveType.EASE_OUT_BACK
        ),
        AthkarOverlayStyle(
            id = 14,
            name = "البطاقة الجانبية النصف شفافة",
            description = "بطاقة صغيرة مدمجة بالحافة تختفي تلقائياً عند لمسها أو سحبها.",
            category = OverlayCategory.SIDE_TABS,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.SIDE_TAB,
            animation = OverlayAnimationType.TRANSLUCENT_SIDE_DOCK,
            durationMillis = 400,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),

        // Category: SMART_BUBBLES (15-20)
        AthkarOverlayStyle(
            id = 15,
            name = "الفقاعة المغناطيسية",
            description = "أيقونة دائرية صغيرة تلتصق بأقرب حافة وتفتح الذكر بجانبها عند النقر.",
            category = OverlayCategory.SMART_BUBBLES,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.MAGNETIC_BUBBLE,
            animation = OverlayAnimationType.MAGNETIC_CHAT_HEAD,
            durationMillis = 450,
            curve = OverlayCurveType.SPRING_BOUNCY
        ),
        AthkarOverlayStyle(
            id = 16,
            name = "الحلقة الدائرية المتوسعة",
            description = "دائرة صغيرة تتوسع إلى كبسولة أفقية وتعود لدائرة قبل الاختفاء.",
            category = OverlayCategory.SMART_BUBBLES,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.MAGNETIC_BUBBLE,
            animation = OverlayAnimationType.RADIAL_RING_EXPAND,
            durationMillis = 500,
            curve = OverlayCurveType.SPRING_GENTLE
        ),
        AthkarOverlayStyle(
            id = 17,
            name = "الفقاعة المتلاشية عند اللمس",
            description = "تصبح شبه شفافة (٢٠٪) تلقائياً عند التفاعل أو الاقتراب منها.",
            category = OverlayCategory.SMART_BUBBLES,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.MAGNETIC_BUBBLE,
            animation = OverlayAnimationType.GHOST_TOUCH_BUBBLE,
            durationMillis = 380,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 18,
            name = "أيقونة الهلال النابض",
            description = "شارة دائرية مصغرة تعرض أيقونة الذكر وتفتح النص عند النقر فقط.",
            category = OverlayCategory.SMART_BUBBLES,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.MAGNETIC_BUBBLE,
            animation = OverlayAnimationType.CRESCENT_MICRO_BADGE,
            durationMillis = 420,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 19,
            name = "المدار المصغر",
            description = "نقطة ضوئية تدور حول أيقونة الذكر لإشعار المستخدم بهدوء.",
            category = OverlayCategory.SMART_BUBBLES,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.MAGNETIC_BUBBLE,
            animation = OverlayAnimationType.ORBIT_DOT,
            durationMillis = 1100,
            curve = OverlayCurveType.LINEAR_SMOOTH
        ),
        AthkarOverlayStyle(
            id = 20,
            name = "الفقاعة المزدوجة",
            description = "فقاعة صغيرة يخرج منها تلميح نصي قصير يختفي بعد ٣ ثوانٍ وتبقى الفقاعة.",
            category = OverlayCategory.SMART_BUBBLES,
            position = OverlayPosition.SIDE_EDGE,
            shape = OverlayShapeType.MAGNETIC_BUBBLE,
            animation = OverlayAnimationType.BUBBLE_WITH_TOOLTIP,
            durationMillis = 460,
            curve = OverlayCurveType.SPRING_GENTLE
        ),

        // Category: FRAMELESS_TEXT (21-25)
        AthkarOverlayStyle(
            id = 21,
            name = "النص العائم بظل ناعم",
            description = "نص الذكر يظهر مباشرة في أعلى الشاشة بدون صندوق مع ظل خفيف واضح.",
            category = OverlayCategory.FRAMELESS_TEXT,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.FRAMELESS_TEXT,
            animation = OverlayAnimationType.FRAMELESS_SHADOW_TEXT,
            durationMillis = 450,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 22,
            name = "تلاشي الحروف المتدرج",
            description = "ظهور كلمات الذكر كلمة تلو الأخرى بنعومة عالية.",
            category = OverlayCategory.FRAMELESS_TEXT,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.FRAMELESS_TEXT,
            animation = OverlayAnimationType.STAGGERED_WORD_FADE,
            durationMillis = 850,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 23,
            name = "السطر المتحرك البطيء",
            description = "شريط نصي رفيع جداً يتحرك بهدوء في أعلى الشاشة.",
            category = OverlayCategory.FRAMELESS_TEXT,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.FRAMELESS_TEXT,
            animation = OverlayAnimationType.SUBTLE_TICKER,
            durationMillis = 3600,
            curve = OverlayCurveType.LINEAR_SMOOTH
        ),
        AthkarOverlayStyle(
            id = 24,
            name = "الومضة النصية الهادئة",
            description = "نص يتغير سطوعه ببطء يحاكي إيقاع التنفس الهادئ.",
            category = OverlayCategory.FRAMELESS_TEXT,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.FRAMELESS_TEXT,
            animation = OverlayAnimationType.BREATHING_TYPOGRAPHY,
            durationMillis = 1400,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 25,
            name = "الخط الكاليغرافي المرسوم",
            description = "ظهور تدريجي للذكر من اليمين إلى اليسار كأنه يُكتب بالقلم.",
            category = OverlayCategory.FRAMELESS_TEXT,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.FRAMELESS_TEXT,
            animation = OverlayAnimationType.CALLIGRAPHY_REVEAL,
            durationMillis = 950,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),

        // Category: BOTTOM_SMART (26-30)
        AthkarOverlayStyle(
            id = 26,
            name = "الكبسولة السفلية الذكية",
            description = "تظهر أسفل الشاشة مع الارتفاع تلقائياً فوق شريط التنقل أو لوحة المفاتيح.",
            category = OverlayCategory.BOTTOM_SMART,
            position = OverlayPosition.BOTTOM_SMART,
            shape = OverlayShapeType.CAPSULE,
            animation = OverlayAnimationType.SMART_BOTTOM_PILL,
            durationMillis = 420,
            curve = OverlayCurveType.SPRING_GENTLE
        ),
        AthkarOverlayStyle(
            id = 27,
            name = "الشريط السفلي الرفيع",
            description = "شريط أنيق بعرض محدود أسفل الشاشة ينزلق للأسفل عند السحب.",
            category = OverlayCategory.BOTTOM_SMART,
            position = OverlayPosition.BOTTOM_SMART,
            shape = OverlayShapeType.CAPSULE,
            animation = OverlayAnimationType.MICRO_BOTTOM_BAR,
            durationMillis = 380,
            curve = OverlayCurveType.EASE_OUT_BACK
        ),
        AthkarOverlayStyle(
            id = 28,
            name = "بطاقة التذكير الصامتة",
            description = "بطاقة صغيرة بزوايا دائرية كبيرة تظهر وتختفي بتأثير التكبير الطفيف.",
            category = OverlayCategory.BOTTOM_SMART,
            position = OverlayPosition.BOTTOM_SMART,
            shape = OverlayShapeType.CAPSULE,
            animation = OverlayAnimationType.AMBIENT_CARD,
            durationMillis = 450,
            curve = OverlayCurveType.SPRING_GENTLE
        ),
        AthkarOverlayStyle(
            id = 29,
            name = "المؤقت البصري الصامت",
            description = "دائرة صغيرة تتمدد وتنكمش لمدة ٤ ثوانٍ لمساعدة المستخدم على التوقف لحظة للذكر.",
            category = OverlayCategory.BOTTOM_SMART,
            position = OverlayPosition.BOTTOM_SMART,
            shape = OverlayShapeType.MAGNETIC_BUBBLE,
            animation = OverlayAnimationType.SILENT_BREATH_TIMER,
            durationMillis = 4000,
            curve = OverlayCurveType.EASE_IN_OUT_SINE
        ),
        AthkarOverlayStyle(
            id = 30,
            name = "الوضع الذكي التكيفي",
            description = "يختار موضع وحجم الجزيرة تلقائياً (أعلى الشاشة أو الحافة) حسب اتجاه الشاشة.",
            category = OverlayCategory.BOTTOM_SMART,
            position = OverlayPosition.TOP_CENTER,
            shape = OverlayShapeType.DYNAMIC_ISLAND,
            animation = OverlayAnimationType.ADAPTIVE_SMART_MODE,
            durationMillis = 500,
            curve = OverlayCurveType.SPRING_BOUNCY
        )
    )

    /**
     * Scans the list in order and returns the first entry whose id matches, so a repeated id would
     * always resolve to its earlier entry. When no entry matches, it returns the first element,
     * which is the id 1 style (DYNAMIC_ISLAND_EXPAND, 520 ms, SPRING_BOUNCY). For example,
     * byId(12) returns the MAGNETIC_EDGE_PILL entry at index 11, while byId(0) or byId(31) quietly
     * returns the id 1 style. Because that fallback depends on list order, moving another entry to
     * the front changes the default. If the list were ever empty, first() would throw
     * NoSuchElementException.
     */
    fun byId(id: Int): AthkarOverlayStyle = allStyles.find { it.id == id } ?: allStyles.first()
}
