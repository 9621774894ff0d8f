// Stand-in for the InternetAvailabilityChecker library (not served): its listener.
package com.treebo.internetavailabilitychecker

interface InternetConnectivityListener {
    fun onInternetConnectivityChanged(isConnected: Boolean)
}
