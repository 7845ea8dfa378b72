/*
 * The loop is off by default and covers ayahs 1 to 3, three repeats each, with the counter
 * starting at 1.
 */
package com.example.domain.model

data class HifzLoopConfig(
    val enabled: Boolean = false,
    val startAyah: Int = 1,
    val endAyah: Int = 3,
    val repeatPerAyah: Int = 3,
    val currentRepeatIndex: Int = 1
)
