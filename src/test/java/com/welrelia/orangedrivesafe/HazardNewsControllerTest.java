/*
 * Tests the hazard news code: HazardNewsController applies server receipts to the news store,
 * NewsHazardUtils maps levels to drawables and colours and counts calendar days, and
 * Utils.NewsCreationDateComparator orders news. Receipts are written as JSON text by news and
 * IMAGE and parsed with Gson into NewsHazardReceipt, so the tests use the same field names as a
 * server reply. apply stamps each receipt with meta.ts, and a stored row keeps the ts of the
 * receipt that wrote it. The two receipts in the update test are applied in order, so the second
 * works on the store the first left.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.NewsHazardUtils;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.NewsHazardReceipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import database.HazardNewsDB;

/** The news store's update rules, the level and day rules the news screens use, and news ordering. */
@RunWith(RobolectricTestRunner.class)
public class HazardNewsControllerTest {

    /**
     * Format for one hazard image: the id, then one prefix reused for the small, medium and large
     * content urls, giving urls such as first-s and first-m.
     */
    private static final String IMAGE = "{\"id\":%d,\"images\":{\"smallContent\":{\"url\":\"%s-s\"},"
            + "\"mediumContent\":{\"url\":\"%s-m\"},\"largeContent\":{\"url\":\"%s-l\"}}}";
    private static final String AUTHORITY = "\"authority\":{\"authorityId\":\"a1\",\"name\":\"Police\",\"address\":\"Port Louis\"}";

    /**
     * Wraps the items in a receipt with code 200 and timestamp ts, then hands it to
     * updateAllHazardData.
     */
    private static void apply(Activity activity, long ts, String items) {
        NewsHazardReceipt receipt = new Gson().fromJson("{\"meta\":{\"code\":200,\"ts\":" + ts + "},\"data\":[" + items + "]}",
                NewsHazardReceipt.class);
        HazardNewsController.updateAllHazardData(activity, receipt);
    }

    /**
     * Builds one news item: db is the operation and is left out when null, creationDate is 1000
     * plus the id (item 1 gets 1001), and hazard, when given, is embedded as JSON.
     */
    private static String news(String db, int id, String level, String hazard) {
        return "{" + (db == null ? "" : "\"db\":\"" + db + "\",") + "\"hazardNewsId\":" + id + ",\"level\":\"" + level
                + "\",\"title\":\"T" + id + "\",\"message\":\"M" + id + "\",\"creationDate\":" + (1000 + id) + ","
                + AUTHORITY + (hazard == null ? "" : ",\"hazard\":" + hazard) + "}";
    }

    @Test
    public void updateAppliesInsertAndDeleteIgnoresOtherOpsAndKeepsHazardLevelAndFirstImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String hazard = "{\"type\":{\"code\":\"RB\",\"name\":\"Roundabout\"},\"hazardId\":7,\"level\":\"red\","
                + "\"images\":[" + String.format(IMAGE, 1, "first", "first", "first") + ","
                + String.format(IMAGE, 2, "second", "second", "second") + "],"
                + "\"locationLatitude\":-20.2,\"locationLongitude\":57.5,\"address\":\"Rose Hill\",\"hasHazardNews\":true}";
        // update (3) and an item with no op (4) leave nothing stored, while the inserts of 1 and 5
        // remain at the end.
        apply(activity, 500, news("insert", 1, "green", hazard) + "," + news("INSERT", 2, "yellow", null) + ","
                + news("update", 3, "red", null) + "," + news(null, 4, "red", null) + "," + news("insert", 5, "red", null));
        // a delete of unknown news does not stop the items after it
        apply(activity, 600, news("delete", 99, "red", null) + "," + news("delete", 2, "yellow", null) + ","
                + news("insert", 6, "green", null));

        List<HazardNewsDB> stored = HazardNewsController.getAllHazardNews(activity);
        List<Long> ids = new ArrayList<>();
        for (HazardNewsDB n : stored) {
            ids.add(n.getHazardNewsId());
        }
        Collections.sort(ids);
        // Sorting the ids keeps the assertion independent of the order getAllHazardNews returns.
        assertEquals(Arrays.asList(1L, 5L, 6L), ids);

        HazardNewsDB withHazard = HazardNewsController.getHazardNewsForId(activity, 1L);
        assertEquals("T1", withHazard.getTitle());
        assertEquals("M1", withHazard.getMessage());
        assertEquals("a1", withHazard.getAuthority_id());
        assertEquals("Police", withHazard.getAuthority_name());
        assertEquals("Port Louis", withHazard.getAuthority_address());
        assertEquals(1001L, (long) withHazard.getCreationDate());
        // The timestamp is the receipt's meta.ts, not the news creation date.
        assertEquals(500L, (long) withHazard.getTimestamp());
        // The news item said green, but the level of the embedded hazard, red, is what is stored.
        assertEquals("red", withHazard.getLevel());
        assertEquals(7, (int) withHazard.getHazardId());
        assertTrue(withHazard.getHasHazardNews());
        assertEquals("Rose Hill", withHazard.getAddress());
        assertEquals(-20.2, withHazard.getLocationLatitude(), 0);
        assertEquals(57.5, withHazard.getLocationLongitude(), 0);
        assertEquals("RB", withHazard.getType_code());
        assertEquals("Roundabout", withHazard.getType_name());
        // Of the hazard's two images, only the first one's content urls are stored.
        assertEquals("first-s", withHazard.getSmallContentUrl());
        assertEquals("first-m", withHazard.getMediumContentUrl());
        assertEquals("first-l", withHazard.getLargeContentUrl());

