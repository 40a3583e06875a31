/*
 * Building blocks of the wallet screen: header, total card, tab strip, balance and transaction
 * rows, and the send form. None keeps screen state; the caller owns the selected tab and every
 * send field, and gets changes back through callbacks. Money figures go through usd so the total
 * and the rows format alike.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The list order defines the indices WalletTabs reports: 0 Balances, 1 Send, 2 Transactions.
 */
private val WALLET_TABS = listOf("Balances", "Send", "Transactions")

/**
 * Locale.US fixes the separators on any device; 21600.0 gives $21,600.00 and 21500.0 gives
 * $21,500.00.
 */
private fun usd(value: Double) = String.format(Locale.US, "$%,.2f", value)

@Composable
fun WalletHeader(onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        BackButton(onBack)
        Text("JIL Wallet", style = MaterialTheme.typography.headlineSmall)
    }
}

@Composable
fun WalletTotal(total: Double) {
    Column(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
            .padding(16.dp)
    ) {
        Text("Total balance", style = MaterialTheme.typography.bodySmall, color = Muted)
        Text(usd(total), style = MaterialTheme.typography.headlineMedium, color = Gold)
    }
}

@Composable
fun WalletTabs(tabIndex: Int, onTab: (Int) -> Unit) {
    TabRow(selectedTabIndex = tabIndex) {
        WALLET_TABS.forEachIndexed { index, title ->
            Tab(selected = index == tabIndex, onClick = { onTab(index) }, text = { Text(title) })
        }
    }
}

@Composable
fun WalletBalanceRow(asset: WalletAsset) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // weight(1f) gives the name column the spare width, keeping the amounts pushed to the end.
        Column(Modifier.weight(1f)) {
            Text("${asset.symbol} · ${asset.name}", style = MaterialTheme.typography.titleSmall)
            Text(asset.network, style = MaterialTheme.typography.bodySmall, color = Muted)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text("${asset.balance} ${asset.symbol}", style = MaterialTheme.typography.titleSmall)
            Text(usd(asset.usdValue), style = MaterialTheme.typography.bodySmall, color = Muted)
        }
    }
}

@Composable
fun WalletTxRow(tx: WalletTx) {
    Column(Modifier.fillMaxWidth()) {
        Text("${tx.type} ${tx.amount} ${tx.asset}", style = MaterialTheme.typography.titleSmall)
        Text("${tx.target} · ${tx.timestamp} · ${tx.status}", style = MaterialTheme.typography.bodySmall, color = Muted)
    }
}

/** The send form: the amount must be a positive number before WalletApi.send is called. */
@Composable
fun WalletSend(
    asset: String, onAsset: (String) -> Unit,
    amount: String, onAmount: (String) -> Unit,
    target: String, onTarget: (String) -> Unit,
    status: String, onStatus: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(asset, onAsset, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Asset") })
        OutlinedTextField(amount, onAmount, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Amount") })
        OutlinedTextField(target, onTarget, Modifier.fillMaxWidth(), singleLine = true, label = { Text("To address") })
        GoldButton(label = "Send", onClick = {
            val value = amount.trim().toDoubleOrNull()
            when {
                // !(value > 0.0) rejects zero, negatives and NaN together, since NaN compares
                // false, and isInfinite catches inputs such as 1e400. Example: "-5" parses to -5.0
                // and stops here, before any coroutine starts.
                value == null || !(value > 0.0) || value.isInfinite() -> onStatus("Enter a positive amount.")
                else -> scope.launch {
                    // Sending… shows first; the status is replaced when the IO work returns to the
                    // composition's scope.
                    onStatus("Sending…")
                    onStatus(withContext(Dispatchers.IO) {
                        // A missing status falls back to submitted and a missing id to an empty
                        // string, which trim removes with its space; status CONFIRMED and id tx-2
                        // read "Sent: CONFIRMED tx-2". Any exception becomes a failure message
                        // instead.
                        runCatching { WalletApi.send(asset.trim(), value, target.trim()) }
                            .fold({ r -> "Sent: ${r.optString("status", "submitted")} ${r.optString("id")}".trim() }, { "Send failed: ${it.message}" })
                    })
                }
            }
        })
        // The status line stays hidden while empty, so nothing shows until the first press.
        if (status.isNotEmpty()) Text(status, style = MaterialTheme.typography.bodyMedium)
    }
}
