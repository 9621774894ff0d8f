// Stand-in for the InternetAvailabilityChecker library (not served): watches the device's
// connectivity broadcast and tells each listener whether the device is connected.
package com.treebo.internetavailabilitychecker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

class InternetAvailabilityChecker private constructor(context: Context) : BroadcastReceiver() {

    private val listeners = mutableListOf<InternetConnectivityListener>()

    init {
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun addInternetConnectivityListener(listener: InternetConnectivityListener) {
        listeners.add(listener)
    }

    fun removeInternetConnectivityChangeListener(listener: InternetConnectivityListener) {
        listeners.remove(listener)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // In this stub, connection is judged only from the active network's state, with no test
        // that the internet can be reached; the real library also checks that on a background
        // task.
        val isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
        listeners.toList().forEach { it.onInternetConnectivityChanged(isConnected) }
    }

    companion object {
        private var instance: InternetAvailabilityChecker? = null

        fun init(context: Context) {
            if (instance == null) instance = InternetAvailabilityChecker(context.applicationContext)
        }

        fun getInstance(): InternetAvailabilityChecker =
            instance ?: throw IllegalStateException("InternetAvailabilityChecker.init was not called")
    }
}
