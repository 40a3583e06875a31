package com.brarafen.nativeapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Facility console palette: light ink on a near-black ground, gold for the primary action.
val Ink = Color(0xFFF3F4F6)
val Muted = Color(0xFF9CA3AF)
val Ember = Color(0xFFF59E0B)
val Gold = Color(0xFFE0A82E)
val Night = Color(0xFF0B0F14)

val FieldShape = RoundedCornerShape(10.dp)

@Composable
fun JilTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Gold,
            onPrimary = Night,
            background = Night,
            onBackground = Ink,
            surface = Color(0xFF111827),
            onSurface = Ink,
            onSurfaceVariant = Muted,
            outline = Color(0xFF374151),
            tertiary = Ember,
        ),
        content = content,
    )
}

@Composable
fun CommandTitle(size: Int = 28) {
    Text("MerigForge Command", color = Ink, fontSize = size.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun floodFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Ink,
    unfocusedTextColor = Ink,
    focusedBorderColor = Gold,
    unfocusedBorderColor = Muted,
    focusedLabelColor = Gold,
    unfocusedLabelColor = Muted,
    cursorColor = Gold,
)

@Composable
fun GoldButton(label: String, onClick: () -> Unit, enabled: Boolean = true) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        shape = FieldShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Gold,
            contentColor = Night,
            disabledContainerColor = Color(0xFF4B5563),
            disabledContentColor = Muted,
        ),
    ) { Text(label, fontWeight = FontWeight.SemiBold) }
}

@Composable
fun JilMark(modifier: Modifier = Modifier) {
    Image(painterResource(R.drawable.jil_mark), contentDescription = "JIL", modifier = modifier)
}
