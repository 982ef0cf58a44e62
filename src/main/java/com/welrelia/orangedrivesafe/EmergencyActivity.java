package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Shows the stored emergency text and mutes the alert sound on any touch or click. Its layout
 * shares the terms screen's view ids.
 */
public class EmergencyActivity extends Activity implements View.OnClickListener {
	
	//TextViews
	private TextView txtEmergencyTitle;
	private WebView txtViewEmergencyInformation;

	private ImageView imgHeaderBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency);
		activateTexts();
		activateButtons();
	}

	/**
	 * Asks AlertService to mute by sending "mute" under the "object" extra; every user interaction
	 * here routes through this method.
	 */
	private void muteBeepSound() {
		Intent intentMute= new Intent(this, AlertService.class);
		intentMute.putExtra("object", "mute");
		startService(intentMute);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Runs only for touches that no child view consumed.
		muteBeepSound();
		return super.onTouchEvent(event);
	}
	
	private void activateTexts() {
	    	
	    	Typeface fontTn = Typeface.createFromAsset(getAssets(), "helvetica_neue_th.ttf");
	    	
		    txtViewEmergencyInformation = (WebView) findViewById(R.id.textViewTermsAndConditionsInformation);
		    
		    txtEmergencyTitle = (TextView) findViewById(R.id.txtTermsAndCondTitle);
		    txtEmergencyTitle.setText("Emergency");
		    txtEmergencyTitle.setTypeface(fontTn);
			
			String emergencyLoadedData = Utils.loadStringPrefs(getApplicationContext(), "emergency");
			
			// The page is filled only when a non-empty "emergency" value is stored; otherwise the
			// WebView stays blank.
			if (emergencyLoadedData!=null && !emergencyLoadedData.equals("")){

			//display desired info
				
				String HEAD = "<head>"+
						"<style> "+
						"@font-face {font-family: 'verdana';src: url('file://"+getFilesDir().getAbsolutePath()+"/helvetica_neue_ltstd_med.otf');}"+
						"body {font-family: 'verdana'; color:#7f7f7f; }"+
						"</style>"+
						"</head>";

				txtViewEmergencyInformation.loadDataWithBaseURL(null, "<html>" + HEAD + "<body text-align:center>" + emergencyLoadedData + "</body> </html>", "text/html", "utf-8", null);
				// Transparent, so the layout background shows behind the page.
				txtViewEmergencyInformation.setBackgroundColor(0x00000000);
			}      	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.terms_and_conditions, menu);
		return true;
	}
	

	private void activateButtons() {
		imgHeaderBack = (ImageView)findViewById(R.id.imgHeaderBack);
		imgHeaderBack.setOnClickListener(this);
		
		// This layout has no case in onClick, so clicking it only mutes.
		findViewById(R.id.layoutTermsCond).setOnClickListener(this);
	}

    /**
     * Back always opens MainMenuActivity as a new task and finishes this screen.
     */
    @Override
    public void onBackPressed() {
    	 Intent intent = new Intent(this, MainMenuActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(intent);
         overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
         finish();
    }
	
	@Override
	public void onClick(View v) {

		muteBeepSound();
		
		switch (v.getId()) {
		case R.id.imgHeaderBack:
			onBackPressed();
			break;
		}
	}
}
