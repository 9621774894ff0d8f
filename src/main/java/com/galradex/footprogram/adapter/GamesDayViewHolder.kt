/*
 * Displays one day's header row in an expandable list of games: bind shows the formatted day and
 * makes a tap toggle expansion, rotating the arrow to match.
 */
package com.galradex.footprogram.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bignerdranch.expandablerecyclerview.ParentViewHolder
import com.galradex.footprogram.R
import com.galradex.footprogram.data.Game
import com.galradex.footprogram.utils.DateUtils

class GamesDayViewHolder(itemView: View) : ParentViewHolder<GamesDay, Game>(itemView) {
    private val mGameDayTextView: TextView = itemView.findViewById(R.id.game_days_tv)
    private val mImageView: ImageView = itemView.findViewById(R.id.expandable_item_arrow_iv)

    fun bind(gamesDay: GamesDay) {
        // isExpanded is read when the tap happens, not at bind time, so repeated taps alternate.
        itemView.setOnClickListener { expandGamesDayView(isExpanded) }
        mGameDayTextView.text = DateUtils.getPrettyDate(gamesDay.day)
    }

    // expandStatus is the current state: an expanded day collapses, a collapsed one expands
    fun expandGamesDayView(expandStatus: Boolean) {
        if(expandStatus) {
            // 0 degrees is the arrow's resting angle; 180 flips it while the games show.
            mImageView.animate().rotation(0f).start()
            collapseView()
        }else{
            mImageView.animate().rotation(180f).start()
            expandView()
        }
    }
}
