package app.settings.prefs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.peldevia.makibase.preferences.ExpressBlockerActivity;
import com.peldevia.makilite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.main.core.AppUtils;
import app.main.core.model.DownloadDirectory;

@SuppressLint("UseRequireInsteadOfGet")
public final class SpecialSettingsFragment extends g.v.f_2 implements Preference.d {
    public static final int DEFAULT_INDEX = 0;

    public SwitchPreference autoNightPreference;

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public SwitchPreference adsPreference;
    public SwitchPreference blockHoursSwitchPreference;
    public Preference filesDownloadFolderPreference;
    public Preference picturesDownloadFolderPreference;
    public Preference videosDownloadFolderPreference;
    public SwitchPreference quickbarPreference;
    public SharedPreferences preferences;

    // Formats hour and minute as "HHmm", each part padded to two digits.
    public static final String formatTime(SpecialSettingsFragment specialSettingsFragment, int hour, int minute) {
        StringBuilder string = new StringBuilder();
        if (hour < 10) {
            string.append('0');
        } else {
            string.append("");
        }
        String string1 = string.append(hour).toString();
        return string1 + (minute < 10 ? "0" + minute : "" + minute);
    }

    @Override
    public void Q0(Bundle bundle, String rootKey) {
        P0(R.xml.special);
        SharedPreferences prefs1 = g.v.j_2.a(r());
        preferences = prefs1;
        Preference blockHoursPreference = i("block_hours");
        blockHoursPreference.g_4 = this;
        picturesDownloadFolderPreference = i("pictures_download_folder");
        picturesDownloadFolderPreference.g_4 = this;
        picturesDownloadFolderPreference.O(AppUtils.getPicturesFolder(preferences));
        videosDownloadFolderPreference = i("videos_download_folder");
        videosDownloadFolderPreference.g_4 = this;
        videosDownloadFolderPreference.O(AppUtils.getVideosFolder(preferences));
        filesDownloadFolderPreference = i("files_download_folder");
        filesDownloadFolderPreference.g_4 = this;
        filesDownloadFolderPreference.O(AppUtils.getFilesFolder(preferences));
        Preference i_1 = i("hide_ads");
        adsPreference = (SwitchPreference) i_1;
        adsPreference.g_4 = this;
        i_1 = i("auto_night");
        autoNightPreference = (SwitchPreference) i_1;
        autoNightPreference.g_4 = this;
        i_1 = i("block_hours_switch");
        blockHoursSwitchPreference = (SwitchPreference) i_1;
        blockHoursSwitchPreference.g_4 = this;
        i_1 = i("quickbar_pref");
        quickbarPreference = (SwitchPreference) i_1;
        quickbarPreference.g_4 = this;
        TwoStatePreference twoStatePreference = autoNightPreference;
        if (twoStatePreference.O) {
            // These defaults, "2000" and "0700", must match the ones used in d and
            // myConfirmListener, or the summary and the pickers start from different times.
            k.e<Integer, Integer> startTimePreference = parseTimePreference("startTime", "2000");
            k.e<Integer, Integer> endTimePreference = parseTimePreference("endTime", "0700");
            updateAutoNightSummary(new k.e<>(startTimePreference.c, startTimePreference.d), new k.e<>(endTimePreference.c, endTimePreference.d));
        }
        // Only created here; p0 registers it and l0 removes it, so changes are seen only between
        // those two calls.
        preferenceListener = new myPrefListener();
    }

    // Reads a stored "HHmm" value and splits it into hour and minute.
    public final k.e<Integer, Integer> parseTimePreference(String key, String defaultValue) {
        String string1 = preferences.getString(key, defaultValue);
        int length = string1.length();
        String substring = string1.substring(0, 2 <= length ? 2 : length);
        int parseInt = Integer.parseInt(substring);
        int length1 = string1.length();
        String substring1 = string1.substring(length1 - (2 > length1 ? length1 : 2));
        int parseInt2 = Integer.parseInt(substring1);
        return new k.e<>(parseInt, parseInt2);
    }

