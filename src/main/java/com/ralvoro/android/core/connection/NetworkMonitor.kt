package com.ralvoro.android.core.connection

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

/**
 * Posts the connectivity status while it has active observers.
 */
class NetworkMonitor(context: Context) : LiveData<NetworkStatus>() {

    private val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            postValue(NetworkStatus.CONNECTED)
        }

        override fun onLost(network: Network) {
            // Another network may still carry the traffic
            postValue(status(connectivityManager))
        }
    }

    override fun onActive() {
        postValue(status(connectivityManager))
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            networkCallback
        )
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    companion object {
        /**
         * Asks the device through the application context, so it also answers where no monitor is
         * observed. Answers true when connectivity cannot be read, so requests still go ahead.
         */
        @JvmStatic
        fun isConnected(): Boolean {
            val connectivityManager = currentApplication()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            return status(connectivityManager) == NetworkStatus.CONNECTED
        }

        @Suppress("DEPRECATION")
        private fun status(connectivityManager: ConnectivityManager): NetworkStatus =
            if (connectivityManager.activeNetworkInfo?.isConnected == true) NetworkStatus.CONNECTED else NetworkStatus.DISCONNECTED

        private fun currentApplication(): Application? = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Application
        } catch (tr: Throwable) {
            tr.printStackTrace()
            null
        }
    }
}