        HazardNewsDB plain = HazardNewsController.getHazardNewsForId(activity, 6L);
        assertEquals("green", plain.getLevel());
        // News with no hazard has a null hazard id, and its timestamp is 600 from the second
        // receipt.
        assertNull(plain.getHazardId());
        assertEquals(600L, (long) plain.getTimestamp());
    }

    @Test
    public void levelMappingsFallBackPerHelper() {
        // Level strings are matched regardless of case; an unknown level falls back to red for the
        // close and hazard icons, the toolbar icon gives -1, and a null level gives the black text
        // colour.
        assertEquals(R.drawable.mapdetails_close_green_btn, NewsHazardUtils.getHazardLevelIconClose("GREEN"));
        assertEquals(R.drawable.mapdetails_close_yellow_btn, NewsHazardUtils.getHazardLevelIconClose("yellow"));
        assertEquals(R.drawable.mapdetails_close_red_btn, NewsHazardUtils.getHazardLevelIconClose("other"));
        assertEquals(R.drawable.mapdetails_hazard_green_icn, NewsHazardUtils.getHazardLevelIconMarker("green"));
        assertEquals(R.drawable.mapdetails_hazard_yellow_icn, NewsHazardUtils.getHazardLevelIconMarker("Yellow"));
        assertEquals(R.drawable.mapdetails_hazard_red_icn, NewsHazardUtils.getHazardLevelIconMarker("other"));
        assertEquals(R.drawable.mapdetails_news_green_icn, NewsHazardUtils.getNewsLevelIconMarker("green"));
        assertEquals(R.drawable.mapdetails_news_yellow_icn, NewsHazardUtils.getNewsLevelIconMarker("yellow"));
        assertEquals(R.drawable.mapdetails_news_red_icn, NewsHazardUtils.getNewsLevelIconMarker("RED"));
        assertEquals(R.drawable.mapdetails_hazard_red_icn, NewsHazardUtils.getToolbarCategoryIcon("Red"));
        assertEquals(-1, NewsHazardUtils.getToolbarCategoryIcon("other"));
        assertEquals(R.color.red_hazard, NewsHazardUtils.getLevelColor("RED"));
        assertEquals(R.color.green_hazard, NewsHazardUtils.getLevelColor("green"));
        assertEquals(R.color.yellow_hazard, NewsHazardUtils.getLevelColor("yellow"));
        assertEquals(R.color.black_text_color, NewsHazardUtils.getLevelColor(null));
    }

    /**
     * clear() zeroes every field first, so only the day and hour vary between calls and minutes,
     * seconds and milliseconds are 0.
     */
    private static Calendar at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2020, Calendar.JUNE, day, hour, 0);
        return c;
    }

    /** NewsAdapter shows one date separator per calendar day and "Latest News" for today's news. */
    @Test
    public void dayRulesCountCalendarDays() {
        // Counts whole calendar days from the first argument to the second: 01:00 and 23:00 on the
        // same day give 0, and going back two days gives -2.
        assertEquals(0, NewsHazardUtils.getDaysDifference(at(5, 1), at(5, 23)));
        assertEquals(1, NewsHazardUtils.getDaysDifference(at(5, 12), at(6, 12)));
        assertEquals(-2, NewsHazardUtils.getDaysDifference(at(7, 12), at(5, 12)));
        // 23:00 and 01:00 the next morning are two days, though less than 24 hours apart
        assertEquals(1, NewsHazardUtils.getDaysDifference(at(5, 23), at(6, 1)));
        // A timestamp turned back into a Calendar formats as the day, the short month name and the
        // year.
        assertEquals("5 Jun 2020", NewsHazardUtils.calendarToString(
                NewsHazardUtils.timestampToCalendar(at(5, 23).getTimeInMillis())));
    }

    @Test
    public void newsSortNewestFirst() {
        List<HazardNewsDB> list = new ArrayList<>();
        // Two equal dates let the test check that ties compare as 0.
        for (long date : new long[]{1600000000000L, 1600000300000L, 1600000200000L, 1600000300000L}) {
            HazardNewsDB n = new HazardNewsDB();
            n.setCreationDate(new Long(date));
            list.add(n);
        }
        // Sorts newest first, by descending creationDate.
        Collections.sort(list, new Utils.NewsCreationDateComparator());
        assertEquals(1600000300000L, (long) list.get(0).getCreationDate());
        assertEquals(1600000300000L, (long) list.get(1).getCreationDate());
        assertEquals(1600000200000L, (long) list.get(2).getCreationDate());
        assertEquals(1600000000000L, (long) list.get(3).getCreationDate());
        assertEquals(0, new Utils.NewsCreationDateComparator().compare(list.get(0), list.get(1)));
    }
}