    @Override
    public boolean d(Preference preference) {
        String key = preference.m;
        if (key != null) {
            switch (key) {
                case "hide_ads":
                    // "maki_plus" defaults to true, so when the key is absent every gated branch
                    // starts the PlusActivity intent instead of the feature.
                    if (preferences.getBoolean("maki_plus", true)) {
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        adsPreference.R(false);
                    }
                    return true;
                case "quickbar_pref":
                    // Gated only while both keys are true, so turning the quickbar off never goes
                    // through the PlusActivity path.
                    if (preferences.getBoolean("maki_plus", true) && preferences.getBoolean("quickbar_pref", true)) {
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        quickbarPreference.R(false);
                    }
                    return true;
                case "auto_night":
                    if (preferences.getBoolean("maki_plus", true)) {
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        autoNightPreference.R(false);
                    } else if (preferences.getBoolean("auto_night", false)) {
                        k.e<Integer, Integer> startTimePreference = parseTimePreference("startTime", "2000");
                        a.j.b.d.d0.g_2 timeModel1 = new a.j.b.d.d0.g_2(0, 0, 10, getTimeFormatIndex());
                        timeModel1.g = 0 % 60;
                        timeModel1.i = 0;
                        timeModel1.f = 0;
                        int intValue = ((Number) startTimePreference.c).intValue();
                        // 1 for hours 12 and above, so 20 gives 1 and 7 gives 0.
                        timeModel1.i = intValue >= 12 ? 1 : 0;
                        timeModel1.f = intValue;
                        // The minute is reduced modulo 60 to stay in 0..59, so a stored 75 becomes
                        // 15.
                        timeModel1.g = ((Number) startTimePreference.d).intValue() % 60;
                        a.j.b.d.d0.d picker1 = new a.j.b.d.d0.d();
                        Bundle args = new Bundle();
                        args.putParcelable("TIME_PICKER_TIME_MODEL", timeModel1);
                        args.putInt("TIME_PICKER_INPUT_MODE", 0);
                        args.putInt("TIME_PICKER_TITLE_RES", R.string.select_start_time);
                        picker1.F0(args);
                        picker1.l0.add(new myCancelListener());
                        picker1.k0.add(new myDismissListener());
                        // Confirming the start time leads to the end-time picker through
                        // myConfirmListener.
                        picker1.j0.add(new myConfirmListener(picker1));
                        picker1.T0(D(), "SPECIAL_SETTINGS");
                    }
                    return true;
                case "videos_download_folder":
                    if (!preferences.getBoolean("maki_plus", true)) {
                        // When the permission is missing, only the request is made and no picker
                        // opens, so the folder has to be tapped again once it is granted.
                        if (hasStoragePermission()) {
                            pickFolder(DownloadDirectory.DirectoryVideos);
                        } else {
                            requestStoragePermission();
                        }
                    } else {
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        adsPreference.R(false);
                    }
                    return true;
                case "block_hours_switch":
                    if (preferences.getBoolean("maki_plus", true)) {
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        blockHoursSwitchPreference.R(false);
                    }
                    return true;
                case "block_hours":
                    if (!preferences.getBoolean("maki_plus", true)) {
                        N0(new Intent(r(), ExpressBlockerActivity.class));
                    } else {
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        adsPreference.R(false);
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
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        adsPreference.R(false);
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
                        N0(new Intent(AppUtils.getPackagePrefix(r()) + ".PlusActivity"));
                        adsPreference.R(false);
                    }
                    return true;
                default:
                    break;
            }
        }
        // False for a null key or any key not listed above; every listed key returns true.
        return false;
    }

    @Override
    public void e0() {
        super.e0();
    }

    @Override
    public void r0() {
        super.r0();
        if (preferences.getBoolean("maki_plus", true)) {
            autoNightPreference.R(false);
            adsPreference.R(false);
            quickbarPreference.R(false);
            blockHoursSwitchPreference.R(false);
        }
        // Written every time r0 runs, whether or not any setting changed.
        g.v.j_2.a(r()).edit().putBoolean("apply_changes", true).apply();
    }

