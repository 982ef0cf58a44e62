/*
 * Builds one Ion request chain per call: the URL is fetched as a bitmap and shown in the view,
 * with the same drawable shown while loading and on error.
 */
package com.welrelia.orangedrivesafe.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.welrelia.orangedrivesafe.R;

/**
 * Loads the image at a URL into an ImageView off the main thread (through Ion), showing
 * dashboard_placeholder until it arrives and when it fails.
 */
public class ImageLoader {

    /**
     * Whatever context is passed is held for the loader's lifetime and handed to Ion on every
     * call.
     */
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(String url, ImageView imageView) {
        Ion.with(context)
                .load(url)
                .withBitmap()
                .placeholder(R.drawable.dashboard_placeholder)
                .error(R.drawable.dashboard_placeholder)
                .intoImageView(imageView);
    }
}
