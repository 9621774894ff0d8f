/*
 * Tests the app's use of the connectivity checker and the ad banner. Losing the network shows a
 * snackbar, and a connectivity broadcast with the network back hides it and fetches the page
 * again. Resuming while offline shows it too, and its action opens the wireless settings. The
 * banner container holds an AdView whose listener writes to the log.
 */
package com.galradex.footprogram

import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.facebook.ads.AdView
import com.galradex.footprogram.TestApp.texts
import com.galradex.footprogram.TestApp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OutsideLibrariesTest {
    @Before
    fun setUp() = TestApp.usePage()

    @Test
    fun offlineShowsTheSnackbarAndOnlineDismissesItAndFetchesAgain() {
        val main = TestApp.start()
        val connectivityManager = main.getSystemService(ConnectivityManager::class.java)
        // Kept to restore the connected state after setting none.
        val network = connectivityManager.activeNetworkInfo
        val connectivity = shadowOf(connectivityManager)
        // True while any text in the window matches the snackbar message.
        val shown = { texts(main.window.decorView).contains("Pas de connexion internet!") }

        connectivity.setActiveNetworkInfo(null)
        // The checker reads the active network only when this broadcast arrives.
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil(shown)
        connectivity.setActiveNetworkInfo(network)
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The new fetch shows as the server's hit count reaching 3.
        waitUntil { !shown() && TestApp.hits.get() == 3 }

        connectivity.setActiveNetworkInfo(null)
        // Resuming offline shows the snackbar without any broadcast.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        waitUntil(shown)
        main.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun bannerIsAddedToItsContainerAndItsErrorLogged() {
        val main = TestApp.start()
        assertTrue(main.findViewById<LinearLayout>(R.id.banner_container).getChildAt(0) is AdView)
        // Waits until anything is logged under the listener's tag.
        waitUntil { ShadowLog.getLogsForTag("Facebook Listener").isNotEmpty() }
    }
}
