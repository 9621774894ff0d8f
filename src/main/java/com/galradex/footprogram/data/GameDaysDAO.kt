package com.galradex.footprogram.data

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction

@Dao
abstract class GameDaysDAO {

    @Query("SELECT * FROM GameDays")
    abstract fun getAll(): LiveData<List<GameDays>>

    @Query("SELECT * FROM GameDays")
    abstract fun getGameDays(): List<GameDays>

    @Insert
    abstract fun insertAll(gameDays: List<GameDays>)

    @Query("DELETE FROM GameDays")
    abstract fun deleteAll()

    /**
     * Afterwards the stored days are exactly the fetched ones, in their order.
     */
    @Transaction
    open fun updateAll(gameDays: List<GameDays>) {
        deleteAll()
        insertAll(gameDays)
    }

    /**
     * A game with the same id replaces the stored one, as its alarm (same request code) does.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGame(game: Game): Long

    @Delete
    abstract fun deleteGame(game: Game)

    @Query("SELECT * FROM Game WHERE matchTime = :matchTime AND matchTimeDay = :matchTimeDay AND teamsMatch = :teamsMatch LIMIT 1")
    abstract fun getGame(matchTime: String, matchTimeDay: String, teamsMatch: String): Game?
}
