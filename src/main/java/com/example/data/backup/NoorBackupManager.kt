/*
 * Turns the user's data into one backup JSON text and back. encodeToJson writes the preferences
 * snapshot and every journal entry as a NoorBackupPayload-shaped object, stamped with
 * SCHEMA_VERSION and the export time. decodeFromJson reads that text with BackupJsonParser and
 * rebuilds the payload; any malformed or unknown-version text becomes a failed Result, and nothing
 * is written anywhere.
 */
package com.example.data.backup

import com.example.data.local.JournalEntryEntity
import com.example.data.local.UserPreferencesState

/**
 * Keeps no state, so encodeToJson and decodeFromJson can be called in any order; the two must use
 * the same field names, which appear once in each.
 */
object NoorBackupManager {
    /**
     * decodeFromJson accepts any version from 1 up to this value, so raising it keeps older
     * backups readable, while text stamped with a higher number is rejected.
     */
    const val SCHEMA_VERSION = 1

    /**
     * Builds the JSON by joining strings. Text goes through quote, numbers and booleans through
     * toString, and sets become arrays, so key order follows the listOf order below.
     * exportedAtMillis can be passed in to get a fixed, repeatable stamp.
     */
    fun encodeToJson(
        preferences: UserPreferencesState,
        journalEntries: List<JournalEntryEntity>,
        exportedAtMillis: Long = System.currentTimeMillis(),
    ): String {
        // Each entry becomes an object with five fields; an empty list yields "[]".
        val journal = journalEntries.joinToString(",", "[", "]") { entry ->
            "{" + listOf(
                field("title", quote(entry.title)),
                field("body", quote(entry.body)),
                field("moodKey", quote(entry.moodKey)),
                field("hijriDate", quote(entry.hijriDate)),
                field("createdAtMillis", entry.createdAtMillis.toString()),
            ).joinToString(",") + "}"
        }
        // Ids in the favorite and juz sets are written without quotes, which matches
        // decodeFromJson reading them back with asInt.
        return "{" + listOf(
            field("schemaVersion", SCHEMA_VERSION.toString()),
            field("exportedAtMillis", exportedAtMillis.toString()),
            field("lastReadSurahId", preferences.lastReadSurahId.toString()),
            field("lastReadAyahNumber", preferences.lastReadAyahNumber.toString()),
            field("quranFontSizeSp", preferences.quranFontSizeSp.toString()),
            field("quranContinuousMushafMode", preferences.quranContinuousMushafMode.toString()),
            field("quranSepiaMode", preferences.quranSepiaMode.toString()),
            field("bookmarkedAyahKeys", preferences.bookmarkedAyahKeys.joinToString(",", "[", "]") { quote(it) }),
            field("favoriteSurahIds", preferences.favoriteSurahIds.joinToString(",", "[", "]")),
            field("favoriteAsmaIds", preferences.favoriteAsmaIds.joinToString(",", "[", "]")),
            field("selectedDhikrId", quote(preferences.selectedDhikrId)),
            field("dhikrLifetimeCount", preferences.dhikrLifetimeCount.toString()),
            field("khatmahTargetDays", preferences.khatmahTargetDays.toString()),
            field("completedKhatmahJuz", preferences.completedKhatmahJuz.joinToString(",", "[", "]")),
            field("journalEntries", journal),
        ).joinToString(",") + "}"
    }

