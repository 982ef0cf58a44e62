/*
 * Shows an animated splash, loads startup data from the server, then routes to the next screen. If
 * both location providers report off, onCreate sends the user to location settings and starts the
 * fade-in only on return with request code 999. When the fade-in ends, a progress animation
 * appears and updateSession chains the server calls: session, hazards, cameras, then news. The
 * fade-out starts only after the news call succeeds or fails. When it ends, the code picks the
 * instruction screen on first run, the news screen when the launching intent carries isNews true,
 * or the main menu otherwise.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.controller.DatabaseManager;
import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.NewsHazardReceipt;
import com.welrelia.orangedrivesafe.server_api.JSONParser;
import com.welrelia.orangedrivesafe.server_api.NewsApi;

import eu.inloop.easygcm.GcmHelper;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class SplashActivity extends Activity {
    private TextView txtOrange, txtDriveSafe;
    private Animation fadeIn;
    private RelativeLayout layoutSplash;
    private JSONParser jsonParser;
    private ImageView imgLoadingProgress;
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;


            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < signatures.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf
                        .generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            //debuggable variable will remain false
        }
        return debuggable;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        GcmHelper.init(this);
		// Must run before setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
		.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_splash);
		
		activateTexts();
		
		jsonParser = new JSONParser(SplashActivity.this);
		
		
		layoutSplash = (RelativeLayout) findViewById(R.id.layoutSplash);
		// Fades the splash layout from transparent to opaque over 1000 ms, slowing toward the end.
		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		
		fadeIn.setAnimationListener(new AnimationListener() {

			// The session chain starts only once the fade-in has finished, so the splash is fully
			// visible while data loads.
			public void onAnimationEnd(Animation animation) {
				Thread timerSplash = new Thread() {

					@Override
					public void run() {
						showProgressWheel();
                        updateSession();
					}
				};
				timerSplash.run();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each flag is set to true before its isProviderEnabled call, so a provider whose check
        // throws counts as enabled. The settings prompt therefore appears only when both calls
        // return false.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = true;
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = true;
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled && !network_enabled) {
            // Opens the system location settings. The result returns to onActivityResult with code
            // 999.
            Utils.showDialogGPSOff(SplashActivity.this, new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(i, 999);
                }
            });
        } else {
            layoutSplash.startAnimation(fadeIn);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from location settings: start the splash animation
        super.onActivityResult(requestCode, resultCode, data);
        // The splash starts regardless of the result code, so it proceeds whether or not the user
        // turned location on.
        if (requestCode == 999 && layoutSplash != null) {
            layoutSplash.startAnimation(fadeIn);
        }
    }


    private void moveToNewsActivity() {
        Intent intent = new Intent(this, NewsActivity.class);
        // CLEAR_TOP with NEW_TASK removes any activities above an existing NewsActivity. The
        // finish call drops the splash from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

	/**
	 * Function to set fonts for text boxes on the activity
	 */
	private void activateTexts() {
		// Initializing helvetica neue font
		Typeface fontTn =
				Typeface.createFromAsset(getAssets(), "helvetica_neue_th.ttf");

		// Initializing helvetica neue medium font
		Typeface.createFromAsset(getAssets(), "helvetica_neue_ltstd_med.otf");

		// Initializing text boxes
		txtOrange = (TextView) findViewById(R.id.txtOrange);
		txtDriveSafe =
				(TextView) findViewById(R.id.txtDriveSafe);

		// Setting helvetica neue thin for texts
		txtOrange.setTypeface(fontTn);
		txtDriveSafe.setTypeface(fontTn);
	}
	
	private void showProgressWheel() {
		imgLoadingProgress = (ImageView) findViewById(R.id.imgLoadingProgress);
		// Clears the foreground bitmap so only the animated background drawable shows.
		imgLoadingProgress.setImageBitmap(null);
		imgLoadingProgress.setVisibility(View.VISIBLE);
		// The layout must give this view an AnimationDrawable background, otherwise the cast
		// throws ClassCastException.
		final AnimationDrawable loadAnimation = (AnimationDrawable) imgLoadingProgress
				.getBackground();
		// Posting the start defers it until the view has been through layout.
		imgLoadingProgress.post(new Runnable() {

			public void run() {
				loadAnimation.start();
			}
		});
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network, for example with no connection at all, yields false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 *  Function for updating session details 
	 */
	public void updateSession() {
		
		

        final Runnable cameraOnError = new Runnable() {
            
            @Override
            public void run() {
                
            }
        };

        // Last step of the chain. It fades the splash out over 1000 ms and, through fillAfter,
        // keeps it transparent until the next activity appears.
        final Runnable cameraOnResponse = new Runnable() {
            
            @Override
            public void run() {
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setDuration(1000);

                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // This flag decides first run: while it reads false the instruction screen
                        // is shown, and instructionActivity stores it before leaving.
                        Boolean instructionLoaded = Utils.loadBooleanPrefs(
                                getApplicationContext(), "instruction");
                        if (!instructionLoaded) {
                            instructionActivity();
                        } else {
                            try {


                                // A missing or false isNews extra leads to the main menu. Any
                                // exception while reading the intent also falls back to the main
                                // menu.
                                if (getIntent().hasExtra("isNews") && getIntent().getBooleanExtra("isNews", false)) {
                                    moveToNewsActivity();
                                } else {
                                    goToActivity(MainMenuActivity.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                goToActivity(MainMenuActivity.class);
                            }

                        }
                    }
                });
                layoutSplash.startAnimation(fadeOut);
            }
        };

        // Runs once hazards are stored: it loads cameras, then fetches the news list. Both
        // outcomes of the news call continue to the fade-out, so a news failure does not block
        // startup. Hazard data is updated only from the receipt delivered to onSuccess.
        final Runnable hazardOnResponse = new Runnable() {

            @Override
            public void run() {
                jsonParser.retrieveAllCameraToDB(new Runnable() {

                    @Override
                    public void run() {
                        new NewsApi().fetchNewsList(SplashActivity.this, new NewsApi.ResponseListener() {
                            @Override
                            public void onSuccess(NewsHazardReceipt newsHazardReceipt) {

                                HazardNewsController.updateAllHazardData(SplashActivity.this, newsHazardReceipt);
                                cameraOnResponse.run();
                            }

                            @Override
                            public void onError(int errorCode) {
                                cameraOnResponse.run();
                            }
                        });

                    }
                }, cameraOnError, SplashActivity.this);
            }
        };

        final Runnable hazardOnError = new Runnable() {

            @Override
            public void run() {


            }
        };

        // Only a successful session leads on to the hazard download.
        final Runnable sessionOnResponse = new Runnable() {
            
            @Override
            public void run() {
                jsonParser.retrieveAllHazardToDB(hazardOnResponse, hazardOnError, SplashActivity.this);

            }
        };

        final Runnable sessionOnError = new Runnable() {
            
            @Override
            public void run() {
                
            }
        };

        // Starts the chain. Each success runnable triggers the next step, in the order session,
        // hazards, cameras, news, fade-out.
        jsonParser.openSession(sessionOnResponse, sessionOnError, SplashActivity.this);
    }

	/**
	 * Function called when user opens the first activity
	 * Initializes instruction saved pref
	 */
	public void instructionActivity() {
		// Stores the instruction flag as 1 between opening and closing the database manager, then
		// moves to InstructionActivity.
		DatabaseManager db = Utils.getDatabaseManager(getApplicationContext());
		db.open();
		Utils.savePrefs(getApplicationContext(),"instruction",1);
		db.close();
		
		//Moving the user to instruction activity
		goToActivity(InstructionActivity.class);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	/**
	 * NEW_TASK together with finish means Back from the next screen does not return to the splash.
	 */
	public void goToActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
}
