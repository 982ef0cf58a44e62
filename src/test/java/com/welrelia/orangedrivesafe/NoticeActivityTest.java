/*
 * Reaches NoticeActivity from the main menu's dashboard button with the MainMenuActivityTest
 * helpers, then taps Got it with the box ticked or unticked. Got it must always finish the notice
 * and open the dashboard. Only a ticked box makes the next dashboard tap from a new menu skip the
 * notice, because the choice is saved in prefs that outlive the menu.
 */
package com.welrelia.orangedrivesafe;

import static com.welrelia.orangedrivesafe.MainMenuActivityTest.menu;
import static com.welrelia.orangedrivesafe.MainMenuActivityTest.screen;
import static com.welrelia.orangedrivesafe.MainMenuActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice's Got it, and its "do not show again" box as the main menu sees it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the static menu flags and registers the AlertService binder, which menu() relies
        // on.
        MainMenuActivityTest.prepare();
    }

    /** Opens the notice from the menu's dashboard button, taps Got it (box ticked or not); returns the next screen. */
    private String gotIt(boolean ticked) throws Exception {
        Intent notice = tap(menu(), R.id.btnGoToDashboard);
        assertEquals(NoticeActivity.class.getName(), screen(notice));
        // Robolectric does not launch started activities, so the notice is built from the intent
        // the menu started.
        NoticeActivity act = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        ((CheckBox) act.findViewById(R.id.chkBox)).setChecked(ticked);
        act.findViewById(R.id.txtGotIt).performClick();
        assertTrue(act.isFinishing());
        return screen(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void gotItWithTheBoxTickedOpensTheDashboardAndSkipsTheNoticeNextTime() throws Exception {
        assertEquals(DashboardActivity.class.getName(), gotIt(true));
        // A new menu reads the saved choice and goes straight to the dashboard.
        assertEquals(DashboardActivity.class.getName(), screen(tap(menu(), R.id.btnGoToDashboard)));
    }

    @Test
    public void gotItWithTheBoxUntickedKeepsTheNotice() throws Exception {
        assertEquals(DashboardActivity.class.getName(), gotIt(false));
        assertEquals(NoticeActivity.class.getName(), screen(tap(menu(), R.id.btnGoToDashboard)));
    }
}
