/*
 * Declares a callback-based integrity token contract and finds its implementation by reflection,
 * reading the Kotlin object singleton's static INSTANCE field.
 */
package com.brarafen.nativeapp

import android.content.Context

interface PlayIntegrityBridge {
    fun requestToken(context: Context, nonce: String, cloudProjectNumber: Long, onResult: (String) -> Unit)
}

fun findPlayIntegrityBridge(): PlayIntegrityBridge? {
    return try {
        val clazz = Class.forName("com.brarafen.nativeapp.PlayIntegrityAttestor")
        val field = clazz.getDeclaredField("INSTANCE")
        field.get(null) as? PlayIntegrityBridge
    } catch (_: Throwable) {
        // A missing class or field, or any lookup error, yields null instead of throwing.
        null
    }
}
