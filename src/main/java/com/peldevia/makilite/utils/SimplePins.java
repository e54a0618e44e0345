/*
 * Shows a list of pins as title and URL rows in a RecyclerView, opens a pin through the
 * onBookmarkSelected callback, lets rows be reordered by drag, and removes pins either after a
 * confirmation dialog or at once on a long press of the remove icon. Pressing a row's title starts
 * a drag through OnStartDragListener, and each drag step comes back from TouchHelperCallback as
 * onItemMove. Every add, swap and removal acts on the list passed to the constructor, so the
 * caller's list and getListBookmarks hold the order that is shown.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.lovely.LovelyStandardDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;

public class SimplePins extends RecyclerView.Adapter<SimplePins.ViewHolderBookmark> implements TouchHelperAdapter {

    private LayoutInflater layoutInflater;
    /**
     * The caller's list itself, not a copy; rows are drawn straight from it by index.
     */
    private ArrayList<Pin> listBookmarks;
    private onBookmarkSelected onBookmarkSelected;
    /**
     * Holds the most recently constructed instance. The holders' removal paths notify their own
     * adapter, as another list may have been built since.
     */
    @SuppressLint("StaticFieldLeak")
    private static SimplePins adapter;
    private Context context;
    /**
     * Told which holder to start dragging when its title is pressed.
     */
    private final OnStartDragListener mDragStartListener;

    public SimplePins(Context context, ArrayList<Pin> pins, onBookmarkSelected onBookmarkSelected,
                      OnStartDragListener dragStartListener) {
        this.context = context;
        this.listBookmarks = pins;
        this.onBookmarkSelected = onBookmarkSelected;
        layoutInflater = LayoutInflater.from(context);
        adapter = this;
        mDragStartListener = dragStartListener;
    }

    public interface onBookmarkSelected {
        void loadBookmark(String title, String link);
    }

    /**
     * Appends at the end, and a pin equal to one already listed still gets its own row; the whole
     * list is redrawn rather than one inserted row.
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

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolderBookmark holder, final int position) {
        final Pin data = listBookmarks.get(position);
        holder.pin = data;
        holder.title.setText(data.getTitle());
        holder.link.setText(data.getUrl());
        holder.holder.setOnClickListener(holder);
        holder.removeButton.setOnClickListener(holder);
        // A long press on the row drags it, so the instant remover sits on the remove icon.
        holder.removeButton.setOnLongClickListener(holder);

        // Touching the title starts a drag of the row
        holder.title.setOnTouchListener((v, event) -> {
            // Only the initial press starts the drag; returning false leaves the event unconsumed,
            // so the title's normal touch handling still runs.
            if (MotionEventCompat.getActionMasked(event) ==
                    MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder);
            }
            return false;
        });
    }

    @NonNull
    @Override
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolderBookmark(layoutInflater.inflate(R.layout.pins_layout, viewGroup, false));
    }

    /**
     * Swaps the two pins rather than removing and reinserting, e.g. a move from 1 to 2 exchanges
     * elements 1 and 2 and notifyItemMoved animates just that move; returning true tells the touch
     * helper the move was taken.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(listBookmarks, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * One row, also a TouchHelperViewHolder so the drag callback can highlight it while it is
     * held.
     */
    class ViewHolderBookmark extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener, TouchHelperViewHolder {
        TextView title;
        TextView link;
        ImageView removeButton;
        Pin pin;
        RelativeLayout holder;

        ViewHolderBookmark(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pin_title);
            link = itemView.findViewById(R.id.pin_link);
            removeButton = itemView.findViewById(R.id.remove_pin);
            holder = itemView.findViewById(R.id.bookmark_holder);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            // The holder listens to both the row and the remove icon, so the view id picks the
            // action; other ids do nothing.
            switch (v.getId()) {
                case R.id.bookmark_holder:
                    onBookmarkSelected.loadBookmark(pin.getTitle(), pin.getUrl());
                    break;
                case R.id.remove_pin:
                    deleteAlert();
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Removes without confirmation; ArrayList.remove drops the first element equal to the
            // pin, and returning true consumes the press so no click follows.
            listBookmarks.remove(pin);
            SimplePins.this.notifyDataSetChanged();
            Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            return true;
        }

        private void deleteAlert() {
            boolean darkTheme;
            boolean blueGrey;
            boolean redDark;
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // A missing preference reads as the empty string, which matches none of the three dark
            // theme keys.
            darkTheme = sharedPreferences.getString("themes_preference", "").
                    equals("darktheme");
            blueGrey = sharedPreferences.getString("themes_preference", "").
                    equals("bluegreydark");
            redDark = sharedPreferences.getString("themes_preference", "").
                    equals("mreddark");

            LovelyStandardDialog dialog = new LovelyStandardDialog(context);
            // The dark palette is used if any dark theme is chosen, or if auto night is on during
            // night time, e.g. bluegreydark gives drawer_back colors, while an unset theme with
            // auto_night off gives white.
            if (darkTheme || blueGrey || redDark || (sharedPreferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(context))) {
                dialog.setBackgroundColorRes(R.color.drawer_back);
                dialog.setTopColorRes(R.color.drawer_back);
                dialog.setButtonsColorRes(R.color.colorPrimary);
            } else {
                dialog.setBackgroundColorRes(R.color.white);
                dialog.setTopColorRes(R.color.white);
                dialog.setButtonsColorRes(R.color.black);
            }
            dialog.setTitle(R.string.remove_bookmark);
            // The message names the pin through the are_you_sure format string.
            dialog.setMessage(context.getResources().getString(R.string.are_you_sure, pin.getTitle()));
            dialog.setPositiveButton(context.getResources().getString(R.string.ok), v -> {
                // Removal happens only on OK and shows a success toast, where the long press shows
                // an info toast.
                listBookmarks.remove(pin);
                SimplePins.this.notifyDataSetChanged();
                Toasty.success(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }
}
