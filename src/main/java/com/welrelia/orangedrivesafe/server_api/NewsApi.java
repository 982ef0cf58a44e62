/*
 * Fetches the news list from the server and passes either the parsed reply or an error code to a
 * listener supplied by the caller. fetchNewsList builds the URL from the timestamp of the last
 * stored hazard news entry, or -1 when none are stored. It sends the saved token as a JSON body
 * through Ion. When the call completes, a readable 200 reply goes to onSuccess and the other
 * outcomes go to onError.
 */
package com.welrelia.orangedrivesafe.server_api;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.NewsHazardReceipt;

public class NewsApi {
    private String logTag = "NewsApi";
    public static String newsListNextPage = "";

    public interface ResponseListener {
        void onSuccess(NewsHazardReceipt newsHazardReceipt);

        void onError(int codeError);
    }

    /**
     * The request body carries only the token read from saved preferences under the key token.
     */
    private JsonObject getFetchNewsJsonRequest(Activity activity) {
        JsonObject json = new JsonObject();
        json.addProperty("token", Utils.loadStringPrefs(activity,"token"));
        return json;
    }

    public void fetchNewsList(Activity activity, final ResponseListener callbackResponse) {
        // The stored list is read twice, once here for its size and again for its last item. That
        // last item's timestamp becomes the ts query value, e.g. a last timestamp of 1700 gives
        // ?ts=1700, and an empty store keeps ?ts=-1.
        int sizeArray = HazardNewsController.getAllHazardNews(activity).size();
        String urlListNews = JSONParser.urlBase + "/mt/proxy/drivesafe/list/news/DRIVESAFE" + "?ts=" + "-1";
        if(sizeArray > 0) {
            long timestampLast = HazardNewsController.getAllHazardNews(activity).get(sizeArray - 1).getTimestamp();
            urlListNews = JSONParser.urlBase + "/mt/proxy/drivesafe/list/news/DRIVESAFE" + "?ts=" + timestampLast;
        }

        if(Utils.showLog)
            Log.i(Utils.TAG,"urlListNews: " + urlListNews);

        Ion.with(activity)
                .load(urlListNews)
                .setJsonObjectBody(getFetchNewsJsonRequest(activity))
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // All four checks must pass before code() is called, because a failed
                        // request can leave result or its headers null.
                        if (e == null && result != null && result.getHeaders() != null && result.getHeaders().code() == 200) {
                            if(Utils.showLog)
                                Log.i(Utils.TAG,"response: " + result.getResult());
                            // An empty body makes Gson return null and malformed JSON makes it
                            // throw; both reach onError with -1, as no receipt was read.
                            NewsHazardReceipt newsHazardReceipt = null;
                            try {
                                newsHazardReceipt = new Gson().fromJson(result.getResult(), NewsHazardReceipt.class);
                            } catch (JsonSyntaxException ex) {
                                // the receipt stays null
                            }
                            if (newsHazardReceipt != null)
                                callbackResponse.onSuccess(newsHazardReceipt);
                            else
                                callbackResponse.onError(-1);
                        } else if (e != null){
                            if(Utils.showLog)
                                Log.i(getClass().toString(), "fetchNewsList error: " + e.getMessage());
                            // -1 marks a transport exception or an unreadable body, distinct from
                            // any HTTP status code.
                            callbackResponse.onError(-1);
                        } else if(result != null && result.getHeaders() != null){
                            if(Utils.showLog)
                                Log.i(getClass().toString(), "fetchNewsList error: " + result.getHeaders().code());
                            callbackResponse.onError(result.getHeaders().code());
                        }

                    }
                });
    }
}
