/*
 * Shows game days as an expandable list, keeps a flat copy of every game for searching, and
 * reports network state with a persistent snackbar. onCreate gets the ViewModel through its
 * Factory and observes its LiveData, and each emission rebuilds the day adapter and gamesList. The
 * search view switches the RecyclerView between that adapter and a filtered SearchMatchAdapter
 * built from gamesList. Connectivity callbacks re-request data only once the first emission has
 * set requestGame, and the listener registered in onCreate is removed in onDestroy.
 */
package com.galradex.footprogram.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.galradex.footprogram.R
import com.galradex.footprogram.adapter.GameViewHolder
import com.galradex.footprogram.adapter.GamesDay
import com.galradex.footprogram.adapter.GamesDayAdapter
import com.galradex.footprogram.adapter.GamesDayViewHolder
import com.galradex.footprogram.adapter.SearchMatchAdapter
import com.galradex.footprogram.data.AppDatabase
import com.galradex.footprogram.data.Game
import com.galradex.footprogram.data.GameDays
import com.galradex.footprogram.repository.GameRepository
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener

import ru.dimorinny.floatingtextbutton.FloatingTextButton

class MainActivity : AppCompatActivity(), InternetConnectivityListener {

    /**
     * Created in onCreate, then shown or dismissed by onResume and onInternetConnectivityChanged.
     */
    private var snackBar: Snackbar? = null
    private lateinit var gameDaysViewModel: GameDaysViewModel
    /**
     * Cleared and refilled on every LiveData emission, so search always filters the latest data;
     * it stays empty until the first emission.
     */
    val gamesList = mutableListOf<Game>()  // All games
    /**
     * Assigned only inside the observer, and replaced by a new instance on every emission.
     */
    lateinit var gameAdapter: GamesDayAdapter
    private lateinit var searchAdapter: SearchMatchAdapter
    private lateinit var context: Context
    private lateinit var mInternetAvailabilityChecker: InternetAvailabilityChecker
    /**
     * False when there is no active network, otherwise the active network's own connected state.
     */
    private fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Set on the first observer callback, even for a null list, and never cleared.
     */
    var requestGame = false // Flag to know if we need to refresh the data base data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        context = this

        // The checker is initialised before getInstance is read, and this activity is then
        // registered for onInternetConnectivityChanged.
        InternetAvailabilityChecker.init(context)
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance()
        mInternetAvailabilityChecker.addInternetConnectivityListener(this)


        // ViewModelProviders keeps the same ViewModel across configuration changes, so the factory
        // and its init fetch run only when no instance exists yet.
        val factory: GameDaysViewModel.Factory = GameDaysViewModel.Factory(
                GameRepository.getInstance(AppDatabase.getInstance(context).getGameDaysDAO())
        )
        gameDaysViewModel = ViewModelProviders.of(this, factory).get(GameDaysViewModel::class.java)

        // The adapter is not set here; the observer assigns it once data arrives.
        findViewById<RecyclerView>(R.id.mainRecyclerView).layoutManager = LinearLayoutManager(context)

        // Snack bar
        snackBar = Snackbar.make(findViewById(R.id.game_container_view), "Pas de connexion internet!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Activer la connection") {
                    // Lets the user turn the network on from system settings.
                    val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                    startActivity(intent)
                }

