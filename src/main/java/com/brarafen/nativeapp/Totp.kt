/*
 * Makes and checks six-digit time-based codes without keeping state: newSecret writes random bytes
 * as base32, code decodes that text back to key bytes and hashes the step counter, and verify
 * compares a code against neighbouring steps.
 */
package com.brarafen.nativeapp

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** RFC 6238 time-based one-time codes (HmacSHA1, 30 s steps, 6 digits), as Google Authenticator makes them. */
object Totp {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /** A new random 160-bit secret in base32. */
    fun newSecret(): String {
        // 20 bytes are 160 bits, which split into exactly 32 five-bit characters.
        val bytes = ByteArray(20).also { SecureRandom().nextBytes(it) }
        val out = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                out.append(ALPHABET[(buffer shr (bits - 5)) and 31])
                bits -= 5
            }
        }
        if (bits > 0) out.append(ALPHABET[(buffer shl (5 - bits)) and 31])
        return out.toString()
    }

    /** True when the code matches the current 30 s step, or one step either side of it. */
    fun verify(secret: String, code: String, nowMillis: Long = System.currentTimeMillis()): Boolean {
        if (secret.isEmpty() || code.length != 6) return false
        // Example: nowMillis 59_999 gives step 1, so codes of steps 0, 1 and 2 pass, about 30 s of
        // drift either way.
        val step = nowMillis / 30_000
        return (-1L..1L).any { code(secret, step + it) == code }
    }

    /** The 6-digit code of the given time step. */
    fun code(secret: String, step: Long): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(decode(secret), "HmacSHA1"))
        val hash = mac.doFinal(ByteArray(8) { i -> (step shr (56 - 8 * i)).toByte() })
        // The low four bits of the last byte choose where four bytes are read; the largest offset,
        // 15, still fits a 20-byte hash, and 0x7F clears the sign bit so binary is never negative.
        val offset = hash[hash.size - 1].toInt() and 0x0F
        val binary = ((hash[offset].toInt() and 0x7F) shl 24) or ((hash[offset + 1].toInt() and 0xFF) shl 16) or
            ((hash[offset + 2].toInt() and 0xFF) shl 8) or (hash[offset + 3].toInt() and 0xFF)
        // padStart keeps leading zeros, so 1234 becomes 001234.
        return (binary % 1_000_000).toString().padStart(6, '0')
    }

    private fun decode(secret: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in secret.uppercase()) {
            val v = ALPHABET.indexOf(c)
            // Spaces, '=' padding and other characters outside the alphabet are skipped, and
            // uppercase() lets lowercase secrets decode.
            if (v < 0) continue
            buffer = (buffer shl 5) or v
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xFF)
                bits -= 8
            }
        }
        return out.toByteArray()
    }
}
