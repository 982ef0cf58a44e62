/*
 * Shows a feedback screen that asks whether the user likes the app and sends each answer outward:
 * a yes opens this app's store page, a no or the send-us row opens a prefilled email aimed at
 * Gmail first, and the tell-a-friend row slides up a bottom layer with mail, Twitter and Facebook
 * buttons. onCreate builds the layer, sets fonts and click listeners, and caches the share link
 * and contact address from preferences for the click handlers to read later. Each click and each
 * unconsumed touch first sends a mute request to AlertService. Back closes an open layer before it
 * leaves for the main menu.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.slidinglayer.SlidingLayer;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.service.AlertService;

import java.util.List;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	private View layoutSendUs, layoutTellFriend;
	private ImageView imgDefinitely, imgNotReally, imgHeaderMenu;
	private SlidingLayer mSlidingLayer;
	private TextView txtCancel;
	private ImageView imgEmail, imgTwitter, imgFacebook;
	/**
	 * Filled once in onCreate by fetchSQLData and only read afterward by the send-us, share and
	 * email paths.
	 */
	private String shareURL, emailSndUs;
	/**
	 * Set at the end of onCreate; onKeyDown uses it for the volume keys, which only arrive after
	 * creation.
	 */
	private AudioManager audioAdjust; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		// Sliding Layer Menu from Bottom
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayerFeedback);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent so it can be added to the layer by hand on the next line.
		View view = inflater.inflate(R.layout.fragment_slidinglayer_feedback, null);
		mSlidingLayer.addView(view);
		// The cast requires the layer's parent in activity_feedback to be a RelativeLayout, or it
		// throws ClassCastException; the same params object is edited below and then reapplied.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// Fixed pixel height from a dimension resource, so the layer covers only a strip at the
		// bottom of the screen.
		rlp.height = getResources().getDimensionPixelSize(R.dimen.layer_height_feedback);
		mSlidingLayer.setLayoutParams(rlp);
		mSlidingLayer.setShadowWidthRes(R.dimen.layer_shadow_width);
		mSlidingLayer.setShadowDrawable(R.drawable.drawable_map_slidinglayer_shadow);
		mSlidingLayer.setOffsetWidth(0);
		// With tap-closing off, the layer is closed only from code: the Cancel text, back, or the
		// end of shareAppList.
		mSlidingLayer.setCloseOnTapEnabled(false);
		
		// Fonts, listeners and the cached preference values are all set before the activity can
		// receive any click.
		activateTexts();
		activateButtons();
		fetchSQLData();
		audioAdjust = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioAdjust.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Copies the share link and contact address from preferences, through Utils.loadStringPrefs
	 * with the keys shareURL and email, into the fields used by layoutSendUs and shareAppList.
	 */
	private void fetchSQLData(){
		shareURL = Utils.loadStringPrefs(getApplicationContext(), "shareURL");
		emailSndUs = Utils.loadStringPrefs(getApplicationContext(), "email");
	}
	
	/**
	 * Asks AlertService to mute by starting it with the extra object set to mute; called on each
	 * click and on touches that reach the activity.
	 */
	private void muteBeepSound(){
		Intent i = new Intent(FeedbackActivity.this, AlertService.class);
		i.putExtra("object", "mute");
		startService(i);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {		
		muteBeepSound();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Applies the thin typeface to each text view in the main layout and to the cancel text; the
	 * lookups need setContentView to have run.
	 */
	private void activateTexts(){
		Typeface fontTn = Typeface.createFromAsset(getAssets(), "helvetica_neue_th.ttf");
		Typeface.createFromAsset(getAssets(), "helvetica_neue_ltstd_med.otf");
		
		TextView txtFeedbackTitle = (TextView) findViewById(R.id.txtFeedbackTitle);
		txtFeedbackTitle.setTypeface(fontTn);
		
		TextView txtQuesLike = (TextView) findViewById(R.id.txtQuesLike);
		txtQuesLike.setTypeface(fontTn);		
		
		TextView txtDefinitely = (TextView) findViewById(R.id.txtDefinitely);
		txtDefinitely.setTypeface(fontTn);
		
		TextView txtNotReally = (TextView) findViewById(R.id.txtNotReally);
		txtNotReally.setTypeface(fontTn);
		
		TextView txtSendEmail = (TextView) findViewById(R.id.txtSendEmail);
		txtSendEmail.setTypeface(fontTn);
		
		TextView txtShare = (TextView) findViewById(R.id.txtShare);
		txtShare.setTypeface(fontTn);
		
		TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setTypeface(fontTn);
	}
	
	/**
	 * Caches the clickable views, including those inside the inflated layer, and routes them all
	 * to this activity's onClick; each id must exist in the view tree or the listener call throws
	 * NullPointerException.
	 */
	private void activateButtons(){
		layoutSendUs = findViewById(R.id.layoutSendUs);
		imgDefinitely = (ImageView) findViewById(R.id.imgDefinitely);
		imgNotReally = (ImageView) findViewById(R.id.imgNotReallyEmail);
		imgHeaderMenu = (ImageView) findViewById(R.id.imgHeaderMenu);
		layoutTellFriend = findViewById(R.id.layoutTellFriend);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		imgEmail = (ImageView) findViewById(R.id.imgMail);
		imgFacebook = (ImageView) findViewById(R.id.imgFacebook);
		imgTwitter = (ImageView) findViewById(R.id.imgTwitter);
		
		findViewById(R.id.relativeFeedback).setOnClickListener(this);
		layoutSendUs.setOnClickListener(this);
		imgDefinitely.setOnClickListener(this);
		imgNotReally.setOnClickListener(this);
		imgHeaderMenu.setOnClickListener(this);
		layoutTellFriend.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
		imgEmail.setOnClickListener(this);
		imgFacebook.setOnClickListener(this);
		imgTwitter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		muteBeepSound();
		
		switch(v.getId()){
			case R.id.imgHeaderMenu:
				onBackPressed();
				break;
				
			case R.id.relativeFeedback:
				muteBeepSound();
				break;
				
			case R.id.imgDefinitely:
				rateOnPlayStore();
				FlurryAgent.logEvent("sendLikeFeedback");
				break;
			
			case R.id.imgNotReallyEmail:				
				// Reads the contact address from preferences again at click time, while
				// layoutSendUs uses the copy cached in onCreate.
				String emailNotReally = Utils.loadStringPrefs(getApplicationContext(), "email");
				String subjectNotReally = "Not Really";
				String bodyNotReally = "Tell us why you did not like it";			
				String activityTitleNotReally = "Send us an email";
				openEmailService(emailNotReally, subjectNotReally, bodyNotReally, activityTitleNotReally);
				FlurryAgent.logEvent("sendDislikeFeedback");
				break;
			
			case R.id.layoutSendUs:
				String subjectSndUs = "Send Us";
				String bodySndUs = "Just want to say something";			
				String activityTitleSndUs = "Send us an email";
				openEmailService(emailSndUs, subjectSndUs, bodySndUs, activityTitleSndUs);
				break;
				
			case R.id.layoutTellFriend:
				// Only opens the share layer; sharing itself starts from the mail, Twitter or
				// Facebook buttons inside it.
				mSlidingLayer.openLayer(true);	
				break;
				
			case R.id.imgMail:
				shareAppList("mail");
				FlurryAgent.logEvent("shareAppByEmail");
				break;
				
			case R.id.imgTwitter:
				shareAppList("twitter");
				FlurryAgent.logEvent("shareAppByTwitter");
				break;
				
			case R.id.imgFacebook:
				shareAppList("facebook");
				FlurryAgent.logEvent("shareAppByFacebook");
				break;
				
			case R.id.txtCancel:
				mSlidingLayer.closeLayer(true);				
				break;
		}
	}
	
	/**
	 * Lists the activities that handle plain-text ACTION_SEND and starts the first one that
	 * matches callerID, wrapped in a chooser titled Share with. Facebook and Twitter are matched
	 * by package name, mail by an activity class name containing gmail. For example, with mail
	 * chosen and a Gmail activity present, the intent carries the contact address, a fixed
	 * subject, and the share text followed by the link. A callerID outside these three values
	 * matches nothing.
	 */
	private void shareAppList(String callerID){	
		boolean isFound = false;
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		
		// The layer closes whenever any sender exists, whether or not one matched; with no senders
		// at all it stays open.
		if(!resInfo.isEmpty()){
			for(ResolveInfo info : resInfo){
				if(callerID.equals("facebook") && info.activityInfo.packageName.toLowerCase().contains("com.facebook.katana")) {
					share.setPackage(info.activityInfo.packageName);
					share.putExtra(Intent.EXTRA_TEXT, shareURL);
					startActivity(Intent.createChooser(share, "Share with"));
					isFound = true;
					break;
				}
				else if(callerID.equals("mail") && info.activityInfo.name.toLowerCase().contains("gmail")) {
					share.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSndUs});
					share.putExtra(Intent.EXTRA_SUBJECT, "Check out Drive Safe app");
					share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_text) + shareURL);
					share.setPackage(info.activityInfo.packageName);
					startActivity(Intent.createChooser(share, "Share with"));
					isFound = true;
					break;
				}
				else if(callerID.equals("twitter") && info.activityInfo.packageName.toLowerCase().contains("twitter.android")){
					share.setPackage(info.activityInfo.packageName);
					share.putExtra(Intent.EXTRA_TEXT, shareURL);
					startActivity(Intent.createChooser(share, "Share with"));
					isFound = true;
					break;
				}
			}
			mSlidingLayer.closeLayer(true);
		}
		
		// When no installed app matched, appNotFound sends the user to the store page of the
		// missing app instead.
		if(!isFound)
			appNotFound(callerID);
	}
	
	 /**
	  * Opens the store page of the app tied to callerID, but only when some plain-text sender
	  * exists; the loop ends on its first pass, so which entries the list holds doesn't change the
	  * page that opens.
	  */
	 private void appNotFound(String callerID){
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if(!resInfo.isEmpty()){
			for(ResolveInfo info : resInfo){
				if(callerID.equals("facebook")){
					openStorePage("com.facebook.katana");
					break;
				}
				else if(callerID.equals("mail")){
					openStorePage("com.google.android.gm");
					break;
				}
				else if(callerID.equals("twitter")){
					openStorePage("com.twitter.android");
					break;
				}
			}
		}
	}
	
	/** Opens the store page of appPackageName, or its web page when no store app takes it. */
	private void openStorePage(String appPackageName){
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ appPackageName)));
		}
	}
	
	/**
	 * Points the store at this app's own package, then sets the slide-in transition for the
	 * activity just started.
	 */
	private void rateOnPlayStore(){
		openStorePage(getPackageName());
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Builds a plain-text send intent with one recipient, then pins it to a Gmail activity if it
	 * finds one: a package ending in .gm or a class name containing gmail. The loop keeps
	 * overwriting best, so the last match in the list wins. With no match the intent stays
	 * implicit and the system resolves it; title is used only by the fallback chooser.
	 */
	private void openEmailService(String email, String subject,
			String emailText, String title) {
		
		final Intent emailIntent = new Intent(
				Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { email });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm
				.queryIntentActivities(emailIntent, 0);
		ResolveInfo best = null;
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		if (best != null)
			emailIntent.setClassName(best.activityInfo.packageName,
					best.activityInfo.name);

		// If no activity takes the intent, a toast is shown and openEmailServiceAll tries a fixed
		// Gmail compose component.
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Gmail is not installed",
					Toast.LENGTH_SHORT).show();
			openEmailServiceAll(email, subject, emailText, title);
		}
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Sends the same fields as an HTML-typed intent aimed at a named Gmail compose activity,
	 * inside a chooser that carries the given title; a failure only shows a toast.
	 */
	private void openEmailServiceAll(String email, String subject,
			String emailText, String title) {
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_EMAIL,new String[] { email });
		i.putExtra(Intent.EXTRA_SUBJECT,subject);
		i.putExtra(Intent.EXTRA_TEXT,emailText);
		i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

		try {
			startActivity(Intent.createChooser(i, title));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Starts cls in a new task with the forward slide and finishes this screen so it does not stay
	 * on the back stack.
	 */
	private void goToActivity(Class<?> cls) {
		Intent i = new Intent(FeedbackActivity.this, cls);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		finish();
	}
	
	@Override
	public void onBackPressed() {				
		if(mSlidingLayer.isOpened())
			mSlidingLayer.closeLayer(true);
		else{
			Intent i = new Intent(FeedbackActivity.this, MainMenuActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	
			finish();
		}
	}
}
