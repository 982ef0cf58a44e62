/*
 * A bound service that watches the device location and gives spoken and beeping alerts as the
 * driver nears stored speed cameras and road hazards. Binding loads both lists from the database,
 * prepares the beep player and registers a location listener. Each fix is posted to a handler that
 * runs the camera check and then the hazard check. The camera check measures the distance to the
 * nearest camera against three rings of 50, 200 and 350 m, and keeps flags across fixes to know
 * which rings were entered, so the repeating beep starts on entering the middle ring and stops on
 * leaving it. An announcement plays a bundled clip followed by a downloaded clip for the item, and
 * a start command carrying "mute" stops the beep until a different camera or hazard becomes the
 * nearest.
 */
package com.welrelia.orangedrivesafe.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;

import com.welrelia.orangedrivesafe.R;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * All state lives in instance fields that the location handler reads and writes on every fix, so
 * each check depends on what earlier fixes left behind.
 */
public class AlertService extends Service {
    private static String TAG = "OrangeCameraDashboards";
    /**
     * Delays between repeated beeps, in milliseconds; beepRunnable reads beepSpeed each time it
     * reposts itself.
     */
    private static int BEEP_SLOW = 2000; /* milliseconds */
    private static int BEEP_NORMAL = 500;
    private static int BEEP_FAST = 200;

    /**
     * Ring radii in kilometres, because calculateDistance returns kilometres: 0.05 is 50 m, 0.2 is
     * 200 m and 0.35 is 350 m. A camera at exactly 50 m counts as inside the small ring, while the
     * two outer bounds are exclusive.
     */
    private double cameraMediumRange = 0.2;
    private double cameraSmallRange = 0.05;
    private double cameraLargeRange = 0.35;
    /**
     * Hazards are announced within 0.25 km, that is 250 m, bound included.
     */
    private double hazardRange = 0.25;
    private int beepSpeed = BEEP_SLOW;
    /**
     * Set by the mute command and cleared whenever a different camera or hazard becomes the
     * announced one; it only keeps the beep loop from starting, not the spoken clips.
     */
    private boolean soundMuted = false;
    /**
     * Remember across fixes which camera rings the device has entered, so checkForCamera can tell
     * entering a ring from leaving it.
     */
    private boolean enteredSmallArea = false;
    private boolean enteredMediumArea = false;
    private AudioManager audioAdjust;

    private MediaPlayer beepPlayer;
    private MediaPlayer cameraAudio;
    private MediaPlayer hazardAudio;
    private MediaPlayer audioSpeedCamAhead;
    private MediaPlayer audioHazardType;
    private ArrayList<Camera> listCamera;
    private ArrayList<Hazard> listHazard;

    private int originalVolume;
    /**
     * Camera that was nearest on the latest fix inside the small ring; its address is compared
     * when the device moves out to the outer ring.
     */
    private Camera lastCameraInsideSmallArea;
    /**
     * Camera last announced; a different nearest camera triggers a new announcement, and setting
     * this to null makes the next call announce again.
     */
    private Camera closestCamera;
    private Hazard closestHazard;

    private final IBinder myBinder = new MyLocalBinder();
    /**
     * Created while the service is constructed, so beeps run on that thread's looper.
     */
    private Handler beepHandler = new Handler();
    /**
     * Plays one beep and posts itself again after beepSpeed ms, a loop that runs until
     * removeCallbacks cancels the pending post.
     */
    private Runnable beepRunnable = new Runnable() {
        @Override
        public void run() {
            playBeepSound();
            beepHandler.postDelayed(this, beepSpeed);
        }
    };

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // A start intent whose "object" extra equals "mute" stops the beep loop at once; a null
        // intent is ignored.
        if (intent != null && "mute".equals(intent.getStringExtra("object"))) {
            soundMuted = true;
            beepHandler.removeCallbacks(beepRunnable);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void playBeepSound () {
        // Rewinding first lets the one prepared player replay the short clip on every loop tick.
        beepPlayer.seekTo(0);
        beepPlayer.start();
    }

    @Override
    public IBinder onBind (Intent intent) {
        // All setup happens here, so camera and hazard checks only run once a client has bound.
        audioAdjust = (AudioManager) getSystemService(AUDIO_SERVICE);
        fillCameraListData();
        fillHazardListData();
        // Init audio manager.
        final float percent = .7f;
        audioAdjust.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioAdjust.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent), 0);
        originalVolume = audioAdjust.getStreamVolume(AudioManager.STREAM_MUSIC);
        // These players exist before any fix can arrive; audioSpeedCamAhead is instead created on
        // first use.
        beepPlayer = new MediaPlayer();
        hazardAudio = new MediaPlayer();
        cameraAudio = new MediaPlayer();
        audioHazardType = new MediaPlayer();
        Log.i("Service", "onBind");
        try {
            // The beep clip is prepared once and reused; if the asset cannot be opened the error
            // is only logged.
            AssetFileDescriptor afd = getAssets().openFd("sound_beep.mp3");
            beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            beepPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // mUseFine is true whenever GPS is enabled, and mUseBoth also needs GPS, so after binding
        // the both-providers branch of setupGPS is reached only through useCoarseFineProviders.
        mUseFine = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        mUseBoth = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        mGeocoderAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && Geocoder.isPresent());

