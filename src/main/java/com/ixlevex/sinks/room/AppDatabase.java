/*
 * Lazily builds one Room database, sinks.db, holding BleListItem rows, and hands the same instance
 * to every caller. Queries are allowed on the main thread.
 */
package com.ixlevex.sinks.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixlevex.sinks.entity.BleListItem;

@Database(entities = {BleListItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract BleDao bleDao();

    // synchronized, so two first calls cannot build two databases; using the application context
    // keeps the singleton from holding an activity.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "sinks.db")
                    .allowMainThreadQueries().build();
        }
        return instance;
    }
}
