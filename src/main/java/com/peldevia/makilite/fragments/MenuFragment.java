/*
 * Shows a themed, scrolling menu of fixed mobile Facebook links, with a profile header and a
 * profile-switch button above the list. onCreateView inflates the layout, applies settings and
 * loads the default SharedPreferences. It then calls setUpRecyclerView before
 * populateRecyclerView, because the second needs the recyclerView field the first assigns, and
 * both read preferences. A tap opens the row's link in TemplateActivity through the "LINK" extra,
 * while a long press opens PeekView with the link as its data. The stored font size scales the row
 * text, and an invalid value is removed and replaced with 16.
 */
package com.peldevia.makilite.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.PeekView;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.activities.TemplateActivity;
import com.peldevia.makilite.menu.ItemRecyclerViewAdapter;
import com.peldevia.makilite.menu.ModelMain;
import com.peldevia.makilite.menu.RecyclerItemClickListener;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.RecyclerViewHeader;
import com.peldevia.makilite.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Objects;

public class MenuFragment extends Fragment {

    /**
     * Assigned only in setUpRecyclerView and used by populateRecyclerView, so it is null until
     * setUpRecyclerView has run.
     */
    private RecyclerView recyclerView;
    /**
     * Assigned in onCreateView before either helper runs, and both helpers dereference it.
     */
    private SharedPreferences preferences;

    public MenuFragment() {
        // required empty public constructor
    }

