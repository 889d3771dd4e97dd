/*
 * Stores LocalGame records in the game table of a Room database and reads them back. The
 * constructor builds three statement adapters on the same database. Each adapter binds a
 * LocalGame's fields to positional SQL arguments. Each write method runs its adapter inside a
 * transaction that commits only if the call returns normally. Each read method maps cursor rows to
 * new LocalGame objects, then closes the cursor and releases the query in a finally block.
 */
package net.pelvevo.laser.labyrinth.game.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class GameDao_Impl implements GameDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLocalGame;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalGame;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocalGame;

  public GameDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalGame = new EntityInsertionAdapter<LocalGame>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict, OR ABORT fails the statement with an exception, so insertAll
        // never marks its transaction successful and none of the batch is kept.
        return "INSERT OR ABORT INTO `game`(`objectId`,`stars`,`finished`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalGame value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        stmt.bindLong(2, value.getStars());
        final int _tmp;
        // SQLite has no boolean type, so finished is stored as 1 or 0; the read methods treat any
        // nonzero value as true.
        _tmp = value.getFinished() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__deletionAdapterOfLocalGame = new EntityDeletionOrUpdateAdapter<LocalGame>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `game` WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalGame value) {
        // Rows are matched on objectId alone. A null objectId binds NULL, and in SQL NULL equals
        // nothing, so no row is deleted.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
      }
    };
    this.__updateAdapterOfLocalGame = new EntityDeletionOrUpdateAdapter<LocalGame>(__db) {
      @Override
      public String createQuery() {
        // objectId is bound twice from the same object: once as the new value and once to select
        // the row. The key therefore stays unchanged, and an object with no matching row updates
        // nothing.
        return "UPDATE OR ABORT `game` SET `objectId` = ?,`stars` = ?,`finished` = ? WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalGame value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        stmt.bindLong(2, value.getStars());
        final int _tmp;
        _tmp = value.getFinished() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getObjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getObjectId());
        }
      }
    };
  }

  @Override
  public void insertAll(LocalGame... objects) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalGame.insert(objects);
      __db.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was never reached, endTransaction rolls the work back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LocalGame object) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalGame.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(LocalGame object) {
    __db.beginTransaction();
    try {
      __updateAdapterOfLocalGame.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalGame> getAll() {
    final String _sql = "SELECT * FROM game";
    // The query has no placeholders, so it takes zero arguments. The acquired query must be
    // released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfStars = _cursor.getColumnIndexOrThrow("stars");
      final int _cursorIndexOfFinished = _cursor.getColumnIndexOrThrow("finished");
      // An empty table yields an empty list, not null.
      final List<LocalGame> _result = new ArrayList<LocalGame>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalGame _item;
        _item = new LocalGame();
        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _item.setStars(_cursor.getInt(_cursorIndexOfStars));
        final boolean _tmpFinished;
        _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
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
  public LocalGame getById(String id) {
    // LIKE is used rather than =. For ASCII letters SQLite's LIKE ignores case, so "Ab" matches
    // "ab". A % or _ in id acts as a wildcard, so "a%" can match several rows. A null id matches
    // nothing.
    final String _sql = "SELECT * FROM game WHERE objectId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfStars = _cursor.getColumnIndexOrThrow("stars");
      final int _cursorIndexOfFinished = _cursor.getColumnIndexOrThrow("finished");
      final LocalGame _result;
      // With no matching row the result is null. With several matches, only the first row the
      // cursor returns is used.
      if(_cursor.moveToFirst()) {
        _result = new LocalGame();
        _result.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _result.setStars(_cursor.getInt(_cursorIndexOfStars));
        final boolean _tmpFinished;
        _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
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