  @Override
  public void l0() {
    // marks the lifecycle callback as handled, as the base implementation does
    E = true;
    preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    if (preferences.getBoolean("maki_plus", true)) {
      autoNightPreference.R(false);
      blockHoursSwitchPreference.R(false);
      adsPreference.R(false);
      quickbarPreference.R(false);
    }
  }

  @Override
  public void p0() {
    // marks the lifecycle callback as handled, as the base implementation does
    E = true;
    preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    if (preferences.getBoolean("maki_plus", true)) {
      autoNightPreference.R(false);
      blockHoursSwitchPreference.R(false);
      adsPreference.R(false);
      quickbarPreference.R(false);
    }
  }

  public static final SwitchPreference getAutoNightPreference(SpecialSettingsFragment fragment) {
    return fragment.autoNightPreference;
  }

  public static final SharedPreferences getPreferences(SpecialSettingsFragment fragment) {
    return fragment.preferences;
  }

  public final int getTimeFormatIndex() {
    // 1 when the device uses a 24-hour clock, else 0; updateAutoNightSummary uses the same value
    // to pick its pattern.
    return (DateFormat.is24HourFormat(A0())) ? 1 : 0;
  }

  public final boolean hasStoragePermission() {
    Context context = r();
    // A result of 0 is treated as granted.
    return (g.i.c.a_2.a(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) ? true : false;
  }

  @TargetApi(23)
  public final void requestStoragePermission() {
    Context context = v();
    int permission = g.i.c.a_2.a(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    // Checked again here so the request with code 101 is made only while the result is not 0.
    if (permission != 0) {
      g.i.b.a_2.d(r(), permissions, 101);
    }
  }

  public final void pickFolder(DownloadDirectory directory) {
      a.m.a.a.k.a_2 toolbarSettings = new a.m.a.a.k.a_2();
      toolbarSettings.a = D();
      a.m.a.a.e.e_2 value2 = AppUtils.getPickerTheme(r());
      toolbarSettings.e = false;
      toolbarSettings.b = true;
      toolbarSettings.c = false;
      toolbarSettings.f = true;
      toolbarSettings.g = false;
      toolbarSettings.h = false;
      toolbarSettings.i = true;
      toolbarSettings.j = false;
      toolbarSettings.k = false;
      toolbarSettings.o = null;
      toolbarSettings.q = null;
      toolbarSettings.d = 2.0f;
      toolbarSettings.l = false;
      toolbarSettings.m = false;
      toolbarSettings.n = "dir";
      int[] pickerStyleValue;
      {
          int[] iArr = value2.b;
          if (iArr != null) {
              pickerStyleValue = iArr;
          } else {
              // Falls back to R.array.default_light when the theme supplies no array.
              pickerStyleValue = r().getResources().getIntArray(R.array.default_light);
          }
      }
      toolbarSettings.p = pickerStyleValue;
      new a.m.a.a.e(r(), toolbarSettings).a();
      // This is a static field, so each call replaces the listener set by an earlier one.
      a.m.a.a.e.e = new myFolderPickListener(directory);
  }

  public final void updateAutoNightSummary(k.e<Integer, Integer> start, k.e<Integer, Integer> end) {
    // The calendars keep today's date; only hour and minute are set, and seconds are zeroed
    // because the patterns show neither date nor seconds.
    Calendar startTime = Calendar.getInstance();
    startTime.set(Calendar.HOUR_OF_DAY, ((Number)start.c).intValue());
    startTime.set(Calendar.MINUTE, ((Number)start.d).intValue());
    startTime.set(Calendar.SECOND, 0);

    Calendar endTime = Calendar.getInstance();
    endTime.set(Calendar.HOUR_OF_DAY, ((Number)end.c).intValue());
    endTime.set(Calendar.MINUTE, ((Number)end.d).intValue());
    endTime.set(Calendar.SECOND, 0);

    SimpleDateFormat sdf;
    if(getTimeFormatIndex() == 0) {
      // A stored 20 and 0 shows as "8:00 PM" here and as "20:00" with the pattern below.
      sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
    } else {
      sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
    }
    // Uses the calendar's zone so the formatted hour is the one just set.
    sdf.setTimeZone(startTime.getTimeZone());

    Preference pref = autoNightPreference;
    Context context = A0();
    Object[] times = new Object[] {sdf.format(startTime.getTime()), sdf.format(endTime.getTime())};
    pref.O(context.getString(R.string.auto_dark_theme_hours, times));
  }

  class myCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
      // Cancelling the start picker calls R(false) on the auto-night switch, as the plus-gated
      // path in d does.
      getAutoNightPreference(SpecialSettingsFragment.this).R(false);
    }
  }

