/*
 * Drives FeedbackActivity with Robolectric: each tap is followed by reading the intent it started
 * from the shadow activity. The rate buttons open a store page, the email buttons send to the
 * address saved in prefs, and the tell-a-friend sliding layer offers share targets. A share target
 * becomes a chooser aimed at the installed package, or that package's store page when it is
 * missing. setUp starts TestBackend and saves the email and share url the activity reads, and each
 * test fakes installed apps through the shadow package manager, since what the share buttons
 * produce depends on them.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.slidinglayer.SlidingLayer;
import com.welrelia.orangedrivesafe.controller.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rate, email, and share from the sliding layer by the apps installed or their store pages. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Saved as the "email" pref in setUp and expected as the only recipient of every email intent.
     */
    private static final String EMAIL = "feedback@drivesafe.example";
    /**
     * Saved as the "shareURL" pref and expected as, or at the end of, every share text.
     */
    private static final String SHARE_URL = "https://drivesafe.example/share";

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedbackActivity act;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        Utils.savePrefs(app, "email", EMAIL);
        Utils.savePrefs(app, "shareURL", SHARE_URL);
    }

    /** Installs an app with an activity that takes ACTION_SEND text/plain (or, with a scheme, ACTION_VIEW of it). */
    private void install(String pkg, String activity, String scheme) throws Exception {
        ComponentName component = new ComponentName(pkg, activity);
        // Without a scheme the filter matches a plain-text send; with one it matches viewing links
        // of that scheme, as a browser would.
        IntentFilter filter = new IntentFilter(scheme == null ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme == null) {
            filter.addDataType("text/plain");
        } else {
            filter.addDataScheme(scheme);
        }
        // The activity has to be registered before a filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Returns null when the tap started nothing, which is how buttons that only move the layer are
     * told apart from ones that launch something.
     */
    private Intent click(int id) {
        act.findViewById(id).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    private boolean layerOpen() {
        return ((SlidingLayer) act.findViewById(R.id.slidingLayerFeedback)).isOpened();
    }

    /** Opens the share layer and taps one of its buttons. */
    private Intent share(int id) {
        // Opening the layer starts no activity.
        assertNull(click(R.id.layoutTellFriend));
        assertTrue(layerOpen());
        // Every layer button closes the layer, cancel included.
        Intent next = click(id);
        assertFalse(layerOpen());
        return next;
    }

    private static void assertEmail(Intent intent, String subject) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[] {EMAIL}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Unwraps the chooser and checks that the wrapped intent names pkg as its package.
     */
    private static Intent chosen(Intent chooser, String pkg) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pkg, target.getPackage());
        return target;
    }

    @Test
    public void rateEmailUsAndShareByFacebook() throws Exception {
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler", null);
        act = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Robolectric does not check that started intents resolve until checkActivities is turned
        // on, so here the rate button gives the market: link with the app's own package id.
        Intent rate = click(R.id.imgDefinitely);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.welrelia.orangedrivesafe", rate.getDataString());
        // Both email buttons send to the saved address; only the subject differs.
        assertEmail(click(R.id.imgNotReallyEmail), "Not Really");
        assertEmail(click(R.id.layoutSendUs), "Send Us");
        assertEquals(SHARE_URL, chosen(share(R.id.imgFacebook), "com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));

        // Back with the layer closed starts MainMenuActivity and finishes this one.
        act.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void shareFallsBackToStorePagesRateToTheWebAndCancelOrBackCloseTheLayer() throws Exception {
        install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", null);
        act = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Mail sharing uses the saved address with its own subject, and the body is app_share_text
        // followed by the share url.
        Intent mail = chosen(share(R.id.imgMail), "com.google.android.gm");
        assertEmail(mail, "Check out Drive Safe app");
        assertEquals(app.getString(R.string.app_share_text) + SHARE_URL, mail.getStringExtra(Intent.EXTRA_TEXT));
        // Neither of these packages is installed in this test, so their buttons open store pages
        // instead of a chooser.
        assertEquals("market://details?id=com.twitter.android", share(R.id.imgTwitter).getDataString());
        assertEquals("market://details?id=com.facebook.katana", share(R.id.imgFacebook).getDataString());

        // Cancel closes the layer without starting anything.
        assertNull(share(R.id.txtCancel));
        assertNull(click(R.id.layoutTellFriend));
        // Back with the layer open only closes it; the activity neither starts another nor
        // finishes.
        act.onBackPressed();
        assertFalse(layerOpen());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(act.isFinishing());

        // no store app: rating and sharing by an app not installed open the store's web pages
        shadowOf(app).checkActivities(true);
        install("com.example.browser", "com.example.browser.Browser", "http");
        assertEquals("http://play.google.com/store/apps/details?id=com.welrelia.orangedrivesafe",
                click(R.id.imgDefinitely).getDataString());
        assertEquals("http://play.google.com/store/apps/details?id=com.twitter.android",
                share(R.id.imgTwitter).getDataString());
    }
}
