/*
 * Gives the whole app one Room database, created lazily by getInstance. Two DAOs are hand-written
 * classes built on first use and cached on the database instance; the other two are abstract
 * methods whose implementations Room generates. Callers get the instance first, then ask it for a
 * DAO.
 */
package com.cybenex.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.hechat.models.ChatListGroupAddOnDate;

import app.dao.CacheTabsDao;
import app.dao.CacheTabsDaoImpl;
import app.dao.ChatListGroupAddOnDateDao;
import app.dao.ChatListGroupAddOnDateDaoImpl;

/**
 * The app's one local database. Screens read their cached tabs synchronously, so queries may run
 * on the main thread.
 */
@Database(entities = {CacheTabsModel.class, ChatListGroupAddOnDate.class, com.cybenex.hechat.new_models.Message.class, com.cybenex.hechat.new_models.MessageHistory.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    private CacheTabsDao cacheTabsDao;
    private ChatListGroupAddOnDateDao groupAddOnDateDao;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the database from holding an activity;
            // fallbackToDestructiveMigration drops and recreates the tables when the version
            // changes without a migration, losing all cached rows.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public synchronized CacheTabsDao cacheTabsDao() {
        // Synchronized with a null check, so each database holds one DAO of each kind even when
        // threads ask at once.
        if (cacheTabsDao == null) {
            cacheTabsDao = new CacheTabsDaoImpl(this);
        }
        return cacheTabsDao;
    }

    public synchronized ChatListGroupAddOnDateDao groupAddOnDateDao() {
        if (groupAddOnDateDao == null) {
            groupAddOnDateDao = new ChatListGroupAddOnDateDaoImpl(this);
        }
        return groupAddOnDateDao;
    }

    /** The chat list: one row per room with its last message. */
    public abstract app.dao.LocalMessageDao messageDao();

    /** The chat window's messages, per room. */
    public abstract app.dao.MessageHistoryDao messageHistoryDao();
}
