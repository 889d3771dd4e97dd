/*
 * Room data-access interface for the game table, which holds LocalGame rows; it reads every row or
 * one by objectId, and inserts, updates or deletes rows.
 */
package net.pelvevo.laser.labyrinth.game.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface GameDao {
    @Query("SELECT * FROM game")
    fun getAll(): List<LocalGame>

    /**
     * There is no wildcard of its own, so an exact id matches, but any % or _ inside the argument
     * still acts as a pattern.
     */
    @Query("SELECT * FROM game WHERE objectId LIKE :objectId")
    fun getById(objectId: String): LocalGame?

    @Insert
    fun insertAll(vararg localGames: LocalGame)

    @Update
    fun update(localGames: LocalGame)

    @Delete
    fun delete(localGame: LocalGame)
}
