/*
 * Delivers push messages through App.onMessage and reads the notification that the shadow
 * NotificationManager records. The notification must carry the title "Drive Safe" and the message
 * text, and its content intent must open SplashActivity, marked isNews only for the type
 * "hazardnews" and isPush otherwise. A second test checks that Utils.isRunningInForeground follows
 * the importance of this app's process rather than the top activity of the task.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.welrelia.orangedrivesafe.controller.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;

/** A push message becomes a "Drive Safe" notification that opens the splash, as news for "hazardnews". */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messagePostsNotificationOpeningSplashAsNewsOnlyForHazardNews() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        Intent news = push(app, nm, "hazardnews", "Road closed at Rose Hill");
        assertTrue(news.getBooleanExtra("isNews", false));

        Intent other = push(app, nm, "promo", "Drive carefully");
        assertFalse(other.getBooleanExtra("isNews", false));
        // Any other type opens the splash marked as a push but not as news.
        assertTrue(other.getBooleanExtra("isPush", false));
    }

    @Test
    public void appCountsAsForegroundOnlyWhileItsProcessIsRankedSo() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // the running tasks list only this app's own task, as on current Android
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainMenuActivity.class);
        // The task's top activity is this app's menu in both cases, so only the process importance
        // changes the result.
        am.setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // While the process is cached the app is not in the foreground, even with its activity on
        // top of the task.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        am.setProcesses(Collections.singletonList(process));
        assertFalse(Utils.getUtilsInstance().isRunningInForeground(app));

        // The shadow holds this same object, so changing its importance changes the next answer.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(Utils.getUtilsInstance().isRunningInForeground(app));
    }

    /** Delivers one message and returns the intent its notification opens. */
    private static Intent push(App app, ShadowNotificationManager nm, String type, String message) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("message", message);
        // Every message carries hazard news id "3", so only the type differs between the two
        // calls.
        data.putString("hazardNewsId", "3");
        app.onMessage("sender", data, null);

        List<Notification> all = nm.getAllNotifications();
        // The second message also finds exactly one notification, so each message replaces the
        // previous one.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Drive Safe", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(message, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Reads the intent that the PendingIntent wraps.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric merges FLAG_UPDATE_CURRENT extras where Android replaces them: start the next message afresh
        n.contentIntent.cancel();
        return opened;
    }
}
