/*
 * Drives the real AlertService with simulated location updates under Robolectric and records, by
 * name, every audio clip it starts. setUp maps the first 1024 bytes of each asset ending in .mp3
 * to its name, and learnFiles does the same for files in the app's files directory. A
 * file-descriptor transform reduces whatever a player opens to the same byte key, so the media
 * info provider can look up the source's name and log it 1 ms after each start. hear posts one
 * location and then idles the main looper just under 2 s. Files must be learned after they are
 * written and before they play, or they are heard as "?".
 */
package com.welrelia.orangedrivesafe;

import static com.welrelia.orangedrivesafe.DashboardActivityTest.LAT;
import static com.welrelia.orangedrivesafe.DashboardActivityTest.LON;
import static com.welrelia.orangedrivesafe.DashboardActivityTest.M;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welrelia.orangedrivesafe.controller.DatabaseManager;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.service.AlertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * AlertService's announcements and beeps. Each clip the service plays is named by its content
 * (an asset's name or a downloaded file's name), heard in the order the players start.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

    /**
     * Clip names in start order; hear clears this before each update and returns a copy of it.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Keyed by the DataSource built from a byte key, so two clips whose first 1024 bytes match
     * would share one entry, and the name learned last would win.
     */
    private final Map<DataSource, String> clips = new HashMap<>();
    /**
     * Holds player identity plus uptime for each start already logged, so a start counts once per
     * player per millisecond.
     */
    private final Set<String> starts = new HashSet<>();
    private Application app;
    private LocationManager lm;
    private AlertService service;
    private MainMenuActivity menu;

    /**
     * Writes each of the first n bytes as a signed decimal followed by a comma, so bytes 73 and -1
     * give "73,-1,". The stream side and the descriptor side both use it, so the same content
     * yields the same string.
     */
    private static String key(byte[] head, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(head[i]).append(',');
        }
        return sb.toString();
    }

    /**
     * Reads at most 1024 bytes, fewer for a shorter stream, and closes the stream itself.
     */
    private static String key(InputStream in) throws IOException {
        byte[] head = in.readNBytes(1024);
        in.close();
        return key(head, head.length);
    }

    private void learn(String name, InputStream in) throws IOException {
        clips.put(DataSource.toDataSource(key(in)), name);
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Called when a player is handed a file descriptor. It reads up to 1024 bytes from the
        // given offset, and head.position() is the count actually read, so a short file keys the
        // same way as through key(InputStream). The IOException is wrapped because the lambda
        // cannot throw checked exceptions.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                ByteBuffer head = ByteBuffer.allocate(1024);
                new FileInputStream(fd).getChannel().read(head, offset);
                return key(head.array(), head.position());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // An asset named speed_camera.mp3 is learned as speed_camera; assets with other endings
        // are skipped.
        for (String asset : app.getAssets().list("")) {
            if (asset.endsWith(".mp3")) {
                learn(asset.replace(".mp3", ""), app.getAssets().open(asset));
            }
        }
        // Every source gets a 300 ms duration and no preparation delay, plus an event 1 ms into
        // playback that logs the clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(300, 0);
            // Robolectric runs this event several times within the same millisecond of one start.
            info.scheduleEventAtOffset(1, (mp, smp) -> {
                // Because the key includes uptime, the same player replaying 2 s later, as the
                // beep does, is logged again. An unknown source is logged as "?".
                if (starts.add(System.identityHashCode(mp) + "@" + SystemClock.uptimeMillis())) {
                    heard.add(clips.getOrDefault(source, "?"));
                }
            });
            return info;
        });
    }

    private void learnFiles() throws IOException {
        // Only regular files are learned, each under its own file name, such as cameraaudio1.
        for (File f : app.getFilesDir().listFiles()) {
            if (f.isFile()) {
                learn(f.getName(), new FileInputStream(f));
            }
        }
    }

    /** A fix, then the clips started within the beep's 2 s period (each is logged 1 ms after it starts). */
    private List<String> hear(double lat, double lon) {
        heard.clear();
        shadowOf(lm).simulateLocation(DashboardActivityTest.fixAt(lat, lon, 10));
        // Stopping at 1999 ms keeps a beep that repeats at 2000 ms out of this update's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        return new ArrayList<>(heard);
    }

    /** The distinct clips heard around a fix metres north of LAT. */
    private String heardAt(double metres) {
        // TreeSet sorts and drops repeats, so starts [speed_camera, a, speed_camera] read "[a,
        // speed_camera]" whatever order they came in.
        return new TreeSet<>(hear(LAT + metres * M, LON)).toString();
    }

    private void storeAudio(String name, String backendFile) throws IOException {
        // Copies a stub backend file, found relative to the working directory, to the name a
        // record's audio field uses. Files.copy throws if that name already exists.
        Files.copy(new File("stubs/backend/files", backendFile).toPath(), new File(app.getFilesDir(), name).toPath());
    }

    /** The real service bound by the main menu, which a touch then mutes. */
    private void bindByMenu() {
        // The binder must be registered before the menu is built so that the menu's bind reaches
        // this service; assertSame checks that the menu kept it in its static field.
        service = DashboardActivityTest.bindableAlertService(app);
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertSame(service, MainMenuActivity.myService);
    }

    private void mute() {
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Clearing first makes getNextStartedService return the intent the touch starts. That
        // intent is handed to onStartCommand directly, since Robolectric only records started
        // services.
        shadowOf(app).clearStartedServices();
        menu.onTouchEvent(touch);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    @Test
    public void boundByMenuAnnouncesNearestCameraAndHazardAndBeeps() throws Exception {
        // syncFromBackend fills the database and the files directory first, so learnFiles can name
        // downloaded clips such as cameraaudio1.
        DashboardActivityTest.syncFromBackend();
        learnFiles();
        bindByMenu();

        // 150 m from camera 1: its announcement, its own clip, and the beep every 2 s
        assertEquals("[speed_camera, sound_beep, cameraaudio1]", hear(-20.2870 - 150 * M, 57.4990).toString());
        // Thirty metres closer, only the beep repeats; the announcement is not played again.
        assertEquals("[sound_beep]", hear(-20.2870 - 120 * M, 57.4990).toString());
        mute();
        assertEquals("[]", hear(-20.2870 - 100 * M, 57.4990).toString());

        // 100 m from hazard 101 (a sharp bend)
        assertEquals("[sharp_bend, hazardaudio101]", hear(-20.2600 - 100 * M, 57.5650).toString());
    }

    @Test
    public void cameraAndHazardBands() throws Exception {
        // The fourth argument of each insert is the audio file name that storeAudio writes, so the
        // records' clips are heard as a, b, c and h.
        DatabaseManager db = Utils.getDatabaseManager(app);
        db.open();
        // A, then B 700 m on, then C 320 m after B, along one meridian; hazard H 10 km away
        db.insertCameraRecord(1, 50, "km/h", "a", "A", "A", LON, LAT);
        db.insertCameraRecord(2, 70, "km/h", "b", "B", "B", LON, LAT + 700 * M);
        db.insertCameraRecord(3, 90, "km/h", "c", "C", "C", LON, LAT + 1020 * M);
        db.insertHazardRecord(9, "ROUNDABOUT", "Roundabout", "green", "h", "H", "H", LON, LAT + 10000 * M, "false");
        db.close();
        // The four names can only be told apart if these stub files differ in their first 1024
        // bytes.
        storeAudio("a", "camera1.mp3");
        storeAudio("b", "camera3.mp3");
        storeAudio("c", "hazard101.mp3");
        storeAudio("h", "hazard102.mp3");
        learnFiles();
        bindByMenu();

        assertEquals("[]", heardAt(-360));
        assertEquals("[a, speed_camera]", heardAt(-340));  // large band: announced once
        assertEquals("[sound_beep]", heardAt(-150));       // medium band: beeps
        assertEquals("[sound_beep]", heardAt(-100));
        assertEquals("[sound_beep]", heardAt(-40));
        assertEquals("[]", heardAt(100));                  // passed: the beep stops
        assertEquals("[]", heardAt(340));
        assertEquals("[b, speed_camera]", heardAt(360));   // B nearest, 340 m
        assertEquals("[sound_beep]", heardAt(560));
        mute();
        assertEquals("[]", heardAt(600));                  // muted
        assertEquals("[]", heardAt(680));
        assertEquals("[]", heardAt(800));                  // B passed

        assertEquals("[]", heardAt(10000 - 260));
        assertEquals("[h, roundabout]", heardAt(10000 - 240));
        assertEquals("[]", heardAt(10000 - 40));
        assertEquals("[]", heardAt(10000 + 260));          // out of range: forgotten
        // Coming back within 240 m of the forgotten hazard announces it again.
        assertEquals("[h, roundabout]", heardAt(10000 + 240));
    }

    /**
     * No menu is bound here, so nothing mutes the service. Starting within 30 m and then leaving
     * to 250 m and 400 m north is silent; returning to 300 m announces the camera again.
     */
    @Test
    public void leavingTheOnlyCameraStraightFromItsSmallBand() throws Exception {
        DatabaseManager db = Utils.getDatabaseManager(app);
        db.open();
        db.insertCameraRecord(1, 50, "km/h", "a", "A", "A", LON, LAT);
        db.close();
        storeAudio("a", "camera1.mp3");
        learnFiles();
        service = DashboardActivityTest.bindableAlertService(app);

        assertEquals("[a, speed_camera]", heardAt(-30));
        assertEquals("[]", heardAt(250));
        assertEquals("[]", heardAt(400));
        assertEquals("[a, speed_camera]", heardAt(300));
    }

    /**
     * Camera i+1 sits metres[i] north of LAT with the audio name "c" plus i. No file is stored
     * under these names, and the expected lists hold no per-camera clip.
     */
    private void insertCameras(double... metres) {
        DatabaseManager db = Utils.getDatabaseManager(app);
        db.open();
        for (int i = 0; i < metres.length; i++) {
            db.insertCameraRecord(i + 1, 50, "km/h", "c" + i, "C", "C", LON, LAT + metres[i] * M);
        }
        db.close();
    }

    @Test
    public void nextCameraSoonAfterThePassedOneBeepsAndAJumpAwayStopsTheBeep() {
        insertCameras(0, 300);
        service = DashboardActivityTest.bindableAlertService(app);

        // The first update already falls inside 150 m, so the beep and the announcement start
        // together.
        assertEquals("[sound_beep, speed_camera]", heardAt(-150));
        assertEquals("[sound_beep]", heardAt(-40));
        assertEquals("[]", heardAt(100));                            // first camera passed
        assertEquals("[sound_beep, speed_camera]", heardAt(160));    // the second, 140 m on
        assertEquals("[]", heardAt(1000));                           // one fix far past both
    }

    @Test
    public void destroyedServiceStopsListeningAndBeeping() {
        insertCameras(0);
        service = DashboardActivityTest.bindableAlertService(app);
        assertEquals("[sound_beep, speed_camera]", heardAt(-150));

        // onDestroy is called directly; the next assertion shows it removed the location listener,
        // so the later update plays nothing.
        service.onDestroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals("[]", heardAt(-100));
    }
}
