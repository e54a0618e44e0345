/*
 * Only stores the settings: nothing here reads them back, while the library's chooser does.
 */
package com.codekidlabs.storagechooser.models;

import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for storage-chooser's chooser settings (see StorageChooser in this folder): only the
 * settings that callers make.
 */
public class Config {
    private FragmentManager fragmentManager;
    private float memorybarHeight;
    private String type;
    private int[] scheme;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setMemorybarHeight(float memorybarHeight) {
        this.memorybarHeight = memorybarHeight;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScheme(int[] scheme) {
        this.scheme = scheme;
    }
}
