/*
 * Shows the detail screen for a sales tile: a header with a back button, then either a sign-in
 * form or one of three data panels chosen by the tile title. The signed-in flag starts from
 * SalesApi.signedIn and is flipped locally by the password login callback, which swaps the form
 * for the panel without leaving the screen. Each panel loads its data once through a
 * Result-returning loader on the IO dispatcher. It then shows an error, a spinner or a list,
 * checking its state in that order. The loaders wrap SalesApi calls in runCatching, so failures
 * reach the panels as values rather than thrown exceptions.
 */
package com.brarafen.nativeapp

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * These titles match exactly the branches of the when in SalesTileDetail that render a panel.
 * Matching is case-sensitive, so "pipeline" would fall to the empty branch.
 */
val SALES_WIRED_TILES = setOf("Pipeline", "Legal", "Finance")

/**
 * Routes a sales tile to its native panel, or to the login form while
 * not signed in. Only the wired tiles get real data and controls.
 */
@Composable
fun SalesTileDetail(title: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            Spacer(Modifier.width(8.dp))
            Text(title, style = MaterialTheme.typography.headlineSmall)
        }
        Spacer(Modifier.height(16.dp))
        // Held as state so the tile shows its panel as soon as the sign-in succeeds.
        var signedIn by remember { mutableStateOf(SalesApi.signedIn) }
        // The remembered value is read from SalesApi.signedIn only when this composable first
        // enters composition. Later changes there are not observed, so only the form's callback or
        // re-entering the screen updates it.
        if (!signedIn) {
            SalesLoginForm { signedIn = true }
        } else {
            // Once signed in, a title outside the three handled here draws nothing below the
            // header.
            when (title) {
                "Pipeline" -> SalesPipelinePanel()
                "Legal" -> SalesApprovalsPanel()
                "Finance" -> SalesFinancePanel()
                else -> {}
            }
        }
    }
}

/**
 * Offers two routes: a Google button that only hands the user off to a browser, and a password
 * form. Only the password path calls onSignedIn, so that is the only way this form switches the
 * tile to its panel.
 */
