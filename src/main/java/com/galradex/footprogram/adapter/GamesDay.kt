/*
 * Groups one day's games under a day label as a parent row of the expandable list, and the group
 * always starts collapsed.
 */
package com.galradex.footprogram.adapter

import com.bignerdranch.expandablerecyclerview.model.Parent
import com.galradex.footprogram.data.Game

class GamesDay(val day: String, private val mGames: List<Game>) : Parent<Game> {

    override fun getChildList(): List<Game> {
        return mGames
    }

    override fun isInitiallyExpanded(): Boolean {
        return false
    }
}
