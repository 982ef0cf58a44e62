/*
 * Checks what Utils.handleErrorResponseSplash does for each kind of Volley error raised from a
 * host activity: which dialog it shows, with which title, details and button text, or where it
 * navigates instead. Errors are built either with no response, as timeouts and lost connections,
 * or from a status code and a body in which the handler looks for meta.errorMessage. report waits
 * on TestBackend until a dialog appears, then idles a few more loops so that a second dialog would
 * be caught. The 403 test first opens a real session against TestBackend to get a token the server
 * knows.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welrelia.orangedrivesafe.controller.DatabaseManager;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.server_api.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Server errors: the branches of Utils.handleErrorResponseSplash. */
@RunWith(RobolectricTestRunner.class)
public class HandleErrorResponseSplashTest {

    /**
     * Details text expected for 404, for 400, and for 500 without a server message.
     */
    private static final String GENERIC = "Sorry, there is a problem processing your request. Please restart "
            + "Drive Safe app and try again. If the problem persists, please contact our customer services.";
    /**
     * Details text for 403, whether or not app data is cleared.
     */
    private static final String SECURITY = "Sorry, there is a security error. Please restart Drive Safe app and try again.";

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /**
     * A fresh, fully set up activity for each case, so an earlier dialog or finish cannot affect
     * the next one.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Wraps a status code and a UTF-8 body in a NetworkResponse with no headers and notModified
     * false.
     */
    private static VolleyError status(int code, String body) {
        return new VolleyError(new NetworkResponse(code, body.getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap(), false));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Reports error from act, loops until a dialog shows and a little longer; asserts it is the only one. */
    private static Dialog report(VolleyError error, Activity act) throws Exception {
        // Counting dialogs before the call lets the check below demand exactly one new dialog,
        // even after earlier cases in the same test showed some.
        final int before = ShadowDialog.getShownDialogs().size();
        // The second argument is null in every call in these tests.
        Utils.handleErrorResponseSplash(error, null, act);
        assertTrue("no dialog", TestBackend.idleUntil(() -> ShadowDialog.getShownDialogs().size() > before));
        final int[] loops = {0};
        // Ten extra idle loops give a queued second dialog the chance to appear before the count
        // is checked.
        TestBackend.idleUntil(() -> ++loops[0] == 10);
        assertEquals("dialogs shown", before + 1, ShadowDialog.getShownDialogs().size());
        return ShadowDialog.getLatestDialog();
    }

    private static void assertDialog(VolleyError error, String title, String details, String button) throws Exception {
        Dialog dialog = report(error, host());
        assertEquals(title, text(dialog, R.id.txtDialogErrorTitle));
        assertEquals(details, text(dialog, R.id.txtDialogErrorDetails));
        assertEquals(button, text(dialog, R.id.btnDialogErrorConfirm));
    }

    @Test
    public void noResponseQuitsOnFirstLoadAndGoesToTheMenuLater() throws Exception {
        // A timeout before "instruction" is saved counts as the first load: a warning dialog whose
        // button quits.
        assertDialog(new TimeoutError(), "Warning",
                "Sorry, unable to proceed. You must have internet connection to complete the installation..", "QUIT");

        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, a lost connection gets details that name GPS as well
        // as internet.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity noLocation = host();
        Dialog dialog = report(new NoConnectionError(), noLocation);
        assertEquals("You must have either internet connection or GPS enabled to use this application.",
                text(dialog, R.id.txtDialogErrorDetails));
        // Dismissing the dialog finishes the host activity.
        dialog.dismiss();
        TestBackend.idleUntil(() -> true);
        assertTrue(noLocation.isFinishing());
        // Re-enabling the network provider gives the next case a location provider again.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // after a completed first load ("instruction" saved) the app goes on to the menu
        Utils.savePrefs(app, "instruction", true);
        Activity later = host();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // No dialog is expected here, so the handler is called directly instead of through report.
        Utils.handleErrorResponseSplash(new NoConnectionError(), null, later);
        TestBackend.idleUntil(() -> true);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
        // The dialog count is unchanged: this path navigates without showing anything.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void forbiddenClearsTheAppDataOnlyWhenTheServerForgotTheToken() throws Exception {
        final Activity act = host();
        final boolean[] opened = {false};
        // Opening a session stores a server-issued token in prefs; the lambda sets the flag once
        // it completes.
        new JSONParser(act).openSession(() -> opened[0] = true, null, act);
        assertTrue(TestBackend.idleUntil(() -> opened[0]));
        String token = Utils.loadStringPrefs(act, "token");
        assertFalse(token.isEmpty());
        DatabaseManager db = Utils.getDatabaseManager(act);
        db.open();
        db.insertCameraRecord(1, 80, "km/h", "cameraaudio1", "M1", "M1", 57.5, -20.3);
        db.close();
        File clip = new File(act.getFilesDir(), "cameraaudio1");
        // An audio file named after the camera's audio url, so clearing can be seen on disk.
        assertTrue(clip.createNewFile());

        // a token the server still knows: security dialog, nothing cleared
        assertEquals(SECURITY, text(report(status(403, ""), act), R.id.txtDialogErrorDetails));
        assertEquals(token, Utils.loadStringPrefs(act, "token"));
        assertEquals(1, Utils.getAllCameraFromDB(act).size());
        assertTrue(clip.exists());

        // an unknown token: blanked, app data cleared, then the same dialog
        Utils.savePrefs(act, "token", "forgotten");
        // Email is saved too, to show that the clearing blanks other prefs along with the token.
        Utils.savePrefs(act, "email", "feedback@drivesafe.example");
        assertEquals(SECURITY, text(report(status(403, ""), act), R.id.txtDialogErrorDetails));
        assertEquals("", Utils.loadStringPrefs(act, "token"));
        assertEquals("", Utils.loadStringPrefs(act, "email"));
        assertEquals(0, Utils.getAllCameraFromDB(act).size());
        assertFalse(clip.exists());
    }

    @Test
    public void notFound() throws Exception {
        // 404 is titled Warning with an "Ok" button, unlike the Error and "OK" of the other codes.
        assertDialog(status(404, "{\"meta\":{\"code\":404}}"), "Warning", GENERIC, "Ok");
    }

    @Test
    public void otherClientError() throws Exception {
        // A 400 gets the generic text under Error.
        assertDialog(status(400, "{\"meta\":{\"code\":400}}"), "Error", GENERIC, "OK");
    }

    @Test
    public void serverErrorShowsTheServersMessageOrTheGenericOne() throws Exception {
        // meta.errorMessage in the body becomes the details when present; without it the generic
        // text is shown.
        assertDialog(status(500, "{\"meta\":{\"code\":500,\"errorMessage\":\"The server cannot read its data\"}}"),
                "Error", "The server cannot read its data", "OK");
        assertDialog(status(500, "{\"meta\":{\"code\":500}}"), "Error", GENERIC, "OK");
    }

    @Test
    public void otherStatusMeansMaintenance() throws Exception {
        // A 503 with an empty body is reported as maintenance.
        assertDialog(status(503, ""), "Error", "Sorry, the servers are under maintenance. Please try again in about 15 minutes.", "OK");
    }

    @Test
    public void finishingScreenShowsNothing() throws Exception {
        Activity act = host();
        // Once the host is finishing, neither a status error nor a no-response error produces a
        // dialog or starts an activity.
        act.finish();
        Utils.handleErrorResponseSplash(status(500, ""), null, act);
        Utils.handleErrorResponseSplash(new TimeoutError(), null, act);
        TestBackend.idleUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
