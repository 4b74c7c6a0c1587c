package com.lorsanix.lens.ui.real.wifi

import android.content.Context
import android.widget.Toast
import com.lorsanix.lens.R

data class WifiNetwork(
    val ssid: String,
    val bssid: String,
    val open: Boolean,
    val signalDbm: Int,
    val frequencyMhz: Int,
)

/** A step of connecting to a network. */
sealed class WifiConnectEvent(val network: WifiNetwork) {
    class Connecting(network: WifiNetwork) : WifiConnectEvent(network)
    class Connected(network: WifiNetwork) : WifiConnectEvent(network)
}

/**
 * Follows one connection: each dispatched event becomes its state, shown to the user as a toast and
 * passed to onStateChanged. A network that isAlreadyConnected reports goes straight to connected.
 * Events are dropped once isCancelled answers true or after close, which hides the last toast, so
 * nothing shows after its screen is gone.
 */
class WifiConnectController(
    private val context: Context,
    private val onStateChanged: (WifiConnectEvent) -> Unit,
    private val isAlreadyConnected: (WifiNetwork) -> Boolean,
    private val isCancelled: () -> Boolean,
    private val onClosed: () -> Unit,
) {
    private var closed = false
    private var toast: Toast? = null

    fun dispatch(event: WifiConnectEvent) {
        if (closed || isCancelled()) return
        val state = if (event is WifiConnectEvent.Connecting && isAlreadyConnected(event.network)) {
            WifiConnectEvent.Connected(event.network)
        } else {
            event
        }
        val message = when (state) {
            is WifiConnectEvent.Connecting -> R.string.wifi_connecting
            is WifiConnectEvent.Connected -> R.string.wifi_connected
        }
        toast?.cancel()
        toast = Toast.makeText(context, context.getString(message, state.network.ssid), Toast.LENGTH_SHORT)
            .also { it.show() }
        onStateChanged(state)
    }

    fun close() {
        closed = true
        toast?.cancel()
        onClosed()
    }
}
