/*
 * A static one-call wrapper over Glide. Binding the request to the view ties it to that view's
 * lifecycle and replaces any load already pending on it.
 */
package com.peldevia.makilite.urlimageview;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a URL into an ImageView, showing the given drawable while it loads and when
 * it fails. Hands the work on to Glide.
 */
public final class UrlImageViewHelper {
    private UrlImageViewHelper() {
    }

    public static void setUrlDrawable(ImageView imageView, String url, int defaultResource) {
        Glide.with(imageView).load(url).placeholder(defaultResource).error(defaultResource).into(imageView);
    }
}
