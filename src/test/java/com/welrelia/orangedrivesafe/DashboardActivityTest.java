/*
 * Drives DashboardActivity under Robolectric with simulated LocationManager updates and checks the
 * speed readout, the needle, the warning panel, the map markers and the error dialogs. Its static
 * helpers are shared with AlertServiceTest: the metre-to-degree factor, the base point, the
 * backend sync, the binder registration and the location builder. Tests place records along the
 * meridian LON, a given number of metres north of LAT. The AlertService binder must be registered
 * before the activity is built, and seenAt checks that the panel never shows together with the map
 * or its ad.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welrelia.orangedrivesafe.controller.DatabaseManager;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The dashboard's speed, warning panel, map and dialogs, fed by LocationManager fixes. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * 2π × 6,371,000 m / 360 ≈ 111,195 m per degree, so 100 m north adds about 0.000899 degrees.
     */
    static final double M = 1 / 111195.0; // degrees of latitude per metre (R = 6371 km)
    /**
     * Base point for the records the tests insert themselves.
     */
    static final double LAT = -20.30, LON = 57.60;

    private Application app;
    private LocationManager lm;
    private DashboardActivity act;

    /** Runs the startup chain against the backend until it opens its next screen and the audio is in. */
    static void syncFromBackend() throws Exception {
        // The splash runs against the local backend. The wait ends once all five files hold
        // exactly 1463 bytes and the splash has started its next activity; File.length is 0 for a
        // missing file, so absent files keep it waiting. assertTrue fails the test if idleUntil
        // returns false.
        TestBackend.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        String[] audio = {"cameraaudio1", "cameraaudio3", "hazardaudio101", "hazardaudio102", "hazardaudio103"};
        assertTrue(TestBackend.idleUntil(() -> {
            for (String name : audio) {
                if (new File(app.getFilesDir(), name).length() != 1463) {
                    return false;
                }
            }
            return shadowOf(app).peekNextStartedActivity() != null;
        }));
    }

    /** Hands Robolectric the real AlertService binder for the screens that bind it. */
    static AlertService bindableAlertService(Application app) {
        Intent intent = new Intent(app, AlertService.class);
        // create() runs onCreate. The binder from onBind is registered for the AlertService
        // component, so any bindService to it receives this instance's binder, and the instance is
        // returned for direct calls.
        AlertService service = Robolectric.buildService(AlertService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlertService.class),
                service.onBind(intent));
        return service;
    }

    static Location fixAt(double lat, double lon, float speed) {
        // A GPS-provider location with 5 m accuracy, stamped with the current wall clock and
        // elapsed-realtime clock.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Every clip the service plays gets a 300 ms duration and no scheduled events.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private void open() {
        // Registered before the build, so the activity's bind during setup finds the service.
        bindableAlertService(app);
        act = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private GoogleMap map() {
        return ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void fix(double lat, double lon, float speed) {
        shadowOf(lm).simulateLocation(fixAt(lat, lon, speed));
        // Idling runs the callbacks posted for the update before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the driver sees after a fix metres north of LAT: the panel's title, or "map". */
    private String seenAt(double metres) {
        fix(LAT + metres * M, LON, 10);
        boolean panel = shown(R.id.layoutWarningData);
        // The panel replaces both the map and the ad and is never shown alongside them.
        assertEquals(panel, !shown(R.id.layoutMap));
        assertEquals(panel, !shown(R.id.adBreakfast));
        return panel ? text(R.id.txtLocation) : "map";
    }

    @Test
    public void showsSpeedWarningsAndMapFromLocationFixes() throws Exception {
        syncFromBackend();
        open();

        List<String> titles = new ArrayList<>();
        // Markers come in the map's order: cameras titled by speed limit, then hazards by type.
        for (Marker m : map().markers) {
            titles.add(m.getTitle());
        }
        assertEquals("[80 km/h, 60 km/h, 60 km/h, Sharp bend, Heavy traffic, Roundabout]", titles.toString());

        // 13.9 m/s about 30 m from camera 1
        fix(-20.2870 + 30 * M, 57.4990, 13.9f);
        // 13.9 m/s × 3.6 = 50.04 km/h, which is shown rounded as 50 km/h.
        assertEquals("50 km/h", text(R.id.txtSpeedGps));
        Animation needle = act.findViewById(R.id.img_speedometer_needle).getAnimation();
        // The needle animation is initialised with 100 px sizes and sampled at its end time. For a
        // rotation matrix, atan2(skewY, scaleX) gives the final angle, converted here to degrees.
        needle.initialize(100, 100, 100, 100);
        Transformation t = new Transformation();
        needle.getTransformation(needle.getStartTime() + needle.getDuration(), t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        assertEquals(44.0, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.01);

        assertTrue(shown(R.id.layoutWarningData) && shown(R.id.layoutCameraDescription));
        assertTrue(!shown(R.id.layoutMap) && !shown(R.id.adBreakfast) && !shown(R.id.layoutHazardDescription));
        assertEquals("Motorway M1, Phoenix", text(R.id.txtLocation));
        assertEquals("80 km/h", text(R.id.txtCameraDescription));
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.layoutClosestCameraImages)).getChildCount());

        // 100 m from hazard 101
        fix(-20.2600 - 100 * M, 57.5650, 0);
        // A zero speed reads 0 km/h, and the hazard panel replaces the camera's.
        assertEquals("0 km/h", text(R.id.txtSpeedGps));
        assertTrue(shown(R.id.layoutHazardDescription) && !shown(R.id.layoutCameraDescription));
        assertEquals("La Laura Road, Moka", text(R.id.txtLocation));
        assertEquals("Watch Out!", text(R.id.txtWatchOut));
        assertEquals("Sharp bend", text(R.id.txtHazardType));
        assertEquals("Sharp bend after the bridge", text(R.id.txtHazardDescription));

        // nothing near: the map and the ad come back
        fix(-20.10, 57.70, 0);
        assertTrue(shown(R.id.layoutMap) && shown(R.id.adBreakfast) && !shown(R.id.layoutWarningData));
    }

    @Test
    public void dialogsWhenNoLocation() throws Exception {
        open();
        // the map's own fix within 5 s: no warning
        map().fixMyLocation(fixAt(LAT, LON, 0));
        // Idling 6 s passes the 5 s wait, so no dialog means the map's own location was counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowDialog.getLatestDialog());

        // no fix within 5 s
        act = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // A second activity with no location at all shows the GPS error after the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Unable to obtain your location. Please check your GPS settings.",
                ((TextView) dialog.findViewById(R.id.txtDialogErrorDetails)).getText().toString());

        // both providers off: OK leads to the main menu
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the dialog appears during setup without any idling.
        act = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("The GPS service is currently not available on your device.",
                ((TextView) dialog.findViewById(R.id.txtDialogErrorDetails)).getText().toString());
        // Clearing first makes the next started activity the one the OK click opens.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.btnDialogErrorConfirm).performClick();
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void followsLocationAgainAfterRecreation() throws Exception {
        bindableAlertService(app);
        // After recreate, the new instance must still receive updates: 13.9 m/s shows as 50 km/h.
        act = Robolectric.buildActivity(DashboardActivity.class).setup().recreate().get();
        fix(LAT, LON, 13.9f);
        assertEquals("50 km/h", text(R.id.txtSpeedGps));
    }

    @Test
    public void cameraAndHazardBands() throws Exception {
        // Each record's letter is what txtLocation shows while its panel is up. A camera's speed
        // and unit form txtCameraDescription, so 50 and km/h give "50 km/h".
        DatabaseManager db = Utils.getDatabaseManager(app);
        db.open();
        // A, then B 700 m on, then C 320 m after B, along one meridian; hazard H 10 km away
        db.insertCameraRecord(1, 50, "km/h", "cameraaudio1", "A", "A", LON, LAT);
        db.insertCameraRecord(2, 70, "km/h", "cameraaudio2", "B", "B", LON, LAT + 700 * M);
        db.insertCameraRecord(3, 90, "km/h", "cameraaudio3", "C", "C", LON, LAT + 1020 * M);
        db.insertHazardRecord(9, "SHARPBEND", "Sharp bend", "red", "hazardaudio9", "H", "bend",
                LON, LAT + 10000 * M, "false");
        // camera D 5 km on, hazard G 150 m before it
        db.insertCameraRecord(4, 30, "km/h", "cameraaudio4", "D", "D", LON, LAT + 5000 * M);
        db.insertHazardRecord(8, "SHARPBEND", "Sharp bend", "red", "hazardaudio8", "G", "bend",
                LON, LAT + 4850 * M, "false");
        db.close();
        open();

        // camera: shown under 350 m, passed within 50 m, then the next one within 350 m
        assertEquals("map", seenAt(-360));
        assertEquals("A", seenAt(-340));
        assertEquals("50 km/h", text(R.id.txtCameraDescription));
        assertEquals("A", seenAt(-40));
        // A is 100 m behind and B is 600 m ahead, beyond the 350 m band, so the map returns.
        assertEquals("map", seenAt(100));   // A passed, B 600 m away
        assertEquals("B", seenAt(360));     // B 340 m
        // At 660 m, B is 40 m ahead and still shown.
        assertEquals("B", seenAt(660));
        assertEquals("C", seenAt(800));     // B passed 100 m back, C 220 m ahead

        // a hazard's panel covers the camera's while it is shown, and gives way once it is passed
        assertEquals("G", seenAt(4660));
        assertEquals("G", seenAt(4840));
        // At 4920 m, G is 70 m behind and D is 80 m ahead, so D's panel takes over.
        assertEquals("D", seenAt(4920));
        assertEquals("30 km/h", text(R.id.txtCameraDescription));

        // hazard: shown under 250 m while approaching, hidden once passed until beyond 250 m
        assertEquals("map", seenAt(10000 - 260));
        assertEquals("H", seenAt(10000 - 240));
        assertEquals("H", seenAt(10000 - 40));
        // At 100 m past H nothing shows, and at 260 m past it is out of range. Coming back to 240
        // m past shows it again.
        assertEquals("map", seenAt(10000 + 100));
        assertEquals("map", seenAt(10000 + 260));
        assertEquals("H", seenAt(10000 + 240));
    }
}
