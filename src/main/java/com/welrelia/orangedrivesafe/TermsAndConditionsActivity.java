/*
 * Shows a titled screen whose body is HTML text read from saved preferences under textKey and
 * drawn in a WebView. onCreate sets the layout, then fills the title and page in activateTexts,
 * then wires clicks in activateButtons. The layout, title, textKey and backActivity fields set
 * what is shown and where Back leads. Any touch the screen receives, or a click on a wired view,
 * first sends a "mute" request to AlertService. Leaving opens backActivity as a new task and
 * finishes this screen.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.service.AlertService;

public class TermsAndConditionsActivity extends Activity implements View.OnClickListener {
	
	//TextViews
	private TextView txtTermsAndConditionsTitle;
	private WebView txtViewTermsAndConditionsInformation;

	private ImageView imgHeaderBack;


	public static boolean alreadyUpdatedAbout = false;

	// EmergencyActivity shows its own saved text through this screen.
	protected int layout = R.layout.activity_terms_and_conditions;
	/**
	 * title is shown in the header TextView; textKey is the preference key whose stored HTML
	 * becomes the page body.
	 */
	protected String title = "Terms & Conditions", textKey = "terms";
	protected Class<?> backActivity = AboutActivity.class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must come first because activateTexts and activateButtons look up ids in it.
		// A replacement layout must contain the same ids, or findViewById returns null and the
		// following calls throw NullPointerException.
		setContentView(layout);
		activateTexts();
		activateButtons();
	}

	/**
	 * Sends AlertService an intent with extra "object" set to "mute"; what muting does is decided
	 * inside the service.
	 */
	private void muteBeepSound() {
		Intent intentMute= new Intent(this, AlertService.class);
		intentMute.putExtra("object", "mute");
		startService(intentMute);
	}

	/**
	 * Only touches that no child view consumed reach here; they mute first and then get the
	 * default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		muteBeepSound();
		return super.onTouchEvent(event);
	}
	
	private void activateTexts() {
	    	
	    	Typeface fontTn = Typeface.createFromAsset(getAssets(), "helvetica_neue_th.ttf");
	    	@SuppressWarnings("unused")
			Typeface fontTnMediumLf = Typeface.createFromAsset(getAssets(), "helvetica_neue_ltstd_med.otf"); 	   
	    	
		    // The WebView is looked up even when no text is stored, so it exists but stays empty.
		    txtViewTermsAndConditionsInformation = (WebView) findViewById(R.id.textViewTermsAndConditionsInformation);
		    
		    txtTermsAndConditionsTitle = (TextView) findViewById(R.id.txtTermsAndCondTitle);
		    txtTermsAndConditionsTitle.setText(title);
		    txtTermsAndConditionsTitle.setTypeface(fontTn);
			
			String textData = Utils.loadStringPrefs(getApplicationContext(), textKey);
			
			// The page is filled only when a non-empty text is stored under textKey; otherwise the
			// WebView stays blank.
			if (textData!=null && !textData.equals("")){

			//display desired info
				
				String HEAD = "<head>"+
						"<style> "+
						"@font-face {font-family: 'verdana';src: url('file://"+getFilesDir().getAbsolutePath()+"/helvetica_neue_ltstd_med.otf');}"+
						"body {font-family: 'verdana'; color:#7f7f7f; }"+
						"</style>"+
						"</head>";

				// The stored text is inserted into the body as raw HTML, so any markup it holds is
				// rendered. The @font-face above points at a file in the app's files directory, so
				// that font only applies when such a file exists there.
				txtViewTermsAndConditionsInformation.loadDataWithBaseURL(null, "<html>" + HEAD + "<body text-align:center>" + textData + "</body> </html>", "text/html", "utf-8", null);
				// A transparent background lets the layout background show behind the page.
				txtViewTermsAndConditionsInformation.setBackgroundColor(Color.TRANSPARENT);
			}      	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.terms_and_conditions, menu);
		return true;
	}
	

	/**
	 * The root layout gets the same listener as the back image, so a tap anywhere on it also mutes
	 * the alert.
	 */
	private void activateButtons() {
		imgHeaderBack = (ImageView)findViewById(R.id.imgHeaderBack);
		imgHeaderBack.setOnClickListener(this);
		
		findViewById(R.id.layoutTermsCond).setOnClickListener(this);
	}
	
	/**
	 * Opens the given activity as a new task with a fade transition and finishes this screen.
	 */
	private void goToActivity(Class<?> activity) {
		Intent intent = new Intent(this, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	

    /**
     * Back always opens backActivity as a new task and finishes this screen instead of returning
     * to the previous one.
     */
    @Override
    public void onBackPressed() {
    	 Intent intent = new Intent(this, backActivity);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(intent);
         // Back slides in from the left, unlike the fade used by goToActivity.
         overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
         finish();
    }
	
	@Override
	public void onClick(View v) {

		muteBeepSound();
		
		// Only the back image has a case; a click on layoutTermsCond does nothing beyond the mute
		// above.
		switch (v.getId()) {
		case R.id.imgHeaderBack:
			onBackPressed();
			break;
		}
	}
}
