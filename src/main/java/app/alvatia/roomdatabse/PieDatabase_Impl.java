/*
 * Defines the Room database for two tables, PiesTable and PiesContentTable. createOpenHelper
 * builds a RoomOpenHelper delegate that creates, drops and checks the schema, and passes it to the
 * helper factory from the configuration. createInvalidationTracker registers both tables so that
 * observers hear of writes to them. clearAllTables empties both tables in one transaction.
 * daoAccess lazily builds one DaoAccess_Impl and shares it with all callers. The onOpen callback
 * stores the opened connection in mDatabase and starts invalidation tracking on it.
 */
package app.alvatia.roomdatabse;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PieDatabase_Impl extends PieDatabase {
  /**
   * Volatile so that the unlocked null check in daoAccess sees a fully built instance that another
   * thread published.
   */
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 8; RoomOpenHelper checks that version and the identity
    // hash stored in room_master_table against the hash strings passed after the delegate, then
    // creates, migrates or validates the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL flags follow the Java field types: boolean and int fields become NOT NULL
        // INTEGER columns, while normalId (an Integer) and the strings stay nullable.
        // validateMigration must list the same flags, or opening fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PiesTable` (`normalId` INTEGER, `dbId` TEXT NOT NULL, `id` TEXT, `bookmarked` INTEGER NOT NULL, `liked` INTEGER NOT NULL, `hasPoll` INTEGER NOT NULL, `thumbnailImageUrl` TEXT, `fullImageUrl` TEXT, `title` TEXT, `content` TEXT, `shortContent` TEXT, `likeCount` INTEGER NOT NULL, `titleStatus` INTEGER NOT NULL, `readableTime` TEXT, `authorId` TEXT, `authorName` TEXT, `authorProfileImage` TEXT, `createDate` TEXT, PRIMARY KEY(`dbId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PiesContentTable` (`dbId` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`dbId`))");
        // room_master_table holds the schema identity hash, and INSERT OR REPLACE keeps it to one
        // row even when the tables are created again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0cd6771987ad3a6c31cbad7a580e2dfc\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `PiesTable`");
        _db.execSQL("DROP TABLE IF EXISTS `PiesContentTable`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Guarded because mCallbacks may be null; registered callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored, and the invalidation tracker is set up on it, before any user
        // callback runs, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step on the connection being upgraded.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected PiesTable shape: each Column gives a name, a type affinity, a notNull flag
        // and a primary-key position (1 for dbId, 0 for the rest). It is compared with
        // TableInfo.read of the live table, and any difference in a column, key, foreign key or
        // index throws. A migration that leaves the table in another shape therefore fails when
        // the database opens, not later at query time.
        final HashMap<String, TableInfo.Column> _columnsPiesTable = new HashMap<String, TableInfo.Column>(18);
        _columnsPiesTable.put("normalId", new TableInfo.Column("normalId", "INTEGER", false, 0));
        _columnsPiesTable.put("dbId", new TableInfo.Column("dbId", "TEXT", true, 1));
        _columnsPiesTable.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsPiesTable.put("bookmarked", new TableInfo.Column("bookmarked", "INTEGER", true, 0));
        _columnsPiesTable.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0));
        _columnsPiesTable.put("hasPoll", new TableInfo.Column("hasPoll", "INTEGER", true, 0));
        _columnsPiesTable.put("thumbnailImageUrl", new TableInfo.Column("thumbnailImageUrl", "TEXT", false, 0));
        _columnsPiesTable.put("fullImageUrl", new TableInfo.Column("fullImageUrl", "TEXT", false, 0));
        _columnsPiesTable.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPiesTable.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsPiesTable.put("shortContent", new TableInfo.Column("shortContent", "TEXT", false, 0));
        _columnsPiesTable.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0));
        _columnsPiesTable.put("titleStatus", new TableInfo.Column("titleStatus", "INTEGER", true, 0));
        _columnsPiesTable.put("readableTime", new TableInfo.Column("readableTime", "TEXT", false, 0));
        _columnsPiesTable.put("authorId", new TableInfo.Column("authorId", "TEXT", false, 0));
        _columnsPiesTable.put("authorName", new TableInfo.Column("authorName", "TEXT", false, 0));
        _columnsPiesTable.put("authorProfileImage", new TableInfo.Column("authorProfileImage", "TEXT", false, 0));
        _columnsPiesTable.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0));
        // No foreign keys or indices are expected, so adding one to the live table without listing
        // it here fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPiesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPiesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPiesTable = new TableInfo("PiesTable", _columnsPiesTable, _foreignKeysPiesTable, _indicesPiesTable);
        final TableInfo _existingPiesTable = TableInfo.read(_db, "PiesTable");
        if (! _infoPiesTable.equals(_existingPiesTable)) {
          throw new IllegalStateException("Migration didn't properly handle PiesTable(app.alvatia.roomdatabse.PiesTable).\n"
                  + " Expected:\n" + _infoPiesTable + "\n"
                  + " Found:\n" + _existingPiesTable);
        }
        // The same check for PiesContentTable, with two columns and dbId as the only primary key.
        final HashMap<String, TableInfo.Column> _columnsPiesContentTable = new HashMap<String, TableInfo.Column>(2);
        _columnsPiesContentTable.put("dbId", new TableInfo.Column("dbId", "TEXT", true, 1));
        _columnsPiesContentTable.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPiesContentTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPiesContentTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPiesContentTable = new TableInfo("PiesContentTable", _columnsPiesContentTable, _foreignKeysPiesContentTable, _indicesPiesContentTable);
        final TableInfo _existingPiesContentTable = TableInfo.read(_db, "PiesContentTable");
        if (! _infoPiesContentTable.equals(_existingPiesContentTable)) {
          throw new IllegalStateException("Migration didn't properly handle PiesContentTable(app.alvatia.roomdatabse.PiesContentTable).\n"
                  + " Expected:\n" + _infoPiesContentTable + "\n"
                  + " Found:\n" + _existingPiesContentTable);
        }
      }
    }, "0cd6771987ad3a6c31cbad7a580e2dfc", "bad803c86e6ea41c597afd85bc33e512");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation; the helper it returns
    // runs _openCallback when a connection is first opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty and only the two entity tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PiesTable","PiesContentTable");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because it deletes every row and may then VACUUM the
    // whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so if the second fails, endTransaction rolls back the
      // first and neither table is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PiesTable`");
      _db.execSQL("DELETE FROM `PiesContentTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is run and its cursor closed at once,
      // since only its effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess daoAccess() {
    // The fast path reads the volatile field without a lock; the repeated null test inside the
    // lock makes sure two racing threads build only one DaoAccess_Impl.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}
