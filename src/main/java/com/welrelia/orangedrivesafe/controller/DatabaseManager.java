/*
 * Stores app data as rows in five SQLite tables and reads it back. Settings are key/value pairs.
 * Cameras and hazards each have an ordered list of image rows that point back to their owner by
 * id. Callers call open() before any read or write and close() afterwards; the counter lets
 * several users overlap, and the first open fetches the writable database that every other method
 * uses. Inserts replace any row with the same primary key, and reads rebuild Camera and Hazard
 * objects with their images sorted by position.
 */
package com.welrelia.orangedrivesafe.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrelia.orangedrivesafe.data.Address;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;
import com.welrelia.orangedrivesafe.data.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * SQLite store of the settings (key and value), the cameras, the hazards and their images.
 * One manager is shared by every thread (Utils.getDatabaseManager), so open() and close() count
 * their calls and the database is only closed when the last user closes it.
 */
public class DatabaseManager {

    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which here drops every
     * table, so all stored data is lost.
     */
    private static final String DATABASE_NAME = "DriveSafe.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SETTINGS = "settings";
    private static final String TABLE_CAMERA = "camera";
    private static final String TABLE_CAMERA_MEDIA = "camera_media";
    private static final String TABLE_HAZARD = "hazard";
    private static final String TABLE_HAZARD_MEDIA = "hazard_media";
    /**
     * Every table the class owns; onUpgrade and clearApplicationData both walk this list, so a new
     * table must be added here too.
     */
    private static final String[] TABLES = {TABLE_SETTINGS, TABLE_CAMERA, TABLE_CAMERA_MEDIA, TABLE_HAZARD, TABLE_HAZARD_MEDIA};

    // Media columns in the order the insert methods take their values.
    private static final String[] MEDIA_COLUMNS = {
            "thumbnail_small_url", "thumbnail_small_width", "thumbnail_small_height",
            "thumbnail_medium_url", "thumbnail_medium_width", "thumbnail_medium_height",
            "thumbnail_large_url", "thumbnail_large_width", "thumbnail_large_height",
            "content_small_url", "content_small_width", "content_small_height",
            "content_medium_url", "content_medium_width", "content_medium_height",
            "content_large_url", "content_large_width", "content_large_height"};

    // Media columns in the order of Image's constructor.
    private static final String[] IMAGE_COLUMNS = {
            "thumbnail_large_url", "thumbnail_medium_url", "thumbnail_small_url",
            "thumbnail_large_width", "thumbnail_medium_width", "thumbnail_small_width",
            "thumbnail_large_height", "thumbnail_medium_height", "thumbnail_small_height",
            "content_large_url", "content_medium_url", "content_small_url",
            "content_large_width", "content_medium_width", "content_small_width",
            "content_large_height", "content_medium_height", "content_small_height"};

    /**
     * Column definitions shared by both media tables. Only the owner column differs (camera_id or
     * hazard_id), which lets insertMedia and getImages serve either table.
     */
    private static final String MEDIA_COLUMNS_SQL = "thumbnail_small_url TEXT, thumbnail_small_width INTEGER, thumbnail_small_height INTEGER, "
            + "thumbnail_medium_url TEXT, thumbnail_medium_width INTEGER, thumbnail_medium_height INTEGER, "
            + "thumbnail_large_url TEXT, thumbnail_large_width INTEGER, thumbnail_large_height INTEGER, "
            + "content_small_url TEXT, content_small_width INTEGER, content_small_height INTEGER, "
            + "content_medium_url TEXT, content_medium_width INTEGER, content_medium_height INTEGER, "
            + "content_large_url TEXT, content_large_width INTEGER, content_large_height INTEGER, "
            + "position INTEGER";

