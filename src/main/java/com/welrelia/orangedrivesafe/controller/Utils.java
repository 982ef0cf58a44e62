/*
 * Static helpers shared across the app: lazily created shared objects (a `DatabaseManager`, a
 * `JSONParser`, a `Utils` instance) and static flags that any caller can read or change. Settings
 * and stored cameras and hazards are read and written through the shared `DatabaseManager`, which
 * each helper opens and closes around one operation. The splash flow uses the location check,
 * navigation and the Volley error handler, which maps an HTTP status to a dialog whose dismissal
 * can run a caller-supplied callback. The file also holds small view helpers for fixed alpha and
 * dp/px conversion.
 */
package com.welrelia.orangedrivesafe.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welrelia.orangedrivesafe.MainMenuActivity;
import com.welrelia.orangedrivesafe.data.Camera;
import com.welrelia.orangedrivesafe.data.Hazard;
import com.welrelia.orangedrivesafe.server_api.JSONParser;
import com.welrelia.orangedrivesafe.view.ErrorDialog;

import database.HazardNewsDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
    /**
     * Appended to several of the error dialog messages below.
     */
    public static String AppName = "Drive Safe app";
	public static String TAG = "com.welrelia.orangedrivesafe";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static String base64EncodedPublicKey = "YOUR_LICENSE_PUBLIC_KEY";

	/**
	 * Shared by every settings and database helper; it is built on the first `getDatabaseManager`
	 * call with that call's context.
	 */
	private static DatabaseManager dbMgr;
	
	/**
	 * The stored view stays referenced until the next `setCurrentView` call replaces it.
	 */
	private static View currentRecordsView;
	
	public static boolean showLog = false;
	
	private static JSONParser jsonParser;
	
	private static boolean newspaperLibraryModify = false; 
	
	private static Utils utilsInstance;
	
	private static boolean doneFetchingData = false;

	/**
	 * Creates the instance on first use and returns that same object afterwards.
	 */
	public static Utils getUtilsInstance(){
		if(utilsInstance == null){
			utilsInstance = new Utils();
		}
		return utilsInstance;
	}
	
	public static boolean isDoneFetchingData() {
		return doneFetchingData;
	}

	public static void setDoneFetchingData(boolean doneFetchingData) {
		Utils.doneFetchingData = doneFetchingData;
	}

	public static void setCurrentView(View records) {
		currentRecordsView = records;
	}

	public static View getCurrentView() {
		return currentRecordsView;
	}

	public static void setLibraryModifyOn(){
		newspaperLibraryModify = true;
	}
	public static void setLibraryModifyOff(){
		newspaperLibraryModify = false;
	}

	public static boolean isLibraryModifyOn(){
		return newspaperLibraryModify;
	}

	public static void setDatabaseManager(DatabaseManager db) {
		dbMgr = db;
	}
	
	/**
	 * The context is used only when no manager exists yet; later calls return the stored manager
	 * whatever context they pass.
	 */
	public static DatabaseManager getDatabaseManager(Context activity){
		if (dbMgr==null){
			setDatabaseManager(new DatabaseManager(activity));
		}
		return dbMgr;
	}

	/**
	 * Stores the new parser in the same static field that `setJSONParser` and `getJSONParser` use,
	 * so instance and static accessors share one parser.
	 */
	public JSONParser getJsonParser(Context context) {
		if(jsonParser == null){
			getUtilsInstance().setJsonParser(new JSONParser(context));
		}
		return jsonParser;
	}

	public boolean isJsonParserNull() {
		return jsonParser == null;
	}

	public void setJsonParser(JSONParser jsonParser) {
		Utils.jsonParser = jsonParser;
	}

	public static void setJSONParser(JSONParser jsonParser) {
		Utils.jsonParser = jsonParser;
	}
	
	/**
	 * Unlike `getJsonParser`, this never creates a parser and returns null until one has been set
	 * or created.
	 */
	public static JSONParser getJSONParser() {
		return jsonParser;
	}

	public boolean isRunningInForeground(Context context)   
	{
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
	    // Finds this app's own process and reports foreground only while the system ranks it
	    // IMPORTANCE_FOREGROUND; a list without it (or no list) means background.
	    if (processes != null) {
	        for (ActivityManager.RunningAppProcessInfo process : processes) {
	            if (process.pid == android.os.Process.myPid()) {
	                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	            }
	        }
	    }
	    return false;
	}

	/**
	 * Salva a configuração na base de dados
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void savePrefs(Context context, String key, String value){
		DatabaseManager dbMgr = Utils.getDatabaseManager(context);
		dbMgr.open();
		dbMgr.saveSettingsRecord(key, value);
		dbMgr.close();
	}

	public static void savePrefs(Context context, String key, long value){
		DatabaseManager dbMgr = Utils.getDatabaseManager(context);
		dbMgr.open();
		dbMgr.saveSettingsRecord(key, value);
		dbMgr.close();
	}

	public static void savePrefs(Context context, String key, boolean value){
		DatabaseManager dbMgr = Utils.getDatabaseManager(context);
		dbMgr.open();
		dbMgr.saveSettingsRecord(key, value);
		dbMgr.close();
	}
	
	/**
	 * Le a configuração da base de dados
	 * @param context
	 * @param key
	 * @return
	 */
	public static String loadStringPrefs(Context context, String key){
		String sv;
		DatabaseManager dbMgr= Utils.getDatabaseManager(context);
		dbMgr.open();
		Cursor cursor = dbMgr.getSetting(key);
		if (cursor == null){
			dbMgr.close();
			sv = "";
		} else if (cursor != null && cursor.getCount() == 0) {
			cursor.close();
			dbMgr.close();
			sv = "";
		} else if (cursor.moveToFirst()){
			String  sv2 = cursor.getString(0);
			if (sv2 == null || sv2 == "") {
				cursor.close();
				dbMgr.close();
				sv = "";
			} else {
				sv = sv2;
				cursor.close();
				dbMgr.close();			
			}
		} else {
			cursor.close();
			dbMgr.close();
			sv = "";
		}
		return sv;
	}
	
	/**
	 * Same flow as `loadStringPrefs`, but a missing setting reads as 0.
	 */
	public static long loadLongPrefs(Context context, String key){
		long lv;
		DatabaseManager dbMgr= Utils.getDatabaseManager(context);
		dbMgr.open();
		Cursor cursor = dbMgr.getSetting(key);
		
		if (cursor == null){
			dbMgr.close();
			lv = 0;
		} else if (cursor != null && cursor.getCount() == 0) {
			cursor.close();
			dbMgr.close();
			lv = 0;
		} else if (cursor.moveToFirst()){
			lv = cursor.getLong(0);
			cursor.close();
			dbMgr.close();			
		} else {
			cursor.close();
			dbMgr.close();
			lv = 0;
		}
		return lv;
	}
	
	/**
	 * Column 0 is read as an int and any nonzero value counts as true; for example, a stored 1
	 * gives true, while 0 or a missing key gives false.
	 */
	public static boolean loadBooleanPrefs(Context context, String key){
		boolean bv;
		DatabaseManager dbMgr= Utils.getDatabaseManager(context);
		dbMgr.open();
		Cursor cursor = dbMgr.getSetting(key);
		
		if (cursor == null){
			dbMgr.close();
			bv = false;
		} else if (cursor != null && cursor.getCount() == 0) {
			cursor.close();
			dbMgr.close();
			bv = false;
		} else if (cursor.moveToFirst()){
			int t = cursor.getInt(0);
			cursor.close();
			dbMgr.close();
			if (t == 0){
				bv = false;
			} else {
				bv = true;
			}
		} else {
			cursor.close();
			dbMgr.close();
			bv = false;
		}
		return bv;
	}
	
	/**
	 * Opens the shared manager only for the read and closes it before returning the list.
	 */
	public static ArrayList<Camera> getAllCameraFromDB(Context context) {
		DatabaseManager db = getDatabaseManager(context);
		db.open();
		ArrayList<Camera> cameras = db.getAllCamera();
		db.close();
		return cameras;
	}
	
	public static ArrayList<Hazard> getAllHazardFromDB(Context context) {
		DatabaseManager db = getDatabaseManager(context);
		db.open();
		ArrayList<Hazard> hazards = db.getAllHazard();
		db.close();
		return hazards;
	}

	/**
	 * Gera um número aleatório entre min e max
	 * @param min
	 * @param max
	 * @return
	 */
	public static int generateRandomNumber(int min, int max)
	{
		// Both ends are inclusive. For example, with min 3 and max 5 the range is 3; the random
		// product lies in [0,3), truncates to 0..2, and adding min gives 3..5. When min equals
		// max, the result is always min.
		return (int)(Math.random() * ((max - min) + 1)) + min; 
	}
	
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		final int buffer_size=1024;
		byte[] bytes=new byte[buffer_size];
		while(true)
		{        
			// Copies in 1024-byte chunks until read returns -1. Any exception ends the copy
			// and is passed on to the caller, and neither stream is closed here, so the caller
			// owns both.
			int count=is.read(bytes, 0, buffer_size);
			if(count==-1)
				break;
			os.write(bytes, 0, count);
		}
	}
	
	/**
	 * devolve o texto seguindo a mesma formatação mas sem acentos
	 * @param original
	 * @return
	 */
	public static String stripAccents(String original){
	    // NFD splits an accented letter into its base letter plus a combining mark. The pattern
	    // then drops every non-ASCII character, so "ação" becomes "acao". Characters with no ASCII
	    // base are removed entirely.
	    String nfdNormalizedString = Normalizer.normalize(original, Normalizer.Form.NFD); 
	    Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
	    return pattern.matcher(nfdNormalizedString).replaceAll("");
	}

	// Orders news newest first
	public static class NewsCreationDateComparator implements Comparator<HazardNewsDB> {

		@Override
		public int compare(HazardNewsDB left, HazardNewsDB right) {
			// Returns -1 when left has the later date, so it sorts first. The `longValue` calls
			// make equality compare numbers rather than `Long` object references.
			return right.getCreationDate() < left.getCreationDate() ? -1 : right.getCreationDate().longValue() == left.getCreationDate().longValue() ? 0 : 1;
		}
	}
	
	/**
	 * Returns true when either the GPS provider or the network location provider is enabled, so
	 * network-only location also passes.
	 */
	public static boolean GPSEnabled(Context context){
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gpsEnabled || networkEnabled)
			return true;

		return false;	
	}
	
	public static void goToActivity(Activity activity, Class<?> cls){
		Intent intent = new Intent(activity, cls);
		// `FLAG_ACTIVITY_NEW_TASK` lets the target start in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// The fade must be set right after `startActivity` to apply to this transition. `finish`
		// then removes the caller, so Back does not return to it.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		activity.finish();
	}
	
	/**
	 * With location on, the stored "instruction" flag decides the path: when it is true, the user
	 * goes straight to the main menu; when it is false or missing, the first-load no-internet
	 * dialog is used instead. With location off, an error dialog is shown.
	 */
	public static void checkGPSorInternetAvailable(final Activity activity){
		if(Utils.GPSEnabled(activity)){
			Boolean alreadyLoadedBefore = loadBooleanPrefs(activity, "instruction");
			if (alreadyLoadedBefore) { 
				goToActivity(activity, MainMenuActivity.class);
			} else { 
				ErrorDialog.showDialogErrorNoInternetFirstLoad(activity);
			}
		}else{
			Dialog dialog = ErrorDialog.showDialogErrorInternetOrGPS(activity);
			// Closing the location or internet error dialog ends the activity, so the user cannot
			// continue past this check.
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					activity.finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * `runnable` is called unconditionally when the dialog is dismissed, so it must not be null.
	 */
	public static void showDialogGPSOff(final Activity activity, final Runnable runnable){
		Dialog dialog = ErrorDialog.showDialogErrorGPS(activity);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				runnable.run();
			}
		});
		dialog.show();	
	}

	/**
	 * Nothing happens if the activity is already finishing. Every UI step is posted with
	 * `runOnUiThread`, so this can be called from any thread. A missing network response, timeout
	 * or not, repeats the location and setting check. Any other status is mapped to a dialog, and
	 * the dialog's dismissal posts `runnable` to the UI thread when it is not null.
	 */
	public static void handleErrorResponseSplash(final VolleyError error, final Runnable runnable, final Activity activity) {
		if (!activity.isFinishing()) {
			Log.i(Utils.TAG, "error" + error.networkResponse);

			if (error.networkResponse == null) {
				if(error instanceof TimeoutError){
					activity.runOnUiThread(new Runnable() {
						public void run() {
							checkGPSorInternetAvailable(activity);
						}
					});
				}else{
					activity.runOnUiThread(new Runnable() {
						public void run() {
							checkGPSorInternetAvailable(activity);
						}
					});
				}
			} else {
				if (error.networkResponse.statusCode == 403) {

					// The session check runs on a new thread and reports back through one of the
					// two runnables below, each of which moves its work onto the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							JSONParser jParser = new JSONParser(activity);

							// Used when the session check succeeds; the security dialog is still
							// shown, but the stored token and data are left as they are.
							Runnable validateOnResponse = new Runnable() {

								@Override
								public void run() {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Log.i("OrangeDrive", "handle error 403 onResponse");

											Dialog dialog =	ErrorDialog.showDialogErrorAndFinishActivity(activity, "Warning", "Sorry, there is a security error. Please restart " + Utils.AppName + " and try again.", "Ok");
											dialog.setOnDismissListener(new OnDismissListener() {

												@Override
												public void onDismiss(DialogInterface dialogInterface) {
													if(runnable != null) {
														activity.runOnUiThread(runnable);
													}
												}
											});
											dialog.show();
										}
									});
								}
							};

							Runnable validateOnError = new Runnable() {

								@Override
								public void run() {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Log.i("OrangeDrive", "handle error 403 onError");

											// Clears the stored token and the application data
											// before the dialog appears, so a restart begins
											// without the old session.
											Utils.savePrefs(activity, "token", "");
											DatabaseManager.clearApplicationData(activity);

											Dialog dialog =	ErrorDialog.showDialogErrorAndFinishActivity(activity, "Warning", "Sorry, there is a security error. Please restart " + Utils.AppName + " and try again.", "Ok");
											dialog.setOnDismissListener(new OnDismissListener() {

												@Override
												public void onDismiss(DialogInterface dialogInterface) {
													if(runnable != null) {
														activity.runOnUiThread(runnable);
													}
												}
											});

											dialog.show();
										}
									});
								}
							};

							Log.i("OrangeDrive", "handle error 403");
							jParser.validateSession(validateOnResponse, validateOnError, activity);
						}
					}).start();

				} else if (error.networkResponse.statusCode == 404) {

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Dialog dialog = ErrorDialog.showDialogErrorAndFinishActivity(activity, "Warning", "Sorry, there is a problem processing your request. Please restart " + AppName + " and try again. If the problem persists, please contact our customer services.", "Ok");
							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									if(runnable != null) {
										activity.runOnUiThread(runnable);
									}
								}
							});
							dialog.show();
						}
					});

				} else if (error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Dialog dialog = ErrorDialog.showDialogErrorAndFinishActivity(activity, "Error", "Sorry, there is a problem processing your request. Please restart " + AppName + " and try again. If the problem persists, please contact our customer services.", "OK");
							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									if(runnable != null) {
										activity.runOnUiThread(runnable);
									}
								}
							});
							dialog.show();
						}
					});

				} else if (error.networkResponse.statusCode == 500) {

					// For 500, the body is decoded as UTF-8 and parsed as an object with a "meta"
					// object whose "errorMessage" is shown as the dialog text. This decoding runs
					// on the UI thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// intercept exception
							try {
								String jsonString;
								jsonString = new String(error.networkResponse.data,
										"UTF-8");
								JSONObject obj;

								obj = new JSONObject(jsonString);
								JSONObject meta = obj.getJSONObject("meta");

								Dialog dialog =	ErrorDialog.showDialogErrorAndFinishActivity(activity, "Error", meta.getString("errorMessage"), "OK");
								dialog.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										if(runnable != null) {
											activity.runOnUiThread(runnable);
										}
									}
								});
								dialog.show();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();

								Dialog dialog =	ErrorDialog.showDialogErrorAndFinishActivity(activity, "Error", "Sorry, there is a problem processing your request. Please restart " + AppName + " and try again. If the problem persists, please contact our customer services.", "OK");
								dialog.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										if(runnable != null) {
											activity.runOnUiThread(runnable);
										}
									}
								});
								dialog.show();

							} catch (JSONException e) {
								// Covers a body that is not JSON or that lacks "meta" or
								// "errorMessage"; the generic message is shown instead.
								e.printStackTrace();

								Dialog dialog =	ErrorDialog.showDialogErrorAndFinishActivity(activity, "Error", "Sorry, there is a problem processing your request. Please restart " + AppName + " and try again. If the problem persists, please contact our customer services.", "OK");
								dialog.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										if(runnable != null) {
											activity.runOnUiThread(runnable);
										}
									}
								});
								dialog.show();

							}
						}
					});

				} else {

					// Everything outside 400–500, such as 502, 503 or a 3xx, gets the maintenance
					// message.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Dialog dialog =	ErrorDialog.showDialogErrorAndFinishActivity(activity, "Error", "Sorry, the servers are under maintenance. Please try again in about 15 minutes.", "OK");
							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									if(runnable != null) {
										activity.runOnUiThread(runnable);
									}
								}
							});
							dialog.show();
						}
					});
				}
			}
		}
	}

	public static void setAlphaHeader(RelativeLayout headerLayout) {
		// A zero-duration `AlphaAnimation` with `fillAfter` keeps the header drawn at 0.7 opacity
		// after the animation ends. The view's own alpha property is left unchanged.
		AlphaAnimation alpha = new AlphaAnimation(0.7F, 0.7F);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		headerLayout.startAnimation(alpha);
	}

	public static void setAlphaImageView(ImageView iv, float alphaValue) {
		// Same technique as `setAlphaHeader`, with the caller's opacity used for both the start
		// and end values.
		AlphaAnimation alpha = new AlphaAnimation(alphaValue, alphaValue);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		iv.startAnimation(alpha);
	}

	public static int dpFromPx(Context context, float px) {
		  // Divides by the screen density and truncates toward zero; for example, 30 px at density
		  // 2.0 gives 15, and 5 px at density 3.0 gives 1.
		  return (int) (px / context.getResources().getDisplayMetrics().density);
	}

	public static int pxFromDp(Context context, float dp) {
	    // Multiplies by the density and truncates; for example, 10 dp at density 1.5 gives 15 px,
	    // and 3 dp at density 0.75 gives 2.
	    return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
