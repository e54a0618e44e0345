/*
 * Lists highlight keywords in a RecyclerView, showing each word and its first letter in a row and
 * letting the user remove it. The adapter keeps the caller's ArrayList as its data, so addItem,
 * the removals and getPostHighlightedKeywords all share one list. A tap opens a confirmation
 * dialog colored from the theme preferences, while a long press removes immediately. When a
 * confirmed removal empties the list, the static recycler and empty layout on
 * HighlightByKeywordActivity are switched.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.HighlightByKeywordActivity;
import com.peldevia.makilite.lovely.LovelyStandardDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class HighlightedKeywordsAdapter extends RecyclerView.Adapter<HighlightedKeywordsAdapter.ViewHolderBookmark> {

    private Context context;
    private ArrayList<String> keywords;
    private LayoutInflater layoutInflater;
    @SuppressLint("StaticFieldLeak")
    private static HighlightedKeywordsAdapter adapter;

    public HighlightedKeywordsAdapter(Context context, ArrayList<String> keywords) {
        this.context = context;
        this.keywords = keywords;
        this.layoutInflater = LayoutInflater.from(context);
        adapter = this;
    }

    /**
     * Duplicates are not checked: adding the same word twice gives two rows.
     */
    public void addItem(String keyword) {
        keywords.add(keyword);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.keywords.size();
    }

    /**
     * Returns the live list itself, so the caller sees removals made by the handlers.
     */
    public ArrayList<String> getPostHighlightedKeywords() {
        return keywords;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBookmark viewHolderBookmark, int position) {
        String keyword = this.keywords.get(position);
        // Kept on the holder so the click handlers know which string to remove.
        viewHolderBookmark.keyword = keyword;
        viewHolderBookmark.name.setText(keyword);
        // The first character becomes the thumbnail text; substring(0, 1) throws on an empty
        // string, so every keyword must be non-empty.
        viewHolderBookmark.thumbnailText.setText(keyword.substring(0, 1));
        viewHolderBookmark.bookmarkHolder.setOnClickListener(viewHolderBookmark);
        viewHolderBookmark.bookmarkHolder.setOnLongClickListener(viewHolderBookmark);
    }

    @NonNull
    @Override
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolderBookmark(this.layoutInflater.inflate(R.layout.keywords_layout, viewGroup, false));
    }

    class ViewHolderBookmark extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        RelativeLayout bookmarkHolder; //content layout
        TextView name, thumbnailText;
        String keyword;

        ViewHolderBookmark(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.bookmarkHolder = itemView.findViewById(R.id.bookmarkHolder);
            this.thumbnailText = itemView.findViewById(R.id.thumbnail);
        }

        @Override
        public void onClick(View view) {
            final LovelyStandardDialog dialog = new LovelyStandardDialog(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Dark colors apply when the theme preference matches one of three dark values, or
            // when auto_night is set and ThemeUtils reports night; otherwise the dialog gets a
            // white background and black buttons.
            boolean darktheme = preferences.getString("themes_preference", "").equals("darktheme");
            boolean bluegreydark = preferences.getString("themes_preference", "").equals("bluegreydark");
            boolean reddark = preferences.getString("themes_preference", "").equals("mreddark");
            if (darktheme || bluegreydark || reddark || (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(context))) {
                dialog.setBackgroundColorRes(R.color.drawer_back);
                dialog.setTopColorRes(R.color.drawer_back);
                dialog.setButtonsColorRes(R.color.colorPrimary);
            }
            else {
                dialog.setBackgroundColorRes(R.color.white);
                dialog.setTopColorRes(R.color.white);
                dialog.setButtonsColorRes(R.color.black);
            }
            dialog.setTitle(context.getResources().getString(R.string.remove_keyword));
            dialog.setMessage(context.getResources().getString(R.string.remove_keyword_summary));
            dialog.setPositiveButton(R.string.ok, view1 -> {
                // String removal uses equals, so with duplicates the first matching entry is
                // removed, which may not be the tapped row.
                keywords.remove(keyword);
                adapter.notifyDataSetChanged();
                // Checked after the removal, so it fires when the last keyword is deleted; the
                // static views on HighlightByKeywordActivity must already be assigned.
                if (getItemCount() == 0) {
                    HighlightByKeywordActivity.pins_recycler.setVisibility(View.GONE);
                    HighlightByKeywordActivity.empty_layout.setVisibility(View.VISIBLE);
                }
                Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }

        @Override
        public boolean onLongClick(View view) {
            // Immediate removal with no dialog and no empty-layout switch; returning true marks
            // the long press as handled so onClick is not also triggered.
            keywords.remove(keyword);
            adapter.notifyDataSetChanged();
            Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            return true;
        }
    }
}
