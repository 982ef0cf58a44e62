/*
 * Supplies ViewPager with pages built on demand from a fixed list of drawables. Each page is a
 * bare ImageView added to the container and removed when the pager discards it.
 */
package com.welrelia.orangedrivesafe.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrelia.orangedrivesafe.R;

/**
 * The instruction pages: one full-page image each, positions 0 to 9 (the last is the Get Started
 * page).
 */
public class InstructionImageAdapter extends PagerAdapter {

    /**
     * The page count comes from this array, so adding a drawable adds a page.
     */
    private static final int[] IMAGES = {
            R.drawable.instruction_1, R.drawable.instruction_2, R.drawable.instruction_3,
            R.drawable.instruction_4, R.drawable.instruction_5, R.drawable.instruction_6,
            R.drawable.instruction_7, R.drawable.instruction_8, R.drawable.instruction_9,
            R.drawable.instruction_10 };

    private final Context context;

    public InstructionImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The ImageView itself is the key returned by instantiateItem, so an identity check is the
        // right match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(IMAGES[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
