/*
 * Talks to the backend over Volley. It builds JSON request bodies from stored preferences and
 * device details, posts them to fixed paths under a configurable base address, and parses each
 * reply in an AsyncTask so parsing runs off the main thread. A session token kept in shared
 * preferences links the calls. openSession and validateSession write the token, and the list and
 * text requests send whatever token is stored at that moment. The camera and hazard list calls ask
 * only for changes since a timestamp kept in preferences, apply insert and delete operations to
 * the local database, then save the reply's new timestamp. Once a request is queued, its outcome
 * reaches the caller through the onResponse or onError Runnable.
 */
package com.welrelia.orangedrivesafe.server_api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welrelia.orangedrivesafe.AboutActivity;
import com.welrelia.orangedrivesafe.MainMenuActivity;
import com.welrelia.orangedrivesafe.controller.DatabaseManager;
import com.welrelia.orangedrivesafe.controller.Utils;

import eu.inloop.easygcm.GcmHelper;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one Context and one Volley queue, and every request method adds its request
 * to that queue. The reply listener hands the JSON to an AsyncTask, and the caller's Runnable is
 * invoked from that task's onPostExecute.
 */
public class JSONParser {
    
    /**
     * Used for preferences, package info, the window service, the database manager and the files
     * directory. The parse tasks still use it after the reply arrives, so this reference stays
     * held while requests are pending.
     */
    private Context context;
    /**
     * Created once in the constructor. Every request built by this class is added here, so
     * cancelling through getRequestQueue reaches all of them.
     */
    private RequestQueue queue;
    private static InputStream is = null;
    /**
     * Read from the drivesafe.urlBase system property when the class loads, with a fallback
     * default. The endpoint strings below join it once, during static initialisation, so assigning
     * urlBase later does not change them.
     */
    public static String urlBase = System.getProperty("drivesafe.urlBase", "https://api.example");

    // urls
    public static String urlInitSession = urlBase + "/mt/proxy/session/init/DRIVESAFE";
    /**
     * openSession posts to this endpoint or to urlInitSession, depending on whether a token is
     * stored. validateSession posts only here.
     */
    private static String urlValidateSession = urlBase + "/mt/proxy/session/validate/DRIVESAFE";
    
    /**
     * retrieveAllCameraToDB adds a ts query parameter taken from the "lastTimestamp" preference,
     * so the server can return only the changes made since then.
     */
    private static String urlListAllCamera = urlBase + "/mt/proxy/drivesafe/list/camera/DRIVESAFE";
    /**
     * The about, terms and emergency texts are fetched by the retrieve…Data methods below. Each
     * stores the reply's data.value under a preference key of the same name.
     */
    private static String urlAbout = urlBase + "/mt/proxy/text/about/DRIVESAFE";
    private static String urlTerms = urlBase + "/mt/proxy/text/terms/DRIVESAFE";
    private static String urlEmergency = urlBase + "/mt/proxy/text/emergency/DRIVESAFE";
    private static String urlFAQ = urlBase + "/mt/proxy/text/faq/DRIVESAFE";
    private static String urlContact = urlBase + "/mt/proxy/text/contact/DRIVESAFE";
    
    /**
     * Uses its own timestamp preference, "hazardLastTimestamp", separate from the camera's
     * "lastTimestamp", so the two lists advance independently.
     */
    private static String urlListAllHazard = urlBase + "/mt/proxy/drivesafe/list/hazard/DRIVESAFE";
    
    // JSON Node names for camera
    private static String JSON_KEY_DBOPERATION = "db";
    /**
     * The id, speed limit value and unit, and both coordinates are read with get*, so they must be
     * present. A missing one throws, and that camera is skipped by the per-item catch.
     */
    private static String JSON_KEY_CAMERAID = "cameraId";
    private static String JSON_KEY_SPEEDLIMITVALUE = "speedLimitValue";
    private static String JSON_KEY_SPEEDLIMITUNIT = "speedLimitUnit";
    private static String JSON_KEY_LOCATIONLATITUDE = "locationLatitude";
    private static String JSON_KEY_LOCATIONLONGITUDE = "locationLongitude";
    /**
     * Used at two levels: as the array of images on a camera, and as the nested object of size
     * variants inside each image element.
     */
    private static String JSON_KEY_IMAGES = "images";
    private static String JSON_KEY_ID = "id";

    /**
     * Six size variants. Each must be an object holding the width, height and url keys below, or
     * the whole image is skipped.
     */
    private static String JSON_KEY_LARGETHUMBNAIL = "largeThumbnail";
    private static String JSON_KEY_MEDIUMTHUMBNAIL = "mediumThumbnail";
    private static String JSON_KEY_SMALLTHUMBNAIL = "smallThumbnail";
    private static String JSON_KEY_LARGECONTENT = "largeContent";
    private static String JSON_KEY_MEDIUMCONTENT = "mediumContent";
    private static String JSON_KEY_SMALLCONTENT = "smallContent";

    private static String JSON_KEY_WIDTH = "width";
    private static String JSON_KEY_HEIGHT = "height";
    private static String JSON_KEY_URL = "url";
    /**
     * Both address and locationAudio are optional. The parser checks has() first and falls back to
     * an empty string.
     */
    private static String JSON_KEY_ADDRESS = "address";
    private static String JSON_KEY_LOCATIONAUDIO = "locationAudio";

    // JSON Node names for hazards
    private static String JSON_KEY_HAZARDID = "hazardId";
    /**
     * These share string values with the camera keys above, so both lists use the same item layout
     * apart from the type, level, description and news fields.
     */
    private static String JSON_KEY_HAZARDLOCATIONLATITUDE = "locationLatitude";
    private static String JSON_KEY_HAZARDLOCATIONLONGITUDE = "locationLongitude";
    private static String JSON_KEY_HAZARDHASHAZARDNEWS = "hasHazardNews";
    private static String JSON_KEY_HAZARDIMAGES = "images";
    private static String JSON_KEY_HAZARDIMAGESID = "id";
    private static String JSON_KEY_HAZARDLARGETHUMBNAIL = "largeThumbnail";
    private static String JSON_KEY_HAZARDMEDIUMTHUMBNAIL = "mediumThumbnail";
    private static String JSON_KEY_HAZARDSMALLTHUMBNAIL = "smallThumbnail";
    private static String JSON_KEY_HAZARDLARGECONTENT = "largeContent";
    private static String JSON_KEY_HAZARDMEDIUMCONTENT = "mediumContent";
    private static String JSON_KEY_HAZARDSMALLCONTENT = "smallContent";
    private static String JSON_KEY_HAZARDWIDTH = "width";
    private static String JSON_KEY_HAZARDHEIGHT = "height";
    private static String JSON_KEY_HAZARDURL = "url";
    private static String JSON_KEY_HAZARDADDRESS = "address";
    private static String JSON_KEY_HAZARDDESCRIPTION = "description";
    /**
     * The type is a nested object. Its code is required, and its name is optional.
     */
    private static String JSON_KEY_HAZARDTYPE = "type";
    private static String JSON_KEY_HAZARDTYPECODE = "code";
    private static String JSON_KEY_HAZARDTYPENAME = "name";
    /**
     * Optional. A missing level leaves an empty string in the record.
     */
    private static String JSON_KEY_HAZARDLEVEL = "level";
    private static String JSON_KEY_HAZARDLOCATIONAUDIO = "locationAudio";
    private static String JSON_KEY_HAZARDAUDIOURL = "url";
    
    // data
    private static String JSON_KEY_DATA = "data";
    
    // value
    private static String JSON_KEY_VALUE = "value";
    
    private static JSONObject jObj = null;
    private static String json = "";
    
    // constructor
    public JSONParser(Context iContext){
    	// Kept for the life of the instance, because every request and parse task reads it.
    	context = iContext;
    	// Volley.newRequestQueue creates and starts a new queue, so each JSONParser dispatches
    	// through its own queue.
    	queue = Volley.newRequestQueue(context);
    }
    
    /**
     * Exposes the queue to callers that need to add or cancel requests alongside the ones made
     * here.
     */
    public RequestQueue getRequestQueue (){
    	return queue;
    }
    
    // session and device token request body
    public JSONObject getSessionAndDeviceTokenRequest() throws JSONException {
        // Builds a body of the form {token, deviceToken}. If looking up the registration id
        // throws, the body is still returned with only the token.
        JSONObject jsSessionRequest = new JSONObject();
        
        String token = Utils.loadStringPrefs(context, "token");
        // Android's JSONObject.put drops the mapping when given a null value, so a missing stored
        // token leaves the key out instead of sending null.
        jsSessionRequest.put("token", token);
        
        // get device token
        try {
        	String deviceToken = GcmHelper.getRegistrationId(context);
            jsSessionRequest.put("deviceToken", deviceToken);
        } catch (Exception ex) {
            // handle device token loading error
            ex.printStackTrace();
        }
        
        return jsSessionRequest;
    }
    
