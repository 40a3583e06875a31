package com.brarafen.nativeapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun BackButtonRow(onBack: () -> Unit) {
    Row { BackButton(onBack) }
}

@Composable
fun InternalAdminHeader() {
    Column {
        Text("Internal admin", style = MaterialTheme.typography.headlineSmall)
        Text("Access requests and users across the internal domains.", style = MaterialTheme.typography.bodySmall, color = Muted)
    }
}

/** Tab 0 is approvals, tab 1 users, each with its count. */
@Composable
fun TabSection(tab: Int, onTab: (Int) -> Unit, approvals: Int, users: Int) {
    TabRow(selectedTabIndex = tab) {
        Tab(selected = tab == 0, onClick = { onTab(0) }, text = { Text("Approvals ($approvals)") })
        Tab(selected = tab == 1, onClick = { onTab(1) }, text = { Text("Users ($users)") })
    }
}

@Composable
fun MessageBanner(message: String) {
    Text(
        message,
        color = Night,
        modifier = Modifier.fillMaxWidth().background(Gold, RoundedCornerShape(6.dp)).padding(12.dp),
    )
}

/** Approve or reject on the server, then reload the list and report the decision. */
@Composable
fun ApprovalItem(approval: InternalApproval, onApprovals: (List<InternalApproval>) -> Unit, onMessage: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    fun decide(approve: Boolean) {
        scope.launch {
            val outcome = withContext(Dispatchers.IO) { runCatching { InternalApi.decideApproval(approval.id, approve) } }
            val reloaded = withContext(Dispatchers.IO) { runCatching { InternalApi.listApprovals() } }
            reloaded.onSuccess(onApprovals)
            onMessage(outcome.fold(
                { "${if (approve) "Approved" else "Rejected"} ${approval.userEmail}: ${it.optString("status", if (approve) "APPROVED" else "REJECTED")}" },
                { "Decision failed: ${it.message}" },
            ) + reloaded.exceptionOrNull()?.let { " (reload failed: ${it.message})" }.orEmpty())
        }
    }
    Column(Modifier.fillMaxWidth()) {
        Text("${approval.userEmail} → ${approval.requestedRole}", style = MaterialTheme.typography.titleSmall)
        Text("${approval.domain} · ${approval.requestedAt} · ${approval.status}", style = MaterialTheme.typography.bodySmall, color = Muted)
        if (approval.status == "PENDING") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { decide(true) }) { Text("Approve") }
                OutlinedButton(onClick = { decide(false) }) { Text("Reject") }
            }
        }
    }
}

@Composable
fun UserItem(user: InternalUser) {
    Column(Modifier.fillMaxWidth()) {
        Text("${user.name} · ${user.role}", style = MaterialTheme.typography.titleSmall)
        Text("${user.email} · ${user.status} · ${user.domains.joinToString(", ")}", style = MaterialTheme.typography.bodySmall, color = Muted)
    }
}
