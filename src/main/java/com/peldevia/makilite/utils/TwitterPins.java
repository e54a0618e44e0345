/*
 * Lists pins as rows with a title, a URL and a site icon picked from the URL, opens a pin through
 * onBookmarkSelected, and removes pins at once, with no dialog, from either the remove icon or a
 * long press of the row. Every add and removal acts on the list passed to the constructor, which
 * getListBookmarks returns. No drag or reorder is wired here, so the row's long press is free to
 * act as a remover.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Objects;

public class TwitterPins extends RecyclerView.Adapter<TwitterPins.ViewHolderBookmark> {

    private LayoutInflater layoutInflater;
    /**
     * The caller's list itself; rows are drawn from it by index.
     */
    private ArrayList<Pin> listBookmarks;
    private onBookmarkSelected onBookmarkSelected;
    /**
     * Holds the most recently constructed instance. The holders' removal paths notify their own
     * adapter, as another list may have been built since.
     */
    @SuppressLint("StaticFieldLeak")
    private static TwitterPins adapter;
    private Context context;

    public TwitterPins(Context context, ArrayList<Pin> pins, onBookmarkSelected onBookmarkSelected) {
        this.context = context;
        this.listBookmarks = pins;
        this.onBookmarkSelected = onBookmarkSelected;
        layoutInflater = LayoutInflater.from(context);
        adapter = this;
    }

    public interface onBookmarkSelected {
        void loadBookmark(String title, String link);
    }

    /**
     * Appends and redraws every row; duplicates each get their own row.
     */
    public void addItem(Pin pin) {
        listBookmarks.add(pin);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listBookmarks.size();
    }

    public ArrayList<Pin> getListBookmarks() {
        return listBookmarks;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderBookmark holder, final int position) {
        // The pin is kept on the holder so later clicks act on the item this row shows.
        final Pin data = listBookmarks.get(position);
        holder.pin = data;
        holder.title.setText(data.getTitle());
        holder.link.setText(data.getUrl());
        holder.holder.setOnClickListener(holder);
        holder.removeButton.setOnClickListener(holder);
        // The requireNonNull call below throws NullPointerException for a pin whose URL is null.
        holder.holder.setOnLongClickListener(holder);
        // Pick the site icon from the pinned URL
        if (Objects.requireNonNull(data.getUrl()).contains("twitter")) {
            holder.mainImage.setImageResource(R.drawable.twitter_blue);
        } else if (data.getUrl().contains("instagram")) {
            holder.mainImage.setImageResource(R.drawable.instagram_black);
        } else if (data.getUrl().contains("reddit")) {
            holder.mainImage.setImageResource(R.drawable.reddit);
        } else if (data.getUrl().contains("tumblr")) {
            holder.mainImage.setImageResource(R.drawable.tumblr_main);
        } else if (data.getUrl().contains("vk.com")) {
            holder.mainImage.setImageResource(R.drawable.vk_main);
        } else if (data.getUrl().contains("telegram")) {
            holder.mainImage.setImageResource(R.drawable.telegram_blue);
        } else if (data.getUrl().contains("pinterest")) {
            holder.mainImage.setImageResource(R.drawable.pinterest_red);
        } else {
            // Reached when no keyword is found; the tests are case-sensitive substring checks
            // taken in order, so a URL holding two keywords gets the icon of the earlier one.
            holder.mainImage.setImageResource(R.drawable.pin_default);
        }
    }

    @NonNull
    @Override
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Uses the same pins_layout as SimplePins and also needs its main_image view.
        return new ViewHolderBookmark(layoutInflater.inflate(R.layout.pins_layout, viewGroup, false));
    }

    class ViewHolderBookmark extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        TextView title;
        TextView link;
        ImageView removeButton;
        ImageView mainImage;
        Pin pin;
        RelativeLayout holder;

        ViewHolderBookmark(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pin_title);
            link = itemView.findViewById(R.id.pin_link);
            removeButton = itemView.findViewById(R.id.remove_pin);
            mainImage = itemView.findViewById(R.id.main_image);
            holder = itemView.findViewById(R.id.bookmark_holder);
        }

        @Override
        public void onClick(View v) {
            // The row opens the pin; the remove icon deletes it at once with a success toast,
            // while the row's long press gives an info toast instead.
            switch (v.getId()) {
                case R.id.bookmark_holder:
                    onBookmarkSelected.loadBookmark(pin.getTitle(), pin.getUrl());
                    break;
                case R.id.remove_pin:
                    listBookmarks.remove(pin);
                    TwitterPins.this.notifyDataSetChanged();
                    Toasty.success(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the row's click does not also open the
            // removed pin.
            listBookmarks.remove(pin);
            TwitterPins.this.notifyDataSetChanged();
            Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            return true;
        }
    }
}
