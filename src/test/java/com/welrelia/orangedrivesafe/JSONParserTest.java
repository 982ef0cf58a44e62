/*
 * Syncs cameras and hazards from the backend into the local database through JSONParser, then
 * reads the stored ids and timestamp prefs back. setUp starts the backend and builds a plain
 * activity that serves as the Context for every call. Each sync opens the session and then runs
 * the hazard list and the camera list in turn, and the test waits on a flag that only the last
 * callback sets. The tests share the application's prefs and database, and they also share the
 * static reply overrides in BackendServer, which each test that sets one must clear.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welrelia.orangedrivesafe.controller.DatabaseManager;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;
import com.welrelia.orangedrivesafe.server_api.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** JSONParser's session and list parsing rules, against the replacement backend with the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    /**
     * The newest change time in the backend data. A successful sync stores it under both
     * "lastTimestamp" and "hazardLastTimestamp", and the error reply carries it as its ts.
     */
    private static final long LATEST_CHANGE = 1717401600000L;

    private Activity act;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The activity is only a Context for JSONParser and Utils. Nothing here drives its UI.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the session, then syncs hazards and cameras, as the splash chains them. */
    private void sync() throws Exception {
        final JSONParser parser = new JSONParser(act);
        // A one-element array lets the lambda change the flag, since a lambda can only capture
        // effectively final locals.
        final boolean[] done = {false};
        // The callbacks are nested, so the hazard list starts only after the session opens and the
        // camera list only after hazards finish. The innermost callback marks the whole chain
        // done.
        parser.openSession(() -> parser.retrieveAllHazardToDB(
                () -> parser.retrieveAllCameraToDB(() -> done[0] = true, null, act), null, act), null, act);
        // Runs the looper until the flag turns true. The test fails if that never happens.
        assertTrue("sync did not finish", TestBackend.idleUntil(() -> done[0]));
    }

    private List<Integer> cameraIds() {
        List<Integer> ids = new ArrayList<>();
        // Ids keep the order the database returns, which the assertions compare as a list.
        for (Camera c : Utils.getAllCameraFromDB(act)) {
            ids.add(c.getId());
        }
        return ids;
    }

    private List<Integer> hazardIds() {
        List<Integer> ids = new ArrayList<>();
        for (Hazard h : Utils.getAllHazardFromDB(act)) {
            ids.add(h.getId());
        }
        return ids;
    }

    @Test
    public void eachListSendsItsOwnSavedTimestampAndSavesTheLatest() throws Exception {
        // cameras changed after this: 3 (insert) and 4 (delete); hazards after the other: 104 (delete)
        Utils.savePrefs(act, "lastTimestamp", 1717228800000L);
        // The hazard key is set one day (86,400,000 ms) after the camera key. Hazards therefore
        // see only the later delete of 104, while cameras also see the insert of 3 and the delete
        // of 4.
        Utils.savePrefs(act, "hazardLastTimestamp", 1717315200000L);
        sync();
        // Only 3 is stored, because the database starts empty and there is no camera 4 for the
        // delete to remove.
        assertEquals(Arrays.asList(3), cameraIds());
        assertEquals(Arrays.<Integer>asList(), hazardIds());
        assertEquals(LATEST_CHANGE, Utils.loadLongPrefs(act, "lastTimestamp"));
        assertEquals(LATEST_CHANGE, Utils.loadLongPrefs(act, "hazardLastTimestamp"));
    }

    @Test
    public void aCameraReplyWithAnErrorCodeKeepsTheSavedTimestamp() throws Exception {
        Utils.savePrefs(act, "lastTimestamp", 1717228800000L);
        // Overrides the reply to the "camera" list with meta code 500. The ts in that reply must
        // not be saved.
        BackendServer.listReplies.put("camera", "{\"meta\":{\"code\":500,\"ts\":" + LATEST_CHANGE + "}}");
        try {
            sync();
        } finally {
            // listReplies is static, so clearing it in finally keeps the override from reaching
            // later tests even when sync fails.
            BackendServer.listReplies.clear();
        }
        assertEquals(Arrays.<Integer>asList(), cameraIds());
        // Nothing is stored and the timestamp is unchanged, even though the reply carried a newer
        // ts.
        assertEquals(1717228800000L, Utils.loadLongPrefs(act, "lastTimestamp"));
    }

    @Test
    public void deletesRemoveTheItemAndItsImages() throws Exception {
        // camera 4 and hazard 104 as an earlier sync stored them; the data now deletes both
        DatabaseManager db = Utils.getDatabaseManager(act);
        db.open();
        db.insertCameraRecord(4, 60, "km/h", "cameraaudio4", "Royal Road, Curepipe", "Royal Road, Curepipe", 57.526, -20.318);
        // Media record 14 belongs to camera 4. Record 24 below belongs to hazard 104.
        db.insertMediaRecord(14, 4, "ts", 1, 1, "tm", 2, 2, "tl", 3, 3, "cs", 4, 4, "cm", 5, 5, "cl", 6, 6, 0);
        db.insertHazardRecord(104, "STEEPSLOPE", "Steep slope", "red", "hazardaudio104", "Midlands Road", "Steep slope",
                57.56, -20.34, "false");
        db.insertHazardMediaRecord(24, 104, "ts", 1, 1, "tm", 2, 2, "tl", 3, 3, "cs", 4, 4, "cm", 5, 5, "cl", 6, 6, 0);
        db.close();

        // The sync deletes camera 4 and hazard 104 while the other items arrive.
        sync();
        assertEquals(Arrays.asList(1, 2, 3), cameraIds());
        assertEquals(Arrays.asList(101, 102, 103), hazardIds());

        // stored again under the same ids, they carry no leftover images
        db.open();
        // Storing the rows again under the deleted ids shows whether their media rows were removed
        // along with them.
        db.insertCameraRecord(4, 60, "km/h", "cameraaudio4", "Royal Road, Curepipe", "Royal Road, Curepipe", 57.526, -20.318);
        db.insertHazardRecord(104, "STEEPSLOPE", "Steep slope", "red", "hazardaudio104", "Midlands Road", "Steep slope",
                57.56, -20.34, "false");
        db.close();
        // Index 3 is the fourth item, after 1, 2 and 3, which is the camera re-stored as 4.
        assertEquals(0, Utils.getAllCameraFromDB(act).get(3).getImages().size());
        assertEquals(0, Utils.getAllHazardFromDB(act).get(3).getImages().size());
    }

    @Test
    public void aTokenTheServerRejectsIsBlanked() throws Exception {
        // The backend does not accept this token.
        Utils.savePrefs(act, "token", "forgotten");
        final boolean[] done = {false};
        new JSONParser(act).openSession(() -> done[0] = true, null, act);
        assertTrue(TestBackend.idleUntil(() -> done[0]));
        // The session callback still runs, and the rejected token is saved as an empty string.
        assertEquals("", Utils.loadStringPrefs(act, "token"));
    }
}