        // Fixes are funnelled through this handler, bound to the looper of the thread running
        // onBind, so both checks handle one fix at a time on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_SPEED:
                        Location location = (Location) msg.obj;

                        // Each check keeps its own announced item, but both share soundMuted, so a
                        // new camera or a new hazard lifts a mute for both.
                        checkForCamera(location);
                        checkForHazard(location);
                        break;
                }
            }
        };

        // Registered last so the first fix, including a last known location posted at once, finds
        // the lists, players and mHandler ready.
        setupGPS();
        return myBinder;
    }

    @Override
    public void onDestroy () {
        // A service only started by a "mute" command was never bound, so it has no location manager.
        if (mLocationManager != null) {
            // Stops location callbacks to the listener once the service goes away.
            mLocationManager.removeUpdates(listener);
        }
        // Cancels a pending beep so the loop does not outlive the service.
        beepHandler.removeCallbacks(beepRunnable);
        super.onDestroy();
    }

    /**
     * Formats the present moment as hours, minutes and seconds, then month/day/year, with a fixed
     * US locale so output does not follow the device locale.
     */
    public String getCurrentTime() {
        SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss MM/dd/yyyy", Locale.US);
        return dateformat.format(new Date());
    }

    /**
     * Finds the ring the device is in from the distance to the nearest camera and drives the
     * announcement, the beep loop and the ring flags. Returns false where it stops the beep or the
     * camera is out of range, and true otherwise, also when there are no cameras.
     */
    private Boolean checkForCamera (Location location) {
        Boolean cameraToDisplay = true;
        Camera closest = checkClosestCamera(location.getLatitude(), location.getLongitude());

        if (closest != null) {
            Double distanceBetween = calculateDistance(location.getLatitude(), location.getLongitude(),
                    closest.getAddress().getLatitude(), closest.getAddress().getLongitude());

            // Small ring, up to 50 m: marks it entered and records the camera, while a beep loop
            // started in the medium ring keeps running.
            if (distanceBetween <= cameraSmallRange) {
                checkLocationAlertSound(closest);

                if (!enteredMediumArea) {
                }

                enteredSmallArea = true;
                lastCameraInsideSmallArea = closest;

            } else if (distanceBetween < cameraMediumRange) {
                // Flags set for the camera nearest before do not hold for a new nearest camera.
                if (closestCamera != closest) {
                    enteredSmallArea = false;
                    enteredMediumArea = false;
                }
                // Announces a camera not yet announced, also when the device enters the medium
                // ring straight from beyond 350 m.
                checkLocationAlertSound(closest);

                // Starting the slow beep only on first entry keeps later fixes in this ring from
                // restarting the loop.
                if (!enteredMediumArea) {
                    slowBeep();
                    enteredMediumArea = true;
                }

                // Having already been in the small ring means the device has come back out of it,
                // so the beep stops.
                if (enteredSmallArea) {
                    beepHandler.removeCallbacks(beepRunnable);
                    cameraToDisplay = false;
                }
            } else if (distanceBetween < cameraLargeRange) {
                // Outer ring, from 200 m up to 350 m.
                checkLocationAlertSound(closest);

                // Coming out of the medium ring stops the beep and clears both flags. Because
                // enteredSmallArea is cleared here too, the block below runs only when the small
                // ring was reached without the medium flag set, as on a jump from under 50 m
                // straight to the outer ring.
                if (enteredMediumArea) {
                    beepHandler.removeCallbacks(beepRunnable);
                    cameraToDisplay = false;
                    enteredSmallArea = false;
                    enteredMediumArea = false;
                }

                if (enteredSmallArea) {
                    beepHandler.removeCallbacks(beepRunnable);
                    cameraToDisplay = false;
                    enteredSmallArea = false;
                    enteredMediumArea = false;

                    // If the camera just left is still the nearest, the next nearest is checked:
                    // within 350 m it becomes the camera to announce, otherwise closestCamera is
                    // cleared so a return to this camera announces it again.
                    if (lastCameraInsideSmallArea.getAddress().equals(closest.getAddress())) {
                        Camera nextClosest = checkNextClosestCamera(location.getLatitude(), location.getLongitude());
                        // With a single camera there is no next nearest; null falls through to the
                        // else branch.
                        Double distanceBetweenNextClosest = nextClosest == null ? null
                                : calculateDistance(location.getLatitude(), location.getLongitude(),
                                nextClosest.getAddress().getLatitude(), nextClosest.getAddress().getLongitude());

                        if (distanceBetweenNextClosest != null && distanceBetweenNextClosest < cameraLargeRange) {
                            closest = nextClosest;
                            checkLocationAlertSound(closest);
                        } else {
                            beepHandler.removeCallbacks(beepRunnable);
                            cameraToDisplay = false;
                            closestCamera = null;
                        }
                    } else {
                        // A different nearest camera: clearing closestCamera first makes the call
                        // below treat it as new, so it is announced and any mute is lifted.
                        enteredSmallArea = false;
                        enteredMediumArea = false;
                        closestCamera = null;

                        checkLocationAlertSound(closest);
                    }

                } else {
                    // Outer ring with no ring flags set: only a camera not yet announced is
                    // announced.
                    checkLocationAlertSound(closest);
                }

            } else {
                // Beyond 350 m: stops the beep and forgets the ring flags and the announced
                // camera, so the next approach starts over.
                beepHandler.removeCallbacks(beepRunnable);
                enteredSmallArea = false;
                enteredMediumArea = false;
                cameraToDisplay = false;
                closestCamera = null;
            }
        }

        return cameraToDisplay;
    }

    /**
     * Announces only when the nearest camera changes, comparing references to objects from
     * listCamera, so repeated fixes near one camera stay quiet; a change also lifts the mute.
     */
    private void checkLocationAlertSound (Camera closest) {
        if (closestCamera != closest) {
            soundMuted = false;
            closestCamera = closest;
            playSpeedCameraAheadSound(closest);
        }
    }

    /**
     * Same rule for hazards, tracked in closestHazard.
     */
    private void checkHazardAlertSound (Hazard closest) {
        if (closestHazard != closest) {
            soundMuted = false;
            closestHazard = closest;
            playHazardTypeSound(closest);
        }
    }

    /**
     * Announces the nearest hazard once while it stays within 250 m; when the nearest hazard is
     * farther, closestHazard is cleared so a later approach announces it again. Returns whether a
     * hazard is in range, and false with no hazards.
     */
    private Boolean checkForHazard (Location location) {
        Boolean hazardDisplayed = false;
        Hazard closest = checkClosestHazard(location.getLatitude(), location.getLongitude());

        if (closest != null) {
            Double distanceBetween = calculateDistance(location.getLatitude(), location.getLongitude(),
                    closest.getAddress().getLatitude(), closest.getAddress().getLongitude());

            if (distanceBetween <= hazardRange) {
                checkHazardAlertSound(closest);
                hazardDisplayed = true;
            } else {
                closestHazard = null;
                hazardDisplayed = false;
            }
        }

        return hazardDisplayed;
    }

    /**
     * Removing before posting keeps a single loop alive; the post plays the first beep at once,
     * then every beepSpeed ms. While muted the loop stays stopped.
     */
    private void slowBeep () {
        beepSpeed = BEEP_SLOW;
        beepHandler.removeCallbacks(beepRunnable);

        if (!soundMuted) {
            beepHandler.post(beepRunnable);
        }
    }

    /**
     * Same as slowBeep with a 200 ms interval.
     */
    private void fastBeep () {
        beepSpeed = BEEP_FAST;
        beepHandler.removeCallbacks(beepRunnable);

        if (!soundMuted) {
            beepHandler.post(beepRunnable);
        }
    }

    /**
     * Plays the bundled clip for the hazard's type code and, when it ends, the hazard's downloaded
     * clip.
     */
    private void playHazardTypeSound(final Hazard closest) {
        String hazardType = closest.getTypeCode();
        // reset returns the shared player to the idle state, which MediaPlayer requires before a
        // new data source can be set.
        audioHazardType.reset();

        // Type codes are matched exactly and case-sensitively; a code with no branch sets no
        // source and no bundled clip plays.
        if (hazardType.equals("HEAVYTRAFFIC")) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("heavy_traffic.mp3");
                audioHazardType.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioHazardType.prepare();
                audioHazardType.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hazardType.equals("ROUNDABOUT")) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("roundabout.mp3");
                audioHazardType.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioHazardType.prepare();
                audioHazardType.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hazardType.equals("SEVERALBENDS")) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("several_bends.mp3");
                audioHazardType.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioHazardType.prepare();
                audioHazardType.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hazardType.equals("SEVERALJUNCTIONS")) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("several_junctions.mp3");
                audioHazardType.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioHazardType.prepare();
                audioHazardType.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hazardType.equals("SHARPBEND")) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("sharp_bend.mp3");
                audioHazardType.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioHazardType.prepare();
                audioHazardType.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hazardType.equals("STEEPDESCENT")) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("steep_descent.mp3");
                audioHazardType.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioHazardType.prepare();
                audioHazardType.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hazardType.equals("STEEPSLOPE")) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("steep_slope.mp3");
                audioHazardType.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioHazardType.prepare();
                audioHazardType.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener is replaced on each call, so it plays audio for the hazard of the latest
        // call.
        audioHazardType.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playHazardServerAudio(closest);
            }
        });
    }

    /**
     * Plays the hazard's downloaded clip from the app's private files directory, named by
     * getUrlAudio; nothing plays unless a readable regular file exists there.
     */
    private void playHazardServerAudio (final Hazard hazard) {
        // Play sound from server
        File f = new File(getFilesDir() + "/" + hazard.getUrlAudio());

        if (f.isFile() && f.canRead()) {
            // A fresh player replaces the old one, cutting off any clip still playing.
            hazardAudio.release();
            hazardAudio = new MediaPlayer();

            try {
                FileInputStream audioStream = new FileInputStream(f);
                hazardAudio.setDataSource(audioStream.getFD());
                // Closing the stream right after setDataSource is allowed by MediaPlayer, which
                // keeps its own reference to the descriptor.
                audioStream.close();
                hazardAudio.prepare();
                hazardAudio.seekTo(0);
                hazardAudio.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera counterpart of playHazardServerAudio, with its own player.
     */
    private void playCameraServerAudio (final Camera camera) {
        // Play sound from server
        File f = new File(getFilesDir() + "/" + camera.getUrlAudio());

        if (f.isFile() && f.canRead()) {
            cameraAudio.release();
            cameraAudio = new MediaPlayer();

            try {
                FileInputStream audioStream = new FileInputStream(f);
                cameraAudio.setDataSource(audioStream.getFD());
                audioStream.close();
                cameraAudio.prepare();
                cameraAudio.seekTo(0);
                cameraAudio.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releasing the previous player drops an announcement still in progress, so only the newest
     * camera is heard.
     */
    private void playSpeedCameraAheadSound(Camera closest)  {
        if (audioSpeedCamAhead != null) {
            audioSpeedCamAhead.release();
        }
        audioSpeedCamAhead = new MediaPlayer();

        try {
            AssetFileDescriptor afd = getAssets().openFd("speed_camera.mp3");
            audioSpeedCamAhead.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            audioSpeedCamAhead.prepare();
            audioSpeedCamAhead.seekTo(0);
            audioSpeedCamAhead.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captures this camera, so the follow-up clip belongs to the camera that started this
        // announcement.
        audioSpeedCamAhead.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playCameraServerAudio(closest);
            }
        });
    }

    /**
     * The list is filled once per bind, and every camera check scans this copy.
     */
    private void fillCameraListData () {
        listCamera = new ArrayList<Camera>();
        listCamera.addAll(Utils.getAllCameraFromDB(this));
    }

    private void fillHazardListData () {
        listHazard = new ArrayList<Hazard>();
        listHazard.addAll(Utils.getAllHazardFromDB(this));
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. For 0.001
     * degrees of latitude: dLat is 1.745e-5 rad, a is about 7.6e-11, c is about 1.745e-5, so d is
     * about 0.111 km, which lands in the medium camera ring.
     */
    private double calculateDistance (double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo) {
        int R = 6371; // km
        double dLat = Math.toRadians(latitudeTo - latitudeFrom);
        double dLon = Math.toRadians(longitudeTo - longitudeFrom);
        double lat1 = Math.toRadians(latitudeFrom);
        double lat2 = Math.toRadians(latitudeTo);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return d;
    }

    /**
     * Linear scan seeded with the first hazard; the strict less-than keeps the earliest of equally
     * near hazards, and an empty list gives null.
     */
    private Hazard checkClosestHazard (double latCurrent, double lonCurrent) {
        double closestDistance;
        double distance;
        Hazard closestHazard;

        if (listHazard.size() > 0) {
            closestHazard = listHazard.get(0);
            closestDistance = calculateDistance(latCurrent, lonCurrent, closestHazard.getAddress().getLatitude(), closestHazard.getAddress().getLongitude());

            for(Hazard hazard : listHazard){
                distance = calculateDistance(latCurrent, lonCurrent, hazard.getAddress().getLatitude(), hazard.getAddress().getLongitude());

                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestHazard = hazard;
                }
            }
        } else {
            closestHazard = null;
        }

        return closestHazard;
    }

    /**
     * Same scan for cameras; its result is the object compared by reference in
     * checkLocationAlertSound.
     */
    private Camera checkClosestCamera (double latCurrent, double lonCurrent) {
        double closestDistance;
        double distance;
        Camera closestCamera;

        if (listCamera.size() > 0) {
            closestCamera = listCamera.get(0);
            closestDistance = calculateDistance(latCurrent, lonCurrent, closestCamera.getAddress().getLatitude(), closestCamera.getAddress().getLongitude());

            for(Camera camera : listCamera){
                distance = calculateDistance(latCurrent, lonCurrent, camera.getAddress().getLatitude(), camera.getAddress().getLongitude());

                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestCamera = camera;
                }
            }
        } else {
            closestCamera = null;
        }

        return closestCamera;
    }

    /**
     * One pass tracking the nearest and the second nearest hazard, with Integer.MAX_VALUE as the
     * starting distance; a list of one hazard returns null.
     */
    private Hazard checkNextClosestHazard (double latCurrent, double lonCurrent) {
        double closestDistance;
        double nextClosestDistance = Integer.MAX_VALUE;
        double distance;
        Hazard closestHazard = null;
        Hazard nextClosestHazard = null;

        if (listHazard.size() > 0) {
            closestDistance = Integer.MAX_VALUE;


            for(Hazard hazard : listHazard){
                distance = calculateDistance(latCurrent, lonCurrent, hazard.getAddress().getLatitude(), hazard.getAddress().getLongitude());

                if (distance < closestDistance) {
                    nextClosestDistance = closestDistance;
                    nextClosestHazard = closestHazard;
                    closestDistance = distance;
                    closestHazard = hazard;
                } else if (distance < nextClosestDistance) {
                    nextClosestDistance = distance;
                    nextClosestHazard = hazard;
                }
            }
        } else {
            nextClosestHazard = null;
        }

        return nextClosestHazard;
    }

    /**
     * Distances 0.3, 0.1 and 0.2 for cameras A, B and C: A becomes nearest, B takes over and A
     * moves to second, then C is not below 0.1 but is below 0.3, so C is returned. A camera
     * exactly as far as the nearest one becomes the second.
     */
    private Camera checkNextClosestCamera (double latCurrent, double lonCurrent) {
        double closestDistance;
        double nextClosestDistance = Integer.MAX_VALUE;
        double distance;
        Camera closestCamera = null;
        Camera nextClosestCamera = null;

        if (listCamera.size() > 0) {
            closestDistance = Integer.MAX_VALUE;


            for(Camera camera : listCamera){
                distance = calculateDistance(latCurrent, lonCurrent, camera.getAddress().getLatitude(), camera.getAddress().getLongitude());

                if (distance < closestDistance) {
                    nextClosestDistance = closestDistance;
                    nextClosestCamera = closestCamera;
                    closestDistance = distance;
                    closestCamera = camera;
                } else if (distance < nextClosestDistance) {
                    nextClosestDistance = distance;
                    nextClosestCamera = camera;
                }
            }
        } else {
            nextClosestCamera = null;
        }

        return nextClosestCamera;
    }

    /**
     * The message code for location fixes sent to mHandler.
     */
    private static final int UPDATE_SPEED = 1;
    /**
     * Passed to requestLocationUpdates as the minimum time of 10 ms and the minimum distance of
     * 0.01 m between updates.
     */
    private static final long MINIMUM_TIME_INTERVAL = 10;
    private static final float MINIMUM_DISTANCE = 0.01f;
    private static final String KEY_FINE = "use_fine";
    private static final String KEY_BOTH = "use_both";

    /**
     * Static, so it is shared by every instance and replaced by each onBind.
     */
    private static Handler mHandler;
    private Location currentLocation;
    private SpannableString stringLocation;
    private boolean mUseFine;
    private boolean mUseBoth;
    private boolean mGeocoderAvailable;
    private LocationManager mLocationManager;

    /**
     * Unregisters the listener first so a change of mode never leaves an earlier registration
     * active, then registers the providers and checks the best last known fix at once.
     */
    private void setupGPS() {
        mLocationManager.removeUpdates(listener);
        if (mUseFine) {
            Location lastFineLocation = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            if (lastFineLocation != null) {
                updateCurrentLocation(lastFineLocation);
            }
        } else if (mUseBoth) {
            // With both providers the two last known fixes go to getBetterLocation, the GPS fix as
            // the new one; if only one exists, that one is used.
            Location lastFineLocation = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            Location lastCoarseLocation = requestUpdatesFromProvider(
                    LocationManager.NETWORK_PROVIDER, R.string.not_support_network);
            if (lastFineLocation != null && lastCoarseLocation != null) {
                updateCurrentLocation(getBetterLocation(lastFineLocation, lastCoarseLocation));
            } else if (lastFineLocation != null) {
                updateCurrentLocation(lastFineLocation);
            } else if (lastCoarseLocation != null) {
                updateCurrentLocation(lastCoarseLocation);
            }
        } else {
            // With neither flag set, GPS is requested anyway.
            Location lastFineLocation = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            if (lastFineLocation != null) {
                updateCurrentLocation(lastFineLocation);
            }
        }
    }

    /**
     * Registers the shared listener with the provider and returns its last known fix, which is
     * null when the provider has none.
     */
    private Location requestUpdatesFromProvider(String provider, int errorResId) {
        mLocationManager.requestLocationUpdates(provider, MINIMUM_TIME_INTERVAL, MINIMUM_DISTANCE, listener);
        return mLocationManager.getLastKnownLocation(provider);
    }

    /**
     * Switches to GPS only and registers again.
     */
    public void useFineProvider(View v) {
        mUseFine = true;
        mUseBoth = false;
        setupGPS();
    }

    /**
     * Switches to GPS plus network and registers again.
     */
    public void useCoarseFineProviders(View v) {
        mUseFine = false;
        mUseBoth = true;
        setupGPS();
    }

    /**
     * Only location changes matter here; status and enable or disable events do nothing.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateCurrentLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Posting through mHandler, rather than calling the checks directly, runs them on the
     * handler's thread in the order fixes arrive.
     */
    private void updateCurrentLocation(Location location) {
        currentLocation = location;
        Message.obtain(mHandler, UPDATE_SPEED, currentLocation).sendToTarget();
    }

    /**
     * A time gap over 10 ms decides by recency; otherwise a more accurate fix wins, then a newer
     * one that is no less accurate, then a newer one from the same provider at most 200 m worse.
     * Fixes 5 ms apart with accuracies of 10 m and 50 m give a delta of -40, so the first wins; a
     * null second fix returns the first.
     */
    protected Location getBetterLocation(Location newLocation, Location currentBestLocation) {
        final int SIGNIFICANT_TIME_DELTA = 10;
        if (currentBestLocation != null) {
            long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_TIME_DELTA;
            boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_TIME_DELTA;
            boolean isNewer = timeDelta > 0;
            if (isSignificantlyNewer) {
                return newLocation;
            } else if (isSignificantlyOlder) {
                return currentBestLocation;
            }
            // The cast truncates toward zero, so a difference under 1 m, such as 0.4, counts as
            // equal accuracy.
            int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;
            boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                    currentBestLocation.getProvider());
            if (isMoreAccurate) {
                return newLocation;
            } else if (isNewer && !isLessAccurate) {
                return newLocation;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                return newLocation;
            }
            return currentBestLocation;
        }
        return newLocation;
    }

    /**
     * Equality that tolerates null: two null providers match.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Lets clients in the same process reach the service instance directly after binding.
     */
    public class MyLocalBinder extends Binder {
        public AlertService getService() {
            return AlertService.this;
        }
    }
}
