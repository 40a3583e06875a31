package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One entry per overlay and module: title to text. */
private val HELP_ENTRIES = listOf(
    "Facility" to "Status, scene, compute and ledger of the facility server. Abort latches every gate; clearing it needs the force key.",
    "Attest device" to "Asks the facility for a challenge, gets a Play Integrity token for it and sends both; the ticket then rides on every request.",
    "Settings" to "Flood host (empty means the default host), gex key and operator id; Jarvis host, API key and model.",
    "Menu" to "Opens each module screen. Sign out ends the saved session.",
    "Lab portal" to "Signs in with your stored e-mail and password and shows instruments, runs, release and audit.",
    "Wallet" to "Balances and their total, the send form and the transactions.",
    "Sales" to "Pipeline, Legal and Finance tiles after a sign-in with Google or a password.",
    "Internal admin" to "Approve or reject access requests; list the users.",
    "Academy" to "Your progress and the courses; enroll in one.",
    "Docs" to "Filter by category, search, and read a document.",
    "MCP console" to "Run a prompt through the control plane; Open Host shows its health.",
    "Vault" to "The facade's note and the health of each service.",
    "Jarvis" to "Chat with the model set in Settings.",
)

@Composable
internal fun HelpSheet(onClose: () -> Unit) {
    val titleKey = HelpSheetItemKey({ HelpSheetTitleKey(it as Pair<String, String>) }, HELP_ENTRIES)
    LazyColumn(Modifier.fillMaxSize().padding(24.dp)) {
        item { CommandTitle(20) }
        items(
            count = HELP_ENTRIES.size,
            key = { titleKey(it)!! },
            contentType = HelpSheetItemKey(HelpSheetNullKey, HELP_ENTRIES),
        ) { index ->
            val (title, text) = HELP_ENTRIES[index]
            val open = remember { mutableStateOf(false) }
            Column(Modifier.fillMaxWidth()) {
                TextButton(onClick = HelpSheetToggle(open)) { Text(title, color = Ink, fontSize = 16.sp) }
                if (open.value) Text(text, color = Muted, fontSize = 14.sp, modifier = Modifier.padding(start = 12.dp, bottom = 8.dp))
            }
        }
        item { HelpSheetCloseContent(onClose)(this) }
    }
}
