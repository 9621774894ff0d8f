/*
 * Serves stored game days to the UI as LiveData and starts one repository fetch when constructed;
 * the nested Factory supplies the repository constructor argument.
 */
package com.galradex.footprogram.view

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import com.galradex.footprogram.data.GameDays
import com.galradex.footprogram.repository.GameRepository

class GameDaysViewModel(private val gameRepository: GameRepository) : ViewModel() {

    fun requestGameDays() = gameRepository.requestGameDays()

    /**
     * Runs once per ViewModel instance, so a reused instance does not fetch again.
     */
    init {
        requestGameDays()
    }

    val all: LiveData<List<GameDays>>
        get() = gameRepository.getAll()

    fun deleteAll() = gameRepository.deleteAll()

    class Factory(private val gameRepository: GameRepository) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds a GameDaysViewModel whatever class is requested.
            return GameDaysViewModel(gameRepository) as T
        }
    }
}
