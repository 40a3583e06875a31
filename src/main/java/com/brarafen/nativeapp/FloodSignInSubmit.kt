/*
 * Checks the sign-in form and, when it passes, copies the credentials into the store, fills the
 * default operator id and TOTP secret, and then calls onNext.
 */
package com.brarafen.nativeapp

import androidx.compose.runtime.MutableState

internal class FloodSignInSubmit(
    private val store: AuthStore,
    private val onNext: () -> Unit,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val errState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // "a@b" with "1234567" fails on length, and "ab" with any password fails on the missing
        // "@".
        if (!emailState.value.contains("@") || passwordState.value.length < 8) {
            errState.value = "Use a work email and a password of at least 8 characters."
            return
        }
        store.email = emailState.value.trim()
        store.password = passwordState.value
        // The operator id defaults to the local part of the e-mail address.
        if (store.operatorId.isEmpty()) store.operatorId = store.email.substringBefore("@")
        // A secret already in the store is kept, so only the first submit creates one.
        if (store.totpSecret.isEmpty()) store.totpSecret = Totp.newSecret()
        onNext()
    }
}
