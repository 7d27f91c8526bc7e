/*
 * Implements NotificationDao against a RoomDatabase. The constructor builds one insertion adapter
 * and two reusable UPDATE statements; each method binds its arguments, runs its SQL and, for
 * reads, maps cursor rows back into NotificationEntity objects. Writes run inside a transaction
 * that commits only once setTransactionSuccessful has been reached, so a statement that throws
 * leaves the table unchanged. Shared statements and pooled queries are acquired on each call and
 * released in finally blocks, so they return to reuse even when a call fails.
 */
package com.eltetor.dsono.database.notification;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state beyond the statements it acquires, so every method depends only on the
 * database passed to the constructor.
 */
public final class NotificationDao_Impl implements NotificationDao {

    /**
     * Database that every statement is compiled against and every transaction and query runs on.
     */
    private final RoomDatabase __db;
    /**
     * Binds an entity's fields into the INSERT OR REPLACE statement built below.
     */
    private final EntityInsertionAdapter<NotificationEntity> __insertionAdapterOfNotificationEntity;
    /**
     * Compiled once and handed out through acquire and release, so repeated calls reuse the same
     * prepared UPDATE.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateNotificationRead;
    private final SharedSQLiteStatement __preparedStmtOfUpdatePointCardRead;

    public NotificationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotificationEntity = new EntityInsertionAdapter<NotificationEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a seq of 0 into NULL so SQLite assigns a fresh key: an entity built
                // by the constructor (seq 0) gets a new row, while one carrying seq 5 replaces the
                // existing row 5 outright.
                return "INSERT OR REPLACE INTO `notification`(`seq`,`card_idx`,`title`,`message`,`label_code`,`label_title`,`user_id`,`read_yn`,`pushDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationEntity value) {
                // Bind positions 1 to 9 must follow the column order in createQuery; reordering
                // one side without the other would store values in the wrong columns.
                stmt.bindLong(1, value.seq);
                // Each string field is bound as SQL NULL when it is null and as text otherwise, so
                // null fields are stored as NULL.
                if (value.cardIdx == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.cardIdx);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                if (value.message == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.message);
                }
                if (value.labelCode == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.labelCode);
                }
                if (value.labelTitle == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.labelTitle);
                }
                if (value.userId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.userId);
                }
                if (value.readYn == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.readYn);
                }
                if (value.pushDate == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.pushDate);
                }
            }
        };
        // Same reuse pattern as the insertion adapter, with the label title as the only parameter.
        this.__preparedStmtOfUpdateNotificationRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE notification SET read_yn = 'Y' WHERE label_title = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePointCardRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE notification SET read_yn = 'Y' WHERE card_idx = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertNotification(final NotificationEntity item) {
        // The transaction makes the insert atomic: if insert throws, endTransaction runs without
        // the success flag and the change is rolled back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfNotificationEntity.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateNotificationRead(final String labelTitle) {
        // Must be paired with release in the finally block below, otherwise the shared statement
        // is never handed back for reuse.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotificationRead.acquire();
        int _argIndex = 1;
        // A null title binds NULL, and label_title = NULL is never true in SQL, so the update
        // changes nothing and returns 0.
        if (labelTitle == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, labelTitle);
        }
        __db.beginTransaction();
        try {
            // Counts every row with a matching title, including rows already marked 'Y': three
            // rows titled the same give 3, whatever their previous state.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released only after the transaction ends, so the statement is not reused while this
            // update may still roll back.
            __preparedStmtOfUpdateNotificationRead.release(_stmt);
        }
    }

    @Override
    public int updatePointCardRead(final String cardIdx) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePointCardRead.acquire();
        int _argIndex = 1;
        if (cardIdx == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, cardIdx);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePointCardRead.release(_stmt);
        }
    }

    @Override
    public List<NotificationEntity> getAllNotifications() {
        // Only unread rows, highest seq first, so the most recently inserted row leads the list.
        final String _sql = "SELECT * FROM notification WHERE read_yn = 'N' ORDER BY seq DESC";
        // Takes a pooled query object with zero bind arguments; the finally block hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
            // the table lacks a named column.
            final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
            final int _cursorIndexOfCardIdx = _cursor.getColumnIndexOrThrow("card_idx");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfLabelCode = _cursor.getColumnIndexOrThrow("label_code");
            final int _cursorIndexOfLabelTitle = _cursor.getColumnIndexOrThrow("label_title");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfReadYn = _cursor.getColumnIndexOrThrow("read_yn");
            final int _cursorIndexOfPushDate = _cursor.getColumnIndexOrThrow("pushDate");
            // An empty result yields an empty list, never null.
            final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NotificationEntity _item;
                final String _tmpCardIdx;
                _tmpCardIdx = _cursor.getString(_cursorIndexOfCardIdx);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                final String _tmpLabelCode;
                _tmpLabelCode = _cursor.getString(_cursorIndexOfLabelCode);
                final String _tmpLabelTitle;
                _tmpLabelTitle = _cursor.getString(_cursorIndexOfLabelTitle);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpPushDate;
                _tmpPushDate = _cursor.getString(_cursorIndexOfPushDate);
                // The constructor sets readYn to "N" and leaves seq at 0, so the two lines after
                // it overwrite both with the stored values.
                _item = new NotificationEntity(_tmpCardIdx,_tmpTitle,_tmpMessage,_tmpLabelCode,_tmpLabelTitle,_tmpUserId,_tmpPushDate);
                _item.seq = _cursor.getInt(_cursorIndexOfSeq);
                _item.readYn = _cursor.getString(_cursorIndexOfReadYn);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement happen even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public NotificationEntity getNotification(final int seq) {
        final String _sql = "SELECT * FROM notification WHERE seq = ?";
        // One bind slot, filled with the requested seq.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, seq);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
            final int _cursorIndexOfCardIdx = _cursor.getColumnIndexOrThrow("card_idx");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfLabelCode = _cursor.getColumnIndexOrThrow("label_code");
            final int _cursorIndexOfLabelTitle = _cursor.getColumnIndexOrThrow("label_title");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfReadYn = _cursor.getColumnIndexOrThrow("read_yn");
            final int _cursorIndexOfPushDate = _cursor.getColumnIndexOrThrow("pushDate");
            final NotificationEntity _result;
            // seq is the primary key, so at most one row matches; when none does, moveToFirst is
            // false and null is returned.
            if (_cursor.moveToFirst()) {
                final String _tmpCardIdx;
                _tmpCardIdx = _cursor.getString(_cursorIndexOfCardIdx);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                final String _tmpLabelCode;
                _tmpLabelCode = _cursor.getString(_cursorIndexOfLabelCode);
                final String _tmpLabelTitle;
                _tmpLabelTitle = _cursor.getString(_cursorIndexOfLabelTitle);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpPushDate;
                _tmpPushDate = _cursor.getString(_cursorIndexOfPushDate);
                _result = new NotificationEntity(_tmpCardIdx,_tmpTitle,_tmpMessage,_tmpLabelCode,_tmpLabelTitle,_tmpUserId,_tmpPushDate);
                _result.seq = _cursor.getInt(_cursorIndexOfSeq);
                _result.readYn = _cursor.getString(_cursorIndexOfReadYn);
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
