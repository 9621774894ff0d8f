/*
 * Robolectric tests of the bell on game rows. Tapping it on a game not yet started stores the
 * Game, schedules an alarm aimed at NotificationPublisher and fills the icon; tapping again undoes
 * all three. A finished game gets only a toast. Each test starts from TestApp's sample page, where
 * day 0 holds a game that began three hours ago and day 1 a game tomorrow at 21:00. Database reads
 * go through inBackground because Room rejects main-thread queries unless the builder allows them.
 */
package com.galradex.footprogram

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.widget.ImageView
import com.galradex.footprogram.TestApp.rows
import com.galradex.footprogram.TestApp.waitUntil
import com.galradex.footprogram.broadcast.NotificationPublisher
import com.galradex.footprogram.data.Game
import com.galradex.footprogram.utils.DateUtils
import com.galradex.footprogram.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlertTest {
    private lateinit var main: MainActivity
    /**
     * Lazy because main is only set in setUp.
     */
    private val alarms by lazy { shadowOf(main.getSystemService(AlarmManager::class.java)) }

    @Before
    fun setUp() {
        TestApp.usePage()
        main = TestApp.start()
    }

    /** The bell of the given day's first game, that day expanded. */
    private fun bell(day: Int): ImageView {
        rows(main)[day].performClick()
        // With three headers, expanding a one-game day gives four rows, and that game sits right
        // after its header, so bell(1) reads row 2.
        waitUntil { rows(main).size == 4 }
        return rows(main)[day + 1].findViewById(R.id.like_iv)
    }

    private fun stored(game: Game) = TestApp.inBackground { TestApp.dao().getGame(game.matchTime, game.matchTimeDay, game.teamsMatch) }

    private fun icon(bell: ImageView) = shadowOf(bell.drawable).createdFromResId

    /**
     * The Nice - Monaco game tomorrow, the only one the alarm tests set.
     */
    private val later by lazy { TestApp.inBackground { TestApp.dao().getGameDays() }[1].games[0] }

    @Test
    fun bellSetsAndClearsTheAlertOfAGameNotYetStarted() {
        val bell = bell(1)
        bell.performClick()
        waitUntil { alarms.scheduledAlarms.size == 1 && icon(bell) == R.drawable.ic_notifications_black_24dp }
        assertEquals(later.id, stored(later)!!.id)
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm fires five minutes before kickoff parsed from matchTimeDay, e.g. 20:55 for
        // 21:00.
        assertEquals(DateUtils.getDateFromStringDdMmYyyy(later.matchTimeDay).time - 5 * 60 * 1000, alarm.triggerAtTime)
        // The request code is the game id, so the second tap can rebuild the same PendingIntent
        // and cancel it.
        assertEquals(later.id, shadowOf(alarm.operation).requestCode)
        assertEquals(NotificationPublisher::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        bell.performClick()
        waitUntil { alarms.scheduledAlarms.isEmpty() && icon(bell) == R.drawable.ic_notifications_none_black_24dp }
        assertNull(stored(later))
    }

    @Test
    fun finishedGameGetsTheToastAndNoAlert() {
        // Day 0's game started three hours before the test.
        bell(0).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Vous ne pouvez pas ajouté une alerte pour un match déja commencé ou terminé !", ShadowToast.getTextOfLatestToast())
        val finished = TestApp.inBackground { TestApp.dao().getGameDays() }[0].games[0]
        assertNull(stored(finished))
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test
    fun searchRowBellSetsTheAlertAndRowsShowIt() {
        val search = ListingTest.search(main)
        search.setQuery("nice", false)
        waitUntil { rows(main).size == 1 }
        rows(main)[0].findViewById<ImageView>(R.id.like_iv).performClick()
        // The search row's bell, not a day's, sets the same stored alert.
        waitUntil { alarms.scheduledAlarms.size == 1 }
        assertEquals(later.id, stored(later)!!.id)
        search.setQuery("", false)
        waitUntil { rows(main).size == 3 }
        val bell = bell(1)
        // After the query is cleared, the expanded day's row reads the stored alert and shows the
        // filled bell.
        waitUntil { icon(bell) == R.drawable.ic_notifications_black_24dp }
    }

    @Test
    fun deliveredAlarmPostsTheNotification() {
        bell(1).performClick()
        waitUntil { alarms.scheduledAlarms.size == 1 }
        // Delivers the PendingIntent as the alarm would, so NotificationPublisher receives the
        // extras set when scheduling.
        alarms.nextScheduledAlarm!!.operation!!.send()
        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.size == 1 }
        val notification = notifications.getNotification(later.id)
        assertEquals("Nice - Monaco · B", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Coupe - MultiSport1", notification.extras.getString(Notification.EXTRA_TEXT))
        // The page's "f2" image class gives both the channel text and this drawable.
        assertEquals(R.drawable.f2, notification.smallIcon.resId)
    }
}