@Composable
private fun SalesLoginForm(onSignedIn: () -> Unit) {
    val context = LocalContext.current
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    // True while a login request is in flight. It disables the button so a second tap cannot start
    // a concurrent login.
    var loading by remember { mutableStateOf(false) }
    // The scope is tied to this form's composition. If the form leaves composition mid-login, the
    // coroutine is cancelled and its state writes after withContext do not run.
    val scope = rememberCoroutineScope()
    // Primary: Google OAuth; the password path below serves demo accounts.
    Text(
        "Sign in to Deal Runway (sales.example). Production uses Google OAuth; demo accounts use password.",
        style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(12.dp))
    OutlinedButton(
        onClick = {
            // Opens the OAuth start URL in a custom tab, falling back to a
            // plain browser intent if that fails.
            val callbackUrl = "https://sales.example/api/auth/google"
            try {
                // Any Throwable from the custom tab launch, such as a missing handler, drops to a
                // plain ACTION_VIEW intent for the same URL.
                CustomTabsIntent.Builder().build().launchUrl(
                    context, Uri.parse(callbackUrl),
                )
            } catch (_: Throwable) {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(callbackUrl)),
                )
            }
        },
        modifier = Modifier.fillMaxWidth().height(48.dp),
    ) { Text("Sign in with Google") }

    Spacer(Modifier.height(12.dp))
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Both dividers take weight 1f, so they split the leftover width evenly and keep the label
        // centred.
        HorizontalDivider(modifier = Modifier.weight(1f))
        Text("  or password  ", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        HorizontalDivider(modifier = Modifier.weight(1f))
    }
    Spacer(Modifier.height(12.dp))

    OutlinedTextField(
        value = email,
        onValueChange = { email = it },
        label = { Text("Email") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(8.dp))
    OutlinedTextField(
        value = password,
        onValueChange = { password = it },
        label = { Text("Password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        modifier = Modifier.fillMaxWidth(),
    )
    // An empty string means no error, so the message row and its spacer are omitted entirely.
    if (error.isNotEmpty()) {
        Spacer(Modifier.height(8.dp))
        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
    Spacer(Modifier.height(12.dp))
    // Both fields must be non-blank, so whitespace-only input counts as empty, and no request may
    // be pending.
    Button(
        enabled = !loading && email.isNotBlank() && password.isNotBlank(),
        onClick = {
            loading = true
            error = ""
            scope.launch {
                // runCatching sits inside the IO block, so an exception from login becomes a
                // Result instead of escaping the coroutine. The blocking call stays off the main
                // thread.
                val r = withContext(Dispatchers.IO) { runCatching { SalesApi.login(email, password) } }
                // Cleared before branching, so the button re-enables on both success and failure.
                loading = false
                // A failure with a null message shows the fixed fallback text instead of an empty
                // error, which would hide the row.
                r.onSuccess { onSignedIn() }
                    .onFailure { error = it.message ?: "unreachable" }
            }
        },
        modifier = Modifier.fillMaxWidth().height(48.dp),
    ) { Text(if (loading) "Signing in…" else "Sign in with Password") }
    Spacer(Modifier.height(8.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        // One-tap fill of the demo account credentials.
        TextButton(onClick = { email = "ae@demo.example"; password = "demo" }) {
            Text("Demo AE account", style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun SalesPipelinePanel() {
    // Null means not loaded yet, kept apart from an empty list, which means the load succeeded
    // with no deals.
    var deals by remember { mutableStateOf<List<SalesDeal>?>(null) }
    var error by remember { mutableStateOf("") }
    // Keyed on Unit, so the load runs once per entry into composition. There is no retry; leaving
    // and re-entering the tile reloads.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadSalesPipeline() }
            .onSuccess { deals = it }
            .onFailure { error = it.message ?: "unreachable" }
    }
    when {
        // Error is checked first, so a failure replaces the spinner rather than leaving it
        // spinning.
        error.isNotEmpty() -> Text(error, color = MaterialTheme.colorScheme.error)
        deals == null -> CircularProgressIndicator()
        // The !! is needed because a delegated var cannot be smart-cast. It cannot fail here,
        // since the previous branch already handled null.
        deals!!.isEmpty() -> Text("No deals visible to this account.")
        else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(deals!!) { deal ->
                Column(Modifier.fillMaxWidth()) {
                    Text(deal.name.ifEmpty { "(unnamed deal)" }, style = MaterialTheme.typography.titleSmall)
                    // Empty stage prints "—". For example, stage "", currency "USD", value 5000
                    // and owner "Ann" give "— · USD 5000 · Ann".
                    Text("${deal.stage.ifEmpty { "—" }} · ${deal.currency} ${deal.estValue} · ${deal.ownerName}", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
        }
    }
}

@Composable
private fun SalesApprovalsPanel() {
    var rows by remember { mutableStateOf<List<SalesApproval>?>(null) }
    var error by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadSalesApprovals() }
            .onSuccess { rows = it }
            .onFailure { error = it.message ?: "unreachable" }
    }
    when {
        error.isNotEmpty() -> Text(error, color = MaterialTheme.colorScheme.error)
        rows == null -> CircularProgressIndicator()
        rows!!.isEmpty() -> Text("Nothing pending sign-off.")
        else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(rows!!) { a ->
                Column(Modifier.fillMaxWidth()) {
                    // Empty status is shown as "pending" in the tertiary colour.
                    Text(a.status.ifEmpty { "pending" }, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.tertiary)
                    Text("${a.dealName.ifEmpty { "MSA" }} · ${a.customerName.ifEmpty { "—" }}", style = MaterialTheme.typography.bodySmall)
                    // The requester line is dropped when the name is empty, so rows can differ in
                    // height.
                    if (a.requestedByName.isNotEmpty()) Text("requested by ${a.requestedByName}", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
        }
    }
}

@Composable
private fun SalesFinancePanel() {
    var workspace by remember { mutableStateOf<SalesFinanceWorkspace?>(null) }
    var error by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadSalesFinance() }
            .onSuccess { workspace = it }
            .onFailure { error = it.message ?: "unreachable" }
    }
    when {
        // The access note appears under every failure, not only refusals, because the branch only
        // checks that error is non-empty.
        error.isNotEmpty() -> Column {
            Text(error, color = MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(4.dp))
            Text(
                "Finance workspace is restricted to finance/admin accounts on the server side.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        workspace == null -> CircularProgressIndicator()
        else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Summary first, then the Overdue header, then one row per overdue entry. An empty
            // overdue list shows the header with no rows and no empty-state text.
            item { SalesFinanceSummary(workspace!!) }
            item { HorizontalDivider(); Text("Overdue", style = MaterialTheme.typography.titleSmall) }
            items(workspace!!.overdue) { o ->
                Column(Modifier.fillMaxWidth()) {
                    Text("#${o.id.ifEmpty { "—" }} · ${o.customerName.ifEmpty { "(unnamed)" }}", style = MaterialTheme.typography.titleSmall)
                    // daysOverdue is printed as given, with no plural handling, so 1 reads "1 days
                    // overdue".
                    Text("${o.dealName} · ${o.status} · ${o.daysOverdue} days overdue", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
        }
    }
}

@Composable
private fun SalesFinanceSummary(workspace: SalesFinanceWorkspace) {
    Column(Modifier.fillMaxWidth()) {
        Text("Finance workspace", style = MaterialTheme.typography.titleMedium)
        // queueCount comes from the workspace, while the other two numbers are list sizes. For
        // example, 3 queued with 10 invoices and 2 overdue entries reads "3 queued · 10 invoices ·
        // 2 overdue".
        Text(
            "${workspace.queueCount} queued · ${workspace.invoices.size} invoices · ${workspace.overdue.size} overdue",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Each loader turns any exception from its SalesApi call into Result.failure, which the panels'
 * onSuccess/onFailure chains consume.
 */
internal fun loadSalesPipeline(): Result<List<SalesDeal>> = runCatching { SalesApi.deals() }

internal fun loadSalesApprovals(): Result<List<SalesApproval>> = runCatching { SalesApi.approvals() }

internal fun loadSalesFinance(): Result<SalesFinanceWorkspace> = runCatching { SalesApi.financeWorkspace() }
