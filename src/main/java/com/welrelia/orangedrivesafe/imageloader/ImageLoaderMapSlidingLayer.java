/*
 * Adds displayImageWithoutBorder, which only forwards to the inherited displayImage, so both calls
 * produce the same result.
 */
package com.welrelia.orangedrivesafe.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The map's sliding layer loader: the same loading as ImageLoader.
 */
public class ImageLoaderMapSlidingLayer extends ImageLoader {

    public ImageLoaderMapSlidingLayer(Context context) {
        super(context);
    }

    public void displayImageWithoutBorder(String url, ImageView imageView) {
        displayImage(url, imageView);
    }
}
