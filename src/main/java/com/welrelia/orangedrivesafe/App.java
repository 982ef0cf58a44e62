/*
 * Application class that opens the local database once at startup and keeps its session for the
 * rest of the app. It also acts as the push-message listener: each incoming message is logged, its
 * optional "type", "hazardNewsId" and "message" strings are read, and a single notification that
 * opens SplashActivity is posted. A "hazardnews" type marks the launch intent as news and sends an
 * in-app local broadcast. Any other type marks it as a plain push.
 */
package com.welrelia.orangedrivesafe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welrelia.orangedrivesafe.controller.Utils;

import database.DaoMaster;
import database.DaoSession;

import eu.inloop.easygcm.GcmListener;
import eu.inloop.easygcm.WakeLockRelease;

public class App extends MultiDexApplication implements GcmListener {
    /**
     * Set in onCreate through setupDatabase; getDaoSession returns it, and it is null only before
     * that point.
     */
    public DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();

        setupDatabase();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * this will create the default user database
     */
    private void setupDatabase() {
        // Opens or creates the database file "database_orangedrivesafe"; the null argument means
        // no custom cursor factory.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "database_orangedrivesafe", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    @Override
    public void onMessage(String senderId, Bundle data, WakeLockRelease wakeLockRelease) {
        Log.i(Utils.TAG, "gcm: ### message: " + senderId);
        // Every key in the push bundle is logged with its value.
        for (String key : data.keySet()) {
            Log.i(Utils.TAG, "gcm bundle data: > " + key + ": " + data.get(key));
        }

        // The defaults are empty strings, so a missing key yields an empty notification text or
        // type instead of null.
        String message = "";
        String type = "";
        String id = "";

        // Each key is read in its own try block, so a failure on one key does not stop the others
        // from being read.
        try {
            if (data.containsKey("type"))
                type = data.getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey("hazardNewsId"))
                id = data.getString("hazardNewsId");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (data.containsKey("message"))
                message = data.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }


        showNotification(this.getApplicationContext(), message, type, id);
    }

    /**
     * Registration ids are not sent anywhere; the method body is empty.
     */
    @Override
    public void sendRegistrationIdToBackend(final String regId) {
    }

    private void showNotification(Context context, String message, String type, String id) {
        NotificationCompat.Builder mBuilder;
        // On Lollipop and later the dedicated notification icon with an orange accent color is
        // used; earlier versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setColor(Color.parseColor("#ff5722"))
                            .setContentTitle("Drive Safe")
                            .setContentText(message);
        } else {
            mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("Drive Safe")
                            .setContentText(message);
        }


        Intent resultIntent = new Intent(context, SplashActivity.class);
        // The match ignores case, so "HazardNews" sets isNews and sends the broadcast, while an
        // empty or other type sets isPush.
        if (type != null && type.length() > 0 && type.equalsIgnoreCase("hazardnews")) {
            resultIntent.putExtra("isNews", true);
            try {
                // A failing broadcast is caught so that the notification is still posted.
                notifyNewsPushed(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            resultIntent.putExtra("isPush", true);
        }


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent stack declared for SplashActivity is added before the intent, so going back
        // from the opened screen follows that stack.
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // a fixed id, so a new notification replaces the previous one
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(151414515, notification);

    }

    private void notifyNewsPushed(Context context) {
        Log.d("sender", "Broadcasting message");
        // Only receivers registered with LocalBroadcastManager in this process for the action
        // "custom-event-name" get this broadcast.
        Intent intent = new Intent("custom-event-name");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
