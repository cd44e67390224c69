package com.welvavex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorrerel.milan.custom_listner.ConnectionStatusCallback
import com.lorrerel.milan.utils.Helper

/** Reports whether a network is connected on each connectivity broadcast. */
class NetworkChangeReceiver(private val callback: ConnectionStatusCallback) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        callback.connectionStatus(Helper.isNetworkConnected(context))
    }
}
