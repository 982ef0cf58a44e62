/*
 * Builds InstructionActivity and moves its ViewPager one page at a time, idling the main looper
 * after each move so the page-change handling updates the dots and the button. The pager has ten
 * pages but only nine dots, one for each of pages 0 to 8. The last page hides the dots and shows
 * Get Started, which opens MainMenuActivity and finishes, as back does from page 4.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The instruction pager, its dots and the Get Started button. */
@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    /**
     * Dot ids in page order, so DOTS[i] should show the on-state drawable when page i is current.
     */
    private static final int[] DOTS = {R.id.imgIndicator0, R.id.imgIndicator1, R.id.imgIndicator2,
            R.id.imgIndicator3, R.id.imgIndicator4, R.id.imgIndicator5, R.id.imgIndicator6,
            R.id.imgIndicator7, R.id.imgIndicator8};

    private InstructionActivity act;
    private ViewPager pager;

    private void open() {
        act = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        pager = (ViewPager) act.findViewById(R.id.view_pager);
        // Runs the work that setup posted before any check is made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes to page, the way a user reaches it: one page at a time. */
    private void swipeTo(int page) {
        while (pager.getCurrentItem() != page) {
            // Steps by one page with smooth scrolling off, idling after each step so the change is
            // handled for every page passed.
            pager.setCurrentItem(pager.getCurrentItem() + (page > pager.getCurrentItem() ? 1 : -1), false);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int button() {
        return act.findViewById(R.id.btnGetStarted).getVisibility();
    }

    private Intent started() {
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void tenPagesNineDotsAndGetStartedOnTheLastPage() {
        open();
        assertEquals(10, pager.getAdapter().getCount());
        for (int page = 0; page < 9; page++) {
            swipeTo(page);
            // Get Started may be hidden or gone on pages 0 to 8; only being visible fails the
            // check.
            assertTrue("button hidden on page " + page, button() != View.VISIBLE);
            assertEquals(View.VISIBLE, act.findViewById(R.id.layoutIndicator).getVisibility());
            for (int dot = 0; dot < 9; dot++) {
                ImageView img = (ImageView) act.findViewById(DOTS[dot]);
                // Each dot is checked by the resource id its drawable was created from.
                assertEquals("dot " + dot + " on page " + page, dot == page
                                ? R.drawable.instructions_mainmenu_pagination_onstate
                                : R.drawable.instructions_mainmenu_pagination_offstate,
                        shadowOf(img.getDrawable()).getCreatedFromResId());
            }
        }
        swipeTo(9);
        assertEquals(View.VISIBLE, button());
        // The indicator row is GONE on the last page, not merely hidden.
        assertEquals(View.GONE, act.findViewById(R.id.layoutIndicator).getVisibility());

        act.findViewById(R.id.btnGetStarted).performClick();
        assertEquals(MainMenuActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void goingBackFromTheLastPageHidesGetStartedAndBackOpensTheMenu() {
        open();
        swipeTo(9);
        // Walks back from page 9 to show the button is hidden again as soon as the last page is
        // left.
        for (int page = 8; page >= 0; page--) {
            swipeTo(page);
            assertTrue("button hidden on page " + page, button() != View.VISIBLE);
            assertEquals(View.VISIBLE, act.findViewById(R.id.layoutIndicator).getVisibility());
        }
        swipeTo(4);
        act.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
