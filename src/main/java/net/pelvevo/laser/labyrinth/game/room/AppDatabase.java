/*
 * Abstract Room database whose only job here is to hand out the GameDao that reads and writes game
 * rows.
 */
package net.pelvevo.laser.labyrinth.game.room;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract GameDao gameDao();

}
