/*
 * Runs the driving dashboard: a map with a marker for every stored speed camera and hazard, a
 * speedometer, and a warning panel that takes the map's place when the user nears a camera or
 * hazard. Location fixes from the LocationManager listener (registered in onResume through
 * setupGPS, removed in onStop) and last known fixes go through updateUILocation as UPDATE_SPEED
 * messages to mHandler. The handler updates the speed text and needle, then runs checkForCamera
 * before checkForHazard. Those two checks share one panel: closestCamera and closestHazard record
 * what is drawn, and the update methods redraw only when the item changes, so nulling either field
 * forces a redraw. Separately, the map follows the user through its own my-location listener,
 * pausing for five seconds after a manual pan or zoom.
 */
package com.welrelia.orangedrivesafe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrelia.adbreakfast.Banner;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;
import com.welrelia.orangedrivesafe.data.Image;
import com.welrelia.orangedrivesafe.imageloader.ImageLoader;
import com.welrelia.orangedrivesafe.service.AlertService;
import com.welrelia.orangedrivesafe.view.ErrorDialog;

import java.util.ArrayList;

/**
 * Implements OnClickListener for the header menu icon and the camera image strip registered in
 * activateButtons; only the menu icon does anything beyond muting the alert beep.
 */
public class DashboardActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * What code for messages carrying a Location to mHandler, the only case handleMessage acts on.
     */
    private static final int UPDATE_SPEED = 1;
    /**
     * Loaded once in onCreate from the database through Utils; the nearest-item searches scan
     * these lists linearly on every fix.
     */
    private ArrayList<Camera> listCamera;
    private ArrayList<Hazard> listHazard;
    /**
     * Ranges are in kilometres, the unit calculateDistance returns: 0.05 is 50 m, 0.35 is 350 m
     * for cameras and 0.25 is 250 m for hazards.
     */
    private double cameraSmallRange = 0.05;
    private double cameraLargeRange = 0.35;
    private double hazardSmallRange = 0.05;
    private double hazardLargeRange = 0.25;
    /**
     * Set once the user comes within the small range of a camera, so checkForCamera can tell an
     * approaching camera from one just passed; cleared beyond the large range or when a different
     * camera becomes nearest.
     */
    private boolean enteredSmallArea = false;
    /**
     * Once set, a nearest hazard within the large range is hidden instead of shown, until the
     * nearest hazard is beyond the large range.
     */
    private boolean enteredHazardSmallArea = false;
    /**
     * closestCamera is the camera drawn in the panel, or null; updateCameraDashboard compares
     * against it by reference, so setting it to null forces the next call to redraw.
     */
    private Camera closestCamera, lastCameraInsideSmallArea;
    private Hazard closestHazard;

    private AudioManager audioAdjust;
    private static String TAG = "OrangeCameraDashboards";
    private Location currentLocation;
    private boolean mGeocoderAvailable;

    /**
     * Created in onCreate on the main thread, so location messages sent through updateUILocation
     * are handled on that thread and may touch views.
     */
    private static Handler mHandler;

    private LocationManager mLocationManager;

    private static final String KEY_FINE = "use_fine";
    private static final String KEY_BOTH = "use_both";
    /**
     * Passed to requestLocationUpdates as milliseconds, and used by getBetterLocation as the 10 ms
     * threshold for a fix to count as significantly newer or older.
     */
    private static final long MINIMUM_TIME_INTERVAL = 10;
    /**
     * Minimum movement in metres for requestLocationUpdates, here one centimetre.
     */
    private static final float MINIMUM_DISTANCE = 0.01f;

    /**
     * setupGPS tests mUseFine first, so mUseBoth only takes effect when mUseFine is false.
     */
    private boolean mUseFine;
    private boolean mUseBoth;

    // Speedometer
    private ImageView imgSpeedometerNeedle;
    private RotateAnimation animRotateNeedle;
    /**
     * Degrees of needle rotation per km/h: 100 km/h turns the needle 88 degrees from its zero
     * position.
     */
    private static final float CONVERSION_RATIO = 0.88f;

    private TextView txtSpeedGps;
    /**
     * Speed in km/h that the needle points at; it is updated on every animation frame, so a new
     * animation starts from where the needle is, even mid-swing.
     */
    private long previousSpeed;

    private View viewShadow;

    private TextView txtDashboardTitle, txtLocation, txtCameraDescription,
            txtHazardDescription, txtHazardType, txtWatchOut;
    private ScrollView scrollHazardDescription;

    private LinearLayout layoutCameraImages, layoutMap;
    private RelativeLayout layoutCameraDescription, layoutHazardDescription,
            layoutWarningData;
    private ImageView imgLocation;

    private GoogleMap googleMap;

    private IntentFilter mIntentFilter;

    /**
     * True while the map follows the user's position; a manual camera change clears it, and a
     * runnable sets it back five seconds later.
     */
    private boolean doFocusMap = true;

    private boolean GPSEnabled = true;

    /**
     * Tells user camera moves from the follow animation: the animation's onFinish clears it, the
     * next camera change event sets it back, and every later change counts as manual.
     */
    private boolean nextCameraChangeIsManual;

    private Banner breakfastAdBanner;

    /**
     * Any touch on the activity silences the alert beep before normal touch handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        muteBeepSound();
        return super.onTouchEvent(event);
    }

    /**
     * Sends the mute command to AlertService through startService, using an "object" extra.
     */
    private void muteBeepSound() {

        Intent intent = new Intent(DashboardActivity.this, AlertService.class);
        intent.putExtra("object", "mute");
        DashboardActivity.this.startService(intent);
    }

    /**
     * Back returns to the main menu, and the volume keys change the music stream and show the
     * volume UI; every other key returns false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on while the dashboard is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set main view
        setContentView(R.layout.activity_dashboard);

        breakfastAdBanner = (Banner) findViewById(R.id.adBreakfast);

        // Set up fonts and texts

        activateButtons();
        activateTexts();

        // Map auto focus
        final Handler handlerFocusMap = new Handler();
        // Re-enables map following; it is posted five seconds after each manual camera change, and
        // each new manual change cancels the pending post to restart the wait.
        final Runnable runFocusMap = new Runnable() {

            @Override
            public void run() {
                doFocusMap = true;
            }
        };

        audioAdjust = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Set up lists
        fillCameraListData();
        fillHazardListData();

        // Draws the needle at zero; previousSpeed is already 0 from activateTexts, so this
        // animates from 0 to 0 degrees.
        rotateSpeedometerToSpeed(0);

        // Restore the provider choice where appropriate
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A saved state keeps a choice made with the button handlers across recreation; a fresh
        // start uses GPS alone when it is enabled, and sets mUseBoth only when both GPS and
        // network are enabled.
        if (savedInstanceState != null) {
            mUseFine = savedInstanceState.getBoolean(KEY_FINE);
            mUseBoth = savedInstanceState.getBoolean(KEY_BOTH);
        } else {
            mUseFine = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            mUseBoth = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        // Check whether the geocoder is available
        mGeocoderAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && Geocoder.isPresent();

        mHandler = new Handler() {

            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Location speed is in m/s, and multiplying by 3.6 gives km/h: 25 m/s shows 90
                    // km/h and turns the needle 79.2 degrees.
                    case UPDATE_SPEED:
                        Location location = (Location) msg.obj;

                        // Set GPS Speedometer Text
                        txtSpeedGps
                                .setText((Math.round(location.getSpeed() * 3.6))
                                        + " km/h");

                        // Rotate Speedometer Needle
                        rotateSpeedometerToSpeed(Math.round(location.getSpeed() * 3.6));

                        // Display the warning panel
                        Boolean cameraToDisplay = checkForCamera(location);
                        // Hazards are checked after cameras, so a hazard panel drawn here covers a
                        // camera panel drawn in the same pass; checkForHazard also restores the
                        // camera panel once the hazard drops.
                        Boolean hazardToDisplay = checkForHazard(location);

                        // Only when neither check wants the panel do the map and ad banner come
                        // back.
                        if (!hazardToDisplay && !cameraToDisplay)
                            noWarningDashboard();

                        break;

                }
            }
        };

        // LOAD THE GOOGLE MAP

        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // The start view is a fixed point at zoom 9 with a 40 degree tilt; the my-location
            // listener treats a zoom of exactly 9 as this untouched view.
            LatLng mauritius = new LatLng(-20.257688, 57.573059);
            float zoom = 9f;
            float tilt = 40f;
            CameraPosition caMauritius = new CameraPosition.Builder()
                    .target(mauritius).zoom(zoom).tilt(tilt).build();
            googleMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(caMauritius));

            // Five seconds after creation, this warns when the my-location listener has not yet
            // delivered a first fix; any exception from showing the dialog is ignored.
            final Handler handlerNoGPSUpdate = new Handler();
            Runnable runNoGPSUpdate = new Runnable() {

                @Override
                public void run() {
                    if (!isLocationObtained) {
                        final Dialog dialog = ErrorDialog
                                .showDialogError(
                                        DashboardActivity.this, "Warning",
                                        "Unable to obtain your location. Please check your GPS settings.",
                                        "OK");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dialog.cancel();

                            }
                        });
                        try {
                            dialog.show();
                        } catch (Exception e) {

                        }

                    }

                }
            };
            handlerNoGPSUpdate.removeCallbacks(runNoGPSUpdate);
            handlerNoGPSUpdate.postDelayed(runNoGPSUpdate, 5000);

        }
        // The map's own location layer delivers fixes to listenerFollowMyLocation, independently
        // of the LocationManager listener.
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener(listenerFollowMyLocation);

        googleMap
                .setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition position) {
                        // Only manual changes restart the five-second pause; the one change
                        // flagged as coming from the follow animation is skipped and re-arms the
                        // flag.
                        if (nextCameraChangeIsManual) {
                            if (doFocusMap)
                                doFocusMap = false;
                            handlerFocusMap.removeCallbacks(runFocusMap);
                            handlerFocusMap.postDelayed(runFocusMap, 5000);
                        } else
                            nextCameraChangeIsManual = true;
                    }
                });


        // Toggles info windows: tapping a marker opens its window and closes the previous one, and
        // tapping the open marker again closes it. Returning true consumes the tap, so the map
        // does not apply its default marker handling.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            Marker lastOpened = null;
            public boolean onMarkerClick(Marker marker) {
                if (lastOpened != null) {
                    lastOpened.hideInfoWindow();
                    if (lastOpened.equals(marker)) {
                        lastOpened = null;
                        return true;
                    }
                }
                marker.showInfoWindow();
                lastOpened = marker;
                return true;
            }
        });

        // POINT MARKERS
        setupCameras();
        // Both marker loops read the lists filled earlier in this method, so the fill calls must
        // come first.
        setupHazards();
    }

    /**
     * Looks up the panel and speedometer views and applies the two asset fonts; it must run before
     * any dashboard update, because the handler and update methods use these fields.
     */
    private void activateTexts() {
        Typeface fontTn = Typeface.createFromAsset(getAssets(),
                "helvetica_neue_th.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(),
                "helvetica_neue_ltstd_med.otf");

        txtDashboardTitle = (TextView) findViewById(R.id.txtDashboardTitle);
        txtDashboardTitle.setTypeface(fontTn);

        layoutWarningData = (RelativeLayout) findViewById(R.id.layoutWarningData);

        layoutCameraDescription = (RelativeLayout) findViewById(R.id.layoutCameraDescription);
        layoutHazardDescription = (RelativeLayout) findViewById(R.id.layoutHazardDescription);

        imgLocation = (ImageView) findViewById(R.id.imgLocation);

        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtLocation.setTypeface(font);

        txtCameraDescription = (TextView) findViewById(R.id.txtCameraDescription);
        txtCameraDescription.setTypeface(font);

        scrollHazardDescription = (ScrollView) findViewById(R.id.scrollHazardDescription);

        txtHazardDescription = (TextView) findViewById(R.id.txtHazardDescription);
        txtHazardDescription.setTypeface(font);

        layoutCameraImages = (LinearLayout) findViewById(R.id.layoutClosestCameraImages);

        layoutMap = (LinearLayout) findViewById(R.id.layoutMap);
        viewShadow = findViewById(R.id.viewShadow);

        txtSpeedGps = (TextView) findViewById(R.id.txtSpeedGps);
        txtSpeedGps.setTypeface(font);
        imgSpeedometerNeedle = (ImageView) findViewById(R.id.img_speedometer_needle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Software layer for the needle on API levels 17 to 19
            imgSpeedometerNeedle.setLayerType(ImageView.LAYER_TYPE_SOFTWARE,
                    null);

        }

        previousSpeed = 0;

        txtWatchOut = (TextView) findViewById(R.id.txtWatchOut);
        txtHazardType = (TextView) findViewById(R.id.txtHazardType);

        txtWatchOut.setTypeface(font);
        txtHazardType.setTypeface(font);

        // Shown until setupGPS in onResume replaces it with 0.0 km/h.
        txtSpeedGps.setText("Searching for GPS");

    }

    @Override
    protected void onPause() {
        Log.i("OrangeDrive", "onPause");
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the provider choice survives recreation; the panel and map state are rebuilt from
        // scratch.
        outState.putBoolean(KEY_FINE, mUseFine);
        outState.putBoolean(KEY_BOTH, mUseBoth);
    }

    /**
     * Within 50 m of the nearest camera, it is shown and remembered as passed. Between 50 and 350
     * m it is shown, unless it is the camera just passed; then the second-nearest camera is shown
     * if it is within 350 m. Beyond 350 m the passed state is reset. Returns false when no camera
     * is to be shown.
     */
    private Boolean checkForCamera(Location location) {
        Boolean cameraToDisplay = true;
        Camera closest = checkClosestCamera(location.getLatitude(),
                location.getLongitude());
        if (closest != null) {
            Double distanceBetween = calculateDistance(location.getLatitude(),
                    location.getLongitude(), closest.getAddress().getLatitude(),
                    closest.getAddress().getLongitude());

            // Example: at 40 m the camera is shown and remembered. Moving away to 120 m, the same
            // camera is still nearest, so the second-nearest is shown if it lies within 350 m;
            // otherwise the panel is released.
            if (distanceBetween <= cameraSmallRange) {
                updateCameraDashboard(closest);
                enteredSmallArea = true;
                lastCameraInsideSmallArea = closest;
            } else if (distanceBetween < cameraLargeRange) {
                if (enteredSmallArea) {

                    // Addresses are compared with equals here, unlike the reference check in
                    // updateCameraDashboard.
                    if (lastCameraInsideSmallArea.getAddress().equals(
                            closest.getAddress())) {
                        // STILL NEAR THE SAME CAMERA - look for the next one
                        Camera nextClosest = checkNextClosestCamera(
                                location.getLatitude(), location.getLongitude());
                        // Null when fewer than two cameras exist, which falls through to hiding
                        // the panel.
                        Double distanceBetweenNextClosest = nextClosest == null ? null
                                : calculateDistance(
                                location.getLatitude(), location.getLongitude(),
                                nextClosest.getAddress().getLatitude(),
                                nextClosest.getAddress().getLongitude());

                        if (distanceBetweenNextClosest != null
                                && distanceBetweenNextClosest < cameraLargeRange) {
                            closest = nextClosest;
                            updateCameraDashboard(closest);
                        } else {
                            cameraToDisplay = false;
                            closestCamera = null;
                        }
                    } else {
                        // A new camera has been found
                        enteredSmallArea = false;
                        // Clearing closestCamera forces a redraw even if this camera object was
                        // drawn before.
                        closestCamera = null;
                        updateCameraDashboard(closest);

                    }

                } else {
                    // No small range has been entered yet, so the nearest camera is an approaching
                    // one and is shown.
                    updateCameraDashboard(closest);

                }

            } else {
                // Beyond 350 m everything is reset, so the next approach starts fresh.
                enteredSmallArea = false;
                cameraToDisplay = false;
                closestCamera = null;
            }
        } else {
            cameraToDisplay = false;
        }
        return cameraToDisplay;
    }

    /**
     * Shows the nearest hazard within 250 m until the user has been within 50 m of a hazard; after
     * that, hazards in the large range stay hidden until the nearest one is beyond 250 m. Returns
     * whether the hazard panel was drawn in this pass.
     */
    private Boolean checkForHazard(Location location) {
        Boolean hazardDisplayed = false;
        Hazard closest = checkClosestHazard(location.getLatitude(),
                location.getLongitude());
        // With no hazards loaded, only the camera restoration below runs.
        if (closest != null) {
            Double distanceBetween = calculateDistance(location.getLatitude(),
                    location.getLongitude(),
                    closest.getAddress().getLatitude(), closest.getAddress()
                            .getLongitude());
            if (distanceBetween <= hazardSmallRange) {
                enteredHazardSmallArea = true;
                updateHazardDashboard(closest);
                hazardDisplayed = true;
            } else if (distanceBetween <= hazardLargeRange) {
                if (enteredHazardSmallArea) {
                    closestHazard = null;
                    hazardDisplayed = false;
                } else {
                    updateHazardDashboard(closest);
                    hazardDisplayed = true;
                }

            } else {
                closestHazard = null;
                hazardDisplayed = false;
                enteredHazardSmallArea = false;

            }

        }
        // A hazard panel dropped while a camera is still shown gives way to that camera's panel.
        if (!hazardDisplayed && closestCamera != null
                && layoutHazardDescription.getVisibility() == View.VISIBLE) {
            // closestCamera is cleared first because updateCameraDashboard skips the redraw when
            // its argument equals the stored camera.
            Camera shownCamera = closestCamera;
            closestCamera = null;
            updateCameraDashboard(shownCamera);
        }
        return hazardDisplayed;

    }

    /**
     * Adds one marker per camera, titled with its speed limit value and unit, which the marker
     * click listener shows as an info window.
     */
    private void setupCameras() {
        for (Camera camera : listCamera) {

            LatLng position = new LatLng(camera.getAddress().getLatitude(),
                    camera.getAddress().getLongitude());

            MarkerOptions marker = new MarkerOptions()
                    .title(camera.getSpeedLimitValue() + " "
                            + camera.getSpeedLimitUnit()).position(position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.dashboard_icon_locationcamera));

            googleMap.addMarker(marker);

        }
    }

    /**
     * Adds one marker per hazard, titled with the hazard's type name.
     */
    private void setupHazards() {
        for (Hazard hazard : listHazard) {

            LatLng position = new LatLng(hazard.getAddress().getLatitude(),
                    hazard.getAddress().getLongitude());

            MarkerOptions marker = new MarkerOptions()
                    .title(hazard.getTypeName())
                    .position(position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.dashboard_icon_locationhazard));

            googleMap.addMarker(marker);

        }
    }

    /**
     * HIDES THE ALERT PANEL
     */
    private void noWarningDashboard() {
        showMapLayout();
    }

    /**
     * showMapLayout and showWarningData are exact opposites: the map, its shadow and the ad banner
     * share the screen area with the warning panel, and only one group is visible.
     */
    private void showMapLayout() {
        layoutMap.setVisibility(View.VISIBLE);
        breakfastAdBanner.setVisibility(View.VISIBLE);

        viewShadow.setVisibility(View.VISIBLE);

        layoutWarningData.setVisibility(View.GONE);

    }

    private void showWarningData() {
        layoutMap.setVisibility(View.GONE);
        viewShadow.setVisibility(View.GONE);

        breakfastAdBanner.setVisibility(View.GONE);

        layoutWarningData.setVisibility(View.VISIBLE);
    }

    /**
     * This method updates the alert dashboard displayed.
     *
     * @param closest
     */
    private void updateCameraDashboard(Camera closest) {

        // Reference comparison: a call with the camera already drawn does nothing, which keeps a
        // hazard panel drawn over it in place and avoids reloading the image on every fix.
        if (closestCamera != closest) {
            showWarningData();

            layoutCameraDescription.setVisibility(View.VISIBLE);
            layoutHazardDescription.setVisibility(View.GONE);
            imgLocation
                    .setImageResource(R.drawable.dashboard_icon_locationcamera);
            txtWatchOut.setVisibility(View.GONE);
            txtHazardType.setVisibility(View.GONE);

            txtLocation.setText(closest.getAddress().getTitle());

            txtCameraDescription.setText(closest.getSpeedLimitValue() + " "
                    + closest.getSpeedLimitUnit());

            // Clearing the strip first leaves at most one image view in it after this method.
            layoutCameraImages.removeAllViews();

            ImageLoader imageLoader = new ImageLoader(getApplicationContext());
            ImageView imageView = new ImageView(getApplicationContext());

            // If fetching the first image throws, for example when the camera has no images, the
            // catch adds the placeholder instead.
            try {

                Image cameraImage = closest.getImages().get(0);

                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                // Large or bigger screens and normal screens both get the large thumbnail, and
                // small screens the small one; any other size class adds the view without loading
                // an image.
                if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

                    // on a large screen device ...
                    imageLoader.displayImage(
                            cameraImage.getUrlThumbnailLarge(), imageView);

                } else if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                    // on a normal screen device ...
                    imageLoader.displayImage(
                            cameraImage.getUrlThumbnailLarge(), imageView);
                } else if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

                    // on a small screen device ...
                    imageLoader.displayImage(
                            cameraImage.getUrlThumbnailSmall(), imageView);
                }

                layoutCameraImages.addView(imageView);
            } catch (Exception e) {
                // No image
                imageView.setImageResource(R.drawable.dashboard_placeholder);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                layoutCameraImages.addView(imageView);

            }

            // Recorded only after drawing, for the reference check at the top of the next call.
            closestCamera = closest;
        }
    }

    /**
     * This method updates the alert dashboard displayed.
     *
     * @param closest
     */
    private void updateHazardDashboard(Hazard closest) {

        // Redraws only for a different hazard object; the camera image strip is emptied because it
        // sits in the shared panel.
        if (closestHazard != closest) {
            showWarningData();

            layoutCameraDescription.setVisibility(View.GONE);
            layoutHazardDescription.setVisibility(View.VISIBLE);
            imgLocation
                    .setImageResource(R.drawable.dashboard_icon_locationhazard);

            txtLocation.setText(closest.getAddress().getTitle());

            txtWatchOut.setVisibility(View.VISIBLE);
            txtWatchOut.setText("Watch Out!");
            txtHazardType.setVisibility(View.VISIBLE);
            txtHazardType.setText(closest.getTypeName());

            txtHazardDescription.setText(closest.getAddress().getDescription());

            layoutCameraImages.removeAllViews();

            closestHazard = closest;
        }
    }

    /**
     * Fills a fresh list with the database result on each call.
     */
    private void fillCameraListData() {
        listCamera = new ArrayList<Camera>();
        listCamera.addAll(Utils.getAllCameraFromDB(this));
    }

    private void fillHazardListData() {
        listHazard = new ArrayList<Hazard>();

        listHazard.addAll(Utils.getAllHazardFromDB(this));

    }

    /**
     * Linear mapping: 50 km/h gives 44 degrees.
     */
    private float calculateSpeedometerAngleFromSpeed(long speed) {
        return speed * CONVERSION_RATIO;
    }

    /**
     * Animates the needle over one second, from the angle of previousSpeed to the angle of the new
     * speed, pivoting on the image centre.
     */
    private void rotateSpeedometerToSpeed(long speed) {
        final float fromDegree = calculateSpeedometerAngleFromSpeed(previousSpeed);
        final float toDegree = calculateSpeedometerAngleFromSpeed(speed);

        animRotateNeedle = new RotateAnimation(fromDegree, toDegree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f) {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // Linear interpolation of the angle: going from 0 to 88 degrees, half time gives
                // 44 degrees, so previousSpeed becomes about 50 after truncation by the cast.
                float currentDegree = fromDegree
                        + ((toDegree - fromDegree) * interpolatedTime);

                // Track the speed shown by the needle during the animation
                previousSpeed = (long) (currentDegree / CONVERSION_RATIO);
                super.applyTransformation(interpolatedTime, t);
            }
        };

        // fillAfter keeps the needle at its final angle between animations.
        animRotateNeedle.setFillAfter(true);
        animRotateNeedle.setFillEnabled(false);
        animRotateNeedle.setInterpolator(new LinearInterpolator());
        animRotateNeedle.setDuration(1000);
        imgSpeedometerNeedle.startAnimation(animRotateNeedle);

    }

    /**
     * A linear scan seeded with the first hazard; the strict less-than keeps the earliest of
     * equally distant hazards, and an empty list returns null.
     */
    private Hazard checkClosestHazard(double latCurrent, double lonCurrent) {
        Hazard closest;

        if (listHazard.size() > 0) {
            closest = listHazard.get(0);
            double closestDistance = calculateDistance(latCurrent, lonCurrent,
                    closest.getAddress().getLatitude(), closest.getAddress()
                            .getLongitude());

            for (Hazard hazard : listHazard) {
                double distance = calculateDistance(latCurrent, lonCurrent,
                        hazard.getAddress().getLatitude(), hazard.getAddress()
                                .getLongitude());

                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = hazard;
                }
            }

        } else {
            closest = null;
        }
        return closest;

    }

    /**
     * The same scan over cameras; the null returned for an empty list makes checkForCamera show
     * nothing.
     */
    private Camera checkClosestCamera(double latCurrent, double lonCurrent) {
        Camera closest;

        if (listCamera.size() > 0) {
            closest = listCamera.get(0);
            double closestDistance = calculateDistance(latCurrent, lonCurrent,
                    closest.getAddress().getLatitude(), closest.getAddress()
                            .getLongitude());

            for (Camera camera : listCamera) {
                double distance = calculateDistance(latCurrent, lonCurrent,
                        camera.getAddress().getLatitude(), camera.getAddress()
                                .getLongitude());

                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = camera;
                }
            }

        } else {
            closest = null;
        }
        return closest;
    }

    /**
     * A single pass tracks the two nearest cameras, and a new nearest pushes the old one into
     * second place. Both distances start at Integer.MAX_VALUE, so with one camera the result stays
     * null. Example: distances 0.3, 0.1 and 0.2 end with nearest 0.1 and second 0.2.
     */
    private Camera checkNextClosestCamera(double latCurrent, double lonCurrent) {
        Camera closest = null, nextClosest = null;

        if (listCamera.size() > 0) {
            double closestDistance = Integer.MAX_VALUE;
            double nextClosestDistance = Integer.MAX_VALUE;

            for (Camera camera : listCamera) {
                double distance = calculateDistance(latCurrent, lonCurrent,
                        camera.getAddress().getLatitude(), camera.getAddress()
                                .getLongitude());

                if (distance < closestDistance) {
                    nextClosestDistance = closestDistance;
                    closestDistance = distance;
                    nextClosest = closest;
                    closest = camera;
                } else if (distance < nextClosestDistance) {
                    nextClosestDistance = distance;
                    nextClosest = camera;
                }
            }

        } else {
            nextClosest = null;
        }
        return nextClosest;
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km; one degree of
     * latitude at equal longitude gives about 111.2 km.
     */
    private double calculateDistance(double latitudeFrom, double longitudeFrom,
                                     double latitudeTo, double longitudeTo) {

        final int R = 6371; // Radius of the earth

        double latDistance = Math.toRadians(latitudeTo - latitudeFrom);
        double lonDistance = Math.toRadians(longitudeTo - longitudeFrom);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.sin(lonDistance / 2)
                * Math.sin(lonDistance / 2)
                * Math.cos(Math.toRadians(latitudeFrom))
                * Math.cos(Math.toRadians(latitudeTo));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c;

        return distance;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dashboard, menu);
        return true;
    }

    @Override
    protected void onResume() {

        mLocationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider enabled, a warning built by ErrorDialog is shown with
        // MainMenuActivity passed as the activity to load; setupGPS still runs afterwards.
        if (!network_enabled && !gps_enabled) {
            final Dialog errorDialog = ErrorDialog
                    .showDialogErrorAndLoadAnotherActivity(
                            DashboardActivity.this, MainMenuActivity.class,
                            "Warning",
                            "The GPS service is currently not available on your device.",
                            "OK");

            errorDialog.show();

        }

        // Registers location updates each time the activity returns; onStop removes them.
        setupGPS();

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Starts the main menu in a new task with a slide to the right and finishes this activity,
     * instead of popping the back stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(DashboardActivity.this,
                MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    @Override
    protected void onStart() {

        // Binds through the application context with the connection object kept by
        // MainMenuActivity; BIND_AUTO_CREATE creates AlertService if it is not already running.
        getApplicationContext().bindService(new Intent(getApplicationContext(), AlertService.class),
                MainMenuActivity.myConnection, BIND_AUTO_CREATE
        );

        // The analytics session runs from onStart to onStop and logs one view event per start.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // HANDLE LOG
        FlurryAgent.logEvent("viewDashboard");

        super.onStart();
    }

    private void enableLocationSettings() {
        // Open the location settings
        Intent settingsIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        startActivity(settingsIntent);
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Stops the listener registered by setupGPS; onResume registers it again.
        mLocationManager.removeUpdates(listener);
        FlurryAgent.onEndSession(this);
    }

    /**
     * The same transition as onBackPressed but sliding the other way: the target starts in a new
     * task and this activity finishes.
     */
    private void goToActivity(Class<?> cls) {
        Intent intent = new Intent(DashboardActivity.this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    private void activateButtons() {
        // Both views send clicks to onClick, which mutes the beep for each.
        findViewById(R.id.imgHeaderMenu).setOnClickListener(this);
        findViewById(R.id.layoutClosestCameraImages).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        muteBeepSound();
        // Every registered click mutes the beep, and only the header menu icon navigates back.
        switch (v.getId()) {
            case R.id.imgHeaderMenu:
                onBackPressed();
                break;

        }
    }

    /**
     * Only onLocationChanged acts, forwarding each fix to the handler; provider status callbacks
     * are ignored.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            updateUILocation(location);
        }
    };

    /**
     * Removes the listener first so each call starts with no registration, then pushes any last
     * known fix to the handler straight away rather than waiting for a new one.
     */
    private void setupGPS() {

        // Remove any existing updates
        mLocationManager.removeUpdates(listener);

        // Re-register for updates
        txtSpeedGps.setText("0.0 km/h");

        if (mUseFine) {
            // Request updates from just the fine (gps) provider
            Location gpsLocation = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            if (gpsLocation != null) {
                updateUILocation(gpsLocation);
            }
        } else if (mUseBoth) {
            // Request updates from both fine (gps) and coarse (network)
            // providers
            Location gpsLocation = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            Location networkLocation = requestUpdatesFromProvider(
                    LocationManager.NETWORK_PROVIDER,
                    R.string.not_support_network);

            // If both providers return last known locations, compare the two
            // and use the better
            // one to update the UI. If only one provider returns a location,
            // use it.
            if (gpsLocation != null && networkLocation != null) {
                // The GPS fix is passed as the new fix and the network fix as the current best.
                updateUILocation(getBetterLocation(gpsLocation, networkLocation));
            } else if (gpsLocation != null) {
                updateUILocation(gpsLocation);
            } else if (networkLocation != null) {
                updateUILocation(networkLocation);
            }
        }
    }

    /**
     * Registers the listener and returns the provider's last known fix, or null when the provider
     * is disabled or has no fix.
     */
    private Location requestUpdatesFromProvider(final String provider,
                                                final int errorResId) {
        Location location = null;
        if (mLocationManager.isProviderEnabled(provider)) {
            mLocationManager.requestLocationUpdates(provider,
                    MINIMUM_TIME_INTERVAL, MINIMUM_DISTANCE, listener);
            location = mLocationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    /**
     * GPS button click handler. Switches to the GPS provider only and
     * restarts the location updates.
     */
    public void useFineProvider(View v) {

        mUseFine = true;
        mUseBoth = false;
        setupGPS();
    }

    /**
     * CellID button click handler. Switches to both the GPS and network
     * providers and restarts the location updates.
     */
    public void useCoarseFineProviders(View v) {

        mUseFine = false;
        mUseBoth = true;
        setupGPS();
    }

    @SuppressWarnings("deprecation")
    private void updateUILocation(Location location) {

        // We're sending the update to a handler which then updates the UI with
        // the
        // new
        // location.
        currentLocation = location;

        // The message carries the Location as obj, and handleMessage casts it back under
        // UPDATE_SPEED.
        Message.obtain(mHandler, UPDATE_SPEED, currentLocation).sendToTarget();

    }

    /**
     * Set by the my-location listener on the first fix, and read by the five-second warning posted
     * in onCreate.
     */
    private boolean isLocationObtained = false;

    private GoogleMap.OnMyLocationChangeListener listenerFollowMyLocation = new GoogleMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            // A zoom of exactly 9 means the map still shows the start view from onCreate; the
            // first fix then jumps to zoom 16 centred on the user, keeping the tilt, and marks the
            // location as obtained.
            float currentMapZoom = googleMap.getCameraPosition().zoom;
            float currentMapTilt = googleMap.getCameraPosition().tilt;
            if (currentMapZoom == 9f) {
                isLocationObtained = true;
                currentMapZoom = 16f;

                CameraPosition startCamera = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location
                                .getLongitude())).zoom(currentMapZoom)
                        .bearing(location.getBearing()).tilt(currentMapTilt)
                        .build();

                googleMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(startCamera));

            }

            // Later fixes keep the current zoom and tilt, and only re-centre and rotate the map to
            // the travel bearing.
            CameraPosition camera = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location
                            .getLongitude())).zoom(currentMapZoom)
                    .bearing(location.getBearing()).tilt(currentMapTilt)
                    .build();

            // Following runs only while doFocusMap is set; a finished animation marks the next
            // camera change as programmatic, and a cancelled one leaves changes counted as manual.
            if (doFocusMap) {

                // Follow the current location
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(camera), 300, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        nextCameraChangeIsManual = false;
                    }

                    @Override
                    public void onCancel() {
                        nextCameraChangeIsManual = true;
                    }
                });
            }

        }
    };

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param newLocation
     *            The new Location that you want to evaluate
     * @param currentBestLocation
     *            The current Location fix, to which you want to compare the new
     *            one
     * @return The better Location object based on recency and accuracy.
     */
    protected Location getBetterLocation(Location newLocation,
                                         Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return newLocation;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // Times are in milliseconds, so with MINIMUM_TIME_INTERVAL at 10, any fix more than 10 ms
        // newer wins outright: a GPS fix 2000 ms newer than the network fix is returned without
        // looking at accuracy.
        boolean isSignificantlyNewer = timeDelta > MINIMUM_TIME_INTERVAL;
        boolean isSignificantlyOlder = timeDelta < -MINIMUM_TIME_INTERVAL;
        boolean isNewer = timeDelta > 0;

        // If the new location is significantly newer, use it
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return newLocation;
            // If the new location is significantly older, it must be
            // worse
        } else if (isSignificantlyOlder) {
            return currentBestLocation;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
                .getAccuracy());
        // Accuracy is a radius in metres, where smaller is better, and the difference is truncated
        // to int: 30.0 against 50.5 gives -20, so the new fix wins as more accurate. More than 200
        // m worse counts as significantly less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            // Within 10 ms of each other, the more accurate fix wins; a newer fix that is not less
            // accurate wins; and a newer, less accurate fix wins only from the same provider and
            // by at most 200 m.
            return newLocation;
        } else if (isNewer && !isLessAccurate) {
            return newLocation;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return newLocation;
        }
        return currentBestLocation;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same, while a single null does not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
