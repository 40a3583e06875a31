/*
 * Checks the entered code against the store's TOTP secret, then either sets an error or marks the
 * session and calls onOk.
 */
package com.brarafen.nativeapp

import androidx.compose.runtime.MutableState

internal class FloodVerifyAction(
    private val store: AuthStore,
    private val onOk: () -> Unit,
    private val codeState: MutableState<String>,
    private val errState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (!Totp.verify(store.totpSecret, codeState.value)) {
            errState.value = "Code did not match. Try the next code."
            return
        }
        // The session is set only after the code matches, and before onOk runs.
        store.session = true
        onOk()
    }
}
