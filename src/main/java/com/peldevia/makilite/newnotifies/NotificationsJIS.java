/*
 * Polls the user's message list and notification page on the mobile site, using the cookies held
 * by the app's WebView, and turns the newest unseen item into a system notification. onHandleWork
 * loads the keyword list from the local database, starts one AsyncTask for each enabled source,
 * and then checks the blocked-hours intervals. Each task fetches on a pool thread, then parses,
 * filters and notifies in onPostExecute on the main thread. The tasks share blist, mPreferences
 * and the quiet-hour and keyword flags with the service instance, so onHandleWork must set them
 * before the tasks start. The last notified texts are kept in preferences so that the same item is
 * not announced twice.
 */
package com.peldevia.makilite.newnotifies;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SLoginActivity;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.helpers.Helpers;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursInterval;
import com.peldevia.makilite.utils.ThemeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Work arrives through JobIntentService, so onHandleWork runs on a background thread for each
 * enqueued intent. The fields below are written there and also by the tasks' onPostExecute on the
 * main thread.
 */
public class NotificationsJIS extends JobIntentService {

    private static final String NOTIFICATIONS_URL = "https://m.facebook.com/notifications.php";
    /**
     * Taken once, from createID, when the instance is constructed. Non-message notifications use
     * it both as their notify id and as their PendingIntent request code, so those posted by one
     * instance replace each other, while a later instance gets a new value.
     */
    int notificationId = createID();
    /**
     * The profile picture style attribute split at its quotes; index 1 holds the image address
     * (see CheckNotificationsTask.onPostExecute).
     */
    private String[] picNotif;
    private String pictureMsg;
    private String pictureNotif;
    /**
     * Keywords read from the BL column in onHandleWork; a message or notification whose text
     * contains any of them is held back during quiet hours.
     */
    private List<String> blist;
    /**
     * Keyword and quiet-hour flags set by the tasks and read in the same onPostExecute to decide
     * whether to suppress; the two keyword flags are cleared in onDestroy.
     */
    private boolean msg_notAWhiteList = false;
    private boolean notif_notAWhiteList = false;
    private boolean isQuietHour = false;
    /**
     * Held so onDestroy can close the query cursor and the database if onHandleWork did not reach
     * its own close calls, for example when the query loop throws.
     */
    private Cursor cursor;
    private DatabaseHelper db;
    private SharedPreferences mPreferences;
    /**
     * Set in onHandleWork when the current time falls inside a blocked-hours interval.
     */
    boolean inBlockedHours = false;

    /**
     * Static entry point for callers; JobIntentService needs the same job id, here 2, every time
     * work for this class is enqueued.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, NotificationsJIS.class, 2, intent);
    }

    /**
     * Returns capture group 1 of the first match of regex in documento, or an empty string when
     * nothing matches, so callers can test the result with TextUtils.isEmpty. The regex must
     * define at least one group, or group(1) throws. Example: with regex url\("(.*?)"\) and text
     * url("a.jpg") the result is a.jpg.
     */
    public static String getTextBetween(String documento, String regex) {

        String text = "";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(documento);

        if (matcher.find()) {
            text = matcher.group(1);
        }
        return text;
    }

