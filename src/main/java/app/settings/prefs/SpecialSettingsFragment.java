/*
 * Builds a settings screen from the special preferences resource and routes each click to a
 * plus-gated action. While the plus flag is true, or missing since its default is true, a gated
 * item opens the plus activity by its package-prefixed action and its switch is forced off.
 * Otherwise the item runs its feature. The auto-night item chains two time pickers, start then
 * end, seeded from stored "HHmm" strings read by parseTimePreference. The three folder items check
 * the write-storage permission and open a folder chooser whose callback stores a path and updates
 * the matching summary. onCreatePreferences must run first, because it sets the preferences and
 * switch fields that every later callback reads.
 */
package app.settings.prefs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.codekidlabs.storagechooser.StorageChooser;
import com.codekidlabs.storagechooser.models.Config;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.peldevia.makilite.activities.ExpressBlockerActivity;
import com.peldevia.makilite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Pair;

import app.main.core.AppUtils;
import app.main.core.model.DownloadDirectory;

@SuppressLint("UseRequireInsteadOfGet")
public final class SpecialSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    public static final int DEFAULT_INDEX = 0;

    public SwitchPreference autoNightPreference;

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public SwitchPreference adsPreference;
    public SwitchPreference blockHoursSwitchPreference;
    public Preference filesDownloadFolderPreference;
    public Preference picturesDownloadFolderPreference;
    public Preference videosDownloadFolderPreference;
    public SwitchPreference quickbarPreference;
    /**
     * Default shared preferences of the host activity, assigned in onCreatePreferences; every
     * click handler, lifecycle method and listener reads the plus flag or the time strings from
     * it, so none of them may run before that call.
     */
    public SharedPreferences preferences;

    // Formats hour and minute as "HHmm", each part padded to two digits.
    public static final String formatTime(SpecialSettingsFragment specialSettingsFragment, int hour, int minute) {
        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append('0');
        } else {
            builder.append("");
        }
        // Worked example: hour 7 with minute 5 gives "07" then "05", so "0705"; hour 20 with
        // minute 0 gives "2000". Values of 100 or more are not cut, so hour 123 yields "123"
        // followed by the minute.
        String hourText = builder.append(hour).toString();
        return hourText + (minute < 10 ? "0" + minute : "" + minute);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The resource must be inflated before any findPreference call; a key missing from the
        // resource makes findPreference return null, and the listener call after it would then
        // throw.
        addPreferencesFromResource(R.xml.special);
        // Set before the summaries below, which read the three stored folders through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Preference blockHoursPreference = findPreference("block_hours");
        blockHoursPreference.setOnPreferenceClickListener(this);
        picturesDownloadFolderPreference = findPreference("pictures_download_folder");
        picturesDownloadFolderPreference.setOnPreferenceClickListener(this);
        picturesDownloadFolderPreference.setSummary(AppUtils.getPicturesFolder(preferences));
        videosDownloadFolderPreference = findPreference("videos_download_folder");
        videosDownloadFolderPreference.setOnPreferenceClickListener(this);
        videosDownloadFolderPreference.setSummary(AppUtils.getVideosFolder(preferences));
        filesDownloadFolderPreference = findPreference("files_download_folder");
        filesDownloadFolderPreference.setOnPreferenceClickListener(this);
        filesDownloadFolderPreference.setSummary(AppUtils.getFilesFolder(preferences));
        adsPreference = findPreference("hide_ads");
        adsPreference.setOnPreferenceClickListener(this);
        autoNightPreference = findPreference("auto_night");
        autoNightPreference.setOnPreferenceClickListener(this);
        blockHoursSwitchPreference = findPreference("block_hours_switch");
        blockHoursSwitchPreference.setOnPreferenceClickListener(this);
        quickbarPreference = findPreference("quickbar_pref");
        quickbarPreference.setOnPreferenceClickListener(this);
        // The hours summary is only built when the switch is already on at creation; otherwise the
        // summary from the resource stays.
        if (autoNightPreference.isChecked()) {
            // These defaults, "2000" and "0700", must match the ones used in onPreferenceClick and
            // myConfirmListener, or the summary and the pickers start from different times.
            Pair<Integer, Integer> startTime = parseTimePreference("startTime", "2000");
            Pair<Integer, Integer> endTime = parseTimePreference("endTime", "0700");
            updateAutoNightSummary(startTime, endTime);
        }
        // Only created here; onResume registers it and onPause removes it, so changes are seen only between
        // those two calls.
        preferenceListener = new myPrefListener();
    }

    // Reads a stored "HHmm" value and splits it into hour and minute.
    public final Pair<Integer, Integer> parseTimePreference(String key, String defaultValue) {
        String value = preferences.getString(key, defaultValue);
        int length = value.length();
        // Worked example: "2000" has length 4, so the hour is substring(0, 2) = "20"; a
        // one-character value such as "5" uses the whole string, giving hour 5. A non-numeric
        // value makes parseInt throw NumberFormatException.
        int hour = Integer.parseInt(value.substring(0, 2 <= length ? 2 : length));
        // Takes the last two characters, so "2000" gives minute 0 and "0730" gives 30; for "5"
        // both parts read the same single digit, giving (5, 5).
        int minute = Integer.parseInt(value.substring(length - (2 > length ? length : 2)));
        return new Pair<>(hour, minute);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A preference without a key, or with a key not handled below, returns false and leaves
        // the click to the framework.
        String key = preference.getKey();
        if (key != null) {
            switch (key) {
                case "hide_ads":
                    // A plus flag that is true, or absent, sends the user to the plus activity and
                    // turns the switch back off; when it is false the click only toggles the
                    // switch.
                    if (preferences.getBoolean("maki_plus", true)) {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        adsPreference.setChecked(false);
                    }
                    return true;
                case "quickbar_pref":
                    // Gated only while the stored quickbar value is also true, so a click that
                    // leaves it false passes through even with the plus flag set.
                    if (preferences.getBoolean("maki_plus", true) && preferences.getBoolean("quickbar_pref", true)) {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        quickbarPreference.setChecked(false);
                    }
                    return true;
                case "auto_night":
                    if (preferences.getBoolean("maki_plus", true)) {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        autoNightPreference.setChecked(false);
                    } else if (preferences.getBoolean("auto_night", false)) {
                        Pair<Integer, Integer> startTime = parseTimePreference("startTime", "2000");
                        MaterialTimePicker.Builder builder = new MaterialTimePicker.Builder().setTimeFormat(getTimeFormatIndex());
                        builder.setHour(startTime.getFirst());
                        // The modulo keeps the minute in 0-59 when a stored value exceeds it, e.g.
                        // "2075" gives 75 % 60 = 15; the hour is passed as parsed.
                        builder.setMinute(startTime.getSecond() % 60);
                        builder.setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK);
                        builder.setTitleText(R.string.select_start_time);
                        MaterialTimePicker startPicker = builder.build();
                        // Cancelling or pressing the negative button turns auto-night back off;
                        // only the positive button moves on to the end-time picker.
                        startPicker.addOnCancelListener(new myCancelListener());
                        startPicker.addOnNegativeButtonClickListener(new myDismissListener());
                        startPicker.addOnPositiveButtonClickListener(new myConfirmListener(startPicker));
                        // The end picker is shown with this same tag.
                        startPicker.show(getParentFragmentManager(), "SPECIAL_SETTINGS");
                    }
                    return true;
                case "videos_download_folder":
                    if (!preferences.getBoolean("maki_plus", true)) {
                        // Without the permission the click only starts the permission request; it
                        // does not open the chooser.
                        if (hasStoragePermission()) {
                            pickFolder(DownloadDirectory.DirectoryVideos);
                        } else {
                            requestStoragePermission();
                        }
                    } else {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        adsPreference.setChecked(false);
                    }
                    return true;
                case "block_hours_switch":
                    if (preferences.getBoolean("maki_plus", true)) {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        blockHoursSwitchPreference.setChecked(false);
                    }
                    return true;
                case "block_hours":
                    // With the plus flag false this opens the blocker screen by explicit class
                    // instead of by action string.
                    if (!preferences.getBoolean("maki_plus", true)) {
                        startActivity(new Intent(getActivity(), ExpressBlockerActivity.class));
                    } else {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        adsPreference.setChecked(false);
                    }
                    return true;
                case "files_download_folder":
                    if (!preferences.getBoolean("maki_plus", true)) {
                        if (hasStoragePermission()) {
                            pickFolder(DownloadDirectory.DirectoryDownloads);
                        } else {
                            requestStoragePermission();
                        }
                    } else {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        adsPreference.setChecked(false);
                    }
                    return true;
                case "pictures_download_folder":
                    if (!preferences.getBoolean("maki_plus", true)) {
                        if (hasStoragePermission()) {
                            pickFolder(DownloadDirectory.DirectoryPictures);
                        } else {
                            requestStoragePermission();
                        }
                    } else {
                        startActivity(new Intent(AppUtils.getPackagePrefix(getActivity()) + ".PlusActivity"));
                        adsPreference.setChecked(false);
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Re-applies the gate when the screen stops, so gated switches are off while the plus flag
        // is true or missing.
        if (preferences.getBoolean("maki_plus", true)) {
            autoNightPreference.setChecked(false);
            adsPreference.setChecked(false);
            quickbarPreference.setChecked(false);
            blockHoursSwitchPreference.setChecked(false);
        }
        // Written every time the screen stops, whether or not any setting changed.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }

  @Override
  public void onPause() {
    super.onPause();
    // Removed here and added in onResume, so the summary listener runs only while the fragment is
    // resumed.
    preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    if (preferences.getBoolean("maki_plus", true)) {
      autoNightPreference.setChecked(false);
      blockHoursSwitchPreference.setChecked(false);
      adsPreference.setChecked(false);
      quickbarPreference.setChecked(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    // Same gate as onPause and onStop, applied again on return so that no gated switch shows as
    // on.
    if (preferences.getBoolean("maki_plus", true)) {
      autoNightPreference.setChecked(false);
      blockHoursSwitchPreference.setChecked(false);
      adsPreference.setChecked(false);
      quickbarPreference.setChecked(false);
    }
  }

  /**
   * Static accessor that lets the cancel and dismiss listeners below reach the switch through the
   * outer instance.
   */
  public static final SwitchPreference getAutoNightPreference(SpecialSettingsFragment fragment) {
    return fragment.autoNightPreference;
  }

  public static final SharedPreferences getPreferences(SpecialSettingsFragment fragment) {
    return fragment.preferences;
  }

  public final int getTimeFormatIndex() {
    // Returns 1 for a 24-hour device setting and 0 otherwise; these match the picker's TimeFormat
    // values CLOCK_24H and CLOCK_12H, and updateAutoNightSummary picks its pattern from the same
    // index.
    return (DateFormat.is24HourFormat(requireContext())) ? 1 : 0;
  }

  public final boolean hasStoragePermission() {
    Context context = getActivity();
    // Only WRITE_EXTERNAL_STORAGE is checked; a null activity (fragment detached) would reach
    // checkSelfPermission as a null context.
    return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
  }

  @TargetApi(Build.VERSION_CODES.M)
  public final void requestStoragePermission() {
    Context context = getContext();
    int permission = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    // Checked again here so the request with code 101 is made only while it is not granted.
    if (permission != PackageManager.PERMISSION_GRANTED) {
      // Requested on the activity with code 101, so the result is delivered to the host activity's
      // permission callback, not to this fragment.
      ActivityCompat.requestPermissions(getActivity(), permissions, 101);
    }
  }

  public final void pickFolder(DownloadDirectory directory) {
      Config config = new Config();
      config.setFragmentManager(getParentFragmentManager());
      // The theme's colour scheme is used when present; a null scheme falls back to the
      // default_light colour array.
      StorageChooser.Theme theme = AppUtils.getPickerTheme(getActivity());
      // A directory-type picker, so the chooser returns a folder path rather than a file.
      config.setMemorybarHeight(2.0f);
      config.setType("dir");
      int[] pickerStyleValue;
      {
          int[] scheme = theme.getScheme();
          if (scheme != null) {
              pickerStyleValue = scheme;
          } else {
              pickerStyleValue = getActivity().getResources().getIntArray(R.array.default_light);
          }
      }
      config.setScheme(pickerStyleValue);
      new StorageChooser(getActivity(), config).show();
      // The listener is a static field assigned after show(), so each pick replaces the previous
      // listener and the chosen path is filed under this call's directory.
      StorageChooser.onSelectListener = new myFolderPickListener(directory);
  }

  public final void updateAutoNightSummary(Pair<Integer, Integer> start, Pair<Integer, Integer> end) {
    // Both calendars keep today's date and only their hour and minute are shown; Calendar is
    // lenient by default, so minute 75 rolls into the next hour and shows as 15.
    Calendar startTime = Calendar.getInstance();
    startTime.set(Calendar.HOUR_OF_DAY, start.getFirst());
    startTime.set(Calendar.MINUTE, start.getSecond());
    startTime.set(Calendar.SECOND, 0);

    Calendar endTime = Calendar.getInstance();
    endTime.set(Calendar.HOUR_OF_DAY, end.getFirst());
    endTime.set(Calendar.MINUTE, end.getSecond());
    endTime.set(Calendar.SECOND, 0);

    SimpleDateFormat sdf;
    // Worked example: start (20, 0) and end (7, 0) format as "8:00 PM" and "7:00 AM" in 12-hour
    // mode, or "20:00" and "7:00" in 24-hour mode.
    if(getTimeFormatIndex() == 0) {
      sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
    } else {
      sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
    }
    // Formatting in the calendar's own zone keeps the shown hour equal to the hour that was set.
    sdf.setTimeZone(startTime.getTimeZone());

    Context context = requireContext();
    Object[] times = new Object[] {sdf.format(startTime.getTime()), sdf.format(endTime.getTime())};
    // Both formatted times fill the two placeholders of the hours string.
    autoNightPreference.setSummary(context.getString(R.string.auto_dark_theme_hours, times));
  }

  class myCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
      // Cancelling the start picker unchecks the auto-night switch, as the plus-gated
      // path in onPreferenceClick does.
      getAutoNightPreference(SpecialSettingsFragment.this).setChecked(false);
    }
  }

  class myDismissListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // The negative button of the start picker turns auto-night off, just like cancelling it.
      getAutoNightPreference(SpecialSettingsFragment.this).setChecked(false);
    }
  }

    // Takes the chosen start time and opens the picker for the end time.
    class myConfirmListener implements View.OnClickListener {
      /**
       * The start picker whose hour and minute are read when its positive button is pressed.
       */
      private final MaterialTimePicker picker;

      myConfirmListener(MaterialTimePicker picker) {
          this.picker = picker;
      }

      @Override
        public final void onClick(View view) {
            // This handler stores nothing; the start hour and minute are handed on to the end
            // picker's confirm listener together with that picker.
            int startHour = picker.getHour();
            int startMinute = picker.getMinute();
            // Seeds the end picker from the stored end time, using the same "0700" default as onCreatePreferences.
            Pair<Integer, Integer> end = parseTimePreference("endTime", "0700");
            MaterialTimePicker.Builder builder = new MaterialTimePicker.Builder().setTimeFormat(getTimeFormatIndex());
            builder.setHour(end.getFirst());
            // Same 0-59 clamp as the start picker, e.g. a stored minute of 75 becomes 15.
            builder.setMinute(end.getSecond() % 60);
            builder.setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK);
            builder.setTitleText(R.string.select_end_time);
            MaterialTimePicker endPicker = builder.build();
            endPicker.addOnCancelListener(new EndTimeCancelListener(SpecialSettingsFragment.this));
            endPicker.addOnNegativeButtonClickListener(new EndTimeDismissListener(SpecialSettingsFragment.this));
            // The end picker has its own cancel, negative and positive handlers, each built with
            // this fragment.
            endPicker.addOnPositiveButtonClickListener(new EndTimeConfirmListener(SpecialSettingsFragment.this, startHour, startMinute, endPicker));
            endPicker.show(getParentFragmentManager(), "SPECIAL_SETTINGS");
        }

    }

  /**
   * Built by pickFolder for one directory, and called by the chooser with the absolute path the
   * user selected.
   */
  public class myFolderPickListener implements StorageChooser.OnSelectListener {
    private final DownloadDirectory directory;

    myFolderPickListener(DownloadDirectory directory) {
        this.directory = directory;
    }

    @Override
    public void onSelect(String path) {
        // Worked example: a root of "/storage/emulated/0" and a pick of
        // "/storage/emulated/0/Download/x" store "/Download/x"; a path outside the root, e.g. on
        // another volume, is stored whole.
        String storageRoot = Environment.getExternalStorageDirectory().toString();
      // paths are stored relative to the external storage root
      if (path.startsWith(storageRoot)) {
        path = path.substring(storageRoot.length());
      }
      // Each directory supplies its own key, so the three folders are stored separately.
      preferences.edit().putString(directory.preferenceKey, path).apply();
      Preference folderPreference;
      int ordinal = directory.ordinal();
      // Relies on the enum order: ordinal 0 updates the pictures item, 1 the videos item and any
      // other ordinal the files item, so reordering the enum would update the wrong summary.
      if (ordinal == 0) {
        folderPreference = picturesDownloadFolderPreference;
      } else if (ordinal == 1) {
        folderPreference = videosDownloadFolderPreference;
      } else {
        folderPreference = filesDownloadFolderPreference;
      }
      folderPreference.setSummary(path);
    }
  }

  public class myPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Reacts only when auto-night is now off and the plus flag is false, replacing the hours
      // summary with the auto_night_more text; turning it on leaves the summary unchanged here.
      if ("auto_night".equals(key)
              && !preferences.getBoolean("maki_plus", true) && !preferences.getBoolean("auto_night", false)) {
        autoNightPreference.setSummary(getString(R.string.auto_night_more));
      }
    }
  }
}
