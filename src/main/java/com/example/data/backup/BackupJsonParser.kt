/*
 * Parses one complete JSON text into a tree of BackupJsonValue nodes, using a single cursor, pos,
 * that every reader moves past what it consumes. parseObject is the only entry point: the top
 * level must be an object, and the whole input must be used up. readValue looks at one character
 * to choose the object, array, string, boolean, null or number reader. The object and array
 * readers call readValue again for each element, so nesting is handled by recursion. Any malformed
 * input ends in IllegalArgumentException.
 */
package com.example.data.backup

internal class BackupJsonParser(private val src: String) {
    /**
     * Index of the next unread character; each reader leaves it just past the token it consumed.
     */
    private var pos = 0

    fun parseObject(): Map<String, BackupJsonValue> {
        skipWhitespace()
        val obj = readObject()
        skipWhitespace()
        // A fully read object followed by anything except whitespace, such as "{} x", is still
        // rejected here.
        require(pos == src.length) { "Unexpected trailing content in backup JSON" }
        return obj.fields
    }

    /**
     * Skips leading whitespace only; callers skip any whitespace after the value themselves before
     * checking for a separator.
     */
    private fun readValue(): BackupJsonValue {
        skipWhitespace()
        require(pos < src.length) { "Unexpected end of JSON" }
        return when (val c = src[pos]) {
            '{' -> readObject()
            '[' -> readArray()
            '"' -> BackupJsonValue.Str(readString())
            't', 'f' -> readBoolean()
            'n' -> {
                require(src.startsWith("null", pos)) { "Invalid token at $pos" }
                pos += 4
                BackupJsonValue.Null
            }
            '-', in '0'..'9' -> readNumber()
            else -> throw IllegalArgumentException("Unexpected character '$c' at $pos")
        }
    }

    private fun readObject(): BackupJsonValue.Obj {
        requireChar('{')
        val fields = LinkedHashMap<String, BackupJsonValue>()
        skipWhitespace()
        // The empty object is handled first so the loop below can require a key on every pass.
        if (pos < src.length && src[pos] == '}') {
            pos++
            return BackupJsonValue.Obj(fields)
        }

        while (true) {
            skipWhitespace()
            // Keys must be quoted strings, so a trailing comma before '}' fails here when
            // readString finds no opening quote.
            val key = readString()
            skipWhitespace()
            requireChar(':')
            val value = readValue()
            // A repeated key overwrites the earlier value but keeps the position it first had in
            // the LinkedHashMap.
            fields[key] = value
            skipWhitespace()
            require(pos < src.length) { "Unterminated object" }
            when (src[pos]) {
                ',' -> pos++
                '}' -> {
                    pos++
                    break
                }
                else -> throw IllegalArgumentException("Expected ',' or '}' at $pos")
            }
        }
        return BackupJsonValue.Obj(fields)
    }

    private fun readArray(): BackupJsonValue.Arr {
        requireChar('[')
        val values = mutableListOf<BackupJsonValue>()
        skipWhitespace()
        // The empty array is handled first, so a trailing comma before ']' reaches readValue and
        // fails there.
        if (pos < src.length && src[pos] == ']') {
            pos++
            return BackupJsonValue.Arr(values)
        }

        while (true) {
            values += readValue()
            skipWhitespace()
            require(pos < src.length) { "Unterminated array" }
            when (src[pos]) {
                ',' -> pos++
                ']' -> {
                    pos++
                    break
                }
                else -> throw IllegalArgumentException("Expected ',' or ']' at $pos")
            }
        }
        return BackupJsonValue.Arr(values)
    }

    private fun readString(): String {
        requireChar('"')
        val builder = StringBuilder()
        // Any character other than a quote or backslash is copied unchanged, raw control
        // characters included.
        while (pos < src.length) {
            val c = src[pos++]
            when (c) {
                '"' -> return builder.toString()
                '\\' -> {
                    require(pos < src.length) { "Unterminated string escape" }
                    when (val escaped = src[pos++]) {
                        '"', '\\', '/' -> builder.append(escaped)
                        'b' -> builder.append('\b')
                        'f' -> builder.append('\u000C')
                        'n' -> builder.append('\n')
                        'r' -> builder.append('\r')
                        't' -> builder.append('\t')
                        'u' -> {
                            require(pos + 4 <= src.length) { "Invalid unicode escape" }
                            // Four hex digits give one UTF-16 unit, for example 0041 becomes 'A'.
                            // A surrogate pair arrives as two escapes and is appended one half at
                            // a time. Non-hex digits make toInt throw NumberFormatException, which
                            // is a subclass of IllegalArgumentException.
                            val codePoint = src.substring(pos, pos + 4).toInt(16)
                            builder.append(codePoint.toChar())
                            pos += 4
                        }
                        else -> throw IllegalArgumentException("Invalid escape '\\$escaped'")
                    }
                }
                else -> builder.append(c)
            }
        }
        // Reached only when the input ends before a closing quote.
        throw IllegalArgumentException("Unterminated string literal")
    }

    private fun readBoolean(): BackupJsonValue.Bool {
        return when {
            src.startsWith("true", pos) -> {
                pos += 4
                BackupJsonValue.Bool(true)
            }
            src.startsWith("false", pos) -> {
                pos += 5
                BackupJsonValue.Bool(false)
            }
            else -> throw IllegalArgumentException("Invalid boolean at $pos")
        }
    }

    private fun readNumber(): BackupJsonValue.Num {
        val start = pos
        if (pos < src.length && src[pos] == '-') pos++
        while (pos < src.length && src[pos] in '0'..'9') pos++
        if (pos < src.length && src[pos] == '.') {
            pos++
            while (pos < src.length && src[pos] in '0'..'9') pos++
        }
        if (pos < src.length && (src[pos] == 'e' || src[pos] == 'E')) {
            pos++
            if (pos < src.length && (src[pos] == '+' || src[pos] == '-')) pos++
            while (pos < src.length && src[pos] in '0'..'9') pos++
        }
        val slice = src.substring(start, pos)
        return BackupJsonValue.Num(
            slice.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid number '$slice'"),
        )
    }

    private fun skipWhitespace() {
        while (pos < src.length && src[pos].isWhitespace()) pos++
    }

    private fun requireChar(expected: Char) {
        require(pos < src.length && src[pos] == expected) { "Expected '$expected' at $pos" }
        pos++
    }
}
