/*
 * Implements GameDao with hand-written SQL against the `game` table and its three columns:
 * objectId, stars and finished. Both writes run their Room adapter inside a transaction on the
 * shared database. Each read acquires a pooled RoomSQLiteQuery, runs it through DBUtil and copies
 * each cursor row into a new GameEntity. The cursor is closed and the statement released in
 * finally. The finished flag is stored as the integer 1 or 0, and any non-zero value reads back as
 * true.
 */
package net.pelvevo.laser.labyrinth.game.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class GameDaoImpl implements GameDao {
    /**
     * One database backs both adapters and every query, so all reads and writes share its
     * transactions.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<GameEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<GameEntity> updateAdapter;

    public GameDaoImpl(final RoomDatabase database) {
        this.database = database;
        // With OR ABORT, a constraint conflict on any row throws out of insert before
        // setTransactionSuccessful runs, so endTransaction rolls back the whole batch.
        this.insertionAdapter = new EntityInsertionAdapter<GameEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `game` (`objectId`,`stars`,`finished`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final GameEntity value) {
                // An entity whose id getter returns null is stored with a NULL key; otherwise the
                // id string is bound.
                if (value.getObjectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getObjectId());
                }
                stmt.bindLong(2, value.getStars());
                final int _tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0, and the
                // readers below map any non-zero value back to true.
                _tmp = value.isFinished() ? 1 : 0;
                stmt.bindLong(3, _tmp);
            }
        };
        // The fourth parameter repeats objectId for the WHERE clause, so a row is matched by the
        // entity's own id and the id itself can never be changed through update.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<GameEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `game` SET `objectId` = ?,`stars` = ?,`finished` = ? WHERE `objectId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final GameEntity value) {
                if (value.getObjectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getObjectId());
                }
                stmt.bindLong(2, value.getStars());
                final int _tmp;
                _tmp = value.isFinished() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                // Binds the WHERE key; a null id binds NULL, which `=` never matches, so no row is
                // updated.
                if (value.getObjectId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getObjectId());
                }
            }
        };
    }

    @Override
    public void insert(final GameEntity... objects) {
        // Room guard that throws if this blocking call runs inside a suspending transaction on the
        // current thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(objects);
            // Reached only when the adapter did not throw; endTransaction in finally then commits,
            // and without this mark it rolls back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final GameEntity gameEntity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle returns the count of changed rows, which is ignored, so updating an id that
            // has no row changes nothing and raises no error.
            updateAdapter.handle(gameEntity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<GameEntity> getAll() {
        final String _sql = "SELECT * FROM game";
        // Zero bind arguments; the pooled statement must be given back, which the finally block
        // does with release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor into memory and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up once by name, before the loop; each lookup throws if
            // that column is missing from the result.
            final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
            final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
            final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
            // Sized to the row count; an empty table yields an empty list, never null.
            final List<GameEntity> _result = new ArrayList<GameEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GameEntity _item;
                _item = new GameEntity();
                final String _tmpObjectId;
                _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
                _item.setObjectId(_tmpObjectId);
                final int _tmpStars;
                _tmpStars = _cursor.getInt(_cursorIndexOfStars);
                _item.setStars(_tmpStars);
                final boolean _tmpFinished;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFinished);
                _tmpFinished = _tmp != 0;
                _item.setFinished(_tmpFinished);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GameEntity findById(final String id) {
        // LIKE rather than =, so '%' and '_' in id act as wildcards and SQLite compares ASCII
        // letters case-insensitively; for example, an id of "a_1" also matches "ab1".
        final String _sql = "SELECT * FROM game WHERE objectId LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and LIKE NULL matches no row, so the method returns null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
            final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
            final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
            final GameEntity _result;
            // No match yields null. If several rows match, only the first one the cursor returns
            // is mapped.
            if (_cursor.moveToFirst()) {
                _result = new GameEntity();
                final String _tmpObjectId;
                _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
                _result.setObjectId(_tmpObjectId);
                final int _tmpStars;
                _tmpStars = _cursor.getInt(_cursorIndexOfStars);
                _result.setStars(_tmpStars);
                final boolean _tmpFinished;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFinished);
                _tmpFinished = _tmp != 0;
                _result.setFinished(_tmpFinished);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
