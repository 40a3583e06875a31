/*
 * Draws the first sign-in step: email and password fields, an optional error line and a Continue
 * button. The three MutableState holders belong to the caller, and this content only reads and
 * writes them. Pressing Continue hands the same states, the store and onNext to FloodSignInSubmit,
 * which checks them and decides whether to advance.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Recomposes whenever emailState, passwordState or errState changes, because it reads their values
 * while drawing.
 */
internal class FloodSignInContent(
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val errState: MutableState<String>,
    private val store: AuthStore,
    private val onNext: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CommandTitle()
        Spacer(Modifier.height(6.dp))
        Text(
            "3 steps \u2014 then the facility GUI. Same console as the website.",
            color = Muted,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(16.dp))
        // Stores the raw text, spaces included. Trimming happens only when the value is copied
        // into the store on submit.
        OutlinedTextField(
            value = emailState.value,
            onValueChange = { emailState.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("Work email") },
            colors = floodFieldColors(),
            shape = FieldShape,
        )
        Spacer(Modifier.height(10.dp))
        // The mask changes only what is displayed. passwordState holds the real characters.
        OutlinedTextField(
            value = passwordState.value,
            onValueChange = { passwordState.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            colors = floodFieldColors(),
            shape = FieldShape,
        )
        // errState is set by FloodSignInSubmit and is never cleared here, so a message stays on
        // screen until some other code resets it.
        if (errState.value.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(errState.value, color = Color(0xFFFCA5A5), fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(16.dp))
        // A new handler is built on each recomposition, and it reads the states at click time, so
        // it always checks the latest input.
        GoldButton(label = "Continue", onClick = FloodSignInSubmit(store, onNext, emailState, passwordState, errState))
        Spacer(Modifier.height(12.dp))
        Text("Next: Google Authenticator, then MerigForge Command.", color = Muted, fontSize = 12.sp)
    }
}
