/*
 * Maps each download folder to the SharedPreferences key that stores its path; AppUtils reads
 * these same keys and falls back to the standard folders when one is unset.
 */
package app.main.core.model;

/**
 * The three download folders of the special settings; each is stored under its preference key.
 * The order is the one SpecialSettingsFragment's folder picker relies on.
 */
public enum DownloadDirectory {
    DirectoryPictures("pictures_download_folder"),
    DirectoryVideos("videos_download_folder"),
    DirectoryDownloads("files_download_folder");

    public final String preferenceKey;

    DownloadDirectory(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }
}
