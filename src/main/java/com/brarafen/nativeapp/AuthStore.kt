package com.brarafen.nativeapp

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Sign-in state and Settings values, kept in SharedPreferences so they survive a recreated activity. */
class AuthStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("jil_auth", Context.MODE_PRIVATE)

    var email by text("email")
    var password by text("password")
    var operatorId by text("operator_id")
    var totpSecret by text("totp_secret")
    var salusToken by text("salus_token")
    var floodHost by text("flood_host")
    var gexKey by text("gex_key")
    var jarvisHost by text("jarvis_host")
    var jarvisKey by text("jarvis_key")
    var jarvisModel by text("jarvis_model")

    var session: Boolean
        get() = prefs.getBoolean("session", false)
        set(value) = prefs.edit().putBoolean("session", value).apply()

    private fun text(key: String) = object : ReadWriteProperty<AuthStore, String> {
        override fun getValue(thisRef: AuthStore, property: KProperty<*>) = prefs.getString(key, "").orEmpty()
        override fun setValue(thisRef: AuthStore, property: KProperty<*>, value: String) =
            prefs.edit().putString(key, value).apply()
    }
}
