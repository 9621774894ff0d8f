/*
 * Room database holding the GameDays and Game tables, reached only through one lazily built
 * instance per process.
 */
package com.galradex.footprogram.data

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

@Database(entities = [GameDays::class, Game::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getGameDaysDAO(): GameDaysDAO

    companion object {
        @Volatile private var instance: AppDatabase? = null

        // One database per process
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again inside the lock so two racing threads build one database; the
                // application context is kept, never the caller's.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "foot_program.db")
                    .build().also { instance = it }
            }
    }
}
