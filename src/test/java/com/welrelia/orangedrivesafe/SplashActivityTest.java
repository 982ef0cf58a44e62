/*
 * Checks what SplashActivity does at startup against BackendServer fed from
 * stubs/backend/data.json: which screen it opens next, what it saves to preferences and the
 * database, and which audio files it fetches. setUp calls TestBackend.start before each test.
 * Because network answers arrive asynchronously, every check drives the main looper through
 * TestBackend.idleUntil. nextScreen builds the activity up to resumed and polls the application's
 * started-activity queue. getNextStartedActivity removes the intent it returns, so each call
 * consumes one started screen.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import database.HazardNewsDB;

/** Startup: SplashActivity against the replacement backend with the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application, whose started-activity queue and files directory the tests
     * read.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches the splash with intent and loops until it opens its next screen; returns that screen's class name. */
    private String nextScreen(Intent intent) throws Exception {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // A one-element array, because the lambda may capture only effectively final locals but
        // must hand the intent out.
        final Intent[] next = new Intent[1];
        // Polls for up to 20 s. The assignment inside the condition keeps the first non-null
        // intent, which the poll has already removed from the queue.
        assertTrue("the splash opened no screen", TestBackend.idleUntil(() ->
                (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0].getComponent().getClassName();
    }

    @Test
    public void firstRunStoresTheShippedDataAndOpensTheInstructions() throws Exception {
        // Robolectric starts each test with empty preferences, so this is a first run and must
        // lead to the instructions.
        assertEquals(InstructionActivity.class.getName(), nextScreen(new Intent(app, SplashActivity.class)));

        // After the splash, even a first run leaves the instruction flag true and a session token
        // stored.
        assertTrue(Utils.loadBooleanPrefs(app, "instruction"));
        assertFalse(Utils.loadStringPrefs(app, "token").isEmpty());
        // Both values come from the "application" object that the session/init answer copies from
        // the data file.
        assertEquals("feedback@drivesafe.example", Utils.loadStringPrefs(app, "email"));
        assertEquals("https://drivesafe.example/share", Utils.loadStringPrefs(app, "shareURL"));

        // camera 4, hazard 104 and news 203 are deletes in the data
        List<Integer> cameraIds = new ArrayList<>();
        // Ids are collected in database order, so the list assertion pins both the order and the
        // records that must be absent.
        for (Camera c : Utils.getAllCameraFromDB(app)) {
            cameraIds.add(c.getId());
        }
        assertEquals(Arrays.asList(1, 2, 3), cameraIds);
        Camera camera1 = Utils.getAllCameraFromDB(app).get(0);
        assertEquals("Motorway M1, Phoenix", camera1.getAddress().getTitle());
        assertEquals(80, camera1.getSpeedLimitValue());
        assertTrue(camera1.getImages().get(0).getUrlContentLarge().endsWith("/files/camera1.png"));

        List<Integer> hazardIds = new ArrayList<>();
        for (Hazard h : Utils.getAllHazardFromDB(app)) {
            hazardIds.add(h.getId());
        }
        assertEquals(Arrays.asList(101, 102, 103), hazardIds);
        Hazard hazard101 = Utils.getAllHazardFromDB(app).get(0);
        assertEquals("Sharp bend", hazard101.getTypeName());
        assertEquals("red", hazard101.getLevel());
        assertEquals(1, hazard101.getImages().size());

        List<Long> newsIds = new ArrayList<>();
        for (HazardNewsDB n : HazardNewsController.getAllHazardNews(app)) {
            newsIds.add(n.getHazardNewsId());
        }
        assertEquals(Arrays.asList(201L, 202L), newsIds);

        // the location clips arrive whole under the names the records keep
        final File cameraClip = new File(app.getFilesDir(), camera1.getUrlAudio());
        final File hazardClip = new File(app.getFilesDir(), hazard101.getUrlAudio());
        // Expected sizes are read from the served files, relative to the working directory the
        // tests run in. File.length gives 0 for a missing file.
        final long cameraSize = new File("stubs/backend/files/camera1.mp3").length();
        final long hazardSize = new File("stubs/backend/files/hazard101.mp3").length();
        // Only equal lengths show a finished download, so a partial file keeps the wait going
        // until the 20 s limit fails the assertion.
        assertTrue("audio not downloaded", TestBackend.idleUntil(() ->
                cameraClip.length() == cameraSize && hazardClip.length() == hazardSize));
    }

    @Test
    public void laterRunsOpenTheMainMenuOrTheNewsFromAPush() throws Exception {
        // Setting the flag beforehand makes this launch behave as a later run.
        Utils.savePrefs(app, "instruction", true);
        assertEquals(MainMenuActivity.class.getName(), nextScreen(new Intent(app, SplashActivity.class)));
        String token = Utils.loadStringPrefs(app, "token");

        // the stored token is validated, not replaced
        Intent fromPush = new Intent(app, SplashActivity.class).putExtra("isNews", true);
        assertEquals(NewsActivity.class.getName(), nextScreen(fromPush));
        assertEquals(token, Utils.loadStringPrefs(app, "token"));
    }

    @Test
    public void locationOffAsksForSettingsAndSyncsOnlyAfterReturning() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the splash must ask about location instead of syncing.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A condition that is true at once gives exactly one idle pass, which flushes posted work
        // without waiting.
        TestBackend.idleUntil(() -> true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Drive Safe requires Location to be able to detect nearby road hazards. Turn Location on now?",
                ((TextView) dialog.findViewById(R.id.txtDialogErrorDetails)).getText().toString());
        // No animation and an empty token show that startup stopped before the fade-in and before
        // session/init.
        assertNull("fade-in started", splash.findViewById(R.id.layoutSplash).getAnimation());
        assertEquals("", Utils.loadStringPrefs(app, "token"));

        dialog.findViewById(R.id.btnDialogErrorConfirm).performClick();
        TestBackend.idleUntil(() -> true);
        // startActivityForResult is recorded on the activity's shadow, so the result can later be
        // delivered for that same intent.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Cleared so that the poll below sees only what the splash starts after the result.
        shadowOf(app).clearNextStartedActivities();
        // GPS is enabled before the result is delivered, so the splash finds location on when it
        // checks again.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        final Intent[] next = new Intent[1];
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The instructions open because this test never set the instruction flag.
        assertEquals(InstructionActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
