/*
 * Only the constructor differs from TermsAndConditionsActivity: it fills in the inherited fields
 * for layout, title, text key and back target.
 */
package com.welrelia.orangedrivesafe;

/**
 * Shows the stored emergency text the way TermsAndConditionsActivity shows the terms; back leads
 * to the main menu.
 */
public class EmergencyActivity extends TermsAndConditionsActivity {

	public EmergencyActivity() {
		layout = R.layout.activity_emergency;
		title = "Emergency";
		textKey = "emergency";
		backActivity = MainMenuActivity.class;
	}
}
