/*
 * Runs a swipeable instruction tour: a ViewPager fed by InstructionImageAdapter shows the pages,
 * while a row of nine dot images marks the current one. The page listener turns every dot off,
 * lights the dot for the page, and on later pages toggles the get-started button and the dot row.
 * The button leads to the main menu, as back does, and both finish this screen. Each click and
 * each unconsumed touch first asks AlertService to mute.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.welrelia.orangedrivesafe.service.AlertService;
import com.welrelia.orangedrivesafe.view.InstructionImageAdapter;

public class InstructionActivity extends Activity implements View.OnClickListener {

	private ViewFlipper viewFlipper;
	private View btnGetStarted;
	/**
	 * X position saved on ACTION_DOWN and compared on ACTION_UP to pick the swipe direction.
	 */
	private float initialX;
	private ImageView imgIndicator0, imgIndicator1, imgIndicator2, imgIndicator3, imgIndicator4,
	imgIndicator5, imgIndicator6, imgIndicator7, imgIndicator8;
	private LinearLayout layoutIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		
		// Must run before hideGetStartedButton below, which uses btnGetStarted and would throw
		// NullPointerException if the view had not been looked up yet.
		activateButtons();	
		
        layoutIndicator = (LinearLayout) findViewById(R.id.layoutIndicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);		
        InstructionImageAdapter adapter = new InstructionImageAdapter(InstructionActivity.this);
        
        imgIndicator0 = (ImageView) findViewById(R.id.imgIndicator0);
        imgIndicator1 = (ImageView) findViewById(R.id.imgIndicator1);
        imgIndicator2 = (ImageView) findViewById(R.id.imgIndicator2);
        imgIndicator3 = (ImageView) findViewById(R.id.imgIndicator3);
        imgIndicator4 = (ImageView) findViewById(R.id.imgIndicator4);
        imgIndicator5 = (ImageView) findViewById(R.id.imgIndicator5);
        imgIndicator6 = (ImageView) findViewById(R.id.imgIndicator6);
        imgIndicator7 = (ImageView) findViewById(R.id.imgIndicator7);
        imgIndicator8 = (ImageView) findViewById(R.id.imgIndicator8);
        // The first page starts lit and the button hidden before any scroll event arrives.
        imgIndicator0.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
        hideGetStartedButton();
        
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				if (position == 0) {
					setAllIndicatorsOff();
					imgIndicator0.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
				}
				
				if (position == 1) {
					setAllIndicatorsOff();
					imgIndicator1.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
				}
				
				if (position == 2) {
					setAllIndicatorsOff();
					imgIndicator2.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
				}
				
				if (position == 3) {
					setAllIndicatorsOff();
					imgIndicator3.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
					hideGetStartedButton();
				}
				
				if (position == 4) {
					setAllIndicatorsOff();
					imgIndicator4.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
				}
				
				if (position == 5) {
					setAllIndicatorsOff();
					imgIndicator5.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
				}
				
				if (position == 6) {
					setAllIndicatorsOff();
					imgIndicator6.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
				}
				
				if (position == 7) {
					setAllIndicatorsOff();
					imgIndicator7.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
				}
				
				if (position == 8) {
					setAllIndicatorsOff();
					imgIndicator8.setImageResource(R.drawable.instructions_mainmenu_pagination_onstate);
					layoutIndicator.setVisibility(View.VISIBLE);
					disableMainMenuButton();
				}
				
				if (position == 9) {
					setAllIndicatorsOff();
					enableMainMenuButton();
					layoutIndicator.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onPageSelected(int position) { }
        	
        });
	}
	
	/**
	 * Resets all nine dots to the off image so the caller can light exactly one.
	 */
	private void setAllIndicatorsOff() {
		imgIndicator0.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator1.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator2.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator3.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator4.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator5.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator6.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator7.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
		imgIndicator8.setImageResource(R.drawable.instructions_mainmenu_pagination_offstate);
	}
	
	private void hideGetStartedButton() {
		btnGetStarted.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Same effect as hideGetStartedButton: the button turns invisible but keeps its space in the
	 * layout.
	 */
	private void disableMainMenuButton() {
		btnGetStarted.setVisibility(View.INVISIBLE);
	}
	
	private void enableMainMenuButton() {
		btnGetStarted.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Adds a new image view with res as its background as the last child of the flipper;
	 * viewFlipper must be non-null first.
	 */
	private void setFlipperImage(int res) {
		ImageView image = new ImageView(getApplicationContext());
		image.setBackgroundResource(res);
		viewFlipper.addView(image);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.instruction, menu);
		return true;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent touchevent) {
		muteBeepSound();		
		float finalX;
		switch(touchevent.getAction()){				
			case MotionEvent.ACTION_DOWN:		
				initialX = touchevent.getX();
				break;
			case MotionEvent.ACTION_UP:
				finalX = touchevent.getX();
				// the flipper is never set up here, so swipe only when it exists
				if(viewFlipper == null) break;
				if(initialX > finalX) viewFlipper.showNext(); 
				else viewFlipper.showPrevious();
				break;
		}
		return false;
	}
	
	/**
	 * Starts AlertService with the extra object set to mute.
	 */
	private void muteBeepSound(){
		Intent i = new Intent(InstructionActivity.this, AlertService.class);
		i.putExtra("object", "mute");
		startService(i);
	}
	
	@Override
	public void onBackPressed() {				
		Intent i = new Intent(InstructionActivity.this, MainMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	
		finish();
	}

	/**
	 * Sets the button's background alpha to 0 so the background is fully transparent, then routes
	 * the button's clicks to onClick.
	 */
	private void activateButtons(){
		btnGetStarted = findViewById(R.id.btnGetStarted);
		btnGetStarted.getBackground().setAlpha(0);
		btnGetStarted.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		muteBeepSound();
		switch(v.getId()){
			case R.id.btnGetStarted:
				goToActivity(MainMenuActivity.class);
				break;
		}
	}
	
	/**
	 * Starts cls in a new task with the forward slide and finishes this screen.
	 */
	private void goToActivity(Class<?> cls) {
		Intent i = new Intent(InstructionActivity.this, cls);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		finish();
	}	
}