    /**
     * The attached Bundle is empty, and nothing in this class reads arguments back.
     */
    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds twelve entries in display order, so a list position maps directly onto this sequence,
     * with position 0 being the first entry added.
     */
    private void populateRecyclerView() {
        // adds links into an arraylist
        ArrayList<ModelMain> models = new ArrayList<>();

        /*
         * Adding links
         */

        models.add(
                new ModelMain(getString(R.string.facebook_play),
                        "https://m.facebook.com/watch/",
                        ResourcesCompat.getDrawable(getResources(), R.drawable.facebook_watch, null))
        );
        models.add(new ModelMain(getString(R.string.groups_nav),
                "https://m.facebook.com/groups/?category=groups&ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.account_group, null)));
        models.add(new ModelMain(getString(R.string.find_friends_nav),
                "https://m.facebook.com/friends/center/suggestions",
                ResourcesCompat.getDrawable(getResources(), R.drawable.account_search, null)));
        models.add(new ModelMain(getString(R.string.events_nav),
                "https://m.facebook.com/events/?ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.calendar, null)));
        models.add(new ModelMain(getString(R.string.this_day_nav),
                "https://m.facebook.com/onthisday/?source=bookmark&ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_history_white, null)));
        models.add(new ModelMain(getString(R.string.saved_nav),
                "https://m.facebook.com/saved/?cref=29&ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.bookmark, null)));
        models.add(new ModelMain(getString(R.string.pages_nav),
                "https://m.facebook.com/pages/launchpoint/?ref_type=bookmark&ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.flag, null)));
        models.add(new ModelMain(getString(R.string.marketplace),
                "https://m.facebook.com/marketplace/",
                ResourcesCompat.getDrawable(getResources(), R.drawable.cart, null)));
        models.add(new ModelMain(getString(R.string.local_nav),
                "https://m.facebook.com/local_surface/?ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.map_marker, null)));
        models.add(new ModelMain(getString(R.string.photos_nav),
                "https://m.facebook.com/me/photos?ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.image_multiple, null)));
        models.add(new ModelMain(getString(R.string.most_recent_nav),
                "https://m.facebook.com/home.php?sk=h_chr&ref=bookmarks",
                ResourcesCompat.getDrawable(getResources(), R.drawable.newsicon, null)));
        models.add(new ModelMain(getString(R.string.settings_more),
                "https://mobile.facebook.com/bookmarks/settings",
                ResourcesCompat.getDrawable(getResources(), R.drawable.dots_white, null)));

        // initialize adapter
        ItemRecyclerViewAdapter adapter = new ItemRecyclerViewAdapter(models);

        // set up adapter
        recyclerView.setAdapter(adapter);

        // setup itemclicklistener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The link is read back from the row's R.id.link TextView rather than from the
                // models list, so this depends on the adapter writing each model's link into that
                // view.
                String link = ((TextView) view.findViewById(R.id.link)).getText().toString();

                Intent intent = new Intent(getActivity(),
                        TemplateActivity.class);
                intent.putExtra("LINK", link);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // Quick view counts as enabled when the key is absent, and position 0 is excluded,
                // so a long press on the first row does nothing.
                if (preferences.getBoolean("enable_quickview", true)
                        && position != 0) {
                    String link = ((TextView) view
                            .findViewById(R.id.link)).getText().toString();

                    Intent i = new Intent(getActivity(), PeekView.class);
                    i.setData(Uri.parse(link));
                    // The "quick" extra is passed as the string "false", not as a boolean.
                    i.putExtra("quick", "false");
                    startActivity(i);
                    // The transition is overridden right after startActivity so PeekView opens
                    // with the modal animations; requireNonNull throws if the fragment is no
                    // longer attached to an activity.
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.modal_in, R.anim.modal_out);
                }

            }
        }));

        // adjust text size
        try {
            // The size is stored as a string percentage, so a non-numeric value makes
            // Integer.valueOf throw the NumberFormatException caught below.
            int fontSize = Integer.valueOf(preferences.getString("font_size", "100"));
            // The accepted range is 1 to 299; both 0 and 300 fall to the else branch.
            if (fontSize > 0 && fontSize < 300) {
                // The percentage is divided by 6.25 and truncated, so 100 gives 16, 150 gives 24
                // and 299 gives 47 (47.84 truncated).
                adapter.setTextSizes((int) (fontSize / 6.25f));
            } else {
                // Removing the key makes the next read fall back to the default "100", which
                // matches the 16 applied here.
                preferences.edit().remove("font_size").apply();
                adapter.setTextSizes(16);
            }
        } catch (NumberFormatException nfe) {
            // Non-numeric input gets the same recovery as an out-of-range value: the key is
            // dropped and 16 is used.
            preferences.edit().remove("font_size").apply();
            adapter.setTextSizes(16);
        }

    }

    private void setUpRecyclerView(View view) {
        // With the default "" none of the three flags is set, so the background depends only on
        // auto_night and the time of night.
        final boolean isBlueGreyDark = preferences.getString("themes_preference", "").equals("bluegreydark");
        final boolean isMredDark = preferences.getString("themes_preference", "").equals("mreddark");
        final boolean isDarkTheme = preferences.getString("themes_preference", "").equals("darktheme");

        RecyclerViewHeader header = view.findViewById(R.id.header);
        ImageView switchProfile = view.findViewById(R.id.switch_profile);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);

        // The checks have a fixed order: bluegreydark and mreddark take dark_theme_main first,
        // then darktheme or auto night at night take black, and every other case gets white.
        if (isBlueGreyDark || isMredDark) {
            recyclerView.setBackgroundColor(getResources().getColor(R.color.dark_theme_main));
        }
        // setting the theme
        else if (isDarkTheme || (preferences.getBoolean("auto_night", false)
                && ThemeUtils.isNightTime(getActivity()))) {
            recyclerView.setBackgroundColor(getResources().getColor(R.color.black));
        }
        else {
            recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The layout manager is set before the header is attached to the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        header.attachTo(recyclerView);
        // A tap on the header opens the user's own profile page in TemplateActivity, the same way
        // a tap on a row opens its link.
        header.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), TemplateActivity.class);
            intent.putExtra("LINK", "https://m.facebook.com/me");
            startActivity(intent);
        });
        // Unlike the list rows, the header's long press ignores the enable_quickview setting and
        // always opens PeekView.
        header.setOnLongClickListener(v -> {

                Intent i = new Intent(getActivity(), PeekView.class);
                i.setData(Uri.parse("https://m.facebook.com/me"));
                i.putExtra("quick", "false");
                startActivity(i);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.modal_in, R.anim.modal_out);

            // Returning true consumes the long press, so the header's click listener does not also
            // fire.
            return true;
        });
        switchProfile.setOnClickListener(v -> {
            // show the user all the available profiles
            Intent profiles = new Intent(getActivity(), SocialsOpenActivity.class);
            // The isProfileChanger flag is passed as a boolean extra, with the bookmarks page as
            // the data.
            profiles.putExtra("isProfileChanger", true);
            profiles.setData(Uri.parse("https://touch.facebook.com/bookmarks"));
            startActivity(profiles);
        });
    }

    /**
     * The preferences must be loaded before setUpRecyclerView and populateRecyclerView run, since
     * both read them straight away.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_more, container, false);

        // setting the theme
        Methods.setSettings(getActivity());

        // initialize sharedpreferences in fragment
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // set up view
        setUpRecyclerView(root);

        // populate arraylist
        populateRecyclerView();

        // The root is not attached to the container (attachToRoot is false), so the fragment
        // manager adds it itself.
        return root;
    }
}
