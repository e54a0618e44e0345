/*
 * Robolectric tests of MainActivity, the tabbed main screen. Each test builds it through a full
 * lifecycle with start() and then drives it through getters, menu items, back presses, results,
 * broadcasts and events. The pager's pages must follow the tab order, which shifts when the
 * messenger_chooser preference disables messages; notificationsTabIndex follows that shift. The
 * first start in a fresh preference store launches IntroActivity and clears
 * activity_intro_testing, so several tests drain that intent first to make later checks see only
 * the intents they cause. find() and text() walk view trees to reach WebViews and labelled views
 * inside fragments, sheets and snackbars.
 */
package com.peldevia.makibase.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.events.NoNetworkEvent;
import app.main.core.utils.SearchController;
import app.messenger.MessengerFragment2;
import app.messenger.MoreFragment;
import app.messenger.SocialFragment;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SLoginActivity;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.fragments.FriendsFragment;
import com.peldevia.makilite.fragments.HomeFragment;
import com.peldevia.makilite.utils.VolleySingleton;
import com.peldevia.makilite.webview.CustomChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test and the activity share this application context, so preferences written here are
     * the ones the activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pagesFollowTheTabOrder() {
        MainActivity activity = start();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.getViewPager().getAdapter();
        // By default there are five pages, in this order: home, friends, messages, social and
        // more.
        assertEquals(5, pages.getCount());
        assertTrue(pages.getItem(0) instanceof HomeFragment);
        assertTrue(pages.getItem(1) instanceof FriendsFragment);
        assertTrue(pages.getItem(2) instanceof MessengerFragment2);
        assertTrue(pages.getItem(3) instanceof SocialFragment);
        assertTrue(pages.getItem(4) instanceof MoreFragment);
        // Tab 3 carries the notifications label while page 3 is the SocialFragment.
        assertEquals(activity.getString(R.string.notifications), MainActivity.tabLayout.getTabAt(3).getText());
        // Only this first start launches the intro, and the launch also writes
        // activity_intro_testing as false.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("activity_intro_testing", true));

        // Disabling messenger removes its page, which moves social and more down by one and sets
        // notificationsTabIndex to 2.
        prefs.edit().putString("messenger_chooser", "messenger_disabled").commit();
        MainActivity noMessages = start();
        pages = (FragmentPagerAdapter) noMessages.getViewPager().getAdapter();
        assertEquals(4, pages.getCount());
        assertTrue(pages.getItem(2) instanceof SocialFragment);
        assertEquals(2, noMessages.notificationsTabIndex);
        // No intro opens this time, because the earlier start already cleared
        // activity_intro_testing.
        assertNull(shadowOf(noMessages).getNextStartedActivity());
    }

    @Test
    public void badgesShowAndClearWhenTheirTabIsSelected() {
        MainActivity activity = start();
        activity.updateNotificationsBadge(4);
        activity.updateMessagesBadge(2);
        TabLayout.Tab notifications = MainActivity.tabLayout.getTabAt(activity.notificationsTabIndex);
        assertEquals(4, notifications.getBadge().getNumber());
        // The messages badge sits on tab 2, the messenger page when messenger is enabled.
        assertEquals(2, MainActivity.tabLayout.getTabAt(2).getBadge().getNumber());

        // The stored counter is set to 4 first, so reading 0 after selecting the tab proves the
        // selection wrote it. The -1 default shows the key was kept rather than removed.
        prefs.edit().putInt("badge_counter_item", 4).commit();
        notifications.select();
        assertNull(notifications.getBadge());
        assertEquals(0, prefs.getInt("badge_counter_item", -1));
    }

    @Test
    public void backClosesSheetThenSearchThenGoesHomeThenAsks() {
        MainActivity activity = start();
        // Search is opened first and then the sheet from maki_flow. Back presses then unwind in a
        // fixed order: sheet, then search, then a non-home page returns to page 0, and only after
        // that is exit asked for.
        shadowOf(activity).clickMenuItem(R.id.maki_search);
        shadowOf(activity).clickMenuItem(R.id.maki_flow);
        activity.onBackPressed();
        assertFalse(activity.getBottomSheetLayout().isSheetShowing());
        assertTrue(activity.getSearchController().isOpen());
        activity.onBackPressed();
        assertFalse(activity.getSearchController().isOpen());
        activity.getViewPager().setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(0, activity.getViewPager().getCurrentItem());
        activity.onBackPressed();
        // With enable_exit not set, the last back press shows a dialog instead of finishing.
        // Setting it to false makes the press finish directly.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        prefs.edit().putBoolean("enable_exit", false).commit();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageThatGoesBackUsesThePressOnce() {
        MainActivity activity = start();
        // Page 3 holds the SocialFragment, whose WebView is given three history entries so it has
        // somewhere to go back to.
        activity.getViewPager().setCurrentItem(3);
        WebView web = (WebView) find(activity.socialFragment.getView(), WebView.class);
        for (String page : new String[]{"a", "b", "c"}) {
            shadowOf(web).pushEntryToHistory("https://m.facebook.com/" + page);
        }
        activity.onBackPressed();
        assertEquals(3, activity.getViewPager().getCurrentItem());
        // One back press makes exactly one goBack on the page and keeps the pager on page 3, so
        // the press never reaches the tab or exit handling.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void aFilePickedOnTheFeedReachesItsUpload() {
        MainActivity activity = start();
        // This drains the intro intent, so the next started-for-result intent is the file picker.
        shadowOf(activity).getNextStartedActivity();
        WebView feed = (WebView) find(activity.newsFeedFragment.getView(), WebView.class);
        // A one-slot array lets the lambda below store the Uris it is handed.
        Uri[][] received = new Uri[1][];
        // The feed WebView's chrome client receives a single-file image request and starts a
        // picker for result with the intent built by createIntent.
        shadowOf(feed).getWebChromeClient().onShowFileChooser(feed, value -> received[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Uri picked = Uri.parse("content://media/1");
        // receiveResult answers the very intent the chrome client started, so the result arrives
        // with the request code that intent was started with.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);
        // Nothing is handed twice
        received[0] = null;
        // A second result with the same code must not reach the callback, so each callback is used
        // only once.
        activity.onActivityResult(CustomChromeClient.REQUEST_CODE_FILE_PICKER, Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(received[0]);
    }

    @Test
    public void resultCode100FinishesAndResumeSchedulesTheCheck() {
        // Setup alone schedules job 1 for NotificationsJS with a JobSyncTime extra of 30000 ms.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(1, pending.get(0).getId());
        assertEquals("com.peldevia.makibase.notifications.NotificationsJS", pending.get(0).getService().getClassName());
        assertEquals(30000, pending.get(0).getExtras().getInt("JobSyncTime"));

        prefs.edit().putBoolean("notif", false).commit();
        // Pausing and resuming with notif false leaves no pending job, so the check runs on resume
        // as well as on create.
        controller.pause().resume();
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // Request code 100 with result 0 and no data finishes the activity.
        controller.get().onActivityResult(100, 0, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sheetsOpenTheChosenSiteAndMessengerAppIsLookedUp() {
        // With messenger_main chosen, the messenger menu item shows a toast with
        // messenger_installed as its text.
        prefs.edit().putString("messenger_chooser", "messenger_main").commit();
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        // Clicking the toolbar opens the social media sheet. The sheet has no entry for the
        // facebook label, and its twitter entry starts SocialsOpenActivity with the site's host in
        // the "url" extra.
        activity.getToolbar().performClick();
        assertTrue(activity.getBottomSheetLayout().isSheetShowing());
        assertNull(text(activity.getSocialMediaSheet(), activity.getString(R.string.facebook)));
        text(activity.getSocialMediaSheet(), activity.getString(R.string.twitter)).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("mobile.twitter.com", site.getStringExtra("url"));

        shadowOf(activity).clickMenuItem(R.id.maki_messenger);
        assertEquals(activity.getString(R.string.messenger_installed), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void searchShowsFetchedResultsAndOpensOne() {
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.maki_search);
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("ann lee");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> queued = new ArrayList<>();
        // The filter records each queued URL and returns false, so nothing is cancelled and the
        // queue is only listed. The space in the query appears as "+".
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(request -> { queued.add(request.getUrl()); return false; });
        assertEquals(Arrays.asList(SearchController.SEARCH_URL + "ann+lee"), queued);
        // The results are read from user_search_saving, a JSON array, once the onSearchFetched
        // broadcast reports success.
        prefs.edit().putString("user_search_saving", "[{\"link\":\"/profile.php?id=4\",\"title\":\"Ann\",\"description\":\"Painter\"}]").commit();
        context.sendBroadcast(new Intent("onSearchFetched").putExtra("success", true));
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.search_results);
        // The list is measured and laid out at a fixed 480 by 800 so RecyclerView binds its rows.
        // Without a layout, findViewHolderForAdapterPosition would find no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), opened.getComponent().getClassName());
        // The result's relative link is opened as a full mobile-site URI, and opening it also
        // closes the search.
        assertEquals("https://m.facebook.com/profile.php?id=4", opened.getDataString());
        assertFalse(activity.getSearchController().isOpen());
    }

    @Test
    public void offlineEventShowsTheSnackbarWhoseRetryRestarts() {
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        // Posting NoNetworkEvent on the default EventBus and idling shows a snackbar with the
        // no_network text, and its refresh action starts SLoginActivity.
        EventBus.getDefault().post(new NoNetworkEvent());
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        assertTrue(text(root, activity.getString(R.string.no_network)) != null);
        text(root, activity.getString(R.string.refresh)).performClick();
        assertEquals(SLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleTurnsIntoTheSiteNameAfterTheSplash() {
        MainActivity activity = start();
        // After five seconds of posted tasks, the toolbar title shows the site name.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.facebook), activity.getTitleView().getText().toString());
    }

    /**
     * The walk is depth-first and checks the root before its children, returning the first view of
     * the given type or null when none matches.
     */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * This uses the same walk as find(), but matches TextView text while ignoring case. Buttons
     * extend TextView, so snackbar actions and sheet entries are found too.
     */
    static View text(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equalsIgnoreCase(label)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
