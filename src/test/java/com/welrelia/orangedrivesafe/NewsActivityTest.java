/*
 * Checks NewsActivity over the stored hazard news. The tests cover the empty layout, a
 * pull-to-refresh that fills the list from the backend newest first, one date separator per day
 * with "Latest News" for today, level icons and colours, and the way to the map for news tied to a
 * hazard. They also cover the error path of NewsApi and a recycled row that must not keep the
 * authority of its previous item. Rows are read by measuring and laying out the list so that its
 * children exist. Items are either fetched from the backend or stored directly with
 * HazardNewsController.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.NewsHazardUtils;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.NewsHazardReceipt;
import com.welrelia.orangedrivesafe.server_api.NewsApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import database.HazardNewsDB;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** The news list, its date separators and levels, the empty state, pull-to-refresh and the way to the map. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    private Application app;
    private NewsActivity act;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Cleared because the news click below sets this static field, and the test then reads it.
        MapActivity.newsHazardDB = null;
    }

    private ListView list() {
        return (ListView) act.findViewById(R.id.lvNews);
    }

    private View row(int i) {
        // A ListView makes child views only during layout. 4000 px is tall enough for the few rows
        // these tests have, so child i is position i.
        list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 480, 4000);
        return list().getChildAt(i);
    }

    private static String text(View row, int id) {
        TextView v = (TextView) row.findViewById(id);
        // A hidden text reads as "-", so the row strings show where there is no separator.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    /** Each row as "separator | title". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            rows.add(text(row(i), R.id.txtNewsSeperatorDate) + " | " + text(row(i), R.id.txtNewsTitle));
        }
        return rows;
    }

    private static String day(long time) {
        return NewsHazardUtils.calendarToString(NewsHazardUtils.timestampToCalendar(time));
    }

    private static HazardNewsDB news(long id, long created, Integer hazardId, String level, String authority) {
        // The boolean argument tells whether a hazard id is given, and it matches the id passed
        // after it.
        return new HazardNewsDB(id, "news " + id, "text", "1", "Port Louis",
                authority, created, level, 1L, hazardId != null, hazardId, "Road", -20.2, 57.5,
                "ROUNDABOUT", "Roundabout", null, null, null);
    }

    private void store(long id, long created, Integer hazardId, String level) {
        HazardNewsController.insertOrUpdate(app, news(id, created, hazardId, level, "Authority"));
    }

    @Test
    public void emptyThenRefreshedFromBackendNewestFirstAndOpensTheMap() throws Exception {
        act = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The store is empty, so the no-news layout shows.
        assertEquals(View.VISIBLE, act.findViewById(R.id.layoutNoNews).getVisibility());
        assertEquals(0, list().getAdapter().getCount());

        boolean[] open = new boolean[1];
        // The session is opened and awaited before the pull starts.
        Utils.getUtilsInstance().getJsonParser(act).openSession(() -> open[0] = true, null, act);
        assertTrue(TestBackend.idleUntil(() -> open[0]));

        PtrFrameLayout refresh = (PtrFrameLayout) act.findViewById(R.id.refreshNewsLayout);
        refresh.autoRefresh(true, 0); // a pull at once (the header's scroll needs a moving clock)
        // Waits until the refresh has put at least one item into the adapter.
        assertTrue(TestBackend.idleUntil(() -> list().getAdapter().getCount() > 0));

        // news 201 (with a yellow hazard) and 202 inserted, 203 deleted: newest first
        assertEquals("[" + day(1717315200000L) + " | Heavy traffic at Pailles, "
                + day(1717142400000L) + " | Works finished in Curepipe]", rows().toString());
        // Once items exist, the no-news layout is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.layoutNoNews).getVisibility());
        ImageView icon = (ImageView) row(0).findViewById(R.id.imgNewsLevelIcon);
        assertEquals(R.drawable.mapdetails_news_yellow_icn, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getColor(R.color.yellow_hazard),
                ((TextView) row(0).findViewById(R.id.txtNewsTitle)).getCurrentTextColor());
        // News without a hazard shows no level icon.
        assertEquals(View.GONE, row(1).findViewById(R.id.imgNewsLevelIcon).getVisibility());
        assertEquals("Traffic Management Unit", text(row(0), R.id.txtAuthority));

        // news without a hazard stays; news with one opens the map on it
        shadowOf(app).clearNextStartedActivities();
        row(1).performClick();
        // A row without a hazard starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        row(0).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The chosen news reaches the map through the static field, and the news list stays open.
        assertEquals(Long.valueOf(201), MapActivity.newsHazardDB.getHazardNewsId());
        assertFalse(act.isFinishing());
    }

    @Test
    public void aNewsReplyThatIsNotJsonReachesOnError() throws Exception {
        act = Robolectric.buildActivity(NewsActivity.class).setup().get();
        boolean[] open = new boolean[1];
        Utils.getUtilsInstance().getJsonParser(act).openSession(() -> open[0] = true, null, act);
        assertTrue(TestBackend.idleUntil(() -> open[0]));

        int[] code = {0};
        // The news list reply is replaced with a body that is not JSON.
        BackendServer.listReplies.put("news", "Service unavailable");
        try {
            new NewsApi().fetchNewsList(act, new NewsApi.ResponseListener() {
                public void onSuccess(NewsHazardReceipt receipt) {
                    code[0] = 200;
                }

                public void onError(int codeError) {
                    code[0] = codeError;
                }
            });
            // code starts at 0, so either callback ends the wait. onSuccess would set it to 200.
            assertTrue(TestBackend.idleUntil(() -> code[0] != 0));
        } finally {
            BackendServer.listReplies.clear();
        }
        // A reply that is not JSON reports -1.
        assertEquals(-1, code[0]);
    }

    @Test
    public void oneSeparatorPerCalendarDayAndLatestNewsOnlyForToday() throws Exception {
        // Local midnight today, which is the boundary between the two calendar days.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        store(1, today + 30000, 7, "red");           // today 00:00:30
        store(2, today - 30000, null, "green");      // yesterday 23:59:30
        store(3, today - 12 * 3600000L, 8, "green"); // yesterday 12:00

        act = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // News 1 falls under "Latest News". News 2 and 3 share yesterday, so only 2 carries the
        // separator and 3 shows "-".
        assertEquals("[Latest News | news 1, " + day(today - 30000) + " | news 2, - | news 3]", rows().toString());

        // Once today's item is gone, the first row shows yesterday's date instead of "Latest
        // News".
        HazardNewsController.deleteHazardNewsWithId(app, 1L);
        // A new activity is built so the list reads the store again.
        act = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals("[" + day(today - 30000) + " | news 2, - | news 3]", rows().toString());
    }

    @Test
    public void recycledRowShowsNoAuthorityOfItsLastItem() {
        act = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ArrayList<HazardNewsDB> items = new ArrayList<>();
        // Item 0 has an authority. Item 1, below, has null.
        items.add(news(1, 0, 7, "red", "Authority"));
        items.add(news(2, 0, null, "green", null));
        NewsAdapter adapter = new NewsAdapter(act, items);
        // Row 1 is built from the view of row 0. Its authority must read as an empty visible text,
        // not the "Authority" left from item 0.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", text(row, R.id.txtAuthority));
    }
}
