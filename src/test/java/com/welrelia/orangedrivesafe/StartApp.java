package com.welrelia.orangedrivesafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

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
 * is launched and the main looper runs until the startup chain opens its next screen.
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
        Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        System.out.println("Opened: " + screen.getClass().getSimpleName());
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
    }
}