    /**
     * Builds and posts one notification. isMessage picks the preference keys, the channel, the tap
     * target and the notification id: messages always use id 1 and open the messages page, while
     * other notifications use notificationId and open url. When picture is null, the launcher icon
     * is the large icon and the notification is posted at once. Otherwise Glide loads the picture,
     * crops it to a circle, and the notification is posted from onResourceReady when the bitmap
     * arrives.
     */
    @SuppressLint("CheckResult")
    private void notifier(String title, String body, String url, boolean isMessage, String picture) {
        String channel;
        String channelName;
        String notificationKey;
        String vibrateKey;
        String ledKey;
        if (isMessage) {
            notificationKey = "ringtone_msg";
            vibrateKey = "vibrate_msg";
            ledKey = "led_msj";
            channel = "com.peldevia.makilite.notif.messages";
            channelName = getString(R.string.facebook_message);
        } else {
            notificationKey = "ringtone";
            vibrateKey = "vibrate_notif";
            ledKey = "led_notif";
            channel = "com.peldevia.makilite.notif.facebook";
            channelName = getString(R.string.facebook_notifications);
        }
        // The stored ringtone URI, or the system default notification sound when the key is unset.
        Uri soundUri = Uri.parse(mPreferences.getString(notificationKey, "content://settings/system/notification_sound"));
        if (soundUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, soundUri);
            if (ringtone != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ringtone.getAudioAttributes();
        }
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, vibration and lights come from the channel rather than the
            // builder. The system keeps a channel's behaviour from when it was first created, so
            // these settings take effect only on that first creation.
            assert mNotifyMgr != null;
            NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(mPreferences.getBoolean(vibrateKey, false));
            notificationChannel.enableLights(mPreferences.getBoolean(ledKey, false));
            if (mPreferences.getBoolean(vibrateKey, false)) notificationChannel.setVibrationPattern(new long[]{500, 500});
            if (mPreferences.getBoolean(ledKey, false)) notificationChannel.setLightColor(Color.BLUE);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        // The builder values set below are what devices before API 26 use; vibration off is
        // written as a single zero-length entry.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, channel)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setColor(ThemeUtils.getColorPrimary(this))
                .setTicker(body)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        /* Sound */
        mNotifyBuilder.setSound(soundUri);

        /* Vibrate */
        mNotifyBuilder.setVibrate(mPreferences.getBoolean(vibrateKey, false) ? new long[]{500L, 500L} : new long[]{0L});

        /* Title */
        mNotifyBuilder.setContentTitle(title == null ? getResources().getString(R.string.maki_name) : title);

        /* LED */
        if (mPreferences.getBoolean(ledKey, false)) {
            // Blue light, on for 500 ms and off for 2000 ms, for devices without channels.
            mNotifyBuilder.setLights(Color.BLUE, 500, 2000);
        }

        mNotifyBuilder.setAutoCancel(true);
        // High priority is the pre-26 counterpart of the channel's IMPORTANCE_HIGH.
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        if (isMessage) {
            Intent resultIntent = new Intent(this, SocialsOpenActivity.class);
            resultIntent.setData(Uri.parse("https://m.facebook.com/messages"));
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message
            // notification and updates it in place; together with notify id 1, only the newest
            // message notification is shown.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this,
                    1,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mNotifyBuilder.setContentIntent(resultPendingIntent);
            mNotifyBuilder.setSmallIcon(R.drawable.messenger);

            if (picture == null) {
                mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                if (mNotifyMgr != null) mNotifyMgr.notify(1, mNotifyBuilder.build());
            } else {
                // The callback captures the builder and may run after notifier has returned; the
                // notification appears only when Glide delivers the bitmap.
                Glide.with(this)
                        .asBitmap()
                        .load(picture)
                        .apply(RequestOptions.circleCropTransform())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                try {
                                    mNotifyBuilder.setLargeIcon(resource);
                                } catch (Exception e) {
                                    mNotifyBuilder.setLargeIcon(resource);
                                }
                                if (mNotifyMgr != null) mNotifyMgr.notify(1, mNotifyBuilder.build());
                            }
                        });
            }
        } else {
            Intent resultIntent = new Intent(this, SocialsOpenActivity.class);
            resultIntent.setData(Uri.parse(url));
            // Request code notificationId keeps this PendingIntent apart from the message one,
            // which uses 1.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this,
                    notificationId,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mNotifyBuilder.setContentIntent(resultPendingIntent);
            mNotifyBuilder.setSmallIcon(R.drawable.bell);

            if (picture == null) {
                mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                if (mNotifyMgr != null) mNotifyMgr.notify(notificationId, mNotifyBuilder.build());
            } else {
                // Same flow as the message branch, but the notification is posted under
                // notificationId.
                Glide.with(this)
                        .asBitmap()
                        .load(picture)
                        .apply(RequestOptions.circleCropTransform())
                        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                try {
                                    mNotifyBuilder.setLargeIcon(resource);
                                } catch (Exception e) {
                                    mNotifyBuilder.setLargeIcon(resource);
                                }
                                if (mNotifyMgr != null) mNotifyMgr.notify(notificationId, mNotifyBuilder.build());
                            }
                        });
            }
        }
    }

    /**
     * Posts the single notice shown when a blocked-hours interval has ended. It uses its own
     * channel and the general notification keys for sound, vibration and light, and tapping it
     * opens SLoginActivity. It shares notificationId with the other non-message notifications, so
     * it replaces any of them posted by this instance.
     */
    @SuppressLint("CheckResult")
    private void notifierBlockedHours(String title, String body) {

        String message = getString(R.string.notifications);

        Uri soundUri = Uri.parse(mPreferences.getString("ringtone", "content://settings/system/notification_sound"));
        if (soundUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, soundUri);
            if (ringtone != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ringtone.getAudioAttributes();
        }

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Create Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            assert mNotifyMgr != null;
            NotificationChannel notificationChannel = new NotificationChannel("com.peldevia.makilite.notif.maki", message, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(mPreferences.getBoolean("vibrate_notif", false));
            notificationChannel.enableLights(mPreferences.getBoolean("led_notif", false));
            if (mPreferences.getBoolean("vibrate_notif", false))
                notificationChannel.setVibrationPattern(new long[]{500, 500});
            if (mPreferences.getBoolean("led_notif", false))
                notificationChannel.setLightColor(Color.BLUE);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, "com.peldevia.makilite.notif.maki")
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setColor(ThemeUtils.getColorPrimary(this))
                .setTicker(body)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        mNotifyBuilder.setSound(soundUri);
        mNotifyBuilder.setVibrate(mPreferences.getBoolean("vibrate_notif", false) ? new long[]{500, 500} : new long[]{0});
        mNotifyBuilder.setContentTitle(title == null ? getResources().getString(R.string.maki_name) : title);

        if (mPreferences.getBoolean("led_notif", false)) {
            mNotifyBuilder.setLights(Color.BLUE, 500, 2000);
        }

        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent resultIntent = new Intent(this, SLoginActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mNotifyBuilder.setContentIntent(resultPendingIntent);
        mNotifyBuilder.setSmallIcon(R.drawable.bell);
        mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

        if (mNotifyMgr != null) mNotifyMgr.notify(notificationId, mNotifyBuilder.build());
    }

    /*
     * Create id by current time
     */
    public int createID() {
        // Day of month, hour, minute and second are joined as digits and parsed, which drops any
        // leading zero: on day 07 at 14:05:09 the text is 07140509 and the id is 7140509. The
        // largest value, 31235959, fits in an int, and the same id recurs only at the same second
        // of a later month.
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }

    @Override
    public void onDestroy() {
        if (pictureMsg != null) pictureMsg = "";
        if (pictureNotif != null) pictureNotif = "";
        // The cursor and database are closed here only while the cursor is still open, which is
        // the case when onHandleWork failed before its own close calls.
        if (cursor != null && !cursor.isClosed()) {
            db.close();
            cursor.close();
        }
        if (msg_notAWhiteList) { msg_notAWhiteList = false; }
        if (notif_notAWhiteList) { notif_notAWhiteList = false; }
        super.onDestroy();
    }

    @Override
    protected final void onHandleWork(@NonNull Intent intent) {
        // Runs on the JobIntentService worker thread. The state is rebuilt for every work item
        // before the tasks start, because the tasks read blist and mPreferences from this
        // instance.
        ThemeUtils.setNotificationColor(this);
        db = new DatabaseHelper(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        blist = new ArrayList<>();
        try {
            SQLiteDatabase database = db.getReadableDatabase();
            // Each row's BL value is one keyword; null values are skipped, and an empty table
            // leaves blist empty, so no keyword filtering happens.
            cursor = database.rawQuery("SELECT BL FROM maki_table", null);
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    blist.add(cursor.getString(0));
                }
            }
            // Read in full: closed now, as the next work item of this instance opens its own.
            cursor.close();
            db.close();
            // Each source is polled only when its switch is on. The tasks run in parallel on the
            // shared pool, and onHandleWork does not wait for them.
            if (mPreferences.getBoolean("facebook_messages", false)) {
                new CheckMessagesTaskNew().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }
            if (mPreferences.getBoolean("facebook_notificationss", false)) {
                new CheckNotificationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // The blocked-hours check is skipped entirely when block_hours_notify is true.
            if (!prefs.getBoolean("block_hours_notify", false)) {
                ArrayList<QuietHoursInterval> hoursIntervals = PreferencesUtility.getHoursIntervals(this, "blocked_hours_keywords");
                for (QuietHoursInterval interval : hoursIntervals) {
                    if (ThemeUtils.isCorrectTime(interval.getStartTime(), interval.getEndTime())) {
                        inBlockedHours = true;
                        break;
                    }
                }

                // isBlockedHour in preferences remembers across runs that an interval was active,
                // so the end notice is posted once. A run inside an interval sets it true; the
                // next run outside posts notifierBlockedHours and sets it false; later runs
                // outside do nothing.
                if (inBlockedHours) {
                    prefs.edit().putBoolean("isBlockedHour", true).apply();
                } else if (prefs.getBoolean("isBlockedHour", false)) {
                    notifierBlockedHours(this.getString(R.string.blocked_hours_finish), this.getString(R.string.blocked_hours_finish_summary));
                    prefs.edit().putBoolean("isBlockedHour", false).apply();
                }
            }

        } catch (Exception e) {
            // Any failure, such as a database error, stops the rest of this work item but not
            // tasks that have already started.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the message list on a pool thread and, in onPostExecute on the main thread, extracts
     * the first thread, filters it and notifies. As an inner class it reads blist, mPreferences
     * and the flag fields of the service instance.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckMessagesTaskNew extends AsyncTask<Void, Void, Document> {

        boolean argumentErrorSeen = false;

        @Override
        protected Document doInBackground(Void... voids) {
            Document simpleDoc = null;
            try {
                // Up to three attempts; the loop stops at the first page that loads, and null is
                // returned if all three fail.
                int maxTrial = 3;
                int i = 0;
                while (i < maxTrial && simpleDoc == null) {
                    i++;
                    Document doc = getMessagesPage();
                    if (doc != null) {
                        simpleDoc = doc;
                    }
                }

            } catch (Exception ignored) {
            }
            return simpleDoc;
        }

        private Document getMessagesPage() {
            try {
                // The request carries the cookie the app's WebView holds for the site, so the page
                // is fetched in the user's logged-in session, with a desktop browser user agent.
                // Both IllegalArgumentException and IOException yield null, which makes
                // doInBackground try again.
                return Jsoup.connect("https://m.facebook.com/mobile/messages/jewel/content/?spinner_id=u_0_b").userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36").header("Cookie", CookieManager.getInstance().getCookie("https://m.facebook.com")).get();
            } catch (IllegalArgumentException | IOException e) {
                if (e instanceof IllegalArgumentException) {
                    if (!this.argumentErrorSeen) {
                        this.argumentErrorSeen = true;
                    }
                }
                return null;
            }

        }

        @SuppressLint("StringFormatMatches")
        @Override
        protected void onPostExecute(Document doc) {
            try {
                // A null doc, a missing body, or any missing element further down makes a call
                // throw; the outer catch then ends the task without notifying.
                String documento = doc.getElementsByTag("body").first().text();
                // The body text is a JSON reply. The first nine characters are skipped before the
                // payload, and the value of the first "html" key is captured up to the next },{
                // separator.
                String textoDoc = documento.substring(9);
                String inicio = Pattern.quote("\"html\":\"");
                String fin = Pattern.quote("},{");
                String RegEX = inicio + "(.*?)" + fin; // nos da el texto entre el html de inicio y fin
                String html = getTextBetween(textoDoc, RegEX);

                // Worked trace: a capture of <ol>..<\/ol>" is cut at its last >" to give
                // <ol>..<\/ol, the > is restored to give <ol>..<\/ol>, and unescapeJson turns \/
                // into /. If the capture has no >", lastIndexOf returns -1 and substring throws.
                html = html.substring(0, html.lastIndexOf(">\""));
                html = html + ">"; // lo que obtenemos
                html = StringEscapeUtils.unescapeJson(html); //convertimos el escape en string real

                Document document = Jsoup.parse(html); // convertimos nuestro html en el documento a parsear
                Element firstItem = document.select("ol._7k7.inner > li.item").first(); // obtenemos la posicion donde encontrar el contenedor general

                // Only a first item with the aclb class goes on to be notified; any other first
                // item ends the task.
                if (!firstItem.classNames().contains("aclb")) {
                    return;
                }
                Element link = firstItem.select("a.touchable.primary[href]").first(); // obtenemos el enlace del mensaje
                String href = link.attr("href");
                String picRegex; // obtenemos el texto style donde lo extraeremos la ruta de la imagen
                String pic = getTextBetween(html, Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")"));// extraemos la ruta de la imagen

                // The double-quoted url("...") form is tried first and the single-quoted
                // url('...') form is the fallback. pic is only used for this test and is replaced
                // below by the decoded encodedPic.
                if (TextUtils.isEmpty(pic)) { // obtenemos el texto style donde lo extraeremos la ruta de la imagen
                    picRegex = Pattern.quote("url('") + "(.*?)" + Pattern.quote("')");
                } else {
                    picRegex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");
                }
                // encodedPic is passed through Helpers.decodeImg below before it is used as the
                // picture address.
                String encodedPic = getTextBetween(html, picRegex);

                Element titulo = link.select("div.content > div.lr > div.title").first();
                Element msj = link.select("div.content > div.oneLine.preview").first();

                // The same preview text as the last notified message means this message was
                // already announced.
                if (mPreferences.getString("last_message_text", "").equals(msj.text())) {
                    return; // ya se notifico este mensaje
                }

                String mensaje = msj.text();
                String autor = titulo.text();
                String htrefMj = "https://m.facebook.com".concat(String.valueOf(href));

                pic = Helpers.decodeImg(encodedPic);

                // Sets msg_notAWhiteList when the text contains any keyword; the flag blocks a
                // message only together with a quiet hour.
                if (!blist.isEmpty()) {
                    for (int i = 0; i < blist.size(); i++) {
                        if (mensaje.contains(blist.get(i))) {
                            msg_notAWhiteList = true;
                        }
                    }
                }

                // isQuietHour becomes true when the current time is inside any quiet-hours
                // interval; the loop stops at the first such interval.
                ArrayList<QuietHoursInterval> hoursIntervals = PreferencesUtility.getHoursIntervals(NotificationsJIS.this, "quiet_hours_keywords");

                for (QuietHoursInterval interval : hoursIntervals) {
                    if (ThemeUtils.isCorrectTime(interval.getStartTime(), interval.getEndTime())) {
                        isQuietHour = true;
                        break;
                    }
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                if ((msg_notAWhiteList && isQuietHour)
                        || (mPreferences.getString("last_message_text", "").equals(mensaje)
                        && prefs.getBoolean("block_hours_disable_notifies", false))) {
                    return;
                }
                // se manda a nuestro notifier y se guarda el ultimo mensaje notificado
                notifier(autor, mensaje, htrefMj, true, pic);

                // Stored only after notifier is called, so a message held back by the filters is
                // checked again on the next run.
                mPreferences.edit().putString("last_message_text", mensaje).apply();

            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ignored) {
            } catch (Exception e) {
                // Other failures, including a null element from the selectors, are printed, and
                // nothing is notified or stored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the notifications page and keeps only the link of the first entry inside a div.aclb
     * container. onPostExecute filters and notifies that entry and records in ntf_last_status
     * whether parsing succeeded.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckNotificationsTask extends AsyncTask<Void, Void, Element> {

        boolean argumentErrorSeen = false;

        @Override
        protected Element doInBackground(Void... voids) {
            Element entry = null;
            // Up to three fetches. selectFirst returns null when no matching entry is on the page,
            // so a page without one is fetched three times.
            int maxTrial = 3;
            int i = 0;
            while (i < maxTrial && entry == null) {
                i++;
                Element candidate = getElement();
                if (candidate != null) {
                    entry = candidate;
                }
            }
            return entry;
        }

        private Element getElement() {
            try {
                // The timeout of 600000 ms allows ten minutes for each attempt.
                return Jsoup.connect("https://m.facebook.com/notifications.php").header("Cookie", CookieManager.getInstance().getCookie("https://m.facebook.com")).timeout(600000).get().selectFirst("div.aclb > div.touchable-notification > a.touchable");
            } catch (IllegalArgumentException | IOException e) {
                if (e instanceof IllegalArgumentException) {
                    if (!this.argumentErrorSeen) {
                        this.argumentErrorSeen = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Element entry) {
            try {

                // Null after three attempts means nothing is notified and preferences are left as
                // they are.
                if (entry == null) {
                    return;
                }
                if (entry.text() == null) {
                    return;
                }
                // The author's text is removed from the entry text to leave the message: with
                // author A and entry text "A commented on your post", the message is " commented
                // on your post".
                String autor = entry.select("span.mfss.fcg").text();
                String mensaje = entry.text().replace(autor, "");
                // The style attribute holds the picture as url('...'). The split regex matches
                // each run of one or more single quotes, so background-image:url('X') splits into
                // background-image:url(, X and ), and index 1 is X. A style without quotes gives
                // one piece, so picNotif[1] throws and the catch records a failure.
                pictureNotif = entry.select("i.img.l.profpic").attr("style");
                if (pictureNotif != null) {
                    picNotif = pictureNotif.split("('*')");
                }

                // notif_notAWhiteList is set when the message contains any keyword; as with
                // messages, it suppresses only during a quiet hour.
                if (!blist.isEmpty()) {
                    for (int i = 0; i < blist.size(); i++) {
                        if (mensaje.contains(blist.get(i))) {
                            notif_notAWhiteList = true;
                        }
                    }
                }

                ArrayList<QuietHoursInterval> hoursIntervals = PreferencesUtility.getHoursIntervals(NotificationsJIS.this, "quiet_hours_keywords");

                for (QuietHoursInterval interval : hoursIntervals) {
                    if (ThemeUtils.isCorrectTime(interval.getStartTime(), interval.getEndTime())) {
                        isQuietHour = true;
                        break;
                    }
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // Notifies unless one of three cases holds: a keyword matched during a quiet hour;
                // the app is marked visible, notifications_everywhere is off and
                // block_hours_disable_notifies is on; or the text equals the last notified one.
                if (!(notif_notAWhiteList && isQuietHour)
                        && !(mPreferences.getBoolean("activity_visible", false)
                        && !mPreferences.getBoolean("notifications_everywhere", true)
                        && prefs.getBoolean("block_hours_disable_notifies", false))
                        && !mPreferences.getString("last_notification_text", "").equals(mensaje)) {

                    notifier(
                            getString(R.string.maki_name),
                            mensaje,
                            "https://m.facebook.com/notifications",
                            false,
                            Helpers.decodeImg(picNotif[1]));
                }

                // The text and a success status are stored whether or not a notification was
                // posted, so an entry that was suppressed stays suppressed on later runs while its
                // text is unchanged.
                mPreferences.edit().putString("last_notification_text", mensaje).apply();
                mPreferences.edit().putBoolean("ntf_last_status", true).apply();

            } catch (Exception e) {
                // Any failure, including a missing picture piece, marks the last check as failed
                // and leaves last_notification_text unchanged.
                mPreferences.edit().putBoolean("ntf_last_status", false).apply();
            }
        }
    }
}
