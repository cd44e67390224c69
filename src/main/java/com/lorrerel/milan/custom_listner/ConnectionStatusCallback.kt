/*
 * Hears whether a network is connected, from NetworkChangeReceiver on each broadcast.
 */
package com.lorrerel.milan.custom_listner

interface ConnectionStatusCallback {
    fun connectionStatus(isConnected: Boolean)
}
