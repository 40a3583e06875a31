package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The module screens the Menu opens, by their menu label. */
private val MODULES = listOf(
    "Lab portal", "Wallet", "Pipeline", "Legal", "Finance", "Internal admin", "Academy", "Docs", "MCP console", "Vault", "Jarvis",
)

@Composable
internal fun HomeScreen(store: AuthStore, onSignOut: () -> Unit) {
    var overlay by remember { mutableStateOf(Overlay.None) }
    var module by remember { mutableStateOf("") }
    val home = { module = ""; overlay = Overlay.None }
    when {
        module == "Lab portal" -> SalusHome(store, onSignOut)
        module == "Wallet" -> WalletDashboardScreen(store, home)
        module in SALES_WIRED_TILES -> SalesTileDetail(module, home)
        module == "Internal admin" -> InternalAdminScreen(store, home)
        module == "Academy" -> AcademyPortalScreen(store, home)
        module == "Docs" -> DocsBrowserScreen(store, home)
        module == "MCP console" -> McpConsoleScreen(store, home)
        module == "Vault" -> VaultScreen(home)
        module == "Jarvis" -> JarvisChatScreen(store, home)
        overlay == Overlay.Menu -> MenuPanel(onOpen = { module = it }, onBack = home, onSignOut = onSignOut)
        overlay == Overlay.Settings -> SettingsPanel(store, home)
        overlay == Overlay.Help -> HelpSheet(home)
        else -> FacilityScreen(store) { overlay = it }
    }
}

@Composable
private fun MenuPanel(onOpen: (String) -> Unit, onBack: () -> Unit, onSignOut: () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row {
            BackButton(onBack)
            CommandTitle(20)
        }
        MODULES.forEach { name ->
            OutlinedButton(onClick = { onOpen(name) }, modifier = Modifier.fillMaxWidth()) { Text(name, color = Ink) }
        }
        TextButton(onClick = onSignOut) { Text("Sign out", color = Ember) }
    }
}

@Composable
private fun SettingsPanel(store: AuthStore, onBack: () -> Unit) {
    var floodHost by remember { mutableStateOf(store.floodHost) }
    var gexKey by remember { mutableStateOf(store.gexKey) }
    var operatorId by remember { mutableStateOf(store.operatorId) }
    var jarvisHost by remember { mutableStateOf(store.jarvisHost) }
    var jarvisKey by remember { mutableStateOf(store.jarvisKey) }
    var jarvisModel by remember { mutableStateOf(store.jarvisModel) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row {
            BackButton(onBack)
            CommandTitle(20)
        }
        SettingsField("Flood host", floodHost, FloodApi.LAN_HINT) { floodHost = it }
        SettingsField("Gex key", gexKey) { gexKey = it }
        SettingsField("Operator id", operatorId) { operatorId = it }
        SettingsField("Jarvis host", jarvisHost, JarvisApi.DEFAULT_HOST) { jarvisHost = it }
        SettingsField("Jarvis API key", jarvisKey) { jarvisKey = it }
        SettingsField("Jarvis model", jarvisModel) { jarvisModel = it }
        GoldButton(label = "Save", onClick = {
            store.floodHost = floodHost.trim()
            store.gexKey = gexKey.trim()
            store.operatorId = operatorId.trim()
            store.jarvisHost = jarvisHost.trim()
            store.jarvisKey = jarvisKey.trim()
            store.jarvisModel = jarvisModel.trim()
            onBack()
        })
    }
}

@Composable
internal fun SettingsField(label: String, value: String, placeholder: String = "", onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        colors = floodFieldColors(),
        shape = FieldShape,
    )
}
