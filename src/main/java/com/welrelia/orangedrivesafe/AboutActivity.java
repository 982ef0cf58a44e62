/*
 * Shows the about screen and routes the user from it to the main menu, the instructions or the
 * terms screen. On creation it puts the stored "about" HTML into a WebView with custom fonts and
 * wires the image buttons to onClick. Every click, and every touch that no view handles, sends a
 * "mute" request to AlertService. Opening the terms either goes straight to the terms screen or
 * first shows a loading overlay while JSONParser fetches the terms, with callbacks that navigate
 * on. Each navigation starts the target as a new task and finishes this activity, so it never
 * stays in the back stack.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.server_api.JSONParser;
import com.welrelia.orangedrivesafe.service.AlertService;
import com.welrelia.orangedrivesafe.view.ErrorDialog;

public class AboutActivity extends Activity implements View.OnClickListener {

    /**
     * Obtained in onCreate and used only by onKeyDown, so it must be set before any key event
     * arrives.
     */
    private AudioManager audioAdjust;

    /**
     * A new parser is created for each terms request and kept in this field.
     */
    private JSONParser jsonParser;

    /**
     * Assigned in activateButtons; disableButtons later switches off the terms and header images
     * while a request is in flight.
     */
    private ImageView imgTermsCond, imgInstruction, imgHeaderMenu;
    /**
     * The overlay and the loading wheel are hidden until showProgressWheel makes them visible.
     */
    private ImageView imgOverlay, imgLoadingProgress;

    /**
     * Static, so its value is shared by every instance; it is only read here, and when it is true
     * and saved terms exist, the network fetch is skipped.
     */
    public static boolean alreadyUpdatedTerms = false;

    /**
     * called once the activity is initialised
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        imgOverlay = (ImageView) findViewById(R.id.imgOverlay);
        // Sets the overlay to 80% opacity once, so the screen behind still shows through when the
        // overlay is made visible.
        Utils.setAlphaImageView(imgOverlay, 0.8F);

        imgLoadingProgress = (ImageView) findViewById(R.id.imgLoadingProgress);

        audioAdjust = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Both helpers call findViewById, so they must run after setContentView.
        activateTexts();
        activateButtons();
    }

    /**
     * this will mute the initial notification sound
     */
    private void muteBeepSound() {
        Intent intent = new Intent(this, AlertService.class);
        // AlertService reads the "object" extra; the value "mute" asks it to silence the alert
        // sound.
        intent.putExtra("object", "mute");
        startService(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so taps on empty
        // screen areas also mute the sound.
        muteBeepSound();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled; keys not listed return false.
        boolean eventRes = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed to onBackPressed, which opens the main menu rather than popping
                // the back stack.
                onBackPressed();
                eventRes = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // volume keys always adjust the music stream
                audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                eventRes = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // FLAG_SHOW_UI shows the system volume panel while the music stream is changed.
                audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                eventRes = true;
                break;
            default:
                break;
        }
        return eventRes;
    }

    /**
     * this will change the texts fonts
     */
    private void activateTexts() {
        TextView txtAboutTitle = (TextView) findViewById(R.id.txtAboutTitle);
        TextView txtTermsCond = (TextView) findViewById(R.id.txtTermsCond);
        TextView txtInstructions = (TextView) findViewById(R.id.txtInstructions);
        WebView txtAboutData = (WebView) findViewById(R.id.textViewAbout);

        // Only fontTn is applied to the title, terms and instruction labels.
        Typeface fontTn = Typeface.createFromAsset(getAssets(), "helvetica_neue_th.ttf");
        Typeface fontRe = Typeface.createFromAsset(getAssets(), "helvetica_neue_ltstd_med.otf");

        txtAboutTitle.setTypeface(fontTn);
        txtTermsCond.setText("Terms & Conditions");
        txtTermsCond.setTypeface(fontTn);
        txtInstructions.setTypeface(fontTn);

        // When the "about" preference is missing or empty, the WebView is left as inflated.
        String aboutData = Utils.loadStringPrefs(getApplicationContext(), "about");
        if (aboutData != null && !aboutData.equals("")) {

            // The CSS font is loaded by file URL from the app's internal files directory, not from
            // the assets used above, so the page gets it only if that file exists there.
            String head = "<head>"
                    + "<style> "
                    + "@font-face {"
                    + "font-family: 'verdana';"
                    + "src: url('file://" + getFilesDir().getAbsolutePath() + "/helvetica_neue_ltstd_med.otf');"
                    + "}"
                    + "body {"
                    + "font-family: 'verdana'; color:#7f7f7f; "
                    + "}"
                    + "</style>"
                    + "</head>";

            // we have to load the text on the WebView
            txtAboutData.loadDataWithBaseURL(null, "<html>" + head + "<body text-align:center>"
                    + aboutData + "</body> </html>", "text/html", "utf-8", null);
            // A transparent background lets the layout behind the WebView show through.
            txtAboutData.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * this will set the listeners and activate the buttons
     */
    private void activateButtons() {
        imgTermsCond = (ImageView) findViewById(R.id.imgTermsCond);
        imgTermsCond.setOnClickListener(this);

        imgInstruction = (ImageView) findViewById(R.id.imgInstruction);
        imgInstruction.setOnClickListener(this);

        imgHeaderMenu = (ImageView) findViewById(R.id.imgHeaderMenu);
        imgHeaderMenu.setOnClickListener(this);

        // The data area has no case in onClick, so tapping it only triggers the mute request.
        findViewById(R.id.relativeAboutData).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The mute request is sent before dispatch, for every clicked view.
        muteBeepSound();
        switch (v.getId()) {
            case R.id.imgHeaderMenu:
                onBackPressed();
                break;
            case R.id.imgTermsCond:
                loadTermsAndCondActivity();
                break;
            case R.id.imgInstruction:
                goToActivity(InstructionActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * this will serve has a shortcut to start any activity from this activity class
     *
     * @param activityClass class name of the activity to load
     */
    private void goToActivity(Class<?> activityClass) {
        Intent activityToGo = new Intent(this, activityClass);
        activityToGo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityToGo);
        // The slide animation is set right after startActivity so it applies to this transition;
        // finish() then removes this screen.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    /**
     * this will start the TermsAndConditions activity
     */
    public void loadTermsAndCondActivity() {
        jsonParser = new JSONParser(this);

        // On a successful fetch the terms screen opens.
        Runnable termsOnResponse = new Runnable() {
            @Override
            public void run() {
                goToActivity(TermsAndConditionsActivity.class);
            }
        };

        Runnable termsOnError = new Runnable() {
            @Override
            public void run() {
                // let's check if we have any terms data already saved
                String termsData = Utils.loadStringPrefs(getApplicationContext(), "terms");
                if (termsData != null && !termsData.equals("")) {
                    goToActivity(TermsAndConditionsActivity.class);
                } else {
                    Dialog errorDialog = ErrorDialog.showDialogErrorAndLoadAnotherActivity(AboutActivity.this,
                            AboutActivity.class, "Warning",
                            "Unable to connect to the server. Please check your internet connection.",
                            "OK");
                    errorDialog.show();
                }
            }
        };

        String termsData = Utils.loadStringPrefs(getApplicationContext(), "terms");
        // All three conditions must hold: for example, saved terms with the flag still false still
        // trigger a fetch.
        if (termsData != null && !termsData.equals("") && alreadyUpdatedTerms) {
            goToActivity(TermsAndConditionsActivity.class);
        } else {
            // The overlay is shown before the request starts; nothing here hides it again, because
            // both callbacks either navigate away or show the dialog.
            showProgressWheel();
            jsonParser.retrieveTermsData(termsOnResponse, termsOnError, this);
        }

    }

    @Override
    public void onBackPressed() {
        // Back always opens MainMenuActivity as a new task with a reverse slide and finishes this
        // screen.
        Intent options = new Intent(this, MainMenuActivity.class);
        options.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(options);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    /**
     * this will disable all the possible buttons
     */
    private void disableButtons() {
        // Only the terms and header images are disabled, which blocks a second terms request or
        // leaving while loading.
        imgTermsCond.setEnabled(false);
        imgHeaderMenu.setEnabled(false);
    }


    /**
     * this will show the loading wheel
     */
    private void showProgressWheel() {
        disableButtons();

        imgOverlay.setVisibility(View.VISIBLE);

        // Clears any foreground bitmap so the animated background drawable is visible.
        imgLoadingProgress.setImageBitmap(null);
        imgLoadingProgress.setVisibility(View.VISIBLE);
        imgLoadingProgress.setBackgroundResource(R.drawable.loading_wheel);
        final AnimationDrawable loadAnimation = (AnimationDrawable) imgLoadingProgress.getBackground();
        // Posting defers start() to the next pass of the UI thread, after the background drawable
        // has been set on the view.
        imgLoadingProgress.post(new Runnable() {
            @Override
            public void run() {
                loadAnimation.start();
            }
        });
    }
}
