package com.galradex.footprogram.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A televised match. A stored Game is an alert that the user set; its id is also the alarm's
 * request code.
 */
@Entity
class Game {
    @PrimaryKey
    var id: Int = 0
    var matchTime: String = ""
    var tvChannel: String = ""
    var teamsMatch: String = ""
    var leagueMatch: String = ""
    var matchTimeDay: String = ""
}
