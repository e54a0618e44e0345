/*
 * Two callbacks that each receive page HTML as a string.
 */
package com.peldevia.makilite.interfaces;

/** Receives what the page scrape in PhotoViewerTap reports through the "image" bridge. */
public interface OnImage {
    void OnPhotoHtml(String html);

    void OnHtmlReceived(String html);
}
