package com.galradex.footprogram.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverter
import android.arch.persistence.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * One day of the listing, keyed by the page's section id ("pjr" for today, "xDDMMYY" otherwise).
 * Its games are stored as JSON in the same row.
 */
@Entity
@TypeConverters(GameDays.GamesConverter::class)
class GameDays {
    @PrimaryKey
    var gameDate: String = ""
    var games: List<Game> = listOf()

    class GamesConverter {
        @TypeConverter
        fun fromGames(games: List<Game>): String = Gson().toJson(games)

        @TypeConverter
        fun toGames(json: String): List<Game> = Gson().fromJson(json, object : TypeToken<List<Game>>() {}.type)
    }
}
