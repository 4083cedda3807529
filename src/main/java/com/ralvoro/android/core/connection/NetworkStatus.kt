/*
 * The two states NetworkMonitor posts and isConnected compares against.
 */
package com.ralvoro.android.core.connection

enum class NetworkStatus {
    CONNECTED,
    DISCONNECTED
}
