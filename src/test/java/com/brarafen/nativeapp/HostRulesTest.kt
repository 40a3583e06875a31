/*
 * Checks how FloodApi and JarvisApi normalize a typed host: defaults for blank input, and the
 * scheme each adds when none is given.
 */
package com.brarafen.nativeapp

import org.junit.Assert.assertEquals
import org.junit.Test

class HostRulesTest {
    @Test fun floodHostFallsBackToTheDefaultAndGetsASchemeByNetwork() {
        assertEquals(FloodApi.DEFAULT_HOST, FloodApi.normalizeHost("  "))
        assertEquals(FloodApi.DEFAULT_HOST, FloodApi.normalizeHost("Local"))
        assertEquals("http://127.0.0.1:8765/x", FloodApi.normalizeHost("http://127.0.0.1:8765/x"))
        // A bare address with a port gets http, while a bare name gets https.
        assertEquals("http://10.1.2.3:8888", FloodApi.normalizeHost("10.1.2.3:8888"))
        assertEquals("https://facility.example", FloodApi.normalizeHost("facility.example"))
    }

    @Test fun jarvisHostDropsTrailingSlashesAndDefaultsToPlainHttp() {
        assertEquals(JarvisApi.DEFAULT_HOST, JarvisApi.normalizeHost(""))
        // Trailing slashes go and the given scheme stays.
        assertEquals("https://chat.example", JarvisApi.normalizeHost("https://chat.example//"))
        assertEquals("http://chat.example:8000", JarvisApi.normalizeHost("chat.example:8000"))
    }
}
