/*
 * Opens the OrangeDrive.db SQLite database through OrmLite and keeps a single Settings table. On
 * first creation it builds the table and inserts one Settings row of five empty strings; on a
 * version change it drops and rebuilds the table, so stored settings are lost. getSettingsDao
 * creates and caches its DAO on first use, and close clears that cache.
 */
package com.welrelia.orangedrivesafe.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welrelia.orangedrivesafe.data.Settings;

import java.sql.SQLException;

public class ORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "OrangeDrive.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, wiping the saved settings.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<Settings, Integer> settingsDao = null;

    private RuntimeExceptionDao<Settings, Integer> settingsRuntimeDao = null;

    public ORMDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Settings.class);
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }

        // insert a settings at first...
        RuntimeExceptionDao<Settings, Integer> dao = getSettingsDao();
        // Seeds one row so a settings record exists as soon as the table does.
        Settings newSettings = new Settings("", "", "", "", "");
        dao.create(newSettings);
       
    }


    public RuntimeExceptionDao<Settings, Integer> getSettingsDao() {
        if (settingsRuntimeDao == null) {
            // The RuntimeExceptionDao wraps SQLException in runtime exceptions, so callers need no
            // try/catch.
            settingsRuntimeDao = getRuntimeExceptionDao(Settings.class);
        }
        return settingsRuntimeDao;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as the table not existing.
            TableUtils.dropTable(connectionSource, Settings.class, true);
            // after we drop the old databases, we create the new ones
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
        // Clearing the cache makes getSettingsDao build a fresh DAO after the helper is opened
        // again.
        settingsDao = null;
        settingsRuntimeDao = null;
    }
}
