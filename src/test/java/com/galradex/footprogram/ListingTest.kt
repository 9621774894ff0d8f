/*
 * Tests the listing built from TestApp's sample page: which days and games are stored, the
 * collapsed day headers, expanding and collapsing a day, the current-games button, search with its
 * highlighted match and date, the empty-state text and sharing a game. Each test resets the page
 * and singletons in setUp, then starts the app through its launcher, and reads what the
 * RecyclerView shows through TestApp's rows and texts.
 */
package com.galradex.footprogram

import android.content.Intent
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.galradex.footprogram.TestApp.rows
import com.galradex.footprogram.TestApp.texts
import com.galradex.footprogram.TestApp.waitUntil
import com.galradex.footprogram.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListingTest {
    /**
     * Turns a section id into the header date, e.g. "x020130" becomes "02-01-2030".
     */
    private fun pretty(day: String) = day.substring(1).chunked(2).let { (dd, mm, yy) -> "$dd-$mm-20$yy" }
    /**
     * Today's header is a fixed text; the other days show their date, the empty day included.
     */
    private val headers = listOf("Les Matches d'aujourd'hui", pretty(TestApp.tomorrow), pretty(TestApp.emptyDay))

    @Before
    fun setUp() = TestApp.usePage()

    private fun button(main: MainActivity) = main.findViewById<View>(R.id.floatingActionButtonCurrentGame)

    @Test
    fun pageBecomesStoredDaysShownAsCollapsedHeaders() {
        val main = TestApp.start()
        val days = TestApp.inBackground { TestApp.dao().getGameDays() }
        // Only the first article's sections are stored; x010101 in the second is not.
        assertEquals(listOf("pjr", TestApp.tomorrow, TestApp.emptyDay), days.map { it.gameDate })
        val (finished, later) = days.flatMap { it.games }
        // Ids count the games across days in page order, and today's "Pub" div is not a game.
        assertEquals(listOf(0, 1), listOf(finished.id, later.id))
        assertEquals(listOf("b1", "f2"), listOf(finished.tvChannel, later.tvChannel))
        // Only the first " · " of the page's teams becomes " - ".
        assertEquals("Nice - Monaco · B", later.teamsMatch)
        assertEquals("Coupe", later.leagueMatch)
        val (dd, mm, yy) = TestApp.tomorrow.substring(1).chunked(2)
        // Tomorrow's "21:00" is joined to the section's date in two formats, year first and day
        // first.
        assertEquals("20$yy-$mm-${dd}T21:00", later.matchTime)
        assertEquals("$dd-$mm-20${yy}T21:00", later.matchTimeDay)
        assertEquals(headers, rows(main).map { texts(it)[0] })
    }

    @Test
    fun noStoredDayShowsTheEmptyText() {
        TestApp.usePage("<article></article>")
        // Started directly because TestApp.start waits for rows that never come; the single fetch
        // is awaited instead.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { TestApp.hits.get() == 1 }
        val empty = main.findViewById<TextView>(R.id.empty_view)
        waitUntil { empty.text == "La liste de matches est vide " }
        assertEquals(View.GONE, main.findViewById<View>(R.id.mainRecyclerView).visibility)
    }

    @Test
    fun tappingADayHeaderExpandsAndCollapsesIt() {
        val main = TestApp.start()
        val header = rows(main)[1]
        val arrow = header.findViewById<View>(R.id.expandable_item_arrow_iv)
        header.performClick()
        // Four rows are the three headers plus the expanded day's game, and the arrow turns 180
        // degrees while open.
        waitUntil { rows(main).size == 4 && arrow.rotation == 180f }
        // A game not yet started shows its time after teams and league.
        assertEquals(listOf("Nice - Monaco · B", "Coupe", "21:00"), texts(rows(main)[2]).take(3))
        header.performClick()
        waitUntil { rows(main).size == 3 && arrow.rotation == 0f }
    }

    @Test
    fun currentGamesButtonExpandsTheFirstDay() {
        val main = TestApp.start()
        button(main).performClick()
        waitUntil { rows(main).size == 4 }
        // The button opens day 0, whose finished game shows "Terminé" in place of its time.
        assertEquals(listOf("Lille - Lens", "Ligue 1", "Terminé"), texts(rows(main)[1]).take(3))
    }

    @Test
    fun searchListsMatchingGamesWithTheirDateAndAnEmptyQueryBringsTheDaysBack() {
        val main = TestApp.start()
        val search = search(main)
        // Matching ignores case.
        search.setQuery("MONACO", false)
        waitUntil { rows(main).size == 1 }
        val row = rows(main)[0]
        val teams = row.findViewById<TextView>(R.id.game_match_tv).text as Spanned
        assertEquals("Nice - Monaco · B", teams.toString())
        val span = teams.getSpans(0, teams.length, ForegroundColorSpan::class.java).single()
        // The span covers characters 7 to 13, the "Monaco" in "Nice - Monaco · B".
        assertEquals(7 to 13, teams.getSpanStart(span) to teams.getSpanEnd(span))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.game_match_date_container).visibility)
        assertEquals(pretty(TestApp.tomorrow), row.findViewById<TextView>(R.id.game_match_date).text)
        // The current-games button is hidden while a query is shown.
        assertEquals(View.GONE, button(main).visibility)

        search.setQuery("", false)
        // An empty query brings back the three collapsed headers, not the search rows.
        waitUntil { rows(main).map { texts(it)[0] } == headers }
        assertEquals(View.VISIBLE, button(main).visibility)
    }

    @Test
    fun shareIconOpensAChooserForTheGamesText() {
        val main = TestApp.start()
        // Expands day 0 so that its Lille - Lens row and share icon exist.
        rows(main)[0].performClick()
        waitUntil { rows(main).size == 4 }
        rows(main)[1].findViewById<View>(R.id.share_iv).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertEquals(main.getString(R.string.foot_program, "Lille - Lens"), send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(main.getString(R.string.share_foot_program_text, "Lille - Lens"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    companion object {
        /** The action bar's search view, from the activity's own menu. */
        fun search(main: MainActivity): SearchView {
            // Each call builds a new menu and search view, so a test keeps the one it got.
            val menu = MenuBuilder(main)
            main.onCreateOptionsMenu(menu)
            return menu.findItem(R.id.action_search).actionView as SearchView
        }
    }
}
