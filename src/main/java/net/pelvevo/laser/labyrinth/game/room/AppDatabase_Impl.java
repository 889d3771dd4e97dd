/*
 * Sets up the SQLite side of AppDatabase for Room. createOpenHelper hands Room a delegate that
 * creates or drops the single `game` table and starts the invalidation tracker each time the file
 * opens. The tracker watches that same table, clearAllTables empties it, and gameDao gives out one
 * shared GameDaoImpl bound to this database.
 */
package net.pelvevo.laser.labyrinth.game.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The AppDatabase that Room.databaseBuilder loads by name: one table, `game`, read and written by
 * GameDaoImpl.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile GameDao gameDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // objectId is the primary key, so each level has at most one row, which is why
                // saving progress again for a stored level must update rather than insert;
                // finished is an INTEGER because SQLite has no boolean type.
                db.execSQL("CREATE TABLE IF NOT EXISTS `game` (`objectId` TEXT NOT NULL, `stars` INTEGER NOT NULL, `finished` INTEGER NOT NULL, PRIMARY KEY(`objectId`))");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `game`");
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                internalInitInvalidationTracker(db);
            }
        }, "game-1");
        return configuration.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(openHelper)
                        .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "game");
    }

    @Override
    public void clearAllTables() {
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `game`");
    }

    @Override
    public GameDao gameDao() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it keeps two threads from each building a GameDaoImpl.
        if (gameDao == null) {
            synchronized (this) {
                if (gameDao == null) {
                    gameDao = new GameDaoImpl(this);
                }
            }
        }
        return gameDao;
    }
}
