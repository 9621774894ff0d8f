/*
 * Scrapes a web page of televised football fixtures with Jsoup on a background thread. It turns
 * each dated section into a GameDays holding its Game entries, then hands the whole list to the
 * DAO's updateAll. Reads and deletes go straight through the same DAO. The page address can be
 * overridden with the "footprogram.url" system property. Writes run through doAsync and return at
 * once, so callers see their effect only through the LiveData from getAll.
 */
package com.galradex.footprogram.repository

import android.arch.lifecycle.LiveData
import android.util.Log
import com.galradex.footprogram.data.Game
import com.galradex.footprogram.data.GameDays
import com.galradex.footprogram.data.GameDaysDAO
import com.galradex.footprogram.utils.DateUtils
import java.io.IOException
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import org.jetbrains.anko.doAsync
import org.jsoup.Jsoup

class GameRepository private constructor(private val gameDaysDAO: GameDaysDAO) {

    /**
     * Returns the DAO's LiveData as is, with no filtering or copying here.
     */
    fun getAll(): LiveData<List<GameDays>> {
        return gameDaysDAO.getAll()
    }

    /**
     * Returns before the delete has run, because the DAO call happens on a background thread.
     */
    fun deleteGame(game: Game) {
        doAsync {
            gameDaysDAO.deleteGame(game)
        }
    }

    fun deleteAll() {
        doAsync {
            gameDaysDAO.deleteAll()
        }
    }

    /**
     * Returns immediately, because fetching, parsing and storing all run inside doAsync.
     */
    fun requestGameDays() {
        doAsync {
            var gameDaysList = mutableListOf<GameDays>();

            try {
                // The new default socket factory is installed before the request so that the
                // connection opened by Jsoup uses it.
                enableSSL()
                // Only the first article element is read, and each section inside it stands for
                // one day; an IOException from the fetch is logged and nothing is written.
                val sections = Jsoup.connect(System.getProperty("footprogram.url", "https://www.footao.tv/"))
                    .userAgent("Mozilla")
                    .header("Accept", "text/html")
                    .header("Accept-Encoding", "gzip,deflate")
                    .header("Accept-Language", "it-IT,en;q=0.8,en-US;q=0.6,de;q=0.4,it;q=0.2,es;q=0.2")
                    .header("Connection", "keep-alive")
                    .ignoreContentType(true)
                    .get().select("article").first().select("section");

                // Ids keep counting across all sections, so they are unique over the whole list:
                // three games on the first day and two on the second get ids 0 to 4.
                var currentId = 0;
                for (section in sections) {
                    // The section's id attribute serves as the date string, which is passed to
                    // DateUtils and stored as gameDate.
                    val date = section.attr("id")
                    var gameDivs = section.select("div")
                    var games = mutableListOf<Game>()

                    for (gameDiv in gameDivs) {
                        // Divs with no time element are not games and are skipped.
                        var hasNoTime = gameDiv.select("time").isEmpty()
                        if (hasNoTime) continue

                        // The time element's content attribute is preferred; its visible text is
                        // used only when that attribute is absent.
                        var hasContent = gameDiv.select("time").hasAttr("content")
                        var startTime = if (hasContent) gameDiv.select("time").attr("content") ?: "" else gameDiv.select("time").text()

                        // Built as day, a literal "T", then the formatted start time.
                        val matchTimeDay = DateUtils.getDayDate(date) + "T" + DateUtils.getPrettyTime(startTime)
                        val matchTime = DateUtils.getTime(date, startTime)

                        val links = gameDiv.select("a")
                        // Takes the second space-separated class of the image in the first link,
                        // so class "logo b1" yields "b1".
                        val tvChannel = links[0].select("img").attr("class").split(" ")[1]

                        // A missing teams link or league span becomes an empty string rather than
                        // null.
                        var elTeams = links.select("a.rc").first()?.text()
                        elTeams = elTeams ?: ""
                        var elLeague = gameDiv.select("span.ap").first()?.select("a")?.text()
                        elLeague = elLeague ?: ""

                        var game = Game()
                        game.id = currentId
                        game.matchTime = matchTime
                        game.tvChannel = tvChannel
                        // Only the first " · " separator is replaced, so "A · B" becomes "A - B".
                        game.teamsMatch = elTeams.replaceFirst(" \u00b7 ", " - ")
                        game.leagueMatch = elLeague
                        game.matchTimeDay = matchTimeDay

                        games.add(game)
                        currentId++
                    }

                    // A day is still added when all its divs were skipped, which leaves it with an
                    // empty games list.
                    var gameDay = GameDays()
                    gameDay.gameDate = date
                    gameDay.games = games
                    gameDaysList.add(gameDay)

                }
                // The DAO gets the full list only after every section has been parsed.
                gameDaysDAO.updateAll(gameDaysList)
            } catch (e: IOException) {
                Log.e(TAG, "IOException :", e.cause)
            }
        }
    }

    /**
     * Compares DateUtils' next date with the formatted date of the third stored GameDays and
     * returns true when they differ.
     */
    private fun isNeedUpdate(): Boolean {
        val nextDate = DateUtils.getNextCurrentDate()
        Log.d(TAG, "Next date :" + nextDate)
        var gameDays = gameDaysDAO.getGameDays()
        var firstDate: String? = ""
        gameDays?.let {
            if (!gameDays.isEmpty()) {
                Log.d(TAG, "First date :" + gameDays.get(1).gameDate)
                firstDate = DateUtils.getPrettyDate(gameDays.get(2).gameDate)
            }
        }
        Log.d(TAG, "First date :" + firstDate)
        return nextDate != firstDate
    }

    /**
     * Any failure here is rethrown as a RuntimeException, which the IOException handler in
     * requestGameDays does not catch.
     */
    private fun enableSSL() {
        try {
            val sc = SSLContext.getInstance("SSL")
            // Null trust managers keep the platform's default certificate validation
            sc.init(null, null, SecureRandom())
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    companion object {
        private val TAG = GameRepository::class.java.getSimpleName()

        // For Singleton instantiation
        @Volatile private var instance: GameRepository? = null

        // Forcing singleton structure to asure that only one instance of repository will exists.
        fun getInstance(databaseDAO: GameDaysDAO) =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from both
                // creating a repository; later calls ignore the DAO argument they pass.
                instance ?: GameRepository(databaseDAO).also { instance = it }
            }
    }
}
