package com.lorsanix.lens.ui.real.wifi

/** The Wi-Fi tools that WifiToolActivity shows. The string arrays named wifi_tool_* follow this order. */
enum class WifiToolType {
    SPEED, SECURITY, ACCELERATE, SIGNAL, FIVE_G, CONNECT;

    companion object {
        /** The tool with that enum name; the speed test for a missing or unknown name. */
        fun fromName(name: String?): WifiToolType = entries.firstOrNull { it.name == name } ?: SPEED
    }
}
