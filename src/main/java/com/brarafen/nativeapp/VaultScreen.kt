/*
 * Shows the vault's catalogue note and one status line per service. Both loads run once, one after
 * the other on the IO dispatcher, so the note appears before the services list replaces the
 * spinner.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The vault facade: its note and the health of each service behind it. */
@Composable
fun VaultScreen(onBack: () -> Unit) {
    var note by remember { mutableStateOf("") }
    // null means the health answer has not arrived and drives the spinner; an empty list would
    // show no rows at all.
    var services by remember { mutableStateOf<List<VaultSvc>?>(null) }
    LaunchedEffect(Unit) {
        // A failing catalog call becomes a message in the note rather than an exception.
        note = withContext(Dispatchers.IO) { runCatching { VaultApi.catalog() }.getOrElse { "Vault unreachable: ${it.message}" } }
        services = withContext(Dispatchers.IO) { VaultApi.health() }
    }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { BackButtonRow(onBack) }
        item { Text("Vault", style = MaterialTheme.typography.headlineSmall) }
        item { Text(note, style = MaterialTheme.typography.bodyMedium, color = Muted) }
        // Copied into a local so the null check smart-casts; the delegated state property cannot
        // be smart-cast.
        val rows = services
        if (rows == null) item { CircularProgressIndicator() }
        else items(rows) { svc ->
            Column(Modifier.fillMaxWidth()) {
                // Each row's word and colour follow svc.ok: one colour for ok, another for down.
                Text("${svc.name}: ${if (svc.ok) "ok" else "down"}", style = MaterialTheme.typography.titleSmall,
                    color = if (svc.ok) Color(0xFF4ADE80) else Color(0xFFFCA5A5))
                Text(svc.detail, style = MaterialTheme.typography.bodySmall, color = Muted)
            }
        }
    }
}
