/*
 * Room entity for the game table, keyed by objectId, holding stars and the finished flag. New
 * instances start as empty, 0 and false.
 */
package net.pelvevo.laser.labyrinth.game.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "game")
class LocalGame {
    @PrimaryKey
    var objectId: String = ""

    @ColumnInfo(name = "stars")
    var stars: Int = 0

    @ColumnInfo(name = "finished")
    var finished: Boolean = false
}
