package com.brarafen.nativeapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Built on each onCreate, so a recreated activity gets a new store passed to the root.
        val store = AuthStore(this)
        setContent {
            JilTheme { NativeRoot(store) }
        }
    }
}
