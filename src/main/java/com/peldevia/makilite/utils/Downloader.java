/*
 * Stateless static helpers that decide from a link's path whether it names a file, derive a file
 * name from the link, and queue the download with the system DownloadManager.
 */
package com.peldevia.makilite.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

public class Downloader {

    private static final String[] EXTENSIONS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt",
            ".pptx", ".txt", ".zip", ".rar", ".7z", ".apk", ".mp3", ".mp4", ".m4a", ".wav", ".avi",
            ".mkv", ".webm"};

    /**
     * Whether a link points to a file to download rather than a page to show (by its extension,
     * the query left aside).
     */
    public static boolean isDownloadableFile(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase();
        for (String extension : EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static String getFileName(String url) {
        // Content disposition and MIME type are null, so the name comes from the URL alone.
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * Queues the file in the system download manager, into Downloads, with the page cookies.
     */
    public static long downloadFile(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Sends the web view's cookies for this address, so downloads that need the logged-in
        // session work outside the WebView.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        request.setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is what identifies this queued download to DownloadManager.
        return manager.enqueue(request);
    }
}
