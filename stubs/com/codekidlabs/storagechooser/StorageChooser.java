/*
 * Walks the folders under external storage, one AlertDialog per folder, and on OK passes the shown
 * folder's path to the static listener. The Config is stored but never read, unlike the library,
 * whose chooser follows those settings.
 */
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.codekidlabs.storagechooser.models.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the storage-chooser library (com.github.codekidX:storage-chooser), which no
 * registry serves: a dialog that walks the folders under external storage and hands the chosen
 * folder to {@link #onSelectListener}.
 */
public class StorageChooser {
    public static OnSelectListener onSelectListener;

    private final Activity activity;
    private final Config config;

    public StorageChooser(Activity activity, Config config) {
        this.activity = activity;
        this.config = config;
    }

    public void show() {
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        List<String> names = new ArrayList<>();
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                names.add(child.getName());
            }
        }
        names.sort(null);
        File root = Environment.getExternalStorageDirectory();
        boolean canGoUp = !folder.equals(root) && folder.getParentFile() != null;
        if (canGoUp) {
            names.add(0, "..");
        }
        String[] items = names.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(items, (dialog, which) -> showFolder(canGoUp && which == 0
                        ? folder.getParentFile() : new File(folder, items[which])))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(folder.getAbsolutePath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    /** Colours of the chooser; null until set, so callers fall back to their own array. */
    public static class Theme {
        private int[] scheme;

        public Theme(Context context) {
        }

        public int[] getScheme() {
            return scheme;
        }

        public void setScheme(int[] scheme) {
            this.scheme = scheme;
        }
    }
}