    /**
     * runCatching turns every exception thrown by the parser or the helpers below into
     * Result.failure, so a bad backup never escapes as a throw.
     */
    fun decodeFromJson(rawJson: String): Result<NoorBackupPayload> = runCatching {
        val root = BackupJsonParser(rawJson.trim()).parseObject()
        val schemaVersion = root.int("schemaVersion")
        // With SCHEMA_VERSION 1, a backup stamped 2 fails here, and so does one stamped 0.
        require(schemaVersion in 1..SCHEMA_VERSION) { "Unsupported backup version $schemaVersion" }
        // Arrays are turned into sets, so repeated ids collapse: [3,3,5] is restored as {3,5}.
        NoorBackupPayload(
            schemaVersion = schemaVersion,
            exportedAtMillis = root.long("exportedAtMillis"),
            lastReadSurahId = root.int("lastReadSurahId"),
            lastReadAyahNumber = root.int("lastReadAyahNumber"),
            quranFontSizeSp = root.number("quranFontSizeSp").toFloat(),
            quranContinuousMushafMode = root.bool("quranContinuousMushafMode"),
            quranSepiaMode = root.bool("quranSepiaMode"),
            bookmarkedAyahKeys = root.array("bookmarkedAyahKeys").map { it.asString() }.toSet(),
            favoriteSurahIds = root.array("favoriteSurahIds").map { it.asInt() }.toSet(),
            favoriteAsmaIds = root.array("favoriteAsmaIds").map { it.asInt() }.toSet(),
            selectedDhikrId = root.string("selectedDhikrId"),
            dhikrLifetimeCount = root.int("dhikrLifetimeCount"),
            khatmahTargetDays = root.int("khatmahTargetDays"),
            completedKhatmahJuz = root.array("completedKhatmahJuz").map { it.asInt() }.toSet(),
            journalEntries = root.array("journalEntries").map { item ->
                val fields = (item as? BackupJsonValue.Obj)?.fields
                    ?: throw IllegalArgumentException("Journal entry must be an object")
                // A single non-object item in journalEntries throws above and fails the whole
                // decode, not just that entry.
                BackupJournalRecord(
                    title = fields.string("title"),
                    body = fields.string("body"),
                    moodKey = fields.string("moodKey"),
                    hijriDate = fields.string("hijriDate"),
                    createdAtMillis = fields.long("createdAtMillis"),
                )
            },
        )
    }

    /**
     * Only the key is quoted; the caller must pass a value that is already valid JSON text.
     */
    private fun field(name: String, jsonValue: String) = "${quote(name)}:$jsonValue"

    /**
     * Escapes the quote, backslash and control characters below a space; every other character,
     * including non-ASCII text, is copied unchanged.
     */
    private fun quote(text: String): String = buildString {
        append('"')
        text.forEach { c ->
            when {
                c == '"' -> append("\\\"")
                c == '\\' -> append("\\\\")
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
        }
        append('"')
    }

    /**
     * Every missing key throws IllegalArgumentException, which decodeFromJson's runCatching turns
     * into a failure carrying this message.
     */
    private fun Map<String, BackupJsonValue>.value(key: String): BackupJsonValue =
        this[key] ?: throw IllegalArgumentException("Missing $key in backup")

    private fun Map<String, BackupJsonValue>.string(key: String): String = value(key).asString()

    private fun Map<String, BackupJsonValue>.number(key: String): Double =
        (value(key) as? BackupJsonValue.Num)?.value ?: throw IllegalArgumentException("$key must be a number")

    private fun Map<String, BackupJsonValue>.int(key: String): Int = value(key).asInt()

    private fun Map<String, BackupJsonValue>.long(key: String): Long {
        val number = number(key)
        // Rejects fractions: 1.5 fails, while 3.0 passes and becomes 3.
        require(number == Math.rint(number)) { "$key must be a whole number" }
        return number.toLong()
    }

    private fun Map<String, BackupJsonValue>.bool(key: String): Boolean =
        (value(key) as? BackupJsonValue.Bool)?.value ?: throw IllegalArgumentException("$key must be true or false")

    private fun Map<String, BackupJsonValue>.array(key: String): List<BackupJsonValue> =
        (value(key) as? BackupJsonValue.Arr)?.items ?: throw IllegalArgumentException("$key must be a list")

    private fun BackupJsonValue.asString(): String =
        (this as? BackupJsonValue.Str)?.value ?: throw IllegalArgumentException("Expected text in backup")

    private fun BackupJsonValue.asInt(): Int {
        val number = (this as? BackupJsonValue.Num)?.value ?: throw IllegalArgumentException("Expected a number in backup")
        // Both the whole-number check and the range check are needed, since toInt on a Double
        // clamps out-of-range values: without the range check, 3000000000 would quietly become
        // Int.MAX_VALUE.
        require(number == Math.rint(number) && number in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) {
            "Expected a whole number in backup"
        }
        return number.toInt()
    }
}
