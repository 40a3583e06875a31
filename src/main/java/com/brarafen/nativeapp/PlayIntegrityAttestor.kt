package com.brarafen.nativeapp

import android.content.Context
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest

// Play Integrity bridge, looked up reflectively by findPlayIntegrityBridge.
// All functions must not throw to keep the app stable.
object PlayIntegrityAttestor : PlayIntegrityBridge {
    // Best-effort: Obtain an integrity token using the provided nonce and optional cloud project number.
    // If the operation fails, callback receives blank string.
    override fun requestToken(
        context: Context,
        nonce: String,
        cloudProjectNumber: Long,
        onResult: (String) -> Unit
    ) {
        try {
            val builder = IntegrityTokenRequest.builder()
                .setNonce(nonce)
            // Zero means no cloud project number, so the request is built without one.
            if (cloudProjectNumber != 0L) {
                builder.setCloudProjectNumber(cloudProjectNumber)
            }
            val request = builder.build()
            // The application context keeps the manager from holding a shorter-lived context.
            val manager = IntegrityManagerFactory.create(context.applicationContext)
            manager.requestIntegrityToken(request)
                .addOnSuccessListener { response ->
                    onResult(response.token())
                }
                .addOnFailureListener {
                    onResult("")
                }
        } catch (_: Throwable) {
            // Synchronous failures, such as the integrity library being absent at runtime, also
            // yield a blank token.
            onResult("")
        }
    }
}
