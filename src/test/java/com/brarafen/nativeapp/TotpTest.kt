/*
 * Checks Totp.code against the fixed key's known codes and Totp.verify's acceptance window around
 * the current step.
 */
package com.brarafen.nativeapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TotpTest {
    // RFC 6238 appendix B, SHA1 key "12345678901234567890" in base32; 6 low digits of the 8-digit values.
    private val rfcKey = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"

    @Test fun codesMatchTheRfcVectors() {
        // 59 seconds divided by 30 is step 1.
        assertEquals("287082", Totp.code(rfcKey, 59L / 30))
        assertEquals("081804", Totp.code(rfcKey, 1111111109L / 30))
        assertEquals("005924", Totp.code(rfcKey, 1234567890L / 30))
    }

    @Test fun verifyAllowsOneStepOfDriftEitherWay() {
        // 1111111111000 ms is step 37037037.
        val now = 1111111111_000L
        // The code for the current step itself is accepted.
        assertTrue(Totp.verify(rfcKey, "050471", now))
        assertTrue(Totp.verify(rfcKey, Totp.code(rfcKey, now / 30_000 - 1), now))
        assertTrue(Totp.verify(rfcKey, Totp.code(rfcKey, now / 30_000 + 1), now))
        // A code two steps ahead is refused.
        assertFalse(Totp.verify(rfcKey, Totp.code(rfcKey, now / 30_000 + 2), now))
        // An empty key refuses even that step's code.
        assertFalse(Totp.verify("", "050471", now))
    }
}
