/*
 * Thirty overlay animation styles in four groups separated by blank lines; declaration order sets
 * each ordinal, so inserting or reordering constants shifts every later ordinal.
 */
package com.example.domain.model

enum class OverlayAnimationType {
    DYNAMIC_ISLAND_EXPAND,
    FROSTED_GLASS_PILL,
    SOFT_GLOW_PULSE,
    TOP_NOTCH_DROP,
    SPLIT_ISLAND,
    PROGRESS_PILL,
    LIQUID_MORPH,
    QUICK_TASBIH_MINI_BAR,
    EDGE_TAB_SLIDE,
    SIDE_ORIGAMI_UNFOLD,

    /**
     * The second group holds eight edge, dock, chat-head, ring and badge styles.
     */
    EDGE_LIGHT_STREAK,
    MAGNETIC_EDGE_PILL,
    RTL_ELASTIC_SLIDE,
    TRANSLUCENT_SIDE_DOCK,
    MAGNETIC_CHAT_HEAD,
    RADIAL_RING_EXPAND,
    GHOST_TOUCH_BUBBLE,
    CRESCENT_MICRO_BADGE,

    ORBIT_DOT,
    BUBBLE_WITH_TOOLTIP,
    FRAMELESS_SHADOW_TEXT,
    STAGGERED_WORD_FADE,
    SUBTLE_TICKER,
    BREATHING_TYPOGRAPHY,

    /**
     * The last group of six ends the enum.
     */
    CALLIGRAPHY_REVEAL,
    SMART_BOTTOM_PILL,
    MICRO_BOTTOM_BAR,
    AMBIENT_CARD,
    SILENT_BREATH_TIMER,
    ADAPTIVE_SMART_MODE
}
