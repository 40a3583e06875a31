/*
 * Renders a wallet dashboard that loads balances and transactions once, shows their summed USD
 * total, an error banner if either load fails, and a body picked by the selected tab. All state
 * lives in remembered values here. The send form gets each field paired with its setter, so its
 * edits write back into this screen's state.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
fun WalletDashboardScreen(store: AuthStore, onBack: () -> Unit) {
    var tabIndex by remember { mutableStateOf(0) }
    var balances by remember { mutableStateOf<List<WalletAsset>>(emptyList()) }
    var txs by remember { mutableStateOf<List<WalletTx>>(emptyList()) }
    var sendAsset by remember { mutableStateOf("JIL") }
    var sendAmount by remember { mutableStateOf("") }
    var sendTarget by remember { mutableStateOf("") }
    var sendStatus by remember { mutableStateOf("") }
    var loadError by remember { mutableStateOf("") }

    // With a Unit key this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Both lists are published only after both requests have finished.
        val b = withContext(Dispatchers.IO) { runCatching { WalletApi.balances() } }
        // Runs only after the balances request returns, so the two calls are sequential, not
        // parallel.
        val t = withContext(Dispatchers.IO) { runCatching { WalletApi.transactions() } }
        // A failed request yields an empty list; the banner shows the balances error if both
        // failed.
        balances = b.getOrDefault(emptyList())
        txs = t.getOrDefault(emptyList())
        (b.exceptionOrNull() ?: t.exceptionOrNull())?.let { loadError = "Load failed: ${it.message}" }
    }

    // Recomputed on each recomposition; an empty or failed list sums to zero.
    val total = balances.sumOf { it.usdValue }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { WalletHeader(onBack) }
        item { WalletTotal(total) }
        if (loadError.isNotEmpty()) item { MessageBanner(loadError) }
        item { WalletTabs(tabIndex) { tabIndex = it } }

        // Index 1 is the send form; any index other than 0, 1 or 2 shows no body.
        when (tabIndex) {
            0 -> items(balances.size) { index ->
                WalletBalanceRow(balances[index])
            }
            2 -> items(txs.size) { index ->
                WalletTxRow(txs[index])
            }
            1 -> item {
                WalletSend(
                    sendAsset, { sendAsset = it },
                    sendAmount, { sendAmount = it },
                    sendTarget, { sendTarget = it },
                    sendStatus, { sendStatus = it }
                )
            }
        }
    }
}