    /**
     * Creates the schema on first use and rebuilds it on a version change; SQLiteOpenHelper calls
     * these callbacks from getWritableDatabase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // value has no declared type, so strings, longs and 1/0 booleans keep their own type.
            db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (key TEXT PRIMARY KEY, value)");
            // id is the camera's own id supplied by the caller, not an autoincrement, so the same
            // camera inserted again replaces its row.
            db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (id INTEGER PRIMARY KEY, speed_limit_value INTEGER, speed_limit_unit TEXT, "
                    + "url_audio TEXT, title TEXT, description TEXT, longitude REAL, latitude REAL)");
            // camera_id holds the owning camera's id; getImages selects by it, so image rows whose
            // camera_id matches no camera are never read.
            db.execSQL("CREATE TABLE " + TABLE_CAMERA_MEDIA + " (id INTEGER PRIMARY KEY, camera_id INTEGER, " + MEDIA_COLUMNS_SQL + ")");
            // has_hazard_news is TEXT and is handed to Hazard as a string, unlike the 1/0 settings
            // booleans.
            db.execSQL("CREATE TABLE " + TABLE_HAZARD + " (id INTEGER PRIMARY KEY, type_code TEXT, type_name TEXT, level TEXT, "
                    + "url_audio TEXT, title TEXT, description TEXT, longitude REAL, latitude REAL, has_hazard_news TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_HAZARD_MEDIA + " (id INTEGER PRIMARY KEY, hazard_id INTEGER, " + MEDIA_COLUMNS_SQL + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all five tables and recreates them, discarding cameras, hazards, media and
            // settings rather than migrating them.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

    /**
     * Owns the connection; its close() really closes the database, so only close() below calls it,
     * once the count reaches zero.
     */
    private final DatabaseHelper helper;
    /**
     * Null until the first open(); every query and insert uses it directly, so calling them before
     * open() throws NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Number of open() calls not yet matched by close(), guarded by this object's monitor through
     * the synchronized open and close.
     */
    private int openCount = 0;

