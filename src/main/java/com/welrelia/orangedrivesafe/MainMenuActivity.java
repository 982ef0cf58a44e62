/*
 * Runs the main menu screen, where six buttons lead to the app's other screens. Every button
 * click, and any touch the screen's views do not handle, first sends a "mute" command to
 * AlertService. onStart binds to AlertService and keeps the bound service in static fields that
 * all instances share. The About and Emergency buttons fetch server data through JSONParser behind
 * a dimmed progress overlay, unless cached data exists and the matching static flag says it is
 * already up to date. Most navigation goes through goToActivity, which finishes this menu, so the
 * screens it opens must relaunch the menu themselves to return to it.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welrelia.orangedrivesafe.controller.ConnectionDetector;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.server_api.JSONParser;
import com.welrelia.orangedrivesafe.service.AlertService;
import com.welrelia.orangedrivesafe.view.ErrorDialog;

public class MainMenuActivity extends Activity implements View.OnClickListener {
    private ImageView imgLoadingProgress, imgOverlay;

    /**
     * Static, so the bound state and service survive when one menu instance finishes and another
     * starts. Only the connection callbacks below write them.
     */
    static boolean isBound = false;
    static AlertService myService;

    /**
     * Public flags that this class only reads. While false, the About or Emergency button fetches
     * fresh data even when a cached copy exists.
     */
    public static boolean alreadyUpdatedAbout = false, alreadyUpdatedEmergency = false;

    private AudioManager audioAdjust;
    private JSONParser jsonParser;
    private ConnectionDetector connectionDetector;

    /**
     * Static and bound through the application context in onStart. The cast requires
     * AlertService's onBind to return a MyLocalBinder; any other binder type throws
     * ClassCastException here.
     */
    public static ServiceConnection myConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            AlertService.MyLocalBinder binder = (AlertService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
        }

        // Only the flag is cleared; myService keeps pointing at the last service instance.
        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);
        activateButtons();

        // Kept for onKeyDown, which routes the volume keys to the media stream.
        audioAdjust = (AudioManager) getSystemService(AUDIO_SERVICE);

        imgLoadingProgress = (ImageView) findViewById(R.id.imgLoadingProgress);
        imgOverlay = (ImageView) findViewById(R.id.imgOverlay);
        // The overlay is drawn at 80% opacity so it dims the menu once showProgressWheel makes it
        // visible.
        Utils.setAlphaImageView(imgOverlay, 0.8f);

        activateTexts();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity's onTouchEvent only sees touches that no view consumed, so taps on empty
        // screen areas also mute the beep.
        muteBeepSound();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust STREAM_MUSIC and show the system volume UI, and Back goes to
        // onBackPressed. All three return true, so the default handling is skipped. Any other key
        // returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioAdjust
                        .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioAdjust
                        .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return false;
    }

    private void muteBeepSound() {
        // startService starts AlertService if it is not running and delivers the "object"="mute"
        // extra to its onStartCommand. It does not go through the binding.
        Intent serviceIntent = new Intent(this, AlertService.class);
        serviceIntent.putExtra("object", "mute");
        startService(serviceIntent);
    }

    @Override
    protected void onStart() {
        try {
            // Binding through the application context ties the connection to the app rather than
            // to this activity, which finish() ends often. BIND_AUTO_CREATE creates the service if
            // needed. Any exception is ignored, and onStart continues.
            getApplicationContext().bindService(new Intent(getApplicationContext(), AlertService.class), myConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void activateTexts() {

    }

    /**
     * Disables the buttons first so no second request can begin while one is loading. The bitmap
     * is cleared so the AnimationDrawable background shows, and the layout must give that view an
     * AnimationDrawable background or the cast throws. The animation start is posted because
     * starting it before the view is attached has no effect.
     */
    private void showProgressWheel() {
        disableButtons();
        imgOverlay.setVisibility(View.VISIBLE);
        imgLoadingProgress.setImageBitmap(null);
        imgLoadingProgress.setVisibility(View.VISIBLE);
        final AnimationDrawable loadAnimation = (AnimationDrawable) imgLoadingProgress.getBackground();
        imgLoadingProgress.post(new Runnable() {
            @Override
            public void run() {
                loadAnimation.start();
            }
        });
    }

    private void disableButtons() {
        findViewById(R.id.btnGoToAbout).setEnabled(false);
        findViewById(R.id.btnGoToDashboard).setEnabled(false);
        findViewById(R.id.btnGoToFeedback).setEnabled(false);
        findViewById(R.id.btnGoToMap).setEnabled(false);
        findViewById(R.id.btnNews).setEnabled(false);
        findViewById(R.id.btnEmergency).setEnabled(false);
    }

    private void enableButtons() {
        findViewById(R.id.btnGoToAbout).setEnabled(true);
        findViewById(R.id.btnGoToDashboard).setEnabled(true);
        findViewById(R.id.btnGoToFeedback).setEnabled(true);
        findViewById(R.id.btnGoToMap).setEnabled(true);
        findViewById(R.id.btnNews).setEnabled(true);
        findViewById(R.id.btnEmergency).setEnabled(true);
    }

    /**
     * Also sets Utils' done-fetching flag to true before registering this activity as the click
     * listener for all six buttons; onClick dispatches on the view id.
     */
    private void activateButtons() {
        Utils.setDoneFetchingData(true);

        findViewById(R.id.btnGoToAbout).setOnClickListener(this);
        findViewById(R.id.btnGoToDashboard).setOnClickListener(this);
        findViewById(R.id.btnGoToFeedback).setOnClickListener(this);
        findViewById(R.id.btnGoToMap).setOnClickListener(this);
        findViewById(R.id.btnNews).setOnClickListener(this);
        findViewById(R.id.btnEmergency).setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        muteBeepSound();

        switch (v.getId()) {
            case R.id.btnGoToDashboard:
                // The dashboard needs at least one location provider. With both GPS and network
                // off, a dialog offers Cancel or a Settings button. Otherwise a false "notice"
                // preference sends the user to NoticeActivity before the dashboard.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if ((!networkEnabled) && (!gpsEnabled)) {
                    ErrorDialog.showDialogNoGPS(this, "Warning", "Enable GPS or Location Service to use this feature.", "CANCEL", "SETTINGS");
                } else {
                    Boolean displayNotice = Utils.loadBooleanPrefs(getApplicationContext(), "notice");

                    if (!displayNotice) {
                        goToActivity(NoticeActivity.class);
                    } else {
                        goToActivity(DashboardActivity.class);
                    }
                }
                break;
            case R.id.btnGoToMap:
                // Builds the same intent and animation as goToActivity but does not call finish(),
                // so the menu stays on the back stack under the map.
                Intent intent = new Intent(MainMenuActivity.this, MapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.btnNews:
                goToActivity(NewsActivity.class);
                break;
            case R.id.btnEmergency:
                loadEmergencyActivity();
                break;

            case R.id.btnGoToAbout:
                loadAboutActivity();
                break;
            case R.id.btnGoToFeedback:
                goToActivity(FeedbackActivity.class);
                break;
        }
    }

    /**
     * Creates a new JSONParser on every call. It fetches when the cached "about" text is null or
     * empty, or when alreadyUpdatedAbout is false. For example, with cached text present and the
     * flag false, it still fetches; if that fetch fails, aboutOnError finds the cached text and
     * opens AboutActivity anyway. Only when no cached text exists does the error show a dialog,
     * which reloads this menu.
     */
    public void loadAboutActivity() {
        jsonParser = new JSONParser(this);

        final Runnable aboutOnResponse = new Runnable() {
            @Override
            public void run() {
                goToActivity(AboutActivity.class);
            }
        };

        final Runnable aboutOnError = new Runnable() {
            @Override
            public void run() {
                String aboutData = Utils.loadStringPrefs(getApplicationContext(), "about");

                if (aboutData == null || aboutData.equals("")) {
                    Dialog errorDialog = ErrorDialog.showDialogErrorAndLoadAnotherActivity(MainMenuActivity.this, MainMenuActivity.class, "Warning", "Unable to connect to the server. Please check your internet connection.", "OK");
                    errorDialog.show();
                } else {
                    goToActivity(AboutActivity.class);
                }
            }
        };

        String aboutData = Utils.loadStringPrefs(getApplicationContext(), "about");

        // Both fetch callbacks leave this screen, either by opening AboutActivity or through the
        // dialog, so the buttons that showProgressWheel disabled are not re-enabled here.
        if(aboutData == null || aboutData.equals("") || !alreadyUpdatedAbout) {
            showProgressWheel();
            jsonParser.retrieveAboutData(aboutOnResponse, aboutOnError, MainMenuActivity.this);
        } else {
            goToActivity(AboutActivity.class);
        }
    }

    /**
     * Follows the same rules as loadAboutActivity, using the "emergency" preference key and the
     * alreadyUpdatedEmergency flag. A failed fetch still opens EmergencyActivity when a cached
     * copy exists; otherwise it shows the warning dialog.
     */
    public void loadEmergencyActivity() {
        jsonParser = new JSONParser(this);

        final Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                goToActivity(EmergencyActivity.class);
            }
        };

        final Runnable onError = new Runnable() {
            @Override
            public void run() {
                String webText = Utils.loadStringPrefs(getApplicationContext(), "emergency");

                if (webText == null || webText.equals("")) {
                    Dialog errorDialog = ErrorDialog.showDialogErrorAndLoadAnotherActivity(MainMenuActivity.this, MainMenuActivity.class, "Warning", "Unable to connect to the server. Please check your internet connection.", "OK");
                    errorDialog.show();
                } else {
                    goToActivity(EmergencyActivity.class);
                }
            }
        };

        String emergencyData = Utils.loadStringPrefs(getApplicationContext(), "emergency");

        if(emergencyData == null || emergencyData.equals("") || !alreadyUpdatedEmergency) {
            showProgressWheel();
            jsonParser.retrieveEmergencyData(onSuccess, onError, MainMenuActivity.this);
        } else {
            goToActivity(EmergencyActivity.class);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK plus finish() removes the menu from the stack, so the destination's
     * back handling must start MainMenuActivity again.
     */
    private void goToActivity(Class clazz) {
        Intent intent = new Intent(MainMenuActivity.this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }
}
