package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Chat with the model behind the Settings' Jarvis host; the whole conversation goes with each message. */
@Composable
fun JarvisChatScreen(store: AuthStore, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var messages by remember { mutableStateOf<List<JarvisMessage>>(emptyList()) }
    var draft by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { BackButtonRow(onBack) }
        item { Text("Jarvis · ${store.jarvisModel.ifEmpty { "default model" }}", style = MaterialTheme.typography.headlineSmall) }
        items(messages) { m ->
            Text("${if (m.role == "user") "You" else "Jarvis"}: ${m.content}", color = if (m.role == "user") Ink else Gold)
        }
        if (error.isNotEmpty()) item { Text(error, color = Color(0xFFFCA5A5)) }
        item {
            OutlinedTextField(draft, { draft = it }, Modifier.fillMaxWidth(), label = { Text("Message") }, colors = floodFieldColors(), shape = FieldShape)
        }
        item {
            GoldButton(label = if (sending) "Sending…" else "Send", enabled = !sending && draft.isNotBlank(), onClick = {
                val sent = messages + JarvisMessage("user", draft.trim())
                messages = sent
                draft = ""
                error = ""
                sending = true
                scope.launch {
                    withContext(Dispatchers.IO) {
                        runCatching { JarvisApi.chat(store.jarvisHost, store.jarvisKey, store.jarvisModel, sent) }
                    }.onSuccess { messages = sent + JarvisMessage("assistant", it) }
                        .onFailure { error = it.message ?: "Jarvis unreachable" }
                    sending = false
                }
            })
        }
    }
}
