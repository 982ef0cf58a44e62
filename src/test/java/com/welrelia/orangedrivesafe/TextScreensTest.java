/*
 * Tests the About, Terms and Emergency screens through MainMenuActivityTest's helpers: prepare
 * runs before each test, menu builds a main menu, tap clicks a view and returns the intent it led
 * to, screen names an intent's class, and dialogText reads the latest dialog. The online cases
 * check that each WebView received HTML containing the server's text, and where the back and
 * header taps lead. The offline case makes connections fail through the default ProxySelector and
 * checks the error dialog. It then saves texts to preferences and checks that they are shown
 * instead.
 */
package com.welrelia.orangedrivesafe;

import static com.welrelia.orangedrivesafe.MainMenuActivityTest.dialogText;
import static com.welrelia.orangedrivesafe.MainMenuActivityTest.menu;
import static com.welrelia.orangedrivesafe.MainMenuActivityTest.screen;
import static com.welrelia.orangedrivesafe.MainMenuActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.welrelia.orangedrivesafe.controller.Utils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About, terms and emergency: texts fetched from the backend and shown; offline, the saved ones. */
@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {

    /**
     * These must match the texts in the served data file, because the checks look for them as
     * substrings of the loaded HTML.
     */
    private static final String ABOUT = "Drive Safe warns you of speed cameras and road hazards around Mauritius.";
    private static final String TERMS = "Use this app only as a driving aid.";
    /**
     * The exact error-dialog message expected when a text cannot be fetched.
     */
    private static final String NO_SERVER = "Unable to connect to the server. Please check your internet connection.";

    @Before
    public void setUp() throws Exception {
        MainMenuActivityTest.prepare();
    }

    /**
     * The intent's target is checked before the build, so opening the wrong screen fails as a
     * class-name mismatch rather than as a cast or null error.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), screen(intent));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns the data last passed to loadDataWithBaseURL. Callers match by substring because the
     * text arrives wrapped in markup.
     */
    private static String shown(Activity act, int webViewId) {
        return shadowOf((WebView) act.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Back must finish the activity and also start a screen explicitly, whose class name is
     * returned.
     */
    private static String back(Activity act) {
        act.onBackPressed();
        assertTrue(act.isFinishing());
        return screen(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheServersTextAndLinksToInstructions() throws Exception {
        AboutActivity about = open(AboutActivity.class, tap(menu(), R.id.btnGoToAbout));
        assertTrue(shown(about, R.id.textViewAbout).contains(ABOUT));
        assertEquals(InstructionActivity.class.getName(), screen(tap(about, R.id.imgInstruction)));
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(MainMenuActivity.class.getName(), screen(tap(about, R.id.imgHeaderMenu)));
        assertEquals(MainMenuActivity.class.getName(), back(Robolectric.buildActivity(AboutActivity.class).setup().get()));
    }

    @Test
    public void termsShowTheServersTextAndLeadBackToAbout() throws Exception {
        // About is built directly, without a menu, so that Terms is reached through About's link.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TermsAndConditionsActivity terms = open(TermsAndConditionsActivity.class, tap(about, R.id.imgTermsCond));
        assertTrue(shown(terms, R.id.textViewTermsAndConditionsInformation).contains(TERMS));
        assertEquals(AboutActivity.class.getName(), back(terms));
    }

    @Test
    public void emergencyShowsTheServersTextAndLeadsBackToTheMenu() throws Exception {
        EmergencyActivity emergency = open(EmergencyActivity.class, tap(menu(), R.id.btnEmergency));
        assertTrue(shown(emergency, R.id.textViewTermsAndConditionsInformation)
                .contains("Police: 999<br>SAMU (ambulance): 114<br>Fire services: 115"));
        assertEquals(MainMenuActivity.class.getName(), back(emergency));
    }

    /** No answer from the server (the machine's network refuses every connection): saved texts, else a warning. */
    @Test
    public void offlineTheSavedTextsAreShownElseAWarning() throws Exception {
        // Kept so that finally can restore it; the replacement is JVM-wide and would otherwise
        // leave later tests offline.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every select throws, so a connection that asks the default selector for a proxy
                // fails instead of reaching the backend.
                throw new IllegalArgumentException("offline");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            MainMenuActivity menu = menu();
            // With no saved texts, tapping About opens no screen and shows the error dialog
            // instead.
            assertNull(tap(menu, R.id.btnGoToAbout));
            assertEquals(NO_SERVER, dialogText(R.id.txtDialogErrorDetails));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogErrorConfirm).performClick();
            // Confirming the dialog starts the menu again from the menu itself.
            assertEquals(MainMenuActivity.class.getName(), screen(shadowOf(menu).getNextStartedActivity()));
            assertNull(tap(menu(), R.id.btnEmergency));
            assertEquals(NO_SERVER, dialogText(R.id.txtDialogErrorDetails));
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            assertNull(tap(about, R.id.imgTermsCond));
            assertEquals(NO_SERVER, dialogText(R.id.txtDialogErrorDetails));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogErrorConfirm).performClick();
            // From About, confirming the same dialog leads back to About.
            assertEquals(AboutActivity.class.getName(), screen(shadowOf(about).getNextStartedActivity()));

            // Once texts are saved under these keys, the same taps open the screens and show the
            // saved text, even though the server is still unreachable.
            Utils.savePrefs(RuntimeEnvironment.getApplication(), "about", "Saved about");
            Utils.savePrefs(RuntimeEnvironment.getApplication(), "terms", "Saved terms");
            Utils.savePrefs(RuntimeEnvironment.getApplication(), "emergency", "Saved emergency");
            about = open(AboutActivity.class, tap(menu(), R.id.btnGoToAbout));
            assertTrue(shown(about, R.id.textViewAbout).contains("Saved about"));
            Activity terms = open(TermsAndConditionsActivity.class, tap(about, R.id.imgTermsCond));
            assertTrue(shown(terms, R.id.textViewTermsAndConditionsInformation).contains("Saved terms"));
            Activity emergency = open(EmergencyActivity.class, tap(menu(), R.id.btnEmergency));
            assertTrue(shown(emergency, R.id.textViewTermsAndConditionsInformation).contains("Saved emergency"));
        } finally {
            ProxySelector.setDefault(network);
        }
    }
}
