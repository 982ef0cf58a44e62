/*
 * Tests the app's storage through Robolectric: typed preference round trips in Utils, the
 * DatabaseManager camera, hazard and image tables, the wipe done by clearApplicationData, and the
 * seeded OrmLite settings store. Each test gets a DatabaseManager from Utils after setUp drops the
 * cached one, and every call on it sits between open and close. insertImage writes image rows with
 * a prefix and an owner id, and assertImage checks them field by field. Camera and hazard reads
 * come back carrying the images whose rows name them as owner.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.welrelia.orangedrivesafe.controller.DatabaseManager;
import com.welrelia.orangedrivesafe.controller.ORMDatabaseHelper;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;
import com.welrelia.orangedrivesafe.data.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The app's SQLite store (settings through Utils' prefs, cameras, hazards, images) and the OrmLite store. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Robolectric's application context, used both by the prefs calls and to get the store.
     */
    private Context app;
    private DatabaseManager db;

    @Before
    public void setUp() {
        // Drops any manager an earlier test left cached in Utils, so getDatabaseManager below has
        // to supply one for the current application.
        Utils.setDatabaseManager(null);
        app = RuntimeEnvironment.getApplication();
        db = Utils.getDatabaseManager(app);
    }

    @Test
    public void prefsKeepTheirTypeAndMissingKeysReadEmpty() {
        // A second save to the same key overwrites the first, so "def" is what is read back.
        Utils.savePrefs(app, "token", "abc");
        Utils.savePrefs(app, "token", "def");
        // Longs, booleans and strings go through separate savePrefs overloads, and each is read
        // back by its own typed loader.
        Utils.savePrefs(app, "lastTimestamp", 1600000000123L);
        Utils.savePrefs(app, "notice", true);
        Utils.savePrefs(app, "instruction", false);

        assertEquals("def", Utils.loadStringPrefs(app, "token"));
        assertEquals(1600000000123L, Utils.loadLongPrefs(app, "lastTimestamp"));
        assertTrue(Utils.loadBooleanPrefs(app, "notice"));
        assertFalse(Utils.loadBooleanPrefs(app, "instruction"));
        // A key that was never saved reads as the type's empty value: an empty string, 0 and
        // false.
        assertEquals("", Utils.loadStringPrefs(app, "missing"));
        assertEquals(0, Utils.loadLongPrefs(app, "missing"));
        assertFalse(Utils.loadBooleanPrefs(app, "missing"));
    }

    @Test
    public void camerasAndHazardsInsertReplaceDeleteWithImagesInPositionOrder() {
        // The lists are fetched before close and only asserted afterwards, so the asserts need no
        // open database.
        db.open();
        // Inserting id 7 twice replaces the row: the second call's values (80, the new title and
        // coordinates) are the ones read back, and that second insert must not return -1.
        db.insertCameraRecord(7, 50, "km/h", "cameraaudio7", "old", "old", 1.0, 2.0);
        assertTrue(db.insertCameraRecord(7, 80, "km/h", "cameraaudio7", "Port Louis", "Port Louis", 57.5, -20.1) != -1);
        db.insertCameraRecord(8, 60, "mph", "cameraaudio8", "Curepipe", "Curepipe", 57.52, -20.3);
        // Image 11 is given position 1 and image 12 position 0, in that insert order, so reading
        // back a then b shows that images are sorted by position, not by insert order.
        insertImage(false, 11, 7, "b", 1);
        insertImage(false, 12, 7, "a", 0);
        insertImage(false, 13, 8, "c", 0);
        db.insertHazardRecord(42, "ROUNDABOUT", "Roundabout", "yellow", "hazardaudio42", "Rose Hill", "A roundabout",
                57.47, -20.24, "true");
        // Image id 11 is reused for a hazard image; camera 7 still has its image b afterwards, so
        // hazard and camera images do not clash on id.
        insertImage(true, 11, 42, "h", 0);
        // deleteCameraRecord returns the number of rows removed: 1 for camera 8, 0 for an id that
        // does not exist.
        assertEquals(1, db.deleteCameraRecord(8));
        assertEquals(0, db.deleteCameraRecord(99));
        // Image 13 belonged to the deleted camera 8 and is removed by its own media delete.
        db.deleteCameraMediaRecord(13);
        ArrayList<Camera> cameras = db.getAllCamera();
        ArrayList<Hazard> hazards = db.getAllHazard();
        db.close();

        assertEquals(1, cameras.size());
        Camera camera = cameras.get(0);
        assertEquals(7, camera.getId());
        assertEquals(80, camera.getSpeedLimitValue());
        assertEquals("km/h", camera.getSpeedLimitUnit());
        assertEquals("cameraaudio7", camera.getUrlAudio());
        assertEquals("Port Louis", camera.getAddress().getTitle());
        assertEquals("Port Louis", camera.getAddress().getDescription());
        // Insert takes longitude before latitude (57.5, -20.1), yet the address reports latitude
        // -20.1 and longitude 57.5, so callers must keep that argument order.
        assertEquals(-20.1, camera.getAddress().getLatitude(), 0);
        assertEquals(57.5, camera.getAddress().getLongitude(), 0);
        assertEquals(2, camera.getImages().size());
        assertImage(camera.getImages().get(0), "a");
        assertImage(camera.getImages().get(1), "b");

        assertEquals(1, hazards.size());
        Hazard hazard = hazards.get(0);
        assertEquals(42, hazard.getId());
        assertEquals("ROUNDABOUT", hazard.getTypeCode());
        assertEquals("Roundabout", hazard.getTypeName());
        assertEquals("yellow", hazard.getLevel());
        assertEquals("hazardaudio42", hazard.getUrlAudio());
        // The hazard news flag is stored and read back as the string "true", not as a boolean.
        assertEquals("true", hazard.getHasHazardNews());
        assertEquals("Rose Hill", hazard.getAddress().getTitle());
        assertEquals("A roundabout", hazard.getAddress().getDescription());
        assertEquals(-20.24, hazard.getAddress().getLatitude(), 0);
        assertEquals(57.47, hazard.getAddress().getLongitude(), 0);
        assertEquals(1, hazard.getImages().size());
        assertImage(hazard.getImages().get(0), "h");
    }

    /** Every one of the 18 values differs from the others, so a value in the wrong slot shows. */
    private void insertImage(boolean hazard, int id, int owner, String p, int position) {
        // Camera and hazard images use separate insert methods with the same argument layout:
        // image id, owner id, six url-width-height triples, then position.
        if (hazard) {
            db.insertHazardMediaRecord(id, owner, p + "ts", 1, 2, p + "tm", 3, 4, p + "tl", 5, 6,
                    p + "cs", 7, 8, p + "cm", 9, 10, p + "cl", 11, 12, position);
        } else {
            db.insertMediaRecord(id, owner, p + "ts", 1, 2, p + "tm", 3, 4, p + "tl", 5, 6,
                    p + "cs", 7, 8, p + "cm", 9, 10, p + "cl", 11, 12, position);
        }
    }

    /**
     * Expects the pattern insertImage writes: the prefix plus ts, tm, tl, cs, cm and cl for the
     * six urls, and widths and heights 1 to 12 in that same order.
     */
    private static void assertImage(Image image, String p) {
        assertEquals(p + "ts", image.getUrlThumbnailSmall());
        assertEquals(1, image.getWidthThumbnailSmall());
        assertEquals(2, image.getHeightThumbnailSmall());
        assertEquals(p + "tm", image.getUrlThumbnailMedium());
        assertEquals(3, image.getWidthThumbnailMedium());
        assertEquals(4, image.getHeightThumbnailMedium());
        assertEquals(p + "tl", image.getUrlThumbnailLarge());
        assertEquals(5, image.getWidthThumbnailLarge());
        assertEquals(6, image.getHeightThumbnailLarge());
        assertEquals(p + "cs", image.getUrlContentSmall());
        assertEquals(7, image.getWidthContentSmall());
        assertEquals(8, image.getHeightContentSmall());
        assertEquals(p + "cm", image.getUrlContentMedium());
        assertEquals(9, image.getWidthContentMedium());
        assertEquals(10, image.getHeightContentMedium());
        assertEquals(p + "cl", image.getUrlContentLarge());
        assertEquals(11, image.getWidthContentLarge());
        assertEquals(12, image.getHeightContentLarge());
    }

    @Test
    public void clearApplicationDataWipesTablesAndDownloadedAudio() throws Exception {
        // A plain Robolectric activity supplies the files directory that clearApplicationData
        // deletes audio from.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Utils.savePrefs(app, "token", "abc");
        db.open();
        db.insertCameraRecord(7, 80, "km/h", "cameraaudio7", "a", "a", 57.5, -20.1);
        insertImage(false, 11, 7, "a", 0);
        db.insertHazardRecord(42, "X", "X", "red", "hazardaudio42", "b", "b", 57.4, -20.2, "false");
        insertImage(true, 12, 42, "b", 0);
        db.close();
        // Files named after the stored camera and hazard audio urls must be deleted; "other"
        // matches no stored record and must survive.
        File camAudio = new File(activity.getFilesDir(), "cameraaudio7");
        File hazAudio = new File(activity.getFilesDir(), "hazardaudio42");
        File other = new File(activity.getFilesDir(), "other");
        assertTrue(camAudio.createNewFile() && hazAudio.createNewFile() && other.createNewFile());

        // Static call that empties the prefs, the camera and hazard tables with their image rows,
        // and the audio files those rows name.
        DatabaseManager.clearApplicationData(activity);

        // Afterwards the token pref reads empty, and the Utils reads of cameras and hazards return
        // empty lists.
        assertEquals("", Utils.loadStringPrefs(app, "token"));
        assertTrue(Utils.getAllCameraFromDB(app).isEmpty());
        assertTrue(Utils.getAllHazardFromDB(app).isEmpty());
        db.open();
        // the image rows go too: a camera re-inserted with the same id finds none
        db.insertCameraRecord(7, 80, "km/h", "cameraaudio7", "a", "a", 57.5, -20.1);
        db.insertHazardRecord(42, "X", "X", "red", "hazardaudio42", "b", "b", 57.4, -20.2, "false");
        assertTrue(db.getAllCamera().get(0).getImages().isEmpty());
        assertTrue(db.getAllHazard().get(0).getImages().isEmpty());
        db.close();
        assertFalse(camAudio.exists());
        assertFalse(hazAudio.exists());
        // Only files matching stored audio names are removed; unrelated files in the same
        // directory remain.
        assertTrue(other.exists());
    }

    /** OrangeDrive.db holds the Settings table with one row of empty strings. */
    @Test
    public void ormStoreSeedsOneEmptySettingsRow() {
        // Building the helper is enough to get OrangeDrive.db with its single Settings row.
        ORMDatabaseHelper helper = new ORMDatabaseHelper(app);
        assertEquals(1, helper.getSettingsDao().countOf());
        // Raw SQL selects the five columns in a fixed order, so the loop can check them by index 0
        // to 4.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT token, shareURL, hashtag, email, locale FROM settings", null);
        assertTrue(c.moveToFirst());
        for (int i = 0; i < 5; i++) {
            assertEquals("", c.getString(i));
        }
        c.close();
        helper.close();
        // Checked after close: the helper must have created the file under the app's databases
        // path.
        assertTrue(app.getDatabasePath("OrangeDrive.db").exists());
    }
}
