/*
 * Adapts a list of GamesDay groups to an expandable RecyclerView, where each day becomes a
 * collapsible header and each of its games a child row. Creating a holder inflates the matching
 * layout with one shared inflater, and binding hands the model to that holder's bind.
 */
package com.galradex.footprogram.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import com.galradex.footprogram.R
import com.galradex.footprogram.data.Game

class GamesDayAdapter(context: Context, gamesDays: List<GamesDay>) : ExpandableRecyclerAdapter<GamesDay, Game, GamesDayViewHolder, GameViewHolder>(gamesDays) {
    private val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)

    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): GamesDayViewHolder {
        // attachToRoot is false because the RecyclerView attaches the view itself; the parent is
        // passed only so layout params are resolved.
        val view = mInflater.inflate(R.layout.games_day_view, parentViewGroup, false)
        return GamesDayViewHolder(view)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): GameViewHolder {
        val view = mInflater.inflate(R.layout.game_view, childViewGroup, false)
        return GameViewHolder(view)
    }

    override fun onBindParentViewHolder(gamesDayViewHolder: GamesDayViewHolder, parentPosition: Int, gamesDay: GamesDay) {
        gamesDayViewHolder.bind(gamesDay)
    }

    override fun onBindChildViewHolder(gameViewHolder: GameViewHolder, parentPosition: Int, childPosition: Int, game: Game) {
        gameViewHolder.bind(game)
    }
}