        // Stays visible until an emission carries a non-null list.
        val emptyView = findViewById<TextView>(R.id.empty_view)
        emptyView.visibility = View.VISIBLE
        // The observer is tied to this activity's lifecycle; a null list leaves the views
        // untouched but still sets requestGame.
        gameDaysViewModel.all.observe(this, Observer<List<GameDays>> {
            it?.let {
                // Update the UI
                val gamesDayList: MutableList<GamesDay> = mutableListOf()
                // One parent row per stored day, with that day's games as children; for example,
                // three days of four games each give three parents.
                it.forEach { gd ->
                    gamesDayList.add(GamesDay(day = gd.gameDate, mGames = gd.games))

                }
                // A fresh adapter is built on each emission rather than updating the old one.
                gameAdapter = GamesDayAdapter(context, gamesDayList)
                gameAdapter.setExpandCollapseListener(object : ExpandableRecyclerAdapter.ExpandCollapseListener {
                    override fun onParentExpanded(parentPosition: Int) {
                        val viewHolder = findViewById<RecyclerView>(R.id.mainRecyclerView)?.findViewHolderForAdapterPosition(parentPosition)
                        (viewHolder as? GameViewHolder)?.apply {
                        }
                    }

                    override fun onParentCollapsed(parentPosition: Int) {
                        val viewHolder = findViewById<RecyclerView>(R.id.mainRecyclerView)?.findViewHolderForAdapterPosition(parentPosition)
                        (viewHolder as? GameViewHolder)?.apply {
                        }
                    }
                })

                // Save the list of all matches
                gamesList.clear()
                // Flattens every day's games into one list, skipping days whose games are null;
                // for example, days with 2 and 3 games give 5 entries.
                it.forEach { gamesDay ->
                    gamesDay.games?.forEach { g ->
                        gamesList.add(g)
                    }
                }
                // Assigning here replaces whatever adapter is showing, including a search result.
                findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
                    adapter = gameAdapter
                    visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                }
                // The empty text only appears when the emitted list has no days.
                findViewById<TextView>(R.id.empty_view).apply {
                    visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                    text = if (it.isEmpty()) "La liste de matches est vide " else ""
                }
            }
            // Placed outside let, so even a null emission allows later connectivity-driven
            // refetches.
            requestGame = true
        })

        // Expands the first day and scrolls so it sits near the vertical centre.
        findViewById<FloatingTextButton>(R.id.floatingActionButtonCurrentGame).setOnClickListener {
            // Null when position 0 is not currently laid out, and then nothing is expanded or
            // scrolled.
            val gamesDayViewHolder = findViewById<RecyclerView>(R.id.mainRecyclerView)?.findViewHolderForAdapterPosition(0) as? GamesDayViewHolder
            gamesDayViewHolder?.apply {
                expandGamesDayView(false)
            }
            val height = findViewById<RecyclerView>(R.id.mainRecyclerView).height
            val firstGamesDayHeight = gamesDayViewHolder?.itemView?.height

            if (firstGamesDayHeight != null) {
                // For a list 1000 px tall and a first row 200 px tall, this scrolls 1000/2 - 200/2
                // = 400 px down and 1 px sideways.
                findViewById<RecyclerView>(R.id.mainRecyclerView).smoothScrollBy(1, height / 2 - firstGamesDayHeight / 2, AccelerateInterpolator(2f))
            }
        }

        // Load ADS begin
        val adView = AdView(context, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90)
        // The banner joins the layout before loading starts.
        findViewById<LinearLayout>(R.id.banner_container).addView(adView)
        // Only errors are acted on; they are logged with their message and code.
        adView.setAdListener(object : AdListener {
            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e("Facebook Listener", "${adError.errorMessage} ${adError.errorCode}")
            }
        })
        // Called after the listener is set, so no callback is missed.
        adView.loadAd()
        // Load ADS end
    }

    /**
     * Network state can change while the activity is paused, so the snackbar is synced again on
     * return.
     */
    override fun onResume() {
        super.onResume()
        if (isConnected(this)) {
            snackBar?.dismiss()
        } else {
            snackBar?.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        // The action view is cast to the support SearchView, whose listeners are set below.
        val searchView = MenuItemCompat.getActionView(menu?.findItem(R.id.action_search)) as SearchView
        // A large cap lets the search field stretch across the toolbar.
        searchView.maxWidth = 4000
        searchView.isFocusable = false
        searchView.queryHint = getString(R.string.tappe_name_hint_search)
        // The title is hidden while the search field is open and restored when it closes.
        searchView.setOnSearchClickListener {
            actionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        searchView.setOnCloseListener {
            actionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(true)
            // Returning false keeps SearchView's default close behaviour.
            false
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filtering already happens on each keystroke, so submit leaves the default handling
            // in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // An empty query restores the day list and the scroll button.
                if (query.isEmpty()) {
                    findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
                        adapter = gameAdapter
                    }
                    gameAdapter.notifyDataSetChanged()
                    findViewById<FloatingTextButton>(R.id.floatingActionButtonCurrentGame).apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    val filteredGames = mutableListOf<Game>()
                    for (m in gamesList) {
                        // Case-insensitive substring match; for example, a query "par" matches a
                        // teamsMatch containing "Paris".
                        if (m.teamsMatch.contains(query, true)) {
                            filteredGames.add(m)
                        }
                    }

                    // A new adapter is built on every keystroke from the matches and the query.
                    searchAdapter = SearchMatchAdapter(filteredGames, query)
                    // must call update adapter before notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
                        // The adapter is swapped before notifyDataSetChanged so the notification
                        // reaches the new one.
                        adapter = searchAdapter
                    }
                    searchAdapter.notifyDataSetChanged()
                    // Hidden during a search because the button relies on the day list's first
                    // position.
                    findViewById<FloatingTextButton>(R.id.floatingActionButtonCurrentGame).apply {
                        visibility = View.GONE
                    }
                }
                return false
            }
        })
        return true
    }

    /**
     * Refetches on every change, whether connected or not, once requestGame is set.
     */
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (requestGame) {
            gameDaysViewModel.requestGameDays()
        }
        if (isConnected) {
            snackBar?.dismiss()
        } else {
            snackBar?.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the shared checker from calling back into this destroyed activity.
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this)
    }
}
