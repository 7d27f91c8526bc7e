/*
 * Holds the process-wide Room database, built on the first request and reused after that.
 */
package com.eltetor.dsono.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.eltetor.dsono.database.notification.NotificationDao;
import com.eltetor.dsono.database.notification.NotificationEntity;

/**
 * The app's Room database. One instance per process; the bridge reads it on the main thread.
 */
@Database(entities = {NotificationEntity.class}, version = 1, exportSchema = false)
public abstract class DsonoDatabase extends RoomDatabase {
    private static DsonoDatabase INSTANCE;

    public abstract NotificationDao notificationDao();

    // Because the method is synchronized, first calls that race still build only one instance. It
    // is built from the application context, so no activity is kept alive by the singleton.
    public static synchronized DsonoDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            // This option lets DAO calls run on the main thread without Room throwing.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), DsonoDatabase.class, "dsono.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
