/*
 * Draws the authenticator step. It shows the email saved at sign-in, a code field limited to six
 * digits, an optional error, and buttons to verify or go back. FloodCodeFilter cleans each edit
 * into codeState, and FloodVerifyAction reads that state on click, checks it against
 * store.totpSecret, and writes errState on failure. The states are owned by the caller and shared
 * with those two handlers.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FloodVerifyContent(
    private val store: AuthStore,
    private val onBack: () -> Unit,
    private val codeState: MutableState<String>,
    private val errState: MutableState<String>,
    private val onOk: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CommandTitle(20)
        Spacer(Modifier.height(8.dp))
        Text("Authenticator", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = Ink)
        Spacer(Modifier.height(6.dp))
        // store.email is the trimmed value that FloodSignInSubmit saved before this step.
        Text("Enter the current Google Authenticator code for ${store.email}.", color = Muted, fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = codeState.value,
            onValueChange = FloodCodeFilter(codeState),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("6-digit code") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            colors = floodFieldColors(),
            shape = FieldShape,
        )
        // The message comes from FloodVerifyAction and stays until errState is reset elsewhere.
        if (errState.value.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(errState.value, color = Color(0xFFFCA5A5), fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(14.dp))
        GoldButton(label = "Enter facility GUI", onClick = FloodVerifyAction(store, onOk, codeState, errState))
        // Going back leaves codeState and errState as they are.
        TextButton(onClick = onBack) { Text("Back", color = Ember) }
    }
}
