/*
 * Shows a map of speed cameras, traffic hazards and hazard news loaded from the local database,
 * and on a marker tap fills one of two bottom sliding layers with that item's details. In onCreate
 * the camera and hazard lists are filled before markers are added, and each marker title is
 * written as "id/type" so the marker click listener can split it and pick one of the three fill
 * methods. Those methods write into shared view fields bound in activateSlidingLayerElements, then
 * post a delayed runnable that opens the layer. Location updates are registered by setup in
 * onResume and removed in onStop, and the provider choice survives recreation through the saved
 * bundle. Each fix is turned into km/h and sent to mHandler, while touches and clicks send a mute
 * request to AlertService.
 */
package com.welrelia.orangedrivesafe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.ion.Ion;
import com.slidinglayer.SlidingLayer;
import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.NewsHazardUtils;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;
import com.welrelia.orangedrivesafe.data.Image;
import com.welrelia.orangedrivesafe.imageloader.ImageLoaderMapSlidingLayer;
import com.welrelia.orangedrivesafe.service.AlertService;

import database.HazardNewsDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Acts as the click listener for the image arrows, the camera layer close button and the header,
 * all routed through onClick below.
 */
public class MapActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Used both as the minimum time between location updates and as the age gap in
     * getBetterLocation that makes one fix count as clearly newer or older.
     */
    private final static int MINIMUM_TIME_INTERVAL = 1000; // milliseconds
    /**
     * Minimum distance in meters between location updates passed to requestLocationUpdates.
     */
    private final static int MINIMUM_DISTANCE = 1; // meters

    /**
     * Message.what used by updateUILocation when it posts the rounded speed to mHandler.
     */
    private final static int UPDATE_SPEED = 1;

    /**
     * Bundle keys under which onSaveInstanceState stores the provider flags and onCreate reads
     * them back.
     */
    private final static String KEY_FINE = "use_fine";
    private final static String KEY_BOTH = "use_both";

    /**
     * A news item left here by other code is shown, centred on and then cleared in onResume, so it
     * is displayed once per assignment.
     */
    public static HazardNewsDB newsHazardDB = null;

    // Google Map
    private GoogleMap googleMap;

    private TextView txtMapTitle;
    private ImageView imgHeaderMenu;

    /**
     * Bottom layer for camera and hazard details; the news layer below is separate, and
     * closeSlidingLayer closes both.
     */
    private SlidingLayer mSlidingLayer;

    private ImageView imgSlidingLayerMapIcon;
    private ImageView imgSlidingLayerClose;
    /**
     * Reassigned for every image view built in the set methods, so after a fill it refers to the
     * last view added.
     */
    private ImageView imageViewSlideLayer;

    private TextView txtSlideLayerTitle;
    private TextView txtSlideLayerIconType;
    private TextView txtSlideLayerDescription;
    private TextView txtSlideLayerWarningValue;

    private LinearLayout layoutSlideLayerImages;
    private LinearLayout layoutArrowUpDown;

    private SlidingLayer mSlidingLayerNews;


    private ArrayList<Camera> listCamera;
    private ArrayList<Hazard> listHazard;

    private final Random RAND = new Random();

    /**
     * Opens the news layer when posted; setHazardInformationNews removes pending copies before
     * posting it again, so repeated taps do not queue several opens.
     */
    Handler handlerOpenSlidingNews = new Handler();
    Runnable runSlidingNews = new Runnable() {
        public void run() {
            if (mSlidingLayerNews != null) {
                mSlidingLayerNews.openLayer(true);
            }
        }
    };

    /**
     * Opens the camera/hazard layer; setCameraInformation and setHazardInformation post it with a
     * one second delay only while the layer is closed.
     */
    Handler handlerOpenSlidingCameraHazard = new Handler();
    Runnable runSlidingCameraHazard = new Runnable() {
        public void run() {
            if (mSlidingLayer != null) {
                mSlidingLayer.openLayer(true);
            }
        }
    };

    private static String TAG = "RadarApp";

    // whether or not to use FINE location provider
    private boolean mUseFine;
    // whether or not to use BOTH location providers
    private boolean mUseBoth;
    // whether or not the system has a Geocoder

    @SuppressWarnings("unused")
    private boolean mGeocoderAvailable;

    /**
     * Receives UPDATE_SPEED messages from updateUILocation, with the speed in km/h as a String in
     * msg.obj.
     */
    private Handler mHandler;

    /**
     * Bound in onCreate; setup, requestUpdatesFromProvider and onStop all register or remove the
     * listener through it.
     */
    private LocationManager mLocationManager;

    /**
     * Registered for every enabled provider in setup; each fix it receives goes straight to
     * updateUILocation.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateUILocation(location);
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
     * Builds the views, map and markers in a fixed order: the map must exist before
     * setMyLocationEnabled and marker adding, the lists must be filled before setupCameras and
     * setupHazards read them, and the sliding layer text fields must be bound before any marker
     * tap reaches the set methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        imgHeaderMenu = (ImageView) findViewById(R.id.imgHeaderMenu);
        imgHeaderMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header icon acts like the back key, so with a layer open it closes the layer
                // instead of leaving.
                onBackPressed();
            }
        });
        activateTexts();

        // Maps
        try {
            // Loading map
            initializeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // News Hazard Sliding Layout
        mSlidingLayerNews = (SlidingLayer) findViewById(R.id.slidingLayerNews);
        // The news layer is pinned to the bottom, stretched to full width and given its own height
        // resource; tap-to-close is turned off so only the close button, map taps or back close
        // it.
        RelativeLayout.LayoutParams rlpNews = (RelativeLayout.LayoutParams) mSlidingLayerNews.getLayoutParams();
        mSlidingLayerNews.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
        rlpNews.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlpNews.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlpNews.height = getResources().getDimensionPixelSize(R.dimen.layer_height_news);
        mSlidingLayerNews.setLayoutParams(rlpNews);
        mSlidingLayerNews.setShadowWidthRes(R.dimen.layer_shadow_width);
        mSlidingLayerNews.setShadowDrawable(R.drawable.drawable_map_slidinglayer_shadow);
        mSlidingLayerNews.setOffsetWidth(0);
        mSlidingLayerNews.setCloseOnTapEnabled(false);

        LayoutInflater layoutInflaterNews = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the fragment view's root layout params are not applied
        // until addView attaches it to the layer.
        View viewNews = layoutInflaterNews.inflate(R.layout.fragment_slidinglayer_map_news, null);
        mSlidingLayerNews.addView(viewNews);

        // Normal Sliding Layer
        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayerCamera);
        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.fragment_slidinglayer_map, null);
        mSlidingLayer.addView(view);

        // Same bottom pinning as the news layer, but with the camera layer height resource; here
        // the content view is added before the params are changed.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
        mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = getResources().getDimensionPixelSize(R.dimen.layer_height);

        mSlidingLayer.setLayoutParams(rlp);
        mSlidingLayer.setShadowWidthRes(R.dimen.layer_shadow_width);
        mSlidingLayer.setShadowDrawable(R.drawable.drawable_map_slidinglayer_shadow);
        mSlidingLayer.setOffsetWidth(0);

        mSlidingLayer.setCloseOnTapEnabled(false);


        imgSlidingLayerMapIcon = (ImageView) findViewById(R.id.imgSlidingLayerMapIcon);

        if (savedInstanceState != null) {
            // After recreation the provider choice comes from the bundle that onSaveInstanceState
            // wrote, not from which providers are enabled now.
            mUseFine = savedInstanceState.getBoolean(KEY_FINE);
            mUseBoth = savedInstanceState.getBoolean(KEY_BOTH);
        } else {
            // On a fresh start GPS alone decides mUseFine, and mUseBoth is true only when both
            // network and GPS are enabled; since setup checks mUseFine first, GPS-only is chosen
            // whenever GPS is on.
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // on first run, we just use the best provider and check for both
            // providers
            // use the best
            mUseFine = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // check both
            mUseBoth = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        // determine whether or not the system has geocoding capabilities
        mGeocoderAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent());

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_SPEED:

                        break;

                    default:
                        break;
                }
            }
        };

        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Shows the user's position dot on the map; the built-in button to jump to it was turned
        // off in initializeMap.
        googleMap.setMyLocationEnabled(true);

        listCamera = new ArrayList<Camera>();
        listHazard = new ArrayList<Hazard>();

        // Database reads and marker creation run on the UI thread during onCreate.
        this.fillCameraListData();
        this.fillHazardListData();
        this.setupCameras();
        this.setupHazards();
        this.setupNewsHazards();
        this.activateButtons();
        this.activateSlidingLayerElements();

        // Set last, so onKeyDown relies on onCreate having finished before a volume key arrives.
        audioAdjust = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

    }

    private AudioManager audioAdjust;

    /**
     * Volume keys always change the media stream with the system volume panel shown, and back goes
     * through onBackPressed; other keys return false without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }

    /**
     * Runs for touch events that no child view consumed, sending a mute request before the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.muteBeepSound();
        return super.onTouchEvent(event);
    }

    /**
     * Starts AlertService with the extra "object" set to "mute"; startService hands this intent to
     * the running service or starts one, and the service decides what to do with it.
     */
    private void muteBeepSound() {
        Intent intent = new Intent(this, AlertService.class);
        intent.putExtra("object", "mute");
        this.startService(intent);
    }

    /**
     * Function to load the font elements
     */
    private void activateTexts() {
        // Only the thin face is applied here, to the map title.
        Typeface fontTn = Typeface.createFromAsset(getAssets(),
                "helvetica_neue_th.ttf");
        Typeface fontMed = Typeface.createFromAsset(getAssets(),
                "helvetica_neue.ttf");

        txtMapTitle = (TextView) findViewById(R.id.txtMapTitle);
        txtMapTitle.setTypeface(fontTn);
    }

    /**
     * Binds the click listeners; the header has no case in onClick, so a header click only sends
     * the mute request.
     */
    private void activateButtons() {
        View viewArrowLeft = this.findViewById(R.id.imgArrowLeft);
        viewArrowLeft.setOnClickListener(this);

        View viewArrowRight = this.findViewById(R.id.imgArrowRight);
        viewArrowRight.setOnClickListener(this);

        View viewClose = this.findViewById(R.id.imgSlidingLayerClose);
        viewClose.setOnClickListener(this);

        View layoutHeader = this.findViewById(R.id.layoutHeader);
        layoutHeader.setOnClickListener(this);
    }

    /**
     * Every click routed here first sends the mute request, then closes the layers or scrolls the
     * image strip one step.
     */
    @Override
    public void onClick(View v) {

        this.muteBeepSound();
        switch (v.getId()) {
            case R.id.imgSlidingLayerClose:
                closeSlidingLayer();
                break;
            case R.id.imgArrowLeft:
                autoLeftSmoothScroll();
                break;
            case R.id.imgArrowRight:
                autoRightSmoothScroll();
                break;
            default:
                break;

        }
    }

    /**
     * Closes both layers and zooms back out to 14 around the current map centre, leaving the
     * position unchanged.
     */
    private void closeSlidingLayer() {
        mSlidingLayer.closeLayer(true);
        mSlidingLayerNews.closeLayer(true);

        CameraPosition cameraZoom = new CameraPosition.Builder().target(
                new LatLng(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude)).zoom(14).build();
        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraZoom));
    }

    /**
     * Opens the given activity in a new task with a fade transition and finishes this one, so back
     * does not return here.
     */
    private void goToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);

        // Start the Activity in a new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
    }

    /**
     * function to load map If map is not created it will create it for you
     */

    private void initializeMap() {
        // Runs the setup only once per map instance; onResume calls this again, and the check
        // keeps listeners and the start position from being reset.
        if (googleMap == null) {
            SupportMapFragment mapFrag =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // getMap can return null when the map is not ready; the check at the end of this
            // method shows the toast in that case, but the calls between would throw first.
            googleMap = mapFrag.getMap();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // disable map UI controls
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {

                    // Tapping empty map closes whichever layer is open, using the same zoom-out as
                    // the close button.
                    if (mSlidingLayer.isOpened() || mSlidingLayerNews.isOpened()) {
                        closeSlidingLayer();
                    }
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            muteBeepSound();
                        }
                    };
                    // A zero delay still defers the mute request until after the current click
                    // callback returns.
                    handler.postDelayed(r, 0);

                }
            });

            // Marker Select Listener
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                // Returning true at the end consumes the tap, so the map's default marker
                // behaviour, such as its info window and own camera move, does not run.
                @Override
                public boolean onMarkerClick(final Marker marker) {

                    // clear the listener to not get the current user location
                    googleMap.setOnMyLocationChangeListener(null);

                    // Create a new CameraPosition
                    LatLng markerLocation = marker.getPosition();
                    // The camera target is 0.002 degrees south of the marker with bearing 0, so
                    // the marker ends up above the map centre and stays visible over the bottom
                    // layer, at zoom 16.
                    LatLng mapTarget = new LatLng(markerLocation.latitude - 0.002,
                            markerLocation.longitude);

                    CameraPosition cameraZoom = new CameraPosition.Builder()
                            .target(mapTarget).zoom(16).bearing(0).build();

                    googleMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraZoom));

                    // Any exception from parsing the title or filling a layer, such as a title
                    // without "/" throwing ArrayIndexOutOfBoundsException, is printed here and the
                    // tap is still consumed.
                    try {
                        String title = marker.getTitle();

                        // Titles are built as id + "/" + type by the setup methods, so "12/camera"
                        // splits into {"12", "camera"}; token 1 picks the handler and token 0 the
                        // id.
                        String[] markerTokens = title.split("/");

                        Log.i("Map Class", "marker type: " + markerTokens[1]);

                        if (markerTokens[1].equals("camera")) {

                            setCameraInformation(marker);
                        } else if (markerTokens[1].equals("news"))//news hazard
                        {
                            setHazardInformationNews(marker, null);
                        } else if (markerTokens[1].equals("hazard"))//traffic hazard
                        {
                            setHazardInformation(marker);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return true;
                }
            });

            // Map Start Position
            LatLng mauritiusLatLng = new LatLng(-20.257688, 57.573059);
            // Start view before any location or marker tap moves the camera, at zoom 10 around the
            // fixed point above.
            CameraPosition mauritiusPosition = new CameraPosition.Builder()
                    .target(mauritiusLatLng).zoom(10).build();

            googleMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(mauritiusPosition));

        }
        // check if map is created successfully or not
        if (googleMap == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry! Unable to create maps.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the camera by the id parsed from the marker title with a linear search of listCamera,
     * then shows its title and speed limit in orange, hides the description and loads its images;
     * with no match camera stays null and the first access throws, which the marker listener
     * catches.
     */
    private void setCameraInformation(final Marker marker) {
        // show data at the sliding layer
        imgSlidingLayerMapIcon.setImageResource(R.drawable.dashboard_icon_locationcamera);
        imgSlidingLayerClose.setImageResource(R.drawable.icon_map_close);

        String title = marker.getTitle();
        String[] markerTokens = title.split("/");

        int cameraId = Integer.parseInt(markerTokens[0]);
        Camera camera = null;
        for (Camera c : listCamera) {
            if (c.getId() == cameraId) {
                camera = c;
                break;
            }
        }

        // Camera Title
        int orange = Color.rgb(255, 102, 0);

        txtSlideLayerTitle.setText(camera.getAddress().getTitle());
        txtSlideLayerTitle.setTextColor(orange);

        // Camera Description
        txtSlideLayerDescription.setText("");
        txtSlideLayerDescription.setVisibility(View.GONE);

        // Camera Speed Limit
        txtSlideLayerIconType.setText("Speed Limit");
        txtSlideLayerIconType.setTextColor(orange);
        txtSlideLayerIconType.setPadding(0, 0, 0, 0);

        // For example value 60 and unit "km/h" show as "60 km/h" at 59sp, much larger than the
        // 24sp hazard type name uses.
        txtSlideLayerWarningValue.setText(camera.getSpeedLimitValue() + " " + camera.getSpeedLimitUnit());
        txtSlideLayerWarningValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 59);
        txtSlideLayerWarningValue.setPadding(0, 0, 0, 0);

        // Add all the images on camera
        layoutSlideLayerImages.setVisibility(View.VISIBLE);
        // Views from the previously shown marker are removed before the new images are added.
        layoutSlideLayerImages.removeAllViews();

        ImageLoaderMapSlidingLayer imageLoader = new ImageLoaderMapSlidingLayer(getApplicationContext());
        ArrayList<Image> cameraImages = camera.getImages();

        // Load Images in Horizontal Scroll View
        layoutSlideLayerImages.scrollTo(0, 0);
        for (Image cameraImage : cameraImages) {

            imageViewSlideLayer = new ImageView(getApplicationContext());
            imageViewSlideLayer.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // The thumbnail is chosen by screen size bucket; large and extra-large screens get the
            // large one. An undefined bucket loads no URL but still adds an image view.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                imageLoader.displayImageWithoutBorder(cameraImage.getUrlThumbnailLarge(), imageViewSlideLayer);

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                imageLoader.displayImageWithoutBorder(cameraImage.getUrlThumbnailMedium(), imageViewSlideLayer);

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                imageLoader.displayImageWithoutBorder(cameraImage.getUrlThumbnailSmall(), imageViewSlideLayer);

            }

            layoutSlideLayerImages.addView(imageViewSlideLayer);
        }

        // check if there are images
        if (layoutSlideLayerImages.getChildCount() <= 0) {
            imageViewSlideLayer = new ImageView(getApplicationContext());
            imageViewSlideLayer.setImageResource(R.drawable.dashboard_placeholder);
            imageViewSlideLayer.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            layoutSlideLayerImages.addView(imageViewSlideLayer);
        }

        // open the Sliding Layer
        if (!mSlidingLayer.isOpened()) {
            handlerOpenSlidingCameraHazard.postDelayed(runSlidingCameraHazard, 1000);
        }

        // Check if the horizontal scroll view arrows should hide (When only
        // have 2 Images)
        if (layoutSlideLayerImages.getChildCount() <= 2) {

            findViewById(R.id.imgArrowLeft).setVisibility(View.GONE);
            findViewById(R.id.imgArrowRight).setVisibility(View.GONE);

        } else {
            findViewById(R.id.imgArrowLeft).setVisibility(View.VISIBLE);
            findViewById(R.id.imgArrowRight).setVisibility(View.VISIBLE);
        }

        checkSlidingLayerVerticalScrollable();
    }

    /**
     * Same flow as setCameraInformation but for listHazard: icons, text colour and close icon come
     * from the hazard level through NewsHazardUtils, and the description is shown again after a
     * camera tap hid it.
     */
    private void setHazardInformation(final Marker marker) {
        String title = marker.getTitle();

        String[] markerTokens = title.split("/");

        int hazardId = Integer.parseInt(markerTokens[0]);
        Hazard hazard = null;
        for (Hazard h : listHazard) {
            if (h.getId() == hazardId) {
                hazard = h;
                break;
            }
        }

        // Hazard Image and Close Button
        imgSlidingLayerMapIcon.setImageResource(NewsHazardUtils.getHazardLevelIconMarker(hazard.getLevel()));
        imgSlidingLayerClose.setImageResource(NewsHazardUtils.getHazardLevelIconClose(hazard.getLevel()));

        int color = NewsHazardUtils.getLevelColor(hazard.getLevel());

        // Hazard Title
        txtSlideLayerTitle.setText(hazard.getAddress().getTitle());
        // NewsHazardUtils.getLevelColor gives a color resource id, which ContextCompat.getColor
        // turns into the actual color value.
        txtSlideLayerTitle.setTextColor(ContextCompat.getColor(this, color));

        // Hazard Description
        txtSlideLayerIconType.setText("Watch Out!");

        // Top padding and the 24sp size below undo the zero padding and 59sp size that
        // setCameraInformation leaves on the shared fields.
        txtSlideLayerIconType.setPadding(0, 10, 0, 0);
        txtSlideLayerIconType.setTextColor(ContextCompat.getColor(this, color));

        txtSlideLayerDescription.setVisibility(View.VISIBLE);
        txtSlideLayerDescription.setText(hazard.getAddress().getDescription());
        txtSlideLayerDescription.setTextColor(ContextCompat.getColor(this, color));

        // Hazard Level Values
        txtSlideLayerWarningValue.setText(hazard.getTypeName());
        txtSlideLayerWarningValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        txtSlideLayerWarningValue.setPadding(0, 20, 0, 0);

        // Add all the images on hazard
        layoutSlideLayerImages.setVisibility(View.VISIBLE);
        layoutSlideLayerImages.removeAllViews();

        ImageLoaderMapSlidingLayer imageLoader = new ImageLoaderMapSlidingLayer(getApplicationContext());
        ArrayList<Image> hazardImages = hazard.getImages();

        // Load Images in Horizontal Scroll View
        layoutSlideLayerImages.scrollTo(0, 0);
        for (Image hazardImage : hazardImages) {

            imageViewSlideLayer = new ImageView(getApplicationContext());
            imageViewSlideLayer.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Unlike the camera code, the else branch gives both large and extra-large screens and
            // an undefined size bucket the large thumbnail, so every hazard image view gets a URL.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

                imageLoader.displayImageWithoutBorder(hazardImage.getUrlThumbnailSmall(), imageViewSlideLayer);
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                imageLoader.displayImageWithoutBorder(hazardImage.getUrlThumbnailMedium(), imageViewSlideLayer);
            } else {
                imageLoader.displayImageWithoutBorder(hazardImage.getUrlThumbnailLarge(), imageViewSlideLayer);
            }

            layoutSlideLayerImages.addView(imageViewSlideLayer);
        }

        // open the Sliding Layer
        if (!mSlidingLayer.isOpened()) {
            handlerOpenSlidingCameraHazard.postDelayed(runSlidingCameraHazard, 1000);
        }

        // Same arrow rule as for cameras, so arrows left from a camera tap go.
        int arrows = layoutSlideLayerImages.getChildCount() <= 2 ? View.GONE : View.VISIBLE;
        findViewById(R.id.imgArrowLeft).setVisibility(arrows);
        findViewById(R.id.imgArrowRight).setVisibility(arrows);

        checkSlidingLayerVerticalScrollable();
    }

    /**
     * Fills the news layer either from a given news row, as onResume does, or from a marker, whose
     * id is looked up in a fresh read of all hazard news; with neither a match nor a row,
     * newsHazard stays null and the level lookup throws.
     */
    private void setHazardInformationNews(final Marker marker, HazardNewsDB newsHazard) {

        // Add the information of the news
        TextView txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
        TextView txtNewsDate = (TextView) findViewById(R.id.txtNewsDate);
        TextView txtAddressNews = (TextView) findViewById(R.id.txtAddressNews);
        TextView txtDescriptionNews = (TextView) findViewById(R.id.txtDescriptionNews);
        TextView txtAuthority = (TextView) findViewById(R.id.txtAuthority);
        ImageView imgSlidingLayerCloseNews = (ImageView) findViewById(R.id.imgSlidingLayerCloseNews);
        ImageView imgNewsLevelIcon = (ImageView) findViewById(R.id.imgNewsLevelIcon);

        // check what news should be opened
        if (newsHazard == null && marker != null) {
            HazardNewsDB resultNews = null;
            List<HazardNewsDB> listNews = HazardNewsController.getAllHazardNews(this);

            String title = marker.getTitle();

            String[] markerTokens = title.split("/");

            int newsId = Integer.parseInt(markerTokens[0]);

            //find the news requested
            for (HazardNewsDB news : listNews) {
                // Matches on the news item's hazard id, which setupNewsHazards put in the marker
                // title; items with a null id are skipped because they never got a marker.
                if (news != null && news.getHazardId() != null && news.getHazardId().equals(newsId)) {
                    resultNews = news;
                    break;
                }
            }

            newsHazard = resultNews;
        }


        // set the level
        int color = NewsHazardUtils.getLevelColor(newsHazard.getLevel());

        // news title
        txtNewsTitle.setText(newsHazard.getTitle());
        txtAddressNews.setTextColor(ContextCompat.getColor(this, color));

        // The stored creation timestamp is converted to a Calendar and formatted by
        // NewsHazardUtils for the date line.
        Calendar dateCurrent = NewsHazardUtils.timestampToCalendar(newsHazard.getCreationDate());
        txtNewsDate.setText(NewsHazardUtils.calendarToString(dateCurrent));

        //news address
        txtAddressNews.setText(newsHazard.getAddress());

        //news description
        txtDescriptionNews.setText(newsHazard.getMessage());

        //news authority
        txtAuthority.setText(newsHazard.getAuthority_name());

        //news close button

        imgSlidingLayerCloseNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSlidingLayer();
            }
        });

        //news level Icon
        imgNewsLevelIcon.setImageResource(NewsHazardUtils.getHazardLevelIconMarker(newsHazard.getLevel()));

        // news close button
        imgSlidingLayerCloseNews.setImageResource(NewsHazardUtils.getHazardLevelIconClose(newsHazard.getLevel()));


        // open the Sliding Layer
        if (!mSlidingLayerNews.isOpened()) {
            // Removing before posting keeps at most one pending open, so quick repeated taps open
            // the layer once, 800 ms later.
            handlerOpenSlidingNews.removeCallbacks(runSlidingNews);
            handlerOpenSlidingNews.postDelayed(runSlidingNews, 800);
        }

        ImageView imgNewsImage = (ImageView) findViewById(R.id.imgNewsImage);

        if (newsHazard != null && newsHazard.getLargeContentUrl() != null) {
            // Ion loads the image into the view, showing the placeholder both while loading and if
            // the load fails.
            Ion.with(imgNewsImage).
                    placeholder(R.drawable.dashboard_placeholder).
                    error(R.drawable.dashboard_placeholder).
                    load(newsHazard.getLargeContentUrl());
            imgNewsImage.setVisibility(View.VISIBLE);

        } else {
            imgNewsImage.setVisibility(View.GONE);
        }


    }

    /**
     * Check if the MapScreen is vertical scrollable
     */
    private void checkSlidingLayerVerticalScrollable() {
        // Shows the up/down arrow hint only while the layer's content is taller than what the
        // scroll view currently shows.
        layoutArrowUpDown = (LinearLayout) findViewById(R.id.layoutArrowUpDown);
        final RelativeLayout layoutMarkerInformation = (RelativeLayout) findViewById(R.id.layoutMarkerInformation);

        // The check waits 400 ms so the new text and images have been measured; for example
        // content 600 px high in a 700 px tall view at scroll 0 gives 600 <= 700 and hides the
        // arrows.
        layoutSlideLayerImages.postDelayed(new Runnable() {

            @Override
            public void run() {

                ScrollView view = (ScrollView) findViewById(R.id.scrollViewSlidingLayer);
                if (layoutMarkerInformation.getMeasuredHeight() <= view.getScrollY() + view.getHeight()) {
                    layoutArrowUpDown.setVisibility(View.GONE);
                } else {
                    layoutArrowUpDown.setVisibility(View.VISIBLE);
                }

            }
        }, 400);

    }

    /**
     * Binds the shared text, image strip and close fields that the set methods write to, and gives
     * the four text views the medium face.
     */
    private void activateSlidingLayerElements() {
        Typeface fontTn = Typeface.createFromAsset(getAssets(),
                "helvetica_neue_th.ttf");
        Typeface fontMed = Typeface.createFromAsset(getAssets(),
                "helvetica_neue_ltstd_med.otf");

        txtSlideLayerTitle = (TextView) findViewById(R.id.txtSlidingLayerTitle);
        txtSlideLayerTitle.setTypeface(fontMed);

        txtSlideLayerIconType = (TextView) findViewById(R.id.txtSlidingLayerIconType);
        txtSlideLayerIconType.setTypeface(fontMed);

        txtSlideLayerDescription = (TextView) findViewById(R.id.txtSlidingLayerDescription);
        txtSlideLayerDescription.setTypeface(fontMed);

        txtSlideLayerWarningValue = (TextView) findViewById(R.id.txtCameraLimit);
        txtSlideLayerWarningValue.setTypeface(fontMed);

        layoutSlideLayerImages = (LinearLayout) findViewById(R.id.layoutSlidingLayerImages);
        imgSlidingLayerClose = (ImageView) findViewById(R.id.imgSlidingLayerClose);

    }

    /**
     * Shifts the image strip right by one image width in pixels after a 50 ms delay;
     * smoothScrollBy stops at the end of the content.
     */
    public void autoRightSmoothScroll() {
        final HorizontalScrollView HScrollImages = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewMapImages);

        HScrollImages.postDelayed(new Runnable() {
            public void run() {

                // Scroll to the right by 96 * 1.75 (Image size on map)
                int hsvScroll = 168;
                HScrollImages.smoothScrollBy(hsvScroll, 0);

            }
        }, 50L);
    }

    /**
     * Mirror of autoRightSmoothScroll, with a negative offset to move one image width left.
     */
    public void autoLeftSmoothScroll() {
        final HorizontalScrollView HScrollImages = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewMapImages);

        HScrollImages.postDelayed(new Runnable() {
            public void run() {

                // Scroll to the left by 96 * 1.75 (Image size on map)
                int hsvScroll = 168;
                HScrollImages.smoothScrollBy(-hsvScroll, 0);

            }
        }, 50L);

    }

    /**
     * Appends to the list made in onCreate; calling it twice would add every camera twice and give
     * duplicate markers.
     */
    private void fillCameraListData() {


        // get infor from database
        listCamera.addAll(Utils.getAllCameraFromDB(this));

    }

    private void fillHazardListData() {

        // get data from Database
        listHazard.addAll(Utils.getAllHazardFromDB(this));

    }

    /**
     * Set Map Markers from ArrayList
     */
    private void setupCameras() {

        for (Camera camera : listCamera) {
            LatLng position = new LatLng(camera.getAddress().getLatitude(),
                    camera.getAddress().getLongitude());

            MarkerOptions marker = new MarkerOptions()
                    .title(camera.getId() + "/" + "camera")
                    .position(position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.dashboard_icon_locationcamera));

            googleMap.addMarker(marker);
        }

    }

    /**
     * Set Hazard Markers from ArrayList. The difference is that the function
     * uses the level to pick the marker icon. Hazards that have news are skipped.
     */
    private void setupHazards() {
        for (Hazard hazard : listHazard) {
            Log.i("MapActivity", "hazard has news: " + hazard.getHasHazardNews());
            // The flag is compared as text: null or "false" gets a hazard marker, and any other
            // value is left for setupNewsHazards to show as a news marker.
            if (hazard.getHasHazardNews() == null || hazard.getHasHazardNews().equals("false")) {

                LatLng position = new LatLng(hazard.getAddress().getLatitude(),
                        hazard.getAddress().getLongitude());

                MarkerOptions marker = new MarkerOptions()
                        .title(hazard.getId() + "/" + "hazard")
                        .position(position)
                        .icon(BitmapDescriptorFactory
                                .fromResource(NewsHazardUtils.getHazardLevelIconMarker(hazard.getLevel())));

                googleMap.addMarker(marker);
            } else {
                Log.i("MapActivity", "hazard has news true: " + hazard.getHasHazardNews());
            }
        }

    }


    /**
     * Reads all hazard news straight from HazardNewsController rather than a kept list, and gives
     * each item with a hazard id a marker titled "hazardId/news" with a level-based news icon.
     */
    private void setupNewsHazards() {
        List<HazardNewsDB> listHazardNewsDB = HazardNewsController.getAllHazardNews(this);

        for (HazardNewsDB news : listHazardNewsDB) {

            if(news.getHazardId() != null) {

                LatLng position = new LatLng(news.getLocationLatitude(), news.getLocationLongitude());

                MarkerOptions marker = new MarkerOptions()
                        .title(news.getHazardId() + "/" + "news")
                        .position(position)
                        .icon(BitmapDescriptorFactory
                                .fromResource(NewsHazardUtils.getNewsLevelIconMarker(news.getLevel())));

                googleMap.addMarker(marker);
            }
        }
    }

    /**
     * Called after onCreate and after each return to the screen; it re-registers location updates
     * through setup and shows any pending static news item.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initializeMap();

        this.setup();

        if (newsHazardDB != null) {
            setHazardInformationNews(null, newsHazardDB);

            // Same 0.002 degree southward offset and zoom 16 as a marker tap, so the news point
            // sits above the open layer.
            LatLng mapTarget = new LatLng(
                    newsHazardDB.getLocationLatitude() - 0.002,
                    newsHazardDB.getLocationLongitude());

            CameraPosition cameraZoom = new CameraPosition.Builder()
                    .target(mapTarget).zoom(16).bearing(0).build();

            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraZoom));
            // Cleared so the next onResume does not reopen the same news; the header icon then
            // changes to the back icon.
            newsHazardDB = null;
            imgHeaderMenu = (ImageView) findViewById(R.id.imgHeaderMenu);
            imgHeaderMenu.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_header_back));
        }

    }

    /**
     * Saves the provider flags so onCreate restores the user's choice after recreation instead of
     * re-checking enabled providers.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FINE, mUseFine);
        outState.putBoolean(KEY_BOTH, mUseBoth);
    }

    /**
     * A first back press closes any open layer and stays; only with both layers closed does it
     * finish with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingLayer.isOpened() || mSlidingLayerNews.isOpened()) {
            closeSlidingLayer();
            return;
        }
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Starts an analytics session for this screen and logs the "viewMap" event; onStop ends the
     * session.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String apiKey = "YOUR_FLURRY_API_KEY";
        FlurryAgent.onStartSession(this, apiKey);

        FlurryAgent.logEvent("viewMap");
    }

    /**
     * Location Services Settings for android
     */
    private void enableLocationSettings() {
        Intent settingsIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

    /**
     * Pairs with setup in onResume, so no location updates arrive while the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mLocationManager.removeUpdates(listener);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Removing first keeps the listener from being registered twice when this runs again from
     * onResume or a provider button; mUseFine wins over mUseBoth, and with both false no updates
     * are requested.
     */
    private void setup() {

        mLocationManager.removeUpdates(listener);

        Location gpsLocation = null;
        Location networkLocation = null;
        if (mUseFine) {
            gpsLocation = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            if (gpsLocation != null) {
                updateUILocation(gpsLocation);
            }
        } else if (mUseBoth) {
            gpsLocation = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            networkLocation = requestUpdatesFromProvider(
                    LocationManager.NETWORK_PROVIDER,
                    R.string.not_support_network);
            if (gpsLocation != null && networkLocation != null) {
                // GPS is passed as the new fix and network as the current best, so on equal time
                // and accuracy the GPS fix wins through the isNewer or !isLessAccurate checks.
                updateUILocation(getBetterLocation(gpsLocation, networkLocation));
            } else if (gpsLocation != null) {
                updateUILocation(gpsLocation);
            } else if (networkLocation != null) {
                updateUILocation(networkLocation);
            }
        }

    }

    /**
     * Registers the listener only if the provider is enabled and returns its last known fix, which
     * is null when the provider is off or has no fix yet.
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
     * Switches to GPS only and re-registers at once; the flags are saved on the next
     * onSaveInstanceState.
     */
    public void useFineProvider(View v) {
        mUseFine = true;
        mUseBoth = false;

        this.setup();
    }

    /**
     * Switches to both providers; setup then requests from whichever of GPS and network is enabled
     * and shows the better starting fix.
     */
    public void useCoarseFineProviders(View v) {
        mUseFine = false;
        mUseBoth = true;

        this.setup();

    }

    // set the speed with current location
    private void updateUILocation(Location location) {
        // Location speed is in meters per second, so multiplying by 3.6 gives km/h; for example 10
        // m/s gives 36.0, rounded to 36 and sent as "36".
        long kmph = Math.round(location.getSpeed() * 3.6);

        Message.obtain(mHandler, UPDATE_SPEED, "" + kmph).sendToTarget();
    }

    /**
     * Picks the better of two location fixes, based on age, accuracy and provider.
     */
    protected Location getBetterLocation(Location newLocation,
                                         Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return newLocation;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // For example a fix 1500 ms newer is taken at once, one 1500 ms older is rejected, and a
        // gap within one second falls through to the accuracy checks.
        boolean isSignificantlyNewer = timeDelta > MINIMUM_TIME_INTERVAL;
        boolean isSignificantlyOlder = timeDelta < -MINIMUM_TIME_INTERVAL;
        boolean isNewer = timeDelta > 0;

        // If it's been more than a second since the current location, use
        // the new location because the user has likely moved
        if (isSignificantlyNewer) {
            return newLocation;
        } else if (isSignificantlyOlder) {
            return currentBestLocation;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A fix more than 200 meters worse, for example new 300 against old 50, is still rejected
        // even if newer and from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            return newLocation;
        } else if (isNewer && !isLessAccurate) {
            return newLocation;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return newLocation;
        }
        return currentBestLocation;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
