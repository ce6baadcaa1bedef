/*
 * Implements DaoAccess on top of a Room database for two tables, PiesTable and PiesContentTable.
 * The constructor builds one adapter or shared statement per write operation. Each holds its SQL
 * text and a bind routine that copies entity fields into numbered parameters. Every write method
 * wraps its adapter call in a transaction on the shared __db. Every fetch method binds its
 * arguments, runs the query through DBUtil, finds column indexes by name and copies rows into new
 * entity objects. Single-row deletes, updates and lookups all match rows on the dbId column.
 */
package app.alvatia.roomdatabse;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoAccess_Impl implements DaoAccess {
  // Database passed in at construction; every adapter and shared statement below is bound to it,
  // and every method opens and ends its transactions or queries on it.
  private final RoomDatabase __db;

  // INSERT OR REPLACE means a PiesTable row that collides with an existing primary key or unique
  // value deletes the old row and inserts the new one, rather than failing.
  private final EntityInsertionAdapter __insertionAdapterOfPiesTable;

  private final EntityInsertionAdapter __insertionAdapterOfPiesContentTable;

  // Deletes match on dbId alone, so every other field of the entity passed in is ignored.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPiesTable;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPiesContentTable;

  // Rewrites all eighteen columns of the row whose dbId equals the entity's dbId; with OR REPLACE,
  // any other row the new values would collide with is removed.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPiesTable;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPiesContentTable;

  // Statements with no parameters that empty a whole table; acquire and release let callers reuse
  // one compiled statement instead of compiling a new one per call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPie;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllContent;

  public DaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPiesTable = new EntityInsertionAdapter<PiesTable>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter numbers used in bind below, so adding or moving a
        // column means renumbering every bind call to match.
        return "INSERT OR REPLACE INTO `PiesTable`(`normalId`,`dbId`,`id`,`bookmarked`,`liked`,`hasPoll`,`thumbnailImageUrl`,`fullImageUrl`,`title`,`content`,`shortContent`,`likeCount`,`titleStatus`,`readableTime`,`authorId`,`authorName`,`authorProfileImage`,`createDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PiesTable value) {
        // normalId is a boxed Integer that may be null, so it is bound as SQL NULL when absent
        // rather than unboxed.
        if (value.normalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.normalId);
        }
        if (value.dbId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dbId);
        }
        if (value.id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.id);
        }
        // Booleans are stored as integers 1 or 0; the fetch methods read any nonzero value back as
        // true.
        final int _tmp;
        _tmp = value.bookmarked ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.liked ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hasPoll ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        if (value.thumbnailImageUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbnailImageUrl);
        }
        if (value.fullImageUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.fullImageUrl);
        }
        if (value.title == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.content);
        }
        if (value.shortContent == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.shortContent);
        }
        // likeCount is bound with no null check, so it is written on every insert, and its value
        // here is stored as is.
        stmt.bindLong(12, value.likeCount);
        final int _tmp_3;
        _tmp_3 = value.titleStatus ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        if (value.readableTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.readableTime);
        }
        if (value.authorId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.authorId);
        }
        if (value.authorName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.authorName);
        }
        if (value.authorProfileImage == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.authorProfileImage);
        }
        if (value.createDate == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.createDate);
        }
      }
    };
    // PiesContentTable has two columns, so its parameters are 1 for dbId and 2 for content.
    this.__insertionAdapterOfPiesContentTable = new EntityInsertionAdapter<PiesContentTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PiesContentTable`(`dbId`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PiesContentTable value) {
        if (value.dbId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbId);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
      }
    };
    // If the entity's dbId is null, NULL is bound and "dbId = NULL" is never true in SQL, so no
    // row is deleted.
    this.__deletionAdapterOfPiesTable = new EntityDeletionOrUpdateAdapter<PiesTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PiesTable` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PiesTable value) {
        if (value.dbId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbId);
        }
      }
    };
    this.__deletionAdapterOfPiesContentTable = new EntityDeletionOrUpdateAdapter<PiesContentTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PiesContentTable` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PiesContentTable value) {
        if (value.dbId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbId);
        }
      }
    };
    // Parameters 1 to 18 are the SET values and parameter 19 is the WHERE key, all filled by the
    // bind method below.
    this.__updateAdapterOfPiesTable = new EntityDeletionOrUpdateAdapter<PiesTable>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `PiesTable` SET `normalId` = ?,`dbId` = ?,`id` = ?,`bookmarked` = ?,`liked` = ?,`hasPoll` = ?,`thumbnailImageUrl` = ?,`fullImageUrl` = ?,`title` = ?,`content` = ?,`shortContent` = ?,`likeCount` = ?,`titleStatus` = ?,`readableTime` = ?,`authorId` = ?,`authorName` = ?,`authorProfileImage` = ?,`createDate` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PiesTable value) {
        // Binding order matches the SET list in createQuery; a mismatch would write fields into
        // the wrong columns.
        if (value.normalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.normalId);
        }
        if (value.dbId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dbId);
        }
        if (value.id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.id);
        }
        final int _tmp;
        _tmp = value.bookmarked ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.liked ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hasPoll ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        if (value.thumbnailImageUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbnailImageUrl);
        }
        if (value.fullImageUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.fullImageUrl);
        }
        if (value.title == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.content);
        }
        if (value.shortContent == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.shortContent);
        }
        stmt.bindLong(12, value.likeCount);
        final int _tmp_3;
        _tmp_3 = value.titleStatus ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        if (value.readableTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.readableTime);
        }
        if (value.authorId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.authorId);
        }
        if (value.authorName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.authorName);
        }
        if (value.authorProfileImage == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.authorProfileImage);
        }
        if (value.createDate == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.createDate);
        }
        // Parameter 19 repeats dbId for the WHERE clause. Because SET and WHERE both read the same
        // field, a row is always matched by the dbId it is written back with. For example, an
        // entity with dbId "a" updates only the row keyed "a".
        if (value.dbId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.dbId);
        }
      }
    };
    // Same layout as the PiesTable update: parameters 1 and 2 are SET values and parameter 3
    // repeats dbId as the WHERE key.
    this.__updateAdapterOfPiesContentTable = new EntityDeletionOrUpdateAdapter<PiesContentTable>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `PiesContentTable` SET `dbId` = ?,`content` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PiesContentTable value) {
        if (value.dbId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbId);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        if (value.dbId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dbId);
        }
      }
    };
    // createQuery supplies the SQL when the statement is first compiled; the DELETE has no WHERE
    // clause, so every row in PiesTable is removed.
    this.__preparedStmtOfDeleteAllPie = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM PiesTable";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM PiesContentTable";
        return _query;
      }
    };
  }

  // The assertion requires that no suspending Room transaction is active on this thread.
  // endTransaction in finally commits only if setTransactionSuccessful was reached, so an insert
  // that throws is rolled back.
  @Override
  public void insertOnlySinglePie(PiesTable piesTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPiesTable.insert(piesTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Every element of the array is inserted inside one transaction, so a failure on any element
  // rolls back the whole batch.
  @Override
  public void insertMultiplePie(PiesTable[] Pie) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPiesTable.insert(Pie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // With INSERT OR REPLACE, inserting content for a dbId that already exists replaces that row's
  // content.
  @Override
  public void insertPieContent(PiesContentTable Pie) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPiesContentTable.insert(Pie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handle runs the delete bound from this entity's dbId; the count of rows affected is not
  // returned to the caller.
  @Override
  public void deletePie(PiesTable piesTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPiesTable.handle(piesTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the content row keyed by the entity's dbId; a dbId with no row deletes nothing and
  // raises no error.
  @Override
  public void deletePieContent(PiesContentTable pie) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPiesContentTable.handle(pie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole row is overwritten from the entity's fields, so any field left unset on the entity
  // replaces the stored value with its current default or null.
  @Override
  public void updatePie(PiesTable Pie) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPiesTable.handle(Pie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Because dbId is both set and matched, this only changes content for an existing dbId; if no
  // row has that dbId, no row is updated or added.
  @Override
  public void updatePieContent(PiesContentTable Pie) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPiesContentTable.handle(Pie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction and released only after endTransaction,
  // inside finally. This returns it to the shared slot even when the delete throws.
  @Override
  public void deleteAllPie() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPie.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, but that count is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPie.release(_stmt);
    }
  }

  // Same acquire, transaction and release pattern as deleteAllPie, applied to PiesContentTable.
  @Override
  public void deleteAllContent() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllContent.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllContent.release(_stmt);
    }
  }

  // Acquires a pooled query with one argument slot; release in finally returns it to the pool. A
  // null id binds NULL, which matches no row, so the method returns null.
  @Override
  public PiesTable fetchOnePiebyPieId(String id) {
    final String _sql = "SELECT*FROM PiesTable WHERE dbId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Reads run without an explicit transaction; the assertion still rejects calls made inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The false argument requests no cancellation signal, so this query cannot be cancelled while
    // it runs.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each lookup throws if the named column is absent from the result, so a schema mismatch
      // fails here instead of reading the wrong column.
      final int _cursorIndexOfNormalId = CursorUtil.getColumnIndexOrThrow(_cursor, "normalId");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
      final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
      final int _cursorIndexOfHasPoll = CursorUtil.getColumnIndexOrThrow(_cursor, "hasPoll");
      final int _cursorIndexOfThumbnailImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailImageUrl");
      final int _cursorIndexOfFullImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fullImageUrl");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfShortContent = CursorUtil.getColumnIndexOrThrow(_cursor, "shortContent");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfTitleStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "titleStatus");
      final int _cursorIndexOfReadableTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readableTime");
      final int _cursorIndexOfAuthorId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorId");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      final int _cursorIndexOfAuthorProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorProfileImage");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final PiesTable _result;
      // Only the first row is read; any further rows with the same dbId are ignored. If there are
      // no rows, _result is null.
      if(_cursor.moveToFirst()) {
        _result = new PiesTable();
        // isNull is checked first because getInt turns NULL into 0, which would lose the
        // difference between no value and zero.
        if (_cursor.isNull(_cursorIndexOfNormalId)) {
          _result.normalId = null;
        } else {
          _result.normalId = _cursor.getInt(_cursorIndexOfNormalId);
        }
        // getString returns null for a NULL column, so string fields need no separate null check.
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        _result.id = _cursor.getString(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
        // Any nonzero stored integer becomes true, matching the 1 or 0 written by the bind
        // methods.
        _result.bookmarked = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
        _result.liked = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasPoll);
        _result.hasPoll = _tmp_2 != 0;
        _result.thumbnailImageUrl = _cursor.getString(_cursorIndexOfThumbnailImageUrl);
        _result.fullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.content = _cursor.getString(_cursorIndexOfContent);
        _result.shortContent = _cursor.getString(_cursorIndexOfShortContent);
        // likeCount is read with getInt and no null check, so a NULL stored in that column comes
        // back as 0.
        _result.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTitleStatus);
        _result.titleStatus = _tmp_3 != 0;
        _result.readableTime = _cursor.getString(_cursorIndexOfReadableTime);
        _result.authorId = _cursor.getString(_cursorIndexOfAuthorId);
        _result.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        _result.authorProfileImage = _cursor.getString(_cursorIndexOfAuthorProfileImage);
        _result.createDate = _cursor.getString(_cursorIndexOfCreateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Takes a pooled query with zero argument slots because the SELECT has no parameters; it is
  // released in finally like the single-row lookup.
  @Override
  public PiesTable[] fetchAll() {
    final String _sql = "SELECT*FROM PiesTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfNormalId = CursorUtil.getColumnIndexOrThrow(_cursor, "normalId");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
      final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
      final int _cursorIndexOfHasPoll = CursorUtil.getColumnIndexOrThrow(_cursor, "hasPoll");
      final int _cursorIndexOfThumbnailImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailImageUrl");
      final int _cursorIndexOfFullImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fullImageUrl");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfShortContent = CursorUtil.getColumnIndexOrThrow(_cursor, "shortContent");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfTitleStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "titleStatus");
      final int _cursorIndexOfReadableTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readableTime");
      final int _cursorIndexOfAuthorId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorId");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      final int _cursorIndexOfAuthorProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "authorProfileImage");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      // The array is sized from getCount before iterating. An empty table yields a zero-length
      // array, never null. For example, three rows give length 3, filled at indexes 0, 1 and 2.
      final PiesTable[] _result = new PiesTable[_cursor.getCount()];
      int _index = 0;
      // moveToNext starts before the first row, so the loop visits every row once. With no ORDER
      // BY, the array follows whatever order SQLite returns.
      while(_cursor.moveToNext()) {
        final PiesTable _item;
        _item = new PiesTable();
        if (_cursor.isNull(_cursorIndexOfNormalId)) {
          _item.normalId = null;
        } else {
          _item.normalId = _cursor.getInt(_cursorIndexOfNormalId);
        }
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.id = _cursor.getString(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
        _item.bookmarked = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
        _item.liked = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasPoll);
        _item.hasPoll = _tmp_2 != 0;
        _item.thumbnailImageUrl = _cursor.getString(_cursorIndexOfThumbnailImageUrl);
        _item.fullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.shortContent = _cursor.getString(_cursorIndexOfShortContent);
        _item.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTitleStatus);
        _item.titleStatus = _tmp_3 != 0;
        _item.readableTime = _cursor.getString(_cursorIndexOfReadableTime);
        _item.authorId = _cursor.getString(_cursorIndexOfAuthorId);
        _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        _item.authorProfileImage = _cursor.getString(_cursorIndexOfAuthorProfileImage);
        _item.createDate = _cursor.getString(_cursorIndexOfCreateDate);
        // _index advances once per row, so it ends equal to getCount and every slot is filled.
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up content by dbId the same way fetchOnePiebyPieId does: a null id or a missing row
  // returns null, and only the first matching row is used.
  @Override
  public PiesContentTable fetchContentbyPieId(String id) {
    final String _sql = "SELECT*FROM PiesContentTable WHERE dbId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final PiesContentTable _result;
      if(_cursor.moveToFirst()) {
        _result = new PiesContentTable();
        // Both columns are strings, so a NULL in either is copied as null without any extra check.
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        _result.content = _cursor.getString(_cursorIndexOfContent);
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
