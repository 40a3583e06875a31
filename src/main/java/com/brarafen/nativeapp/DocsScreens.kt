/*
 * Shows a docs list that reloads whenever the search text or the chosen category changes, and a
 * detail view for one doc. Both views run through one composable: the `activeDoc` state picks
 * which one is drawn. List and content loads run in effects on the IO dispatcher and write back
 * into remembered state.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

/**
 * Documentation browser: search docs, filter them by category and read a selected doc.
 */
@Composable
fun DocsBrowserScreen(store: AuthStore, onBack: () -> Unit) {
    var query by remember { mutableStateOf("") }
    var selectedCategory by remember { mutableStateOf("") }
    var docs by remember { mutableStateOf<List<DocEntry>>(emptyList()) }
    // When non-null, the composable draws only the detail view; the Back button sets it to null to
    // return to the list.
    var activeDoc by remember { mutableStateOf<DocEntry?>(null) }
    // Not cleared when another doc is opened, so the previous doc's text stays visible until the
    // new load finishes.
    var docContent by remember { mutableStateOf("") }

    // Loaded once per composition, during composition itself and not on the IO dispatcher.
    val categories = remember { DocsApi.listCategories() }

    // A non-blank query searches all docs; otherwise the selected category is listed.
    LaunchedEffect(query, selectedCategory) {
        // Changing either key cancels the running effect and starts a new one, so each keystroke
        // replaces the previous search.
        docs = withContext(Dispatchers.IO) {
            if (query.isNotBlank()) DocsApi.searchDocs(query) else DocsApi.listDocs(selectedCategory)
        }
    }

    activeDoc?.let { doc ->
        LaunchedEffect(doc.id) {
            docContent = withContext(Dispatchers.IO) { DocsApi.getDocContent(doc.id) }
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            item {
                Column {
                    TextButton(onClick = { activeDoc = null }) { Text("Back") }
                    Text(doc.id)
                    Text(docContent)
                }
            }
        }
        // Returning early skips composing the list while a doc is open.
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row {
                TextButton(onClick = onBack) { Text("Back") }
                Text("Docs")
            }
        }
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text("Search docs") },
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            Row {
                // Picking a category leaves the query as it is, so the list ignores the category
                // while the query is non-blank.
                categories.forEach { category ->
                    TextButton(onClick = { selectedCategory = category }) { Text(category) }
                }
            }
        }
        item {
            Text("${docs.size} docs")
        }
        items(docs) { doc ->
            TextButton(onClick = { activeDoc = doc }) { Text(doc.id) }
        }
    }
}
