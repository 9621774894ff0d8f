package com.galradex.footprogram

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galradex.footprogram.data.AppDatabase
import com.galradex.footprogram.repository.GameRepository
import com.galradex.footprogram.view.MainActivity
import com.sun.net.httpserver.HttpServer
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part in tests: a listing page served on loopback, and the app started from its
 * launcher activity as Android starts it.
 */
object TestApp {
    private const val HOUR = 3600 * 1000L
    private fun at(time: Long, pattern: String) = SimpleDateFormat(pattern).format(Date(time))
    private val now = System.currentTimeMillis()

    /** Today: a finished game, and a div without a time. Tomorrow: a game not yet started. Then an empty day. */
    val tomorrow = "x" + at(now + 24 * HOUR, "ddMMyy")
    val emptyDay = "x" + at(now + 48 * HOUR, "ddMMyy")
    val samplePage = """<article>
        <section id="pjr">
        <div><time content="${at(now - 3 * HOUR, "yyyy-MM-dd'T'HH:mm")}">x</time><a href="#"><img class="ch b1"></a><a class="rc">Lille · Lens</a><span class="ap"><a>Ligue 1</a></span></div>
        <div>Pub</div>
        </section>
        <section id="$tomorrow"><div><time>21:00</time><a><img class="ch f2"></a><a class="rc">Nice · Monaco · B</a><span class="ap"><a>Coupe</a></span></div></section>
        <section id="$emptyDay"></section>
        </article><article><section id="x010101"></section></article>"""
    private var page = samplePage
    val hits = AtomicInteger()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            hits.incrementAndGet()
            val body = page.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** Points the app at the given page, with none of an earlier test's singletons. */
    fun usePage(page: String = samplePage) {
        this.page = page
        System.setProperty("footprogram.url", "http://127.0.0.1:${server.address.port}/")
        for (type in listOf(AppDatabase::class.java, GameRepository::class.java, InternetAvailabilityChecker::class.java)) {
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        hits.set(0)
    }

    /** The activity that the manifest names as launcher, started as Android starts it. */
    fun startLauncher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The launcher, then the activity that it opens, with its listing loaded. */
    fun start(): MainActivity {
        val next = shadowOf(startLauncher()).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitUntil { main.findViewById<RecyclerView>(R.id.mainRecyclerView).childCount > 0 }
        return main
    }

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun <T> inBackground(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    fun dao() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getGameDaysDAO()

    /** The texts that the view shows, in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    fun rows(main: MainActivity): List<View> = main.findViewById<RecyclerView>(R.id.mainRecyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }
}