  class myDismissListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // Dismissing the start picker ends the same way as cancelling it.
      getAutoNightPreference(SpecialSettingsFragment.this).R(false);
    }
  }

    // Takes the chosen start time and opens the picker for the end time.
    class myConfirmListener implements View.OnClickListener {
      private final a.j.b.d.d0.d picker;

      myConfirmListener(a.j.b.d.d0.d picker) {
          this.picker = picker;
      }

      @Override
        public final void onClick(View view) {
            // The start time is not saved here; it is passed to EndTimeConfirmListener together
            // with the end picker.
            int startHour = picker.U0();
            int startMinute = picker.z0.g;
            // Seeds the end picker from the stored end time, using the same "0700" default as Q0.
            k.e<Integer, Integer> end = parseTimePreference("endTime", "0700");
            a.j.b.d.d0.g_2 timeModel = new a.j.b.d.d0.g_2(0, 0, 10, getTimeFormatIndex());
            timeModel.g = 0;
            timeModel.i = 0;
            timeModel.f = 0;
            int endHour = ((Number) end.c).intValue();
            timeModel.i = endHour >= 12 ? 1 : 0;
            timeModel.f = endHour;
            timeModel.g = ((Number) end.d).intValue() % 60;
            a.j.b.d.d0.d eTpicker = new a.j.b.d.d0.d();
            Bundle args = new Bundle();
            args.putParcelable("TIME_PICKER_TIME_MODEL", timeModel);
            args.putInt("TIME_PICKER_INPUT_MODE", 0);
            args.putInt("TIME_PICKER_TITLE_RES", R.string.select_end_time);
            eTpicker.F0(args);
            eTpicker.l0.add(new EndTimeCancelListener(SpecialSettingsFragment.this));
            eTpicker.k0.add(new EndTimeDismissListener(SpecialSettingsFragment.this));
            eTpicker.j0.add(new EndTimeConfirmListener(SpecialSettingsFragment.this, startHour, startMinute, eTpicker));
            eTpicker.T0(D(), "SPECIAL_SETTINGS");
        }

    }

  public class myFolderPickListener implements a.m.a.a.e.d {
    private final DownloadDirectory directory;

    myFolderPickListener(DownloadDirectory directory) {
        this.directory = directory;
    }

    @Override
    public void a(String path) {
        // With a root of "/sdcard", a chosen "/sdcard/Movies" is stored as "/Movies", keeping the
        // leading slash; paths outside the root are stored unchanged.
        String folder = Environment.getExternalStorageDirectory().toString();
      // paths are stored relative to the external storage root
      if ((path.startsWith(folder))) {
        String oldValue = Environment.getExternalStorageDirectory().toString();
        path = path.substring(oldValue.length());
      }
      preferences.edit().putString(directory.preferenceKey, path).apply();
      Preference folderPreference;
      // Relies on the DownloadDirectory declaration order: 0 maps to pictures, 1 to videos, and
      // any other ordinal to files. Reordering the constants would update the wrong preference.
      int ordinal = directory.ordinal();
      if (ordinal == 0) {
        folderPreference = picturesDownloadFolderPreference;
      } else if (ordinal == 1) {
        folderPreference = videosDownloadFolderPreference;
      } else {
        folderPreference = filesDownloadFolderPreference;
      }
      folderPreference.O(path);
    }
  }

  public class myPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
      // Acts only when auto_night has just been turned off and maki_plus is false; the summary set
      // by updateAutoNightSummary is then replaced with auto_night_more.
      if ("auto_night".equals(s)
              && !preferences.getBoolean("maki_plus", true) && !preferences.getBoolean("auto_night", false)) {
        autoNightPreference.O(K(R.string.auto_night_more));
      }
    }
  }
}