    public DatabaseManager(Context context) {
        // Keeps the application context, so the shared helper does not hold on to whichever
        // Activity first created the manager.
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    public synchronized void open() {
        // The post-increment compares the old count. The first caller (0 to 1) opens the database;
        // later callers (1 to 2 and on) reuse it.
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        // A close() at count 0 is ignored instead of going negative. Example: open, open, close,
        // close closes the database only on the second close.
        if (openCount > 0 && --openCount == 0) {
            helper.close();
        }
    }

    // settings

    private long saveSetting(String key, ContentValues values) {
        // key is the table's primary key and the insert uses CONFLICT_REPLACE, so saving an
        // existing key overwrites its value; returns the row id, or -1 on error.
        values.put("key", key);
        return database.insertWithOnConflict(TABLE_SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long saveSettingsRecord(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        return saveSetting(key, values);
    }

    public long saveSettingsRecord(String key, long value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        return saveSetting(key, values);
    }

    public long saveSettingsRecord(String key, boolean value) {
        ContentValues values = new ContentValues();
        // Readers get an integer 1 or 0 back from getSetting, not a boolean.
        values.put("value", value ? 1 : 0);
        return saveSetting(key, values);
    }

    /**
     * The caller closes the cursor. Its column 0 is the value; it has no row when the key was never saved.
     */
    public Cursor getSetting(String key) {
        // Binds key as an argument rather than splicing it into the SQL, so keys containing quotes
        // need no escaping.
        return database.query(TABLE_SETTINGS, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
    }

    // cameras and hazards

    public long insertCameraRecord(int id, int speedLimitValue, String speedLimitUnit, String urlAudio, String title,
                                   String description, double longitude, double latitude) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("speed_limit_value", speedLimitValue);
        values.put("speed_limit_unit", speedLimitUnit);
        values.put("url_audio", urlAudio);
        values.put("title", title);
        values.put("description", description);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        // Re-inserting an existing id replaces the whole row; returns the new row id, or -1 on
        // failure.
        return database.insertWithOnConflict(TABLE_CAMERA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insertHazardRecord(int id, String typeCode, String typeName, String level, String urlAudio, String title,
                                   String description, double longitude, double latitude, String hasHazardNews) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type_code", typeCode);
        values.put("type_name", typeName);
        values.put("level", level);
        values.put("url_audio", urlAudio);
        values.put("title", title);
        values.put("description", description);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        values.put("has_hazard_news", hasHazardNews);
        return database.insertWithOnConflict(TABLE_HAZARD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insertMediaRecord(int id, int cameraId,
                                  String thumbnailSmallUrl, int thumbnailSmallWidth, int thumbnailSmallHeight,
                                  String thumbnailMediumUrl, int thumbnailMediumWidth, int thumbnailMediumHeight,
                                  String thumbnailLargeUrl, int thumbnailLargeWidth, int thumbnailLargeHeight,
                                  String contentSmallUrl, int contentSmallWidth, int contentSmallHeight,
                                  String contentMediumUrl, int contentMediumWidth, int contentMediumHeight,
                                  String contentLargeUrl, int contentLargeWidth, int contentLargeHeight, int position) {
        // position comes before the media values because insertMedia takes the 18 media values as
        // varargs in MEDIA_COLUMNS order: small, medium and large thumbnail, then small, medium
        // and large content, each as url, width, height.
        return insertMedia(TABLE_CAMERA_MEDIA, "camera_id", id, cameraId, position,
                thumbnailSmallUrl, thumbnailSmallWidth, thumbnailSmallHeight,
                thumbnailMediumUrl, thumbnailMediumWidth, thumbnailMediumHeight,
                thumbnailLargeUrl, thumbnailLargeWidth, thumbnailLargeHeight,
                contentSmallUrl, contentSmallWidth, contentSmallHeight,
                contentMediumUrl, contentMediumWidth, contentMediumHeight,
                contentLargeUrl, contentLargeWidth, contentLargeHeight);
    }

    public long insertHazardMediaRecord(int id, int hazardId,
                                        String thumbnailSmallUrl, int thumbnailSmallWidth, int thumbnailSmallHeight,
                                        String thumbnailMediumUrl, int thumbnailMediumWidth, int thumbnailMediumHeight,
                                        String thumbnailLargeUrl, int thumbnailLargeWidth, int thumbnailLargeHeight,
                                        String contentSmallUrl, int contentSmallWidth, int contentSmallHeight,
                                        String contentMediumUrl, int contentMediumWidth, int contentMediumHeight,
                                        String contentLargeUrl, int contentLargeWidth, int contentLargeHeight, int position) {
        return insertMedia(TABLE_HAZARD_MEDIA, "hazard_id", id, hazardId, position,
                thumbnailSmallUrl, thumbnailSmallWidth, thumbnailSmallHeight,
                thumbnailMediumUrl, thumbnailMediumWidth, thumbnailMediumHeight,
                thumbnailLargeUrl, thumbnailLargeWidth, thumbnailLargeHeight,
                contentSmallUrl, contentSmallWidth, contentSmallHeight,
                contentMediumUrl, contentMediumWidth, contentMediumHeight,
                contentLargeUrl, contentLargeWidth, contentLargeHeight);
    }

    /**
     * media must hold exactly MEDIA_COLUMNS.length values in that order; a shorter array throws
     * ArrayIndexOutOfBoundsException and extra values are ignored.
     */
    private long insertMedia(String table, String ownerColumn, int id, int ownerId, int position, Object... media) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put(ownerColumn, ownerId);
        values.put("position", position);
        for (int i = 0; i < MEDIA_COLUMNS.length; i++) {
            // ints arrive autoboxed as Integer and everything else is treated as a String. A null
            // url fails instanceof and is stored as SQL NULL through the String branch. Example: i
            // = 1 is thumbnailSmallWidth, an Integer, written to thumbnail_small_width.
            if (media[i] instanceof Integer) {
                values.put(MEDIA_COLUMNS[i], (Integer) media[i]);
            } else {
                values.put(MEDIA_COLUMNS[i], (String) media[i]);
            }
        }
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long deleteCameraRecord(int id) {
        // Removes only the camera row; its camera_media rows stay until they are deleted by their
        // own ids.
        return delete(TABLE_CAMERA, id);
    }

    public long deleteCameraMediaRecord(int id) {
        return delete(TABLE_CAMERA_MEDIA, id);
    }

    public long deleteHazardRecord(int id) {
        return delete(TABLE_HAZARD, id);
    }

    public long deleteHazardMediaRecord(int id) {
        return delete(TABLE_HAZARD_MEDIA, id);
    }

    /**
     * Returns the number of rows removed, or -1 when the delete failed.
     */
    private long delete(String table, int id) {
        try {
            // SQLException is caught and logged. The -1 lets callers tell failure apart from 0,
            // which means no row had that id.
            return database.delete(table, "id = ?", new String[]{String.valueOf(id)});
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public ArrayList<Camera> getAllCamera() {
        ArrayList<Camera> cameras = new ArrayList<>();
        // Ordered by id, so the list comes back in ascending id order. latitude is selected before
        // longitude to match Address's argument order.
        Cursor c = database.query(TABLE_CAMERA, new String[]{"id", "speed_limit_value", "speed_limit_unit", "url_audio",
                "title", "description", "latitude", "longitude"}, null, null, null, null, "id");
        // An empty table yields an empty list, never null.
        while (c.moveToNext()) {
            // Column indexes follow the projection above: 0 id, 1 speed limit, 2 unit, 3 audio
            // url, 4 to 7 the address.
            Camera camera = new Camera(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
                    new Address(c.getString(4), c.getString(5), c.getDouble(6), c.getDouble(7)));
            // Runs one extra query per camera to load its images, so N cameras cost N+1 queries.
            camera.addAllImages(getImages(TABLE_CAMERA_MEDIA, "camera_id", camera.getId()));
            cameras.add(camera);
        }
        c.close();
        return cameras;
    }

    public ArrayList<Hazard> getAllHazard() {
        ArrayList<Hazard> hazards = new ArrayList<>();
        Cursor c = database.query(TABLE_HAZARD, new String[]{"id", "type_code", "type_name", "level", "url_audio",
                "title", "description", "latitude", "longitude", "has_hazard_news"}, null, null, null, null, "id");
        while (c.moveToNext()) {
            // Index 9 (has_hazard_news) goes last to the constructor, after the Address built from
            // columns 5 to 8.
            Hazard hazard = new Hazard(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    new Address(c.getString(5), c.getString(6), c.getDouble(7), c.getDouble(8)), c.getString(9));
            hazard.addAllImages(getImages(TABLE_HAZARD_MEDIA, "hazard_id", hazard.getId()));
            hazards.add(hazard);
        }
        c.close();
        return hazards;
    }

    private ArrayList<Image> getImages(String table, String ownerColumn, int ownerId) {
        ArrayList<Image> images = new ArrayList<>();
        // IMAGE_COLUMNS lists large, medium, small for each field, unlike the insert order, so
        // column k here lines up with Image's k-th parameter. Sorting by position returns the
        // images in their stored order.
        Cursor c = database.query(table, IMAGE_COLUMNS, ownerColumn + " = ?", new String[]{String.valueOf(ownerId)},
                null, null, "position");
        while (c.moveToNext()) {
            images.add(new Image(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5),
                    c.getInt(6), c.getInt(7), c.getInt(8),
                    c.getString(9), c.getString(10), c.getString(11), c.getInt(12), c.getInt(13), c.getInt(14),
                    c.getInt(15), c.getInt(16), c.getInt(17)));
        }
        c.close();
        return images;
    }

    /**
     * Empties every table here (settings, cameras, hazards and their images) and deletes the
     * camera and hazard audio files JSONParser downloaded into the files directory.
     */
    public static void clearApplicationData(Activity activity) {
        // Opens through the shared manager and closes again, so the count stays balanced; if
        // others still have the database open, the close only decrements.
        DatabaseManager db = Utils.getDatabaseManager(activity);
        db.open();
        for (String table : TABLES) {
            // A null where clause deletes every row but keeps the tables, so no schema rebuild is
            // needed.
            db.database.delete(table, null, null);
        }
        db.close();

        // listFiles returns null on an I/O error, hence the check. Files that do not start with
        // the two audio prefixes are left alone, and a failed delete is ignored.
        File[] files = activity.getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("cameraaudio") || file.getName().startsWith("hazardaudio")) {
                    file.delete();
                }
            }
        }
    }
}
