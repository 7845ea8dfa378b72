/*
 * Rejects non-files and files under 1024 bytes before opening them, then inspects only the first
 * three bytes.
 */
package com.example.data.local

import java.io.File
import java.io.IOException

/**
 * Treats a file as MP3 when it is at least 1 KiB and starts with an ID3 tag or an MPEG frame sync.
 */
fun isValidMp3File(file: File): Boolean =
    file.isFile && file.length() >= 1024L && try {
        file.inputStream().buffered().use { input ->
            val header = ByteArray(3)
            // Reading fewer than three bytes means the file is invalid, and masking with 0xE0
            // requires the top three bits of the second byte.
            input.read(header) == 3 &&
                    (header[0] == 'I'.code.toByte() &&
                            header[1] == 'D'.code.toByte() &&
                            header[2] == '3'.code.toByte() ||
                            header[0] == 0xFF.toByte() && header[1].toInt() and 0xE0 == 0xE0)
        }
    } catch (e: IOException) {
        // A read failure returns false instead of throwing.
        false
    }
