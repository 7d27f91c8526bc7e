/*
 * Supplies the concrete Room database behind DsonoDatabase: how the one notification table is
 * created, dropped and opened, which table the invalidation tracker watches, how all rows are
 * wiped, and which DAO is returned. createOpenHelper gives RoomOpenHelper a delegate and the
 * identity hash. The hash is written into Room's master table when the tables are created and
 * checked against that table on each later open. onOpen records the database and starts
 * invalidation tracking before any user callbacks run.
 */
package com.eltetor.dsono.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.eltetor.dsono.database.notification.NotificationDao;
import com.eltetor.dsono.database.notification.NotificationDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * Written in the form Room's annotation processor gives, which this build does not run. Room finds
 * it by name from DsonoDatabase.
 */
public final class DsonoDatabase_Impl extends DsonoDatabase {
    /**
     * The same value is passed as both the identity hash and the legacy hash, so no second hash is
     * accepted when a database file is opened.
     */
    private static final String IDENTITY_HASH = "6f1c0f5be0e3c2a2d1b8a4f7c9e05d13";

    /**
     * volatile lets the unlocked first read in notificationDao see a fully built DAO that another
     * thread published.
     */
    private volatile NotificationDao _notificationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version and matches version = 1 in the @Database annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // seq 0 is sent as NULL by the DAO, so AUTOINCREMENT assigns the key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `card_idx` TEXT, `title` TEXT, `message` TEXT, `label_code` TEXT, `label_title` TEXT, `user_id` TEXT, `read_yn` TEXT, `pushDate` TEXT)");
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `notification`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is recorded in RoomDatabase's field before tracking starts and
                // before callbacks receive it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the notification table is tracked, with no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notification");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `notification`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run even if the delete threw. VACUUM is skipped while an
            // outer transaction is still open, because SQLite refuses to vacuum inside a
            // transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public NotificationDao notificationDao() {
        // This is double-checked locking: once the DAO exists, the lock is skipped, and the second
        // check inside the lock stops two threads from both building it.
        if (_notificationDao != null) {
            return _notificationDao;
        } else {
            synchronized (this) {
                if (_notificationDao == null) {
                    _notificationDao = new NotificationDao_Impl(this);
                }
                return _notificationDao;
            }
        }
    }
}
