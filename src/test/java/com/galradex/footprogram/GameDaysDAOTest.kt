/*
 * Tests the DAO on the database that usePage resets: updateAll replaces the stored days instead of
 * merging, and getGame matches only when all three of its keys agree. Every call runs through
 * inBackground, off the main thread.
 */
package com.galradex.footprogram

import com.galradex.footprogram.data.Game
import com.galradex.footprogram.data.GameDays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameDaysDAOTest {
    /**
     * Every game shares id 4, so lookups differ only by their keys.
     */
    private fun game(teams: String) = Game().apply {
        id = 4
        matchTime = "2030-01-02T21:00"
        matchTimeDay = "02-01-2030T21:00"
        teamsMatch = teams
    }

    private fun day(date: String, vararg games: Game) = GameDays().apply {
        gameDate = date
        this.games = games.toList()
    }

    @Before
    fun setUp() = TestApp.usePage()

    @Test
    fun updateAllReplacesTheStoredDays() {
        val dao = TestApp.dao()
        val days = TestApp.inBackground {
            dao.updateAll(listOf(day("pjr", game("A - B")), day("x010130")))
            dao.updateAll(listOf(day("x020130", game("C - D")), day("pjr")))
            // The second updateAll leaves none of the first call's days, and the list keeps the
            // order it was given.
            dao.getGameDays()
        }
        assertEquals(listOf("x020130", "pjr"), days.map { it.gameDate })
        // Games survive the JSON round trip of the converter.
        assertEquals("C - D", days[0].games.single().teamsMatch)
    }

    @Test
    fun getGameFindsAStoredAlertByItsThreeKeysOnly() {
        val dao = TestApp.dao()
        TestApp.inBackground { dao.insertGame(game("A - B")) }
        assertEquals(4, TestApp.inBackground { dao.getGame("2030-01-02T21:00", "02-01-2030T21:00", "A - B") }?.id)
        TestApp.inBackground {
            // Each of these changes exactly one key, which alone is enough to miss.
            assertNull(dao.getGame("2030-01-02T20:00", "02-01-2030T21:00", "A - B"))
            assertNull(dao.getGame("2030-01-02T21:00", "03-01-2030T21:00", "A - B"))
            assertNull(dao.getGame("2030-01-02T21:00", "02-01-2030T21:00", "A - C"))
        }
    }
}
