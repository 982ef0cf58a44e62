/*
 * Checks that a CustomTextView inflated from the news row layout gets a Typeface built from the
 * asset file its layout attribute names. It also checks that one given an empty attribute set
 * keeps a plain TextView's typeface.
 */
package com.welrelia.orangedrivesafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.view.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A CustomTextView inflated from a layout takes the asset font its app:customfont names. */
@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    @Test
    public void inflatedViewUsesTheAssetFontNamedInXml() {
        // A null parent is enough here, since only the children's typefaces are read.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_listview_news, null);
        assertFont("helvetica_neue_ltstd_med.otf", row.findViewById(R.id.txtNewsTitle));
        assertFont("helvetica_neue.ttf", row.findViewById(R.id.txtNewsContent));
        assertFont("helvetica_neue_th.ttf", row.findViewById(R.id.txtAuthority));
    }

    @Test
    public void withoutTheFontAttributeKeepsTheDefaultTypeface() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new CustomTextView(context, Robolectric.buildAttributeSet().build());
        assertEquals(new TextView(context).getTypeface(), view.getTypeface());
    }

    private static void assertFont(String asset, TextView view) {
        Typeface typeface = view.getTypeface();
        // Robolectric's shadow records the asset path a typeface was created from as its family
        // name, so the file name is compared directly.
        assertEquals(asset, shadowOf(typeface).getFontDescription().getFamilyName());
    }
}
