package com.brarafen.nativeapp

// Route names
internal enum class Route { SignIn, Enroll, Verify, Home }
