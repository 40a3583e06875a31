/*
 * Shows an internal admin list with a back row, a header, tabs and an optional message banner,
 * followed by either approvals or users. One effect loads both lists off the main thread, and
 * approval items replace the approval list and the banner text through callbacks.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun InternalAdminScreen(store: AuthStore, onBack: () -> Unit) {
  // Tab 0 shows approvals, and any other value shows users.
  var tab by remember { mutableStateOf(0) }
  var users by remember { mutableStateOf<List<InternalUser>>(emptyList()) }
  var approvals by remember { mutableStateOf<List<InternalApproval>>(emptyList()) }
  // An empty message hides the banner.
  var message by remember { mutableStateOf("") }

  // Load both lists once, then publish them together
  LaunchedEffect(Unit) {
    // runCatching turns a failed load into an empty list, so approvals still load when loading
    // users fails.
    val loadedUsers = withContext(Dispatchers.IO) { runCatching { InternalApi.listUsers() } }
    val loadedApprovals = withContext(Dispatchers.IO) { runCatching { InternalApi.listApprovals() } }
    // If both loads fail, the banner shows only the users error, because the elvis below prefers
    // it.
    users = loadedUsers.getOrDefault(emptyList())
    approvals = loadedApprovals.getOrDefault(emptyList())
    (loadedUsers.exceptionOrNull() ?: loadedApprovals.exceptionOrNull())?.let { message = "Load failed: ${it.message}" }
  }

  LazyColumn(
    modifier = Modifier.fillMaxSize().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(14.dp)
  ) {
    item { BackButtonRow(onBack) }
    item { InternalAdminHeader() }
    item { TabSection(tab, { tab = it }, approvals.size, users.size) }
    if (message.isNotEmpty()) item { MessageBanner(message) }

    if (tab == 0) {
      items(approvals) { approval ->
        ApprovalItem(approval, { approvals = it }, { message = it })
      }
    } else {
      items(users) { u ->
        UserItem(u)
      }
    }
  }
}
