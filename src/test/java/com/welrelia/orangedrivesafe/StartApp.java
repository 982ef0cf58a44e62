/*
 * Runs the whole app path as a printing demo rather than a check: it starts the backend, launches
 * SplashActivity, waits for its next screen and builds that screen from the captured intent. It
 * then lists the synced cameras, hazards and news and the downloaded files. After that it borrows
 * MainMenuActivityTest's prepare, menu and tap to open About, its Terms link and Emergency,
 * printing the text each WebView received. Only an exception fails it; a splash that opens nothing
 * ends it early with a message.
 */
package com.welrelia.orangedrivesafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.HazardNewsDB;

/**
 * The start (mvn test -Dtest=StartApp): Robolectric hosts the app as Android would. The replacement
 * backend serves the shipped data where drivesafe.urlBase points, App is created, SplashActivity
 * is launched and the main looper runs until the startup chain opens its next screen; then the
 * about, terms and emergency screens are opened as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        if (!TestBackend.idleUntil(() ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            System.out.println("No screen opened after the splash.");
            return;
        }
        // The intent is passed to the new activity so its extras arrive. asSubclass throws if the
        // named class is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        System.out.println("Opened: " + screen.getClass().getSimpleName());
        // The pager is looked up on whichever screen opened. Where the layout has none,
        // findViewById gives null and the count is skipped.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        if (pager != null) {
            System.out.println("  instruction pages: " + pager.getAdapter().getCount());
        }
        System.out.println("Synced:");
        for (Camera c : Utils.getAllCameraFromDB(screen)) {
            System.out.println("  camera " + c.getId() + ": " + c.getAddress().getTitle() + ", "
                    + c.getSpeedLimitValue() + " " + c.getSpeedLimitUnit() + ", " + c.getImages().size() + " image(s)");
        }
        for (Hazard h : Utils.getAllHazardFromDB(screen)) {
            System.out.println("  hazard " + h.getId() + ": " + h.getTypeName() + " (" + h.getLevel() + ") at "
                    + h.getAddress().getTitle() + ", " + h.getImages().size() + " image(s)");
        }
        for (HazardNewsDB n : HazardNewsController.getAllHazardNews(screen)) {
            System.out.println("  news " + n.getHazardNewsId() + ": " + n.getTitle());
        }
        System.out.println("Files downloaded: " + String.join(", ", screen.getFilesDir().list()));

        // Then as a user: the menu's About, its Terms link, and Emergency, each with the server's text.
        MainMenuActivityTest.prepare();
        // show returns the About screen so its Terms link can be tapped. Emergency starts again
        // from a newly built menu.
        Activity about = show(MainMenuActivityTest.menu(), R.id.btnGoToAbout, R.id.textViewAbout);
        show(about, R.id.imgTermsCond, R.id.textViewTermsAndConditionsInformation);
        show(MainMenuActivityTest.menu(), R.id.btnEmergency, R.id.textViewTermsAndConditionsInformation);
    }

    /**
     * Taps button, builds the screen named by the started intent and prints the HTML last loaded
     * into its WebView, with tags turned into spaces. The page must contain both "<body" and
     * "</body>", since an index of -1 makes substring throw.
     */
    private static Activity show(Activity from, int button, int webView) throws Exception {
        Intent intent = MainMenuActivityTest.tap(from, button);
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        String page = shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL().data;
        System.out.println("Opened: " + screen.getClass().getSimpleName() + ": "
                + page.substring(page.indexOf("<body"), page.indexOf("</body>")).replaceAll("<[^>]*>", " ").trim());
        return screen;
    }
}
