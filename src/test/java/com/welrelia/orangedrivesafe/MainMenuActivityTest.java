/*
 * Drives MainMenuActivity in Robolectric. Its buttons must open their screens, the dashboard
 * button must check the location providers and show the notice first, a touch must send "mute" to
 * AlertService, and the volume keys must move the music stream. The static helpers are shared with
 * NoticeActivityTest. prepare must run before menu(), because it resets the static flags and
 * registers the AlertService binder that binding during setup receives. tap() returns either the
 * next started screen or null when a new dialog shows instead.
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.service.AlertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main menu's buttons, the dashboard's location and notice branches, touches and keys. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /** Starts the backend, clears the text flags, lets bindService hand over AlertService's own binder (its clips play). */
    static void prepare() throws Exception {
        TestBackend.start();
        // These flags are static, so values left by an earlier test in the same JVM would
        // otherwise carry over.
        MainMenuActivity.alreadyUpdatedAbout = false;
        MainMenuActivity.alreadyUpdatedEmergency = false;
        AboutActivity.alreadyUpdatedTerms = false;
        // isBound is static too. Resetting it lets a test check that this menu binds again.
        MainMenuActivity.isBound = false;
        Application app = RuntimeEnvironment.getApplication();
        // Gives every data source an empty media info, so the shadow player accepts the clips the
        // service loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Creates a real AlertService and hands its onBind binder to any bindService call for that
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlertService.class),
                Robolectric.buildService(AlertService.class).create().get().onBind(new Intent(app, AlertService.class)));
    }

    static MainMenuActivity menu() {
        MainMenuActivity act = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, such as the binding callback, before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** Taps the view and runs the looper until a screen is started (returned) or a new dialog shows (null). */
    static Intent tap(Activity act, int id) throws Exception {
        // Remembering the current dialog keeps one shown earlier from counting as the result of
        // this tap.
        final Dialog before = ShadowDialog.getLatestDialog();
        final Intent[] next = new Intent[1];
        act.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent, so the predicate stores it in next[0] as it
        // checks.
        assertTrue("nothing happened", TestBackend.idleUntil(() ->
                (next[0] = shadowOf(act).getNextStartedActivity()) != null
                        || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing())));
        // This is null when the wait ended on a dialog.
        return next[0];
    }

    static String screen(Intent intent) {
        // Only works for intents that name a component. The settings intent in the dashboard test
        // is checked by its action instead.
        return intent.getComponent().getClassName();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @Test
    public void sixButtonsOpenTheirScreens() throws Exception {
        // Each pair holds a button id and the screen class that button must start.
        Object[][] buttons = {{R.id.btnGoToDashboard, NoticeActivity.class}, {R.id.btnGoToMap, MapActivity.class},
                {R.id.btnNews, NewsActivity.class}, {R.id.btnEmergency, EmergencyActivity.class},
                {R.id.btnGoToAbout, AboutActivity.class}, {R.id.btnGoToFeedback, FeedbackActivity.class}};
        for (Object[] button : buttons) {
            // A fresh menu is built for each button, because a tap may finish the previous one.
            MainMenuActivity act = menu();
            // Binding happened during setup through the binder that prepare registered.
            assertTrue(MainMenuActivity.isBound && MainMenuActivity.myService != null);
            Intent next = tap(act, (Integer) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), screen(next));
            // only the map leaves the menu behind it
            assertEquals(button[1] != MapActivity.class, act.isFinishing());
        }
        // Opening the screens saved the backend's about and emergency texts in prefs.
        assertEquals("Drive Safe warns you of speed cameras and road hazards around Mauritius.",
                Utils.loadStringPrefs(app, "about"));
        assertEquals("Police: 999<br>SAMU (ambulance): 114<br>Fire services: 115", Utils.loadStringPrefs(app, "emergency"));
    }

    @Test
    public void dashboardNeedsALocationProviderAndShowsTheNoticeFirst() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the dashboard button must show a dialog instead of a screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainMenuActivity act = menu();
        assertNull(tap(act, R.id.btnGoToDashboard));
        assertEquals("Enable GPS or Location Service to use this feature.", dialogText(R.id.txtDialogDetails));
        assertFalse(act.isFinishing());
        // Confirming opens the location settings by action and dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // either provider is enough; without a saved "notice" the notice comes first
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider alone is enough to pass the check.
        assertEquals(NoticeActivity.class.getName(), screen(tap(act, R.id.btnGoToDashboard)));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS case uses a new menu.
        assertEquals(NoticeActivity.class.getName(), screen(tap(menu(), R.id.btnGoToDashboard)));
    }

    @Test
    public void touchesMuteAlertsAndVolumeKeysMoveTheMediaVolume() {
        MainMenuActivity act = menu();
        // Services started during setup are cleared, so the next service read comes from the
        // touch.
        shadowOf(app).clearStartedServices();
        // An ACTION_DOWN at (10, 10).
        act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent mute = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), screen(mute));
        assertEquals("mute", mute.getStringExtra("object"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5, one step up gives 6 and two steps down give 4. dispatchKeyEvent returning
        // true means the menu consumed each key.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
