/*
 * Checks that the manifest's launcher activity opens MainActivity and then finishes itself.
 */
package com.galradex.footprogram

import com.galradex.footprogram.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensMainActivityAndFinishes() {
        // Built from the launch intent, as Android would start it.
        val launcher = TestApp.startLauncher()
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }
}