    /**
     * The body sent by the list and text requests. Any exception is caught and printed, so this
     * never throws, and it can return an empty object if the token could not be added.
     */
    public JSONObject getSessionTokenRequest() {
        JSONObject jsSessionRequest = new JSONObject();
        
        String token;
		try {
			token = Utils.loadStringPrefs(context, "token");
			jsSessionRequest.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        
        return jsSessionRequest;
    }

    /**
     * The first-contact body. It carries no token, only the app version, the registration id, the
     * device name, the OS name and version, and the screen size. The NameNotFoundException is left
     * for openSession to catch.
     */
    public JSONObject getInitSessionRequest() throws PackageManager.NameNotFoundException, JSONException {
        JSONObject jsSessionRequest = new JSONObject();
        
        // get app version
        PackageInfo packageInfo;
        
    	// The version name comes from the app's own package entry. The lookup uses flags 0,
    	// because only versionName is needed.
    	packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    	String appVersion = packageInfo.versionName;
        
        jsSessionRequest.put("appVersion", appVersion);
        
        // get device token
        try {
        	String deviceToken = GcmHelper.getRegistrationId(context);
            jsSessionRequest.put("deviceToken", deviceToken);
        } catch (Exception ex) {
            // handle device token loading error
            ex.printStackTrace();
        }
        
        // Built by getDeviceName from the manufacturer and model strings.
        String deviceName = getDeviceName();
        jsSessionRequest.put("deviceName", deviceName);
        
        String osName = "Android";
        jsSessionRequest.put("osName", osName);
        
        String osVersion = Build.VERSION.RELEASE;
        jsSessionRequest.put("osVersion", osVersion);
        
        // Raw pixel size of the default display from the deprecated getters. The values depend on
        // the current orientation when the body is built.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        int width = display.getWidth();  // deprecated
        jsSessionRequest.put("width", width);
        int height = display.getHeight();  // deprecated
        jsSessionRequest.put("height", height);
        
        return jsSessionRequest;
    }
    
    /**
     * The same fields as getInitSessionRequest, with the stored token added first, so the server
     * can check that token against the current app and device details.
     */
    public JSONObject getValidateSessionRequest() throws PackageManager.NameNotFoundException, JSONException {
        JSONObject jsSessionRequest = new JSONObject();
        
         // get session token
        String token = Utils.loadStringPrefs(context, "token");
        jsSessionRequest.put("token", token);
        
        // get app version
        PackageInfo packageInfo;
        
        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String appVersion = packageInfo.versionName;
        
        jsSessionRequest.put("appVersion", appVersion);
        
        // get device token
        try {
            // When logging is on, the registration id is looked up twice, once for the log and
            // once for the body.
            if (Utils.showLog){
                Log.i("device token", "registration id: " + GcmHelper.getRegistrationId(context));
            }
            String deviceToken = GcmHelper.getRegistrationId(context);
            jsSessionRequest.put("deviceToken", deviceToken);
        } catch (Exception ex) {
            // handle device token loading error
            ex.printStackTrace();
        }
        
        String deviceName = getDeviceName();
        jsSessionRequest.put("deviceName", deviceName);
        
        String osName = "Android";
        jsSessionRequest.put("osName", osName);
        
        String osVersion = Build.VERSION.RELEASE;
        jsSessionRequest.put("osVersion", osVersion);
        
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        int width = display.getWidth();  // deprecated
        jsSessionRequest.put("width", width);
        int height = display.getHeight();  // deprecated
        jsSessionRequest.put("height", height);
        
        return jsSessionRequest;
    }
    
    /**
     * Picks a path from the stored token. A non-empty token is validated, and a null or empty
     * token starts a new session. In both cases a parsed reply ends with onResponse, and a network
     * or parse error goes to Utils.handleErrorResponseSplash with onError and act.
     */
    public void openSession(final Runnable onResponse, final Runnable onError, final Activity act){
    	String token = Utils.loadStringPrefs(context, "token");
    	if (Utils.showLog){
    		Log.i("OrangeDrive", "token open session");
    	}
    	
    	// Checking for both null and empty means a token cleared to "" by an earlier refusal sends
    	// the caller through the init branch.
    	if (token != null && !token.equals("")){
    		Log.i("OrangeDrive", "token NOT null, validate token");
            // validate token

	    	try {
                // The body is built before the request exists. If getValidateSessionRequest
                // throws, the catches below run and nothing is queued.
                JsonObjectRequest jsSessionRequest = new JsonObjectRequest(Request.Method.POST, urlValidateSession, getValidateSessionRequest(), new Response.Listener<JSONObject>() {
    	
    				@Override
    				public void onResponse(final JSONObject jsonValidateSession) {
    					
    					// send json to the parser
    					AsyncTask<Void, Void, Void> parseSession = new AsyncTask<Void, Void, Void>(){

    						// Parsing runs on the AsyncTask's worker thread, so the preference
    						// writes below happen off the main thread.
    						@Override
    						protected Void doInBackground(Void... params) {
    							
    							// parse the json
    				    		try {
    	
    					    		if(jsonValidateSession != null) {
    					    			if (jsonValidateSession.has("meta")){
    					    				JSONObject jsonMeta = jsonValidateSession.getJSONObject("meta");
    					    				// A 200 reply stores the token from data.token, which
    					    				// may differ from the one sent. Any other code clears
    					    				// the stored token, so the next openSession call takes
    					    				// the init branch.
    					    				if (jsonMeta.getInt("code") == 200){
    						    	            JSONObject jsonData = jsonValidateSession.getJSONObject("data");
    						            		
    						    	            if (Utils.showLog){
    						    	            	jsonData.getString("token");
    						    	            	Log.i("token", "token received");
    						    	            }
    						    	            
    						    	            String token = jsonData.getString("token");
    						    	            if (Utils.showLog){
    						    	    			Log.i("OrangeDrive", "validate session token received");
    						    	    		}
    						    	            
    						    	            // save the token
    						    	            Utils.savePrefs(context, "token", token);
    					    				}
    					    				else{
    					    					if (Utils.showLog){
    					    						Log.i("OrangeDrive", "token NOT validate");
    					    					}
    					    					// Storing "" rather than removing the key keeps the
    					    					// token non-null, and the empty check above treats
    					    					// it as absent.
    					    					Utils.savePrefs(context, "token", "");
    					    				}
    					    			}
    					    		}
    					    		
    				    		} catch (JSONException e) {
    					            e.printStackTrace();
    					        }
    							
    							return null;
    						}
    						
    						// onResponse runs whether the token was saved, cleared or left alone,
    						// for example when meta is missing. Callers can tell these apart only
    						// by reading the "token" preference.
    						@Override
    					   protected void onPostExecute(Void result) {
    							onResponse.run();
    						}
    						
    					};
    					parseSession.execute();
    				}
    			}, new Response.ErrorListener() {
    	
    		            @Override
    		            public void onErrorResponse(VolleyError error) {
    		            	// Only transport failures and unparseable bodies reach this listener.
    		            	// A reply with a non-200 code in meta still goes to onResponse above.
    		            	Utils.handleErrorResponseSplash(error, onError, act);
    		            }
    		        });
	    	
	    		// Volley sends the request on its own threads, and the listener is invoked later,
	    		// so openSession returns before any reply.
	    		queue.add(jsSessionRequest);
	    		
	    	} catch (PackageManager.NameNotFoundException e1) {
				// If the body cannot be built, the request is never queued, and neither onResponse
				// nor onError runs.
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	
    	}
    	else{
    		Log.i("OrangeDrive", "token null");
    		// invalidate inexistent token, init session
	    	try {
                // The init body carries no token. The server is expected to issue one in
                // data.token.
                JsonObjectRequest jsSessionRequest = new JsonObjectRequest(Request.Method.POST, urlInitSession, getInitSessionRequest(), new Response.Listener<JSONObject>() {
    	
    				@Override
    				public void onResponse(final JSONObject jsonInitSession) {
    					
    					// send json to the parser
    					AsyncTask<Void, Void, Void> parseSession = new AsyncTask<Void, Void, Void>(){

    						@Override
    						protected Void doInBackground(Void... params) {
    							
    							// parse the json
    				    		try {
    	
    					    		if(jsonInitSession != null) {
    					    			if (jsonInitSession.has("meta")){
    					    				JSONObject jsonMeta = jsonInitSession.getJSONObject("meta");
    					    				// On a 200 reply the new token is saved first, so a
    					    				// later failure while reading the application block
    					    				// still leaves a usable session.
    					    				if (jsonMeta.getInt("code") == 200){
    						    	            JSONObject jsonData = jsonInitSession.getJSONObject("data");
    						            		
    						    	            String token = jsonData.getString("token");
    						    	            // save the token
    						    	            Utils.savePrefs(context, "token", token);
    						    	            
    						    	            // extract application information
    						    	            try{
    						    	            	// The application block is optional. Each field has
    						    	            	// its own try, so a missing one leaves only that
    						    	            	// preference unchanged. For example, a reply without
    						    	            	// "hashtag" still stores shareURL, code, name,
    						    	            	// locale and email.
    						    	            	JSONObject jsonApplication = jsonData.getJSONObject("application");
    						    	            	
    						    	            	try{
    						    	            		String shareURL = jsonApplication.getString("shareURL");
        						    	            	Utils.savePrefs(context, "shareURL", shareURL);
    						    	            	}
    						    	            	catch(JSONException ex){
    						    	            		ex.printStackTrace();
    						    	            	}
    						    	            	
    						    	            	try{
    						    	            		String hashTag = jsonApplication.getString("hashtag");
        						    	            	Utils.savePrefs(context, "hashtag", hashTag);
    						    	            	}
    						    	            	catch(JSONException ex){
    						    	            		ex.printStackTrace();
    						    	            	}
    						    	            	
    						    	            	try{
    						    	            		String code = jsonApplication.getString("code");
        						    	            	Utils.savePrefs(context, "code", code);
    						    	            	}
    						    	            	catch(JSONException ex){
    						    	            		ex.printStackTrace();
    						    	            	}
    						    	            	
    						    	            	try{
    						    	            		String name = jsonApplication.getString("name");
        						    	            	Utils.savePrefs(context, "name", name);
    						    	            	}
    						    	            	catch(JSONException ex){
    						    	            		ex.printStackTrace();
    						    	            	}
    						    	            	
    						    	            	try{
    						    	            		String locale = jsonApplication.getString("locale");
        						    	            	Utils.savePrefs(context, "locale", locale);
    						    	            	}
    						    	            	catch(JSONException ex){
    						    	            		ex.printStackTrace();
    						    	            	}
    						    	            	
    						    	            	try{
    						    	            		String email = jsonApplication.getString("email");
        						    	            	Utils.savePrefs(context, "email", email);
    						    	            	}
    						    	            	catch(JSONException ex){
    						    	            		ex.printStackTrace();
    						    	            	}
    						    	            	
    						    	            }catch(JSONException ex){
    						    	            	ex.printStackTrace();
    						    	            }

    					    				}
    					    				else{
    					    					// A non-200 init reply stores an empty token, so the
    					    					// next openSession call tries init again.
    					    					Utils.savePrefs(context, "token", "");
    					    				}
    					    			}
    					    		}
    					    		
    				    		} catch (JSONException e) {
    					            e.printStackTrace();
    					        }
    							
    							return null;
    						}
    						
    						@Override
    					   protected void onPostExecute(Void result) {
    							onResponse.run();
    						}
    						
    					};
    					parseSession.execute();
    					
    				}
    			}, new Response.ErrorListener() {
    	
    		            @Override
    		            public void onErrorResponse(VolleyError error) {
    		            	// Logs the Volley message before delegating, because the same splash
    		            	// handler serves both branches.
    		            	if (Utils.showLog){
                                Log.i("device token", "error: " + error.getMessage() + " ");
                            }
    		            	
    		            	Utils.handleErrorResponseSplash(error, onError, act);
    		            	
    		            }
    		        });
	    	
	    		queue.add(jsSessionRequest);
	    		
	    	} catch (PackageManager.NameNotFoundException e) {
				// As in the validate branch, a failed body build queues nothing and runs no
				// callback.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Re-checks a stored token. It differs from openSession in that a refusal keeps the token and
     * runs onError, and network errors call onError directly instead of the splash handler.
     */
    public void validateSession(final Runnable onResponse, final Runnable onError, final Activity act){
    	String token = Utils.loadStringPrefs(context, "token");
    	
    	// Only an exactly empty token skips the request. A null token does not equal "", so it
    	// still sends a validate request. With "", onResponse runs at once, on the caller's
    	// thread.
    	if (!"".equals(token)){
		    	try {
	                JsonObjectRequest jsSessionRequest = new JsonObjectRequest(Request.Method.POST, urlValidateSession, getValidateSessionRequest(), new Response.Listener<JSONObject>() {
	    	
	    				@Override
	    				public void onResponse(final JSONObject jsonValidateSession) {
	    					
	    					// send json to the parser
	    					AsyncTask<Void, Void, Void> parseSession = new AsyncTask<Void, Void, Void>(){
	    						// Set when the reply carries a code other than 200.
	    						private boolean refused = false;
	
	    						@Override
	    						protected Void doInBackground(Void... params) {
	    							if (Utils.showLog){
	    								Log.i("OrangeDrive", "validate request - onResponse");
	    							}
	    							// parse the json
	    				    		try {
	    	
	    					    		if(jsonValidateSession != null) {
	    					    			if (jsonValidateSession.has("meta")){
	    					    				JSONObject jsonMeta = jsonValidateSession.getJSONObject("meta");
	    					    				// onPostExecute then runs onError for a code other
	    					    				// than 200, else onResponse, once, on the main thread.
	    					    				if (jsonMeta.getInt("code") == 200){
	    						    	            // A 200 reply replaces the stored token with
	    						    	            // data.token.
	    						    	            JSONObject jsonData = jsonValidateSession.getJSONObject("data");
	    						            		
	    						    	            if (Utils.showLog){
	    						    	            	jsonData.getString("token");
	    						    	            	Log.i("token", "token received");
	    						    	            }
	    						    	            
	    						    	            String token = jsonData.getString("token");
	    						    	            // save the token
	    						    	            Utils.savePrefs(context, "token", token);
	    					    				}
	    					    				else{
	    					    					if (Utils.showLog){
	    					    						Log.i("OrangeDrive", "validate session NOT 200");
	    					    					}
	    					    					// The stored token is left as it is here, unlike
	    					    					// openSession, which clears it on refusal.
	    					    					refused = true;
	    					    				}
	    					    			}
	    					    		}
	    					    		
	    				    		} catch (JSONException e) {
	    					            e.printStackTrace();
	    					        }
	    							
	    							return null;
	    						}
	    						
	    						@Override
	    					   protected void onPostExecute(Void result) {
	    							// A reply without meta, or one that throws a JSONException,
	    							// leaves refused false, so those cases also end in onResponse.
	    							if (refused)
	    								onError.run();
	    							else
	    								onResponse.run();
	    						}
	    						
	    					};
	    					parseSession.execute();
	    				}
	    			}, new Response.ErrorListener() {
	    	
	    		            @Override
	    		            public void onErrorResponse(VolleyError error) {
    							// Network and parse errors go straight to onError, without
    							// Utils.handleErrorResponseSplash.
    							onError.run();
	    		            }
	    		        });
		    	
		    		queue.add(jsSessionRequest);
		    		
		    	} catch (PackageManager.NameNotFoundException e1) {
					// If the body cannot be built, nothing is queued and neither callback runs.
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
	    	}
	    	else{
	    			onResponse.run();
	    	}
		

    }
    
    // function to retrieve all the hazards via HTTPpost
    public void retrieveAllHazardToDB(final Runnable onResponse, final Runnable onError, final Activity act) {
    	// Fetches hazard changes since the stored timestamp, applies each item's insert or delete
    	// operation to the database, then stores meta.ts as the next starting point. onResponse
    	// runs after every parsed reply. onError is reached through the splash handler when the
    	// request or the parsing in parseNetworkResponse fails.
    	try {
    		Log.i("OrangeDrive", urlListAllHazard+"?ts="+Utils.loadLongPrefs(context, "hazardLastTimestamp"));

            // The timestamp is read twice, once for the log line and once for the URL. For
            // example, a stored value of 12345 gives …/list/hazard/DRIVESAFE?ts=12345. The body is
            // the token-only object from getSessionTokenRequest.
            JsonObjectRequest jsHazardRequest = new JsonObjectRequest(Request.Method.POST, urlListAllHazard+"?ts="+Utils.loadLongPrefs(context, "hazardLastTimestamp"), getSessionTokenRequest(), new Response.Listener<JSONObject>() {

    			@Override
    			public void onResponse(final JSONObject jsonHazard) {
    				
    				// send json to the parser
    				AsyncTask<Void, Void, Void> parser = new AsyncTask<Void, Void, Void>(){

						// All database work for the batch happens on this worker thread, between
						// one open and one close.
						@Override
						protected Void doInBackground(Void... params) {
							
							if (Utils.showLog){
                                Log.i("OrangeDrive", "get all hazard request - onResponse");
                            }
							
							if (Utils.showLog){
		    					Log.i("OrangeDrive", jsonHazard.toString());
		    				}
			            	
							try {
								// If meta is missing or its code is not 200, nothing is written,
								// the timestamp stays the same, and onResponse still runs.
								if(jsonHazard != null && jsonHazard.has("meta")) {
	    					    	JSONObject jsonMeta = jsonHazard.getJSONObject("meta");
	    					    	
	    					    	if (Utils.showLog){
		    	                		Log.i("OrangeDrive","hazard json  obtained: " + jsonHazard);
		    	                	}
	    					    	
	    					    	if (jsonMeta.getInt("code") == 200){
		    					    	// parse the json
			    		            	JSONArray jsonData = jsonHazard.getJSONArray("data");
			    		            	
			    	                	if (Utils.showLog){
			    	                		Log.i("OrangeDrive","hazard json  obtained" + jsonData);
			    	                	}
			                			
			    	                	// parser json
			    			            DatabaseManager db = Utils.getDatabaseManager(context);
		    					        // The database is opened once for the whole batch. Every
		    					        // per-item failure is caught inside the loop, so the close
		    					        // after the loop is reached once the loop finishes.
		    					        db.open();
		    					        
			    					    // Items are applied in array order. Each has its own try,
			    					    // so one malformed hazard is skipped while the rest are
			    					    // still applied.
			    					    for (int i = 0; i < jsonData.length(); i++) {
			    					    	// an invalid hazard is skipped, the others are still parsed
			    					    	try {
				    	                	// get the hazard json object
				    						JSONObject hazardItem = jsonData.getJSONObject(i);
				    						
				    						if (Utils.showLog){
				    							Log.i("OrangeDrive", "retrieved hazard json object" + hazardItem);
				    						}
				    						
				    						// get info fields
				    						
				    						int hazardId = hazardItem.getInt(JSON_KEY_HAZARDID);
				    						
        				    	            // The type object and its code are required. If either
        				    	            // is missing, the hazard throws and is skipped.
        				    	            JSONObject hazardType = hazardItem.getJSONObject(JSON_KEY_HAZARDTYPE);
        				    	            String hazardTypeCode = hazardType.getString(JSON_KEY_HAZARDTYPECODE);
        				    	            
        				    	            // The type name, level, audio url, address and
        				    	            // description below each default to "". Each is read
        				    	            // only when present, and a read failure keeps the
        				    	            // default instead of skipping the hazard.
        				    	            String hazardTypeName = "";
        				    	            if (hazardType.has(JSON_KEY_HAZARDTYPENAME)){
        				    	            	try{
        				    	            		hazardTypeName = hazardType.getString(JSON_KEY_HAZARDTYPENAME);
    			    	                			if (Utils.showLog){
															Log.i("OrangeDrive", "hazard type name " + hazardTypeName);
										    	    	}
				    	                		}catch(JSONException ex){
				    	                			if (Utils.showLog){
				    	                				Log.i("OrangeDrive", "no typeName");
				    	                			}
				    	                		}
        				    	            }
				    	            		
    				    	            String hazardLevel = "";
    				    	            if (hazardItem.has(JSON_KEY_HAZARDLEVEL)){
    				    	            	try{
    				    	            		hazardLevel = hazardItem.getString(JSON_KEY_HAZARDLEVEL);

				    	                	}catch(JSONException ex){
				    	                		Log.i("OrangeDrive", "no level");
				    	                	}
    				    	            }
    				    	            
    				    	            String urlAudioServer = "";
    				    	            if (hazardItem.has(JSON_KEY_HAZARDLOCATIONAUDIO)){
    				    	            	try{
    				    	            		JSONObject audio = hazardItem.getJSONObject(JSON_KEY_HAZARDLOCATIONAUDIO);

        				    	            	if(audio.has(JSON_KEY_HAZARDAUDIOURL)){
        				    	            		try{
	        				    	            		urlAudioServer = audio.getString(JSON_KEY_HAZARDAUDIOURL);
        				    	            		}catch(JSONException ex){
        				    	            			if (Utils.showLog){
        				    	            				Log.i("OrangeDrive", "no urlAudioServer");
        				    	            			}
        				    	            		}
	        				    	            }
				    	                	}catch(JSONException ex){
				    	                		if (Utils.showLog){
				    	                			Log.i("OrangeDrive", "no urlAudioServer JSONException");
				    	                		}
				    	                	}
    				    	            }

    									String address = "";
    									if (hazardItem.has(JSON_KEY_HAZARDADDRESS)){
				    	            		try{
	    				    	            	address = hazardItem.getString(JSON_KEY_HAZARDADDRESS);
				    	                	}catch(JSONException ex){
				    	                		if (Utils.showLog){
				    	                			Log.i("OrangeDrive", "no address");
				    	                		}
				    	                	}
    									}
    									
    									String description = "";
    									if (hazardItem.has(JSON_KEY_HAZARDDESCRIPTION)){
				    	            		try{
	    				    	            	description = hazardItem.getString(JSON_KEY_HAZARDDESCRIPTION);
    								            
				    	                	}catch(JSONException ex){
				    	                		if (Utils.showLog){
				    	                			Log.i("OrangeDrive", "no description");
				    	                		}
				    	                	}
    				    	            }

    					    			// The operation, both coordinates and the news flag are
    					    			// required. A missing one skips the hazard through the
    					    			// outer catch.
    					    			String dbOperation = hazardItem.getString(JSON_KEY_DBOPERATION);
    		    	                	double locationLongitude = hazardItem.getDouble(JSON_KEY_HAZARDLOCATIONLONGITUDE);
    		    	                	double locationLatitude = hazardItem.getDouble(JSON_KEY_HAZARDLOCATIONLATITUDE);
    		    	                	String hasHazardNews = hazardItem.getString(JSON_KEY_HAZARDHASHAZARDNEWS);
    		    	                	if (Utils.showLog){
    		    	                		Log.i("OrangeDrive", "hazard db operation " + dbOperation);
    		    	                	}
    					    	    	
    					    	    	// if insert, save new element in the database && location sound && images
    					    	    	if (dbOperation.equals("insert")){
    					    	    		// The local audio name comes from the id. For example,
    					    	    		// hazard 42 gives "hazardaudio42", written to
    					    	    		// getFilesDir()/hazardaudio42. This name is what the
    					    	    		// database stores, not the server url.
    					    	    		String urlAudioLocal = "hazardaudio" + hazardId; // building dynamically
    					    	    		try
    			                			{
    					    	    			// download the audio file from the url
    				                			if (Utils.showLog){
														Log.i("OrangeDrive", "location sound: "+urlAudioServer);
										    	}
				                				
		    			                		// Ion downloads in the background, and the record
		    			                		// below is written without waiting. A failed
		    			                		// download is only printed, so the record can name a
		    			                		// file that does not exist yet, or never will.
		    			                		Ion.with(context.getApplicationContext())
		    			                		.load(urlAudioServer)
		    			                		.write(new File(context.getFilesDir()+"/"+urlAudioLocal))
		    			                		.setCallback(new FutureCallback<File>() {
		    			                		    @Override
		    			                		    public void onCompleted(Exception e, File file) {
		    			                		        // download done... handle result
		    			                		    	if (e != null){
								    		    	    	e.printStackTrace();
													    }
		    			                		    }
		    			                		});
		
					                		} catch (Exception ex) {

					                			ex.printStackTrace();
					    	                }
    					    	    		
    					    	    		// save in database
    					    	    		if (Utils.showLog){
		    	                				Log.i("OrangeDrive", "hazard address "+address);
		    	                		}
    					    	    		// The record stores the local audio name, not the
    					    	    		// server url, and the coordinates are passed longitude
    					    	    		// first.
    					    	    		long id = db.insertHazardRecord(hazardId, hazardTypeCode, hazardTypeName, hazardLevel, urlAudioLocal, address, description, locationLongitude, locationLatitude, hasHazardNews);
    					    	    		if (Utils.showLog){
    					    	    			Log.i("OrangeDrive", "insert operation: hazardid: "+hazardId);
		    	                			}
    					    	    		
    					    	    		// An id of -1 means the insert failed. The hazard's
    					    	    		// images are then skipped, so no media rows point at a
    					    	    		// missing hazard.
    					    	    		if (id == -1){
    					    	    			// write failed, skip the images
    					    	    			continue;
    					    	    		}
    					    	    		
    					    	    	}
    					    	    	else if (dbOperation.equals("delete")){
    					    	    		// A -1 result means nothing was deleted. The item's
    					    	    		// image ids are then not processed.
    					    	    		long id = db.deleteHazardRecord(hazardId);
    					    	    		if (Utils.showLog){
    					    	    			Log.i("OrangeDrive", "delete operation: hazardid: "+hazardId);
		    	                			}

    					    	    		if (id == -1){
    					    	    			// delete not executed
    					    	    			continue;
    					    	    		}
    					    	    		
    					    	    		// remove image from the database
    					    	    		try{
    					    	    			// Removes media rows by each listed image id. A
    					    	    			// missing images array is caught and only logged,
    					    	    			// and the hazard row stays deleted.
    					    	    			JSONArray images = hazardItem.getJSONArray(JSON_KEY_HAZARDIMAGES);

        										for (int j = 0; j < images.length(); j++){
        											
        											// get image
    								            	JSONObject imageItem = images.getJSONObject(j);
        											
        											int imageId = imageItem.getInt(JSON_KEY_HAZARDIMAGESID);
        	    									
        											if (Utils.showLog){
														Log.i("OrangeDrive", "image of hazards "+imageId+" obtained");
										    	    }
        											
        											// delete the record in the db
        											db.deleteHazardMediaRecord(imageId);
        										}
    					    	    		}catch(JSONException ex){
			                    				if (Utils.showLog){
													Log.i("OrangeDrive", "No image JSONException is handled");
									    	    }
			                    				ex.printStackTrace();
    					    	    		}
    					    	    		
    					    	    		// Delete ends here, so the image insert block below is
    					    	    		// reached only by a successful insert.
    					    	    		continue;
    					    	    	}
    					    	    	else if (dbOperation.equals("update")){
    					    	    		if (Utils.showLog){
    					    	    			Log.i("OrangeDrive", "update hazard operation");
		    	                			}
    					    	    		
    					    	    		// Update items are logged and skipped. An existing
    					    	    		// record is not changed.
    					    	    		continue;
    					    	    	}
    					    	    	else{
    					    	    		if (Utils.showLog){
    					    	    			Log.i("OrangeDrive", "Other hazard operation");
		    	                		}
    					    	    		
    					    	    		// Any other operation string is skipped the same way.
    					    	    		// The comparison is case-sensitive, so "Insert" lands
    					    	    		// here.
    					    	    		continue;
    					    	    	}
    					    	    	
    					    	    	// parse array of images
    			                		try{
    										// Only a successful insert reaches this block. A
    										// missing images array leaves the hazard with no media
    										// rows.
    										JSONArray images = hazardItem.getJSONArray(JSON_KEY_HAZARDIMAGES);
    										
    										for (int j = 0; j < images.length(); j++){
    											// Each image has its own try, so one image missing a
    											// size variant is skipped while the others are
    											// inserted.
    											try{
    											// get image
								            	JSONObject imageItem = images.getJSONObject(j);
    											
    											int imageId = imageItem.getInt(JSON_KEY_HAZARDIMAGESID);
    											
    											// Each element holds a nested "images" object with
    											// the six variants. For example,
    											// image.images.largeThumbnail.width gives
    											// thumbnailLargeWidth, and a missing variant or
    											// field throws.
    											int thumbnailLargeWidth = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDLARGETHUMBNAIL).getInt(JSON_KEY_HAZARDWIDTH);
    											int thumbnailLargeHeight = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDLARGETHUMBNAIL).getInt(JSON_KEY_HAZARDHEIGHT);
    											String thumbnailLargeURL = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDLARGETHUMBNAIL).getString(JSON_KEY_HAZARDURL);
    											
    											int thumbnailMediumWidth = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDMEDIUMTHUMBNAIL).getInt(JSON_KEY_HAZARDWIDTH);
    											int thumbnailMediumHeight = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDMEDIUMTHUMBNAIL).getInt(JSON_KEY_HAZARDHEIGHT);
    											String thumbnailMediumURL = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDMEDIUMTHUMBNAIL).getString(JSON_KEY_HAZARDURL);
    											
    											int thumbnailSmallWidth = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDSMALLTHUMBNAIL).getInt(JSON_KEY_HAZARDWIDTH);
    											int thumbnailSmallHeight = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDSMALLTHUMBNAIL).getInt(JSON_KEY_HAZARDHEIGHT);
    											String thumbnailSmallURL = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDSMALLTHUMBNAIL).getString(JSON_KEY_HAZARDURL);
    											
    											int contentLargeWidth = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDLARGECONTENT).getInt(JSON_KEY_HAZARDWIDTH);
    											int contentLargeHeight = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDLARGECONTENT).getInt(JSON_KEY_HAZARDHEIGHT);
    											String contentLargeURL = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDLARGECONTENT).getString(JSON_KEY_HAZARDURL);
    											
    											int contentMediumWidth = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDMEDIUMCONTENT).getInt(JSON_KEY_HAZARDWIDTH);
    											int contentMediumHeight = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDMEDIUMCONTENT).getInt(JSON_KEY_HAZARDHEIGHT);
    											String contentMediumURL = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDMEDIUMCONTENT).getString(JSON_KEY_HAZARDURL);
    											
    											int contentSmallWidth = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDSMALLCONTENT).getInt(JSON_KEY_HAZARDWIDTH);
    											int contentSmallHeight = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDSMALLCONTENT).getInt(JSON_KEY_HAZARDHEIGHT);
    											String contentSmallURL = imageItem.getJSONObject(JSON_KEY_HAZARDIMAGES).getJSONObject(JSON_KEY_HAZARDSMALLCONTENT).getString(JSON_KEY_HAZARDURL);

    	    									if (Utils.showLog){
    														Log.i("OrangeDrive", "image of hazards "+imageId+" obtained");
    										    }

    	    									// The last argument is the image's position in the
    	    									// array. For example, three images are stored with
    	    									// 0, 1 and 2.
    	    									db.insertHazardMediaRecord(imageId, hazardId, thumbnailSmallURL, thumbnailSmallWidth, thumbnailSmallHeight, thumbnailMediumURL, thumbnailMediumWidth, thumbnailMediumHeight, thumbnailLargeURL, thumbnailLargeWidth, thumbnailLargeHeight, contentSmallURL, contentSmallWidth, contentSmallHeight, contentMediumURL, contentMediumWidth, contentMediumHeight, contentLargeURL, contentLargeWidth, contentLargeHeight, j);
    											}catch(JSONException ex){
    												if (Utils.showLog){
    													Log.i("OrangeDrive", "no image JSONException");
    												}
    											}
    										}
    		                			}catch(JSONException ex){
    			                			if (Utils.showLog){
													Log.i("OrangeDrive", "no image JSONException");
									    	    }
    			                		}
			    					    	} catch (JSONException ex) {
			    					    		// Catches a failure in the required fields of one
			    					    		// hazard, so the loop moves on to the next one.
			    					    		if (Utils.showLog){
			    					    			Log.i("OrangeDrive", "JSONException");
			    					    		}
			    					    		ex.printStackTrace();
			    					    	}

				                	  } // end for length
			                	  // close db
				                	  db.close();
				                	  
				                	// The timestamp below is saved only after the loop ends, and
				                	// is saved even when some items were skipped. A failure before
				                	// the loop, such as data not being an array, leaves the old
				                	// timestamp, so the same range is requested next time.
				                	if (Utils.showLog){
										Log.i("OrangeDrive", "all hazards obtained");
						    	    }
				                	
				                	// save most recent timestamp
				                	Utils.savePrefs(context, "hazardLastTimestamp", jsonMeta.getLong("ts"));
				                } // end if hazard list
								}
							} 
							catch (JSONException e) {
								// Catches errors from reading meta, data or ts. onPostExecute
								// still runs onResponse afterwards.
								if (Utils.showLog){
									Log.i("OrangeDrive", "get all hazard JSONException");
					    	    }
								e.printStackTrace();
							}
			            	
			            	return null;
			            }
						
						// Runs on the main thread after doInBackground, whatever the parse
						// outcome.
						@Override
					   protected void onPostExecute(Void result) {
													
							// always continue
							onResponse.run();
						}
						
					};
					parser.execute();
	                
    			}
    		}, new Response.ErrorListener() {
    	
    		            @Override
    		            public void onErrorResponse(VolleyError error) {
    		            	if (Utils.showLog){
                                Log.i("OrangeDrive", "get all hazards request - onError");
                            }
    		            	// Reached for transport errors and for bodies that
    		            	// parseNetworkResponse rejects.
    		            	Utils.handleErrorResponseSplash(error, onError, act);
    		            }
    		        }) {
	    		
	    		// Overrides Volley's parsing to decode the body as UTF-8, whatever charset the
	    		// headers declare. A body that is not a JSON object becomes an error response, so
	    		// it goes to the error listener and not to onResponse. Cache headers are still
	    		// taken from the response.
	    		@Override
	    		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
	    		  Response<JSONObject> res;
	    		  
	    		  try {
	    		    String jsonString = new String(response.data,
	    		              "UTF-8");
	    		    
	    		    res = Response.success(new 
	    		            JSONObject(jsonString),
	    		              HttpHeaderParser.parseCacheHeaders(response));
	    		    
	    		} catch (UnsupportedEncodingException e) {
	    		      res = Response.error(new VolleyError(e));
	    		} catch (JSONException je) {
	    		      res = Response.error(new VolleyError(je));
	    		}
	    		  
	    		  return res;
	    		} // end parseNetworkResponse   
	    	};
	    	
    		// Queued only if building the request above did not throw.
    		queue.add(jsHazardRequest);
	    		
	    } catch (Exception e1) {
				// Any exception while building the request is printed. Nothing is queued, and no
				// callback runs.
				e1.printStackTrace();
	    }
    }
    
    // function to retrieve all the camera via HTTPpost
    public void retrieveAllCameraToDB(final Runnable onResponse, final Runnable onError, final Activity act) {
    	// Fetches camera changes since the "lastTimestamp" preference. It mirrors
    	// retrieveAllHazardToDB: it applies insert and delete operations to the database, stores
    	// meta.ts after a 200 reply, and runs onResponse after parsing. The error listener passes
    	// failures to the splash handler.
    	try {
    		if (Utils.showLog){
                Log.i("OrangeDrive", urlListAllCamera+"?ts="+Utils.loadLongPrefs(context, "lastTimestamp"));
            }
    		
    		// As with hazards, the stored timestamp becomes the ts query parameter, and the
    		// token-only body goes with the POST.
    		JsonObjectRequest jsCameraRequest = new JsonObjectRequest(Request.Method.POST, urlListAllCamera+"?ts="+Utils.loadLongPrefs(context, "lastTimestamp"), getSessionTokenRequest(), new Response.Listener<JSONObject>() {
    			
    			@Override
    			public void onResponse(final JSONObject jsonCamera) {
    				
    				// send json to the parser
    				AsyncTask<Void, Void, Void> parser = new AsyncTask<Void, Void, Void>(){

						@Override
						protected Void doInBackground(Void... params) {
							
							if (Utils.showLog){
                                Log.i("OrangeDrive", "get all camera request - onResponse");
                            }
							
							// parse the json
							if (Utils.showLog){
		    					Log.i("OrangeDrive", jsonCamera.toString());
		    				}
			            	// A null reply skips all parsing, and onResponse still runs.
			            	if(jsonCamera != null) {
			            		try {
			            			if (jsonCamera.has("meta")){
				            			JSONObject jsonMeta = jsonCamera.getJSONObject("meta");
				    					// On a non-200 code no cameras are written and the
				    					// timestamp is kept, as on the hazard list.
				    					if (jsonMeta.getInt("code") == 200){
				    						// parse the json
				    			            JSONArray jsonData = jsonCamera.getJSONArray("data");
				    			            
				    			            // parser json
				    			            DatabaseManager db = Utils.getDatabaseManager(context);
				    				        // The database is opened for the whole batch and
				    				        // closed after the loop. Failures inside the loop are
				    				        // caught per camera.
				    				        db.open();
				    				        
				    					    // Cameras are applied in array order. A malformed
				    					    // camera is skipped, and the loop continues.
				    					    for (int i = 0; i < jsonData.length(); i++) {
				    					    	// an invalid camera is skipped, the others are still parsed
				    					    	try {
					    	                	// get the camera json object
					    						JSONObject cameraItem = jsonData.getJSONObject(i);
					    						
					    						// get info fields
					    						int cameraId = cameraItem.getInt(JSON_KEY_CAMERAID);
	            				    	            
					    						// The speed limit is read as an int, so a value the
					    						// JSON library cannot convert to int throws and
					    						// skips the camera.
					    						int speedLimitValue = cameraItem.getInt(JSON_KEY_SPEEDLIMITVALUE);
	            				    	            
					    						String speedLimitUnit = cameraItem.getString(JSON_KEY_SPEEDLIMITUNIT);
	            				    	            
					    						double locationLatitude = cameraItem.getDouble(JSON_KEY_LOCATIONLATITUDE);
	            				    	            
					    						double locationLongitude = cameraItem.getDouble(JSON_KEY_LOCATIONLONGITUDE);
	            				    	            
					    						// The address is optional. A read failure is printed
					    						// and leaves "".
					    						String address = "";
					    						if (cameraItem.has(JSON_KEY_ADDRESS)){
					    							try{
					    								address = cameraItem.getString(JSON_KEY_ADDRESS);
		            				    	        }catch(JSONException ex){
		            				    	        	ex.printStackTrace();
		            				    	        }
					    						}
					    						

					    						String dbOperation = cameraItem.getString(JSON_KEY_DBOPERATION);
					    						
					    						// If the audio object or its url cannot be read, the
					    						// failure is printed, and the server url stays "".
					    						// The camera is still applied.
					    						String urlAudioServer = "";
					    						if (cameraItem.has(JSON_KEY_LOCATIONAUDIO)){
					    							try{
					    	            				JSONObject audio = cameraItem.getJSONObject(JSON_KEY_LOCATIONAUDIO);
		            				    	            if(audio.has(JSON_KEY_URL)){
		            				    	            	urlAudioServer = audio.getString(JSON_KEY_URL);
		            				    	            }
					    							}catch(JSONException ex){
					    								ex.printStackTrace();
					    							}
		            				    	    }

					    		    	    	if (Utils.showLog){
													Log.i("OrangeDrive", "camera "+cameraId+" obtained");
									    	    }
				    		    	          	// if insert, save new element in the database && location sound && images
					    		    	    	if (dbOperation.equals("insert")){
					    		    	    		// The local name comes from the id. For example,
					    		    	    		// camera 7 gives "cameraaudio7". It is stored in the
					    		    	    		// record even when there is no url to download.
					    		    	    		String urlAudioLocal = "cameraaudio" + cameraId; // building dynamically
					    		    	    		// The download is started only for a non-empty url.
					    		    	    		// As with hazards, the record is written without
					    		    	    		// waiting for it, and a failure is only printed.
					    		    	    		if (!urlAudioServer.equals("")){
					    		    	    			if (Utils.showLog){
					    		    	    				Log.i("OrangeDrive", "location sound: "+urlAudioServer);
					    		    	    			}
					    		    	    			// download the audio file from the url
						    			                Ion.with(context.getApplicationContext())
						    			                .load(urlAudioServer)
						    			                .write(new File(context.getFilesDir()+"/"+urlAudioLocal))
						    			                .setCallback(new FutureCallback<File>() {
						    			                    @Override
						    			                    public void onCompleted(Exception e, File file) {
						    			                        // download done... handle result
						    			                    	if (e != null){
									    		    	        	e.printStackTrace();
															    }
						    			                    }
						    			                });
					    		    	    		}
					    		    	    		
					    		    	    		// save in database
					    		    	    		long id = db.insertCameraRecord(cameraId, speedLimitValue, speedLimitUnit, urlAudioLocal, address, address, locationLongitude, locationLatitude);
					    		    	    		
					    		    	    		// If the insert returns -1, the camera's images are
					    		    	    		// skipped, so no media rows point at a missing
					    		    	    		// camera.
					    		    	    		if (id == -1){
					    		    	    			// write failed, skip the images
					    		    	    			continue;
					    		    	    		}
					    		    	    		
					    		    	    	}
					    		    	    	else if (dbOperation.equals("delete")){
					    		    	    		
					    		    	    		if (Utils.showLog){
					    		    	    				Log.i("OrangeDrive", "Delete camera operation");
									    		}
					    		    	    		
					    		    	    		// A -1 result means nothing was deleted. Media
					    		    	    		// removal is then skipped.
					    		    	    		long id = db.deleteCameraRecord(cameraId);
					    		    	    		
					    		    	    		if (id == -1){
					    		    	    			// delete not executed
					    		    	    			continue;
					    		    	    		}
					    		    	    		
					    		    	    		// remove image from the database
					    		    	    		try{
					    		    	    			// Media rows are removed by each listed image id. A
					    		    	    			// missing array is caught, and the camera row stays
					    		    	    			// deleted.
					    		    	    			JSONArray images = cameraItem.getJSONArray(JSON_KEY_IMAGES);

			            										for (int j = 0; j < images.length(); j++){
			            											
			            											// get image
			        								            	JSONObject imageItem = images.getJSONObject(j);
			            											
			            											int imageId = imageItem.getInt(JSON_KEY_ID);
			            	    									
			            											if (Utils.showLog){
			    														Log.i("OrangeDrive", "image of hazards "+imageId+" obtained");
			    										    }
			            											
			            											// delete the record in the db
			            											db.deleteCameraMediaRecord(imageId);
			            										}
					    		    	    		}catch(JSONException ex){
				    			                		if (Utils.showLog){
				    										Log.i("OrangeDrive", "No image JSONException is handled");
				    						    	    }
				    			                		ex.printStackTrace();
					    		    	    		}
					    		    	    		
					    		    	    		// Delete ends here, so image inserts happen only
					    		    	    		// after a successful insert.
					    		    	    		continue;
					    		    	    	}
					    		    	    	else if (dbOperation.equals("update")){
					    		    	    		if (Utils.showLog){
					    		    	    			Log.i("OrangeDrive", "update camera operation");
									    		}
					    		    	    		
					    		    	    		// Update items are skipped without changing the
					    		    	    		// stored camera.
					    		    	    		continue;
					    		    	    	}
					    		    	    	else{
					    		    	    		if (Utils.showLog){
					    		    	    			Log.i("OrangeDrive", "Other camera operation");
									    		}
					    		    	    		
					    		    	    		// Unknown operation strings are skipped. The
					    		    	    		// comparisons are case-sensitive.
					    		    	    		continue;
					    		    	    	}
					    		    	    	
					    		    	    	// parse array of images
					    		    	    		try{
					    	            				// This block is reached only from the insert branch.
					    	            				// If the images array is missing, the exception is
					    	            				// logged and the camera keeps no media rows.
					    	            				JSONArray images = cameraItem.getJSONArray(JSON_KEY_IMAGES);
					    	            				
					    	            				for (int j = 0; j < images.length(); j++){
					    	            					try{
					    	            					// get image
									            	JSONObject imageItem = images.getJSONObject(j);
					    	            					
					    	            					int imageId = imageItem.getInt(JSON_KEY_ID);
					    	            					
					    	            					// Uses the same nested layout as hazard images:
					    	            					// element.images.<variant>.{width,height,url}. Any
					    	            					// missing part skips just this image.
					    	            					int thumbnailLargeWidth = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_LARGETHUMBNAIL).getInt(JSON_KEY_WIDTH);
					    	            					int thumbnailLargeHeight = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_LARGETHUMBNAIL).getInt(JSON_KEY_HEIGHT);
					    	            					String thumbnailLargeURL = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_LARGETHUMBNAIL).getString(JSON_KEY_URL);
					    	            					
					    	            					int thumbnailMediumWidth = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_MEDIUMTHUMBNAIL).getInt(JSON_KEY_WIDTH);
					    	            					int thumbnailMediumHeight = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_MEDIUMTHUMBNAIL).getInt(JSON_KEY_HEIGHT);
					    	            					String thumbnailMediumURL = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_MEDIUMTHUMBNAIL).getString(JSON_KEY_URL);
					    	            					
					    	            					int thumbnailSmallWidth = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_SMALLTHUMBNAIL).getInt(JSON_KEY_WIDTH);
					    	            					int thumbnailSmallHeight = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_SMALLTHUMBNAIL).getInt(JSON_KEY_HEIGHT);
					    	            					String thumbnailSmallURL = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_SMALLTHUMBNAIL).getString(JSON_KEY_URL);
					    	            					
					    	            					int contentLargeWidth = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_LARGECONTENT).getInt(JSON_KEY_WIDTH);
					    	            					int contentLargeHeight = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_LARGECONTENT).getInt(JSON_KEY_HEIGHT);
					    	            					String contentLargeURL = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_LARGECONTENT).getString(JSON_KEY_URL);
					    	            					
					    	            					int contentMediumWidth = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_MEDIUMCONTENT).getInt(JSON_KEY_WIDTH);
					    	            					int contentMediumHeight = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_MEDIUMCONTENT).getInt(JSON_KEY_HEIGHT);
					    	            					String contentMediumURL = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_MEDIUMCONTENT).getString(JSON_KEY_URL);
					    	            					
					    	            					int contentSmallWidth = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_SMALLCONTENT).getInt(JSON_KEY_WIDTH);
					    	            					int contentSmallHeight = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_SMALLCONTENT).getInt(JSON_KEY_HEIGHT);
					    	            					String contentSmallURL = imageItem.getJSONObject(JSON_KEY_IMAGES).getJSONObject(JSON_KEY_SMALLCONTENT).getString(JSON_KEY_URL);

					    	    	    					if (Utils.showLog){
					    	    											Log.i("OrangeDrive", "image of camera "+imageId+" obtained");
					    	    						    }

					    	    	    					// Stored against cameraId, with j as the position.
					    	    	    					// For example, the second image in the array gets 1.
					    	    	    					db.insertMediaRecord(imageId, cameraId, thumbnailSmallURL, thumbnailSmallWidth, thumbnailSmallHeight, thumbnailMediumURL, thumbnailMediumWidth, thumbnailMediumHeight, thumbnailLargeURL, thumbnailLargeWidth, thumbnailLargeHeight, contentSmallURL, contentSmallWidth, contentSmallHeight, contentMediumURL, contentMediumWidth, contentMediumHeight, contentLargeURL, contentLargeWidth, contentLargeHeight, j);
					    	            					}catch(JSONException ex){
					    	            						ex.printStackTrace();
					    	            					}
					    	            				}
					    	                			}catch(JSONException ex){
					    		                			if (Utils.showLog){
					    												Log.i("OrangeDrive", "No image for camera");
					    								    	    }
					    		                			ex.printStackTrace();
					    		                		}
				    					    	} catch (JSONException ex) {
				    					    		// A camera with a missing required field is skipped.
				    					    		// Only a log line marks it, with no stack trace.
				    					    		if (Utils.showLog){
				    					    			Log.i("OrangeDrive", "JSON exception camera");
				    					    		}
				    					    	}
				            	
				    			            } // end for loop camera
				    			            // close db
				    			            db.close();
				    			            
				    			            // "lastTimestamp" is saved only when the whole loop
				    			            // completes. An error before the loop keeps the old
				    			            // value, so the same changes are requested again.
				    			            if (Utils.showLog){
				    			            	Log.i("OrangeDrive", "all cameras obtained");
				    			            }
	
				    			            // save the most recent timestamp
				    			            Utils.savePrefs(context, "lastTimestamp", jsonMeta.getLong("ts"));
			                			}
			            				
			            			}
			            		}catch(JSONException ex){
			            			// Catches errors reading meta, data or ts. onResponse still
			            			// follows in onPostExecute.
			            			ex.printStackTrace();
			            		}
			            		
			            	}
							
							return null;
						}
						
						// Runs on the main thread after parsing, whether or not anything was
						// written.
						@Override
					   protected void onPostExecute(Void result) {
													
							// always continue
							onResponse.run();
						}
						
					};
					parser.execute();
    			}
    		}, new Response.ErrorListener() {
    	
    		            @Override
    		            public void onErrorResponse(VolleyError error) {
    		            	// The splash handler runs before the log line. Both happen on Volley's
    		            	// delivery callback.
    		            	Utils.handleErrorResponseSplash(error, onError, act);
    		            	if (Utils.showLog){
                                Log.i("OrangeDrive", "get all camera request - onError");
                            }
    		            }
    		        });
    	
	    		queue.add(jsCameraRequest);
	    		
	    	} catch (Exception e1) {
				e1.printStackTrace();
	    	}
    }

    /**
     * Avoids repeating the maker when the model already begins with it. The comparison is
     * case-sensitive.
     */
    private String getDeviceName() {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // For example, maker "maker" with model "maker Z1" gives "Maker Z1", while maker "maker"
      // with model "Z1" gives "Maker Z1" through the else branch. Maker "Maker" with model "maker
      // Z1" gives "Maker maker Z1", because the prefix test fails.
      if (model.startsWith(manufacturer)) {
        return capitalize(model);
      } else {
        return capitalize(manufacturer) + " " + model;
      }
    }


    /**
     * Uppercases only the first character and leaves the rest unchanged. Null or empty input gives
     * "".
     */
    private String capitalize(String s) {
      if (s == null || s.length() == 0) {
        return "";
      }
      char first = s.charAt(0);
      // A string that already starts with an uppercase letter is returned as is. For example,
      // "pixel 2" becomes "Pixel 2", and "ABC" stays "ABC".
      if (Character.isUpperCase(first)) {
        return s;
      } else {
        return Character.toUpperCase(first) + s.substring(1);
      }
    }
    
    /**
     * Fetches the about text, stores data.value in the "about" preference on a 200 reply, and sets
     * MainMenuActivity.alreadyUpdatedAbout. onResponse follows every parsed reply, and a failed
     * request calls onError directly.
     */
    public void retrieveAboutData(final Runnable onResponse, final Runnable onError, final Activity act) {
    	try {
    		if (Utils.showLog){
                Log.i("OrangeDrive", urlAbout);
            }

    		// Uses GET with the token-only body from getSessionTokenRequest.
    		JsonObjectRequest jsAboutRequest = new JsonObjectRequest(Request.Method.GET, urlAbout, getSessionTokenRequest(), new Response.Listener<JSONObject>() {
    			
    			@Override
    			public void onResponse(final JSONObject jsonAbout) {
    				
    				// send json to the parser
    				AsyncTask<Void, Void, Void> parser = new AsyncTask<Void, Void, Void>(){

						@Override
						protected Void doInBackground(Void... params) {
							
							if (Utils.showLog){
                                Log.i("OrangeDrive", "get about data request - onResponse");
                            }
							
							// parse the json
							if (Utils.showLog){
		    					Log.i("OrangeDrive", jsonAbout.toString());
		    				}
			            	if(jsonAbout != null) {
			            		try {
			            			if (jsonAbout.has("meta")){
				            			JSONObject jsonMeta = jsonAbout.getJSONObject("meta");
				    					// A non-200 code or a missing meta leaves the stored text
				    					// and the flag unchanged, and onResponse still runs.
				    					if (jsonMeta.getInt("code") == 200){
				    						// parse the json
				    			            JSONObject jsonData = jsonAbout.getJSONObject("data");

				    			            
				    			            // parser json
				    			            DatabaseManager db = Utils.getDatabaseManager(context);
				    				        db.open();
				    				        
				    				        // value is required. Without it, a JSONException skips
				    				        // the save, the flag and the close of the database
				    				        // opened above.
				    				        String value = jsonData.getString(JSON_KEY_VALUE);
					    	    	                
        		    	                if (Utils.showLog){
        		    	    				Log.i("OrangeDrive", "value "+value);
        		    	    	    	}
        		    	                
        		    	                // save into shared preferences
        		    	                Utils.savePrefs(context, "about", value);
        		    	                // This static flag is set from the worker thread. It
        		    	                // becomes true only after the text has been saved.
        		    	                MainMenuActivity.alreadyUpdatedAbout = true;
	    			            
	    			            // close db
	    			            db.close();
	    			            
	    			            if (Utils.showLog){
	    			            	Log.i("OrangeDrive", "about data obtained");
	    			            }
		                			}
			            				
			            			}
			            		}catch(JSONException ex){
			            			ex.printStackTrace();
			            		}
			            	}
							
							return null;
						}
						
						// Runs on the main thread whether the text was saved or not.
						@Override
					   protected void onPostExecute(Void result) {
													
							// always continue
							onResponse.run();
						}
						
					};
					parser.execute();
    			}
    		}, new Response.ErrorListener() {
    	
    		            @Override
    		            public void onErrorResponse(VolleyError error) {
    		            	if (Utils.showLog){
                                Log.i("OrangeDrive", "get about data - onError");
                            }
    		            	// Unlike the list requests, this calls onError directly, without the
    		            	// splash handler.
    		            	onError.run();
    		            }
    		        });
		    		queue.add(jsAboutRequest);
	    		
	    	} catch (Exception e1) {
				e1.printStackTrace();
	    	}
    }
    
    /**
     * Mirrors retrieveAboutData for the terms text. It stores data.value under "terms" and sets
     * AboutActivity.alreadyUpdatedTerms on a 200 reply.
     */
    public void retrieveTermsData(final Runnable onResponse, final Runnable onError, final Activity act) {
    	try {
    		if (Utils.showLog){
                Log.i("OrangeDrive", urlTerms);
            }

    		JsonObjectRequest jsTermsRequest = new JsonObjectRequest(Request.Method.GET, urlTerms, getSessionTokenRequest(), new Response.Listener<JSONObject>() {
    			
    			@Override
    			public void onResponse(final JSONObject jsonTerms) {
    				
    				// send json to the parser
    				AsyncTask<Void, Void, Void> parser = new AsyncTask<Void, Void, Void>(){

						@Override
						protected Void doInBackground(Void... params) {
							
							if (Utils.showLog){
                                Log.i("OrangeDrive", "get terms data request - onResponse");
                            }
							
							// parse the json
							if (Utils.showLog){
		    					Log.i("OrangeDrive", jsonTerms.toString());
		    				}
			            	if(jsonTerms != null) {
			            		try {
			            			if (jsonTerms.has("meta")){
				            			JSONObject jsonMeta = jsonTerms.getJSONObject("meta");
				    					// Only a 200 code stores the text. Anything else leaves
				    					// the previous terms in preferences.
				    					if (jsonMeta.getInt("code") == 200){
				    						// parse the json
				    			            JSONObject jsonData = jsonTerms.getJSONObject("data");

				    			            
				    			            // parser json
				    			            DatabaseManager db = Utils.getDatabaseManager(context);
				    				        db.open();
				    				        
				    				        String value = jsonData.getString(JSON_KEY_VALUE);
					    	    	                
        		    	                if (Utils.showLog){
        		    	    				Log.i("OrangeDrive", "value "+value);
        		    	    	    	}
        		    	                
        		    	                // save into shared preferences
        		    	                Utils.savePrefs(context, "terms", value);
        		    	                // The flag lives on AboutActivity, not MainMenuActivity,
        		    	                // and is set only after the save above.
        		    	                AboutActivity.alreadyUpdatedTerms = true;
	    			            
	    			            // close db
	    			            db.close();
	    			            
	    			            if (Utils.showLog){
	    			            	Log.i("OrangeDrive", "about data obtained");
	    			            }
		                			}
			            				
			            			}
			            		}catch(JSONException ex){
			            			ex.printStackTrace();
			            		}
			            	}
							
							return null;
						}
						
						@Override
					   protected void onPostExecute(Void result) {
													
							// always continue
							onResponse.run();
						}
						
					};
					parser.execute();
    			}
    		}, new Response.ErrorListener() {
    	
    		            @Override
    		            public void onErrorResponse(VolleyError error) {
    		            	if (Utils.showLog){
                                Log.i("OrangeDrive", "get terms data - onError");
                            }
    		            	// Network and parse errors go straight to onError.
    		            	onError.run();
    		            }
    		        });
		    		queue.add(jsTermsRequest);
	    		
	    	} catch (Exception e1) {
				e1.printStackTrace();
	    	}
    }
    
    /**
     * Mirrors retrieveAboutData for the emergency text. It stores data.value under "emergency" and
     * sets MainMenuActivity.alreadyUpdatedEmergency on a 200 reply.
     */
    public void retrieveEmergencyData(final Runnable onResponse, final Runnable onError, final Activity act) {
    	try {
    		if (Utils.showLog){
                Log.i("OrangeDrive", urlEmergency);
            }

    		JsonObjectRequest jsEmergencyRequest = new JsonObjectRequest(Request.Method.GET, urlEmergency, getSessionTokenRequest(), new Response.Listener<JSONObject>() {
    			
    			@Override
    			public void onResponse(final JSONObject jsonEmergency) {
    				
    				// send json to the parser
    				AsyncTask<Void, Void, Void> parser = new AsyncTask<Void, Void, Void>(){

						@Override
						protected Void doInBackground(Void... params) {
							
							if (Utils.showLog){
                                Log.i("OrangeDrive", "get emergency data request - onResponse");
                            }
							
							// parse the json
							if (Utils.showLog){
		    					Log.i("OrangeDrive", jsonEmergency.toString());
		    				}
			            	if(jsonEmergency != null) {
			            		try {
			            			if (jsonEmergency.has("meta")){
				            			JSONObject jsonMeta = jsonEmergency.getJSONObject("meta");
				    					// A non-200 or malformed reply keeps the previously stored
				    					// emergency text, and onResponse still runs.
				    					if (jsonMeta.getInt("code") == 200){
				    						// parse the json
				    			            JSONObject jsonData = jsonEmergency.getJSONObject("data");

				    			            
				    			            // parser json
				    			            DatabaseManager db = Utils.getDatabaseManager(context);
				    				        db.open();
				    				        
				    				        String value = jsonData.getString(JSON_KEY_VALUE);
					    	    	                
        		    	                if (Utils.showLog){
        		    	    				Log.i("OrangeDrive", "value "+value);
        		    	    	    	}
        		    	                
        		    	                // save into shared preferences
        		    	                Utils.savePrefs(context, "emergency", value);
        		    	                // Set only after the value has been saved, so it never
        		    	                // marks a save that did not happen.
        		    	                MainMenuActivity.alreadyUpdatedEmergency = true;
	    			            
	    			            // close db
	    			            db.close();
	    			            
	    			            if (Utils.showLog){
	    			            	Log.i("OrangeDrive", "emergency data obtained");
	    			            }
		                			}
			            				
			            			}
			            		}catch(JSONException ex){
			            			ex.printStackTrace();
			            		}
			            	}
							
							return null;
						}
						
						@Override
					   protected void onPostExecute(Void result) {
													
							// always continue
							onResponse.run();
						}
						
					};
					parser.execute();
    			}
    		}, new Response.ErrorListener() {
    	
    		            @Override
    		            public void onErrorResponse(VolleyError error) {
    		            	if (Utils.showLog){
                                Log.i("OrangeDrive", "get about data - onError");
                            }
    		            	// Failures call onError directly, without the splash handler.
    		            	onError.run();
    		            }
    		        });
		    		queue.add(jsEmergencyRequest);
	    		
	    	} catch (Exception e1) {
				e1.printStackTrace();
	    	}
    }
}
