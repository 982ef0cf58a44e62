package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.controller.DatabaseManager;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.service.AlertService;

public class NoticeActivity extends Activity implements View.OnClickListener {
	private CheckBox chkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		activateTexts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notice, menu);
		return true;
	}
	
	/**
	 * Touches that no child view consumes reach the activity and mute the alert sound.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		muteBeepSound();
		return super.onTouchEvent(event);
	}
	
	private void muteBeepSound() {
		// AlertService receives "mute" under the "object" extra.
		Intent intent = new Intent(this, AlertService.class);
		intent.putExtra("object", "mute");
		startService(intent);
	}

	/**
	 * Function to set fonts for text boxes on the activity
	 */
	private void activateTexts() {
		// Initializing helvetica neue thin font
		Typeface fontTn =
				Typeface.createFromAsset(getAssets(), "helvetica_neue_th.ttf");

		// Initializing helvetica neue medium font
		Typeface font =
				Typeface.createFromAsset(getAssets(), "helvetica_neue_ltstd_med.otf");
		

		// Initializing text boxes
		TextView txtGotIt = (TextView) findViewById(R.id.txtGotIt);
		TextView txtImportantNotice =
				(TextView) findViewById(R.id.txtImportantNotice);
		TextView txtDoNotShow = (TextView) findViewById(R.id.txtDoNotShow);
		TextView txtDescription =
				(TextView) findViewById(R.id.txtDescription);

		// Setting Helvetica Neue Medium font for text boxes

		txtDoNotShow.setTypeface(font);
		txtImportantNotice.setTypeface(font);
		txtDescription.setTypeface(font);

		// Setting text as underlined and italic with Helvetica Neue Medium
		txtGotIt.setTypeface(fontTn);
		// OR keeps the existing paint flags and adds the underline.
		txtGotIt.setPaintFlags(txtGotIt.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		// This replaces the thin face set just above. The underline stays because it lives in the
		// paint flags, not the typeface.
		txtGotIt.setTypeface(font, Typeface.ITALIC);
		txtGotIt.setOnClickListener(this);
		
		chkBox = (CheckBox) findViewById(R.id.chkBox);
	}

	@Override
	public void onClick(View v) {
		// Any click mutes first, before the id is checked.
		muteBeepSound();
		
		switch (v.getId()) {
		// Calling Function on Got It text click
		case R.id.txtGotIt:
			// The "notice" pref is saved as 1 only when the box is ticked.
			if(chkBox.isChecked()) {
				DatabaseManager db = Utils.getDatabaseManager(getApplicationContext());
				db.open();
				Utils.savePrefs(getApplicationContext(),"notice",1);
				db.close();
			}
			
			goToActivity(DashboardActivity.class);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leads to the main menu with a slide from the left, and finish removes this screen
		// from the back stack.
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	private void goToActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The transition is set right after startActivity so it applies to this switch.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}
}
