/*
 * Converts custom push reminders to a single line-based string and back. encode keeps only the
 * first 50 reminders and writes each one as seven '|'-separated fields, with hour and minute
 * clamped. decode reverses this line by line and drops any line it cannot read.
 */
package com.example.data.local

import com.example.domain.model.CustomPushReminder
import com.example.domain.model.ReminderTargetDestination
import java.util.Base64

object CustomPushReminderCodec {
    // One reminder per line, fields separated by '|'; text fields are URL-safe Base64 so they never contain separators.
    fun encode(items: List<CustomPushReminder>): String =
        items.take(50).joinToString("\n") { item ->
            listOf(
                encodeText(item.id),
                encodeText(item.titleArabic),
                encodeText(item.bodyArabic),
                item.hour24.coerceIn(0, 23),
                item.minute.coerceIn(0, 59),
                item.enabled,
                encodeText(item.targetRoute)
            ).joinToString("|")
        }

    /**
     * A line is skipped when it has fewer than seven fields, a blank id, or a non-numeric hour or
     * minute; out-of-range numbers are clamped instead, so "25" becomes 23.
     */
    fun decode(raw: String): List<CustomPushReminder> {
        if (raw.isBlank()) return emptyList()
        return raw.lineSequence()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                val parts = line.split("|")
                if (parts.size < 7) return@mapNotNull null
                // An id whose Base64 is invalid also ends up blank here, because decodeText
                // returns "" on failure.
                val id = decodeText(parts[0]).ifBlank { return@mapNotNull null }
                CustomPushReminder(
                    id = id,
                    titleArabic = decodeText(parts[1]),
                    bodyArabic = decodeText(parts[2]),
                    hour24 = parts[3].toIntOrNull()?.coerceIn(0, 23) ?: return@mapNotNull null,
                    minute = parts[4].toIntOrNull()?.coerceIn(0, 59) ?: return@mapNotNull null,
                    enabled = parts[5].toBooleanStrictOrNull() ?: true,
                    targetRoute = ReminderTargetDestination
                        .fromRoute(decodeText(parts[6]))
                        .route
                )
            }
            .toList()
    }

    private fun encodeText(value: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(value.toByteArray(Charsets.UTF_8))

    /**
     * If the Base64 is invalid this returns an empty string rather than throwing, so a damaged
     * title or body becomes empty.
     */
    private fun decodeText(encoded: String): String =
        runCatching {
            String(Base64.getUrlDecoder().decode(encoded), Charsets.UTF_8)
        }.getOrDefault("")
}
