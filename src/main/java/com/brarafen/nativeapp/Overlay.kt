package com.brarafen.nativeapp

// Simple overlay area for panels (menu/settings/help)
enum class Overlay { None, Menu, Settings, Help }
