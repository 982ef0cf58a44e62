/*
 * Checks that MapActivity draws markers for the synced cameras, hazards and news, and that a
 * marker tap fills and opens the matching sliding layer, which back or a tap on the map closes.
 * setUp clears the static news selection and syncs the stores from the backend through
 * DashboardActivityTest. The second test arrives with the intent the news list starts, so the
 * layer of the chosen news opens at once. Helpers re-fetch the map and views from the activity
 * each time, and tap() advances the looper clock so delayed work runs.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.slidinglayer.SlidingLayer;
import com.welrelia.orangedrivesafe.controller.NewsHazardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The map's markers from the stores and the sliding layers a marker tap fills and opens. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private Application app;
    private MapActivity act;

    @Before
    public void setUp() throws Exception {
        // The field is static. A news item chosen in another test would otherwise open in this
        // map.
        MapActivity.newsHazardDB = null;
        DashboardActivityTest.syncFromBackend();
        app = RuntimeEnvironment.getApplication();
    }

    private GoogleMap map() {
        // The map is re-read from the fragment on each call, so it always belongs to the current
        // activity.
        return ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private Marker marker(String title) {
        // Fails with the missing title as the message.
        for (Marker m : map().markers) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        throw new AssertionError(title);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // This is the resource id the image's drawable was created from.
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean opened(int id) {
        return ((SlidingLayer) act.findViewById(id)).isOpened();
    }

    private void tap(String title) {
        map().clickMarker(marker(title));
        // Advances the main looper clock by one second, so work posted with a delay after the
        // click has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void markersFromStoresAndTheirLayers() throws Exception {
        act = Robolectric.buildActivity(MapActivity.class).setup().get();
        List<String> titles = new ArrayList<>();
        // Titles keep the order in which the markers were added.
        for (Marker m : map().markers) {
            titles.add(m.getTitle());
        }
        // hazard 102 has news (201), so it shows as a news marker only
        assertEquals("[1/camera, 2/camera, 3/camera, 101/hazard, 103/hazard, 102/news]", titles.toString());

        tap("1/camera");
        assertTrue(opened(R.id.slidingLayerCamera));
        assertEquals("Motorway M1, Phoenix", text(R.id.txtSlidingLayerTitle));
        assertEquals("Speed Limit", text(R.id.txtSlidingLayerIconType));
        assertEquals("80 km/h", text(R.id.txtCameraLimit));
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.layoutSlidingLayerImages)).getChildCount());
        // The camera centres 0.002 degrees south of the marker at -20.2870, which is -20.2890.
        assertEquals(-20.2870 - 0.002, map().getCameraPosition().target.latitude, 1e-9);
        act.findViewById(R.id.imgSlidingLayerClose).performClick();
        assertFalse(opened(R.id.slidingLayerCamera));
        // Closing the layer sets the zoom back to 14.
        assertEquals(14f, map().getCameraPosition().zoom, 0);

        tap("101/hazard");
        assertTrue(opened(R.id.slidingLayerCamera));
        // A red hazard gets the red icon and the red close button.
        assertEquals(R.drawable.mapdetails_hazard_red_icn, icon(R.id.imgSlidingLayerMapIcon));
        assertEquals(R.drawable.mapdetails_close_red_btn, icon(R.id.imgSlidingLayerClose));
        assertEquals("La Laura Road, Moka", text(R.id.txtSlidingLayerTitle));
        assertEquals(app.getColor(R.color.red_hazard),
                ((TextView) act.findViewById(R.id.txtSlidingLayerTitle)).getCurrentTextColor());
        assertEquals("Sharp bend", text(R.id.txtCameraLimit));
        assertEquals("Sharp bend after the bridge", text(R.id.txtSlidingLayerDescription));
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.layoutSlidingLayerImages)).getChildCount());

        // back closes the open layer first, then leaves
        act.onBackPressed();
        // After the hazard tap the layer is open. Back closes it, and the activity keeps running.
        assertFalse(opened(R.id.slidingLayerCamera) || act.isFinishing());

        tap("102/news");
        assertTrue(opened(R.id.slidingLayerNews));
        assertEquals("Heavy traffic at Pailles", text(R.id.txtNewsTitle));
        // Uses the app's own formatter, so the expected date follows the same time zone and
        // format.
        assertEquals(NewsHazardUtils.calendarToString(NewsHazardUtils.timestampToCalendar(1717315200000L)),
                text(R.id.txtNewsDate));
        assertEquals("Motorway M2, Pailles", text(R.id.txtAddressNews));
        assertEquals("Road works slow the traffic on the M2 towards Port Louis.", text(R.id.txtDescriptionNews));
        assertEquals("Traffic Management Unit", text(R.id.txtAuthority));
        assertEquals(R.drawable.mapdetails_hazard_yellow_icn, icon(R.id.imgNewsLevelIcon));
        assertEquals(View.VISIBLE, act.findViewById(R.id.imgNewsImage).getVisibility());

        // a tap on the map away from the markers closes it
        map().clickMap(marker("1/camera").getPosition());
        assertFalse(opened(R.id.slidingLayerNews));
        // With no layer open, back finishes the activity.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void opensTheNewsChosenInTheNewsList() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = (ListView) news.findViewById(R.id.lvNews);
        // Clearing first makes the next started activity the one from the row click.
        shadowOf(app).clearNextStartedActivities();
        // getView builds row 0 with its click listener attached.
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();

        // The map is built with the intent the news list started.
        act = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(opened(R.id.slidingLayerNews));
        assertEquals("Heavy traffic at Pailles", text(R.id.txtNewsTitle));
        // The camera centres 0.002 degrees south of the news at -20.1900, which is -20.1920.
        assertEquals(-20.1900 - 0.002, map().getCameraPosition().target.latitude, 1e-9);
        // A map opened from the news shows the back icon in its header.
        assertEquals(R.drawable.icon_header_back, icon(R.id.imgHeaderMenu));
    }
}
