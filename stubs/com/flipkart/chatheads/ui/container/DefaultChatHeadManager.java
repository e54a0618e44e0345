/*
 * Stand-in for the flipkart springy chat heads library (com.flipkart.chatheads), which no registry
 * serves: keeps the heads of one WindowManagerContainer. Tapping a minimized head maximizes with
 * it selected, tapping the selected head minimizes, a long press closes a head.
 */
package com.flipkart.chatheads.ui.container;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.flipkart.chatheads.ui.ChatHead;
import com.flipkart.chatheads.ui.ChatHeadArrangement;
import com.flipkart.chatheads.ui.ChatHeadViewAdapter;
import com.flipkart.chatheads.ui.MaximizedArrangement;
import com.flipkart.chatheads.ui.MinimizedArrangement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultChatHeadManager<T extends Serializable> {

    private final Context context;
    private final WindowManagerContainer container;
    private final List<ChatHead<T>> chatHeads = new ArrayList<>();
    private ChatHeadViewAdapter<T> viewAdapter;
    private ChatHeadArrangement arrangement = new MinimizedArrangement();
    private ChatHead<T> attached;

    public DefaultChatHeadManager(Context context, WindowManagerContainer container) {
        this.context = context;
        this.container = container;
    }

    public void setViewAdapter(ChatHeadViewAdapter<T> viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    /** Adds a head for key, or returns the one it already has; the new head goes last in the row. */
    public ChatHead<T> addChatHead(T key, boolean isSticky, boolean animated) {
        // isSticky and animated are ignored in this stub. Heads appear at once, and a long press
        // closes any head, where the library animates heads in and closes them by dragging.
        ChatHead<T> chatHead = findChatHeadByKey(key);
        if (chatHead != null) return chatHead;
        ChatHead<T> head = new ChatHead<>(context, key);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        head.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
        head.setOnClickListener(v -> {
            if (arrangement.isMaximized() && head == chatHeads.get(0)) {
                setArrangement(MinimizedArrangement.class, null);
            } else {
                bringToFront(head);
                setArrangement(MaximizedArrangement.class, null);
            }
        });
        head.setOnLongClickListener(v -> {
            removeChatHead(head);
            return true;
        });
        chatHeads.add(head);
        container.heads.addView(head, new LinearLayout.LayoutParams(size, size));
        layout();
        return head;
    }

    public ChatHead<T> findChatHeadByKey(T key) {
        for (ChatHead<T> chatHead : chatHeads) {
            if (chatHead.getKey().equals(key)) return chatHead;
        }
        return null;
    }

    /** Makes the head the selected one: first in the row, its content shown when maximized. */
    public void bringToFront(ChatHead<T> chatHead) {
        if (chatHead == null || !chatHeads.remove(chatHead)) return;
        chatHeads.add(0, chatHead);
        container.heads.removeView(chatHead);
        container.heads.addView(chatHead, 0);
        layout();
    }

    public ChatHeadArrangement getActiveArrangement() {
        return arrangement;
    }

    public void setArrangement(Class<? extends ChatHeadArrangement> arrangement, Bundle extras) {
        // extras are ignored here, though the library's arrangements read them. Any class but
        // MaximizedArrangement gives minimized.
        this.arrangement = arrangement == MaximizedArrangement.class ? new MaximizedArrangement() : new MinimizedArrangement();
        layout();
    }

    public void reloadDrawable(ChatHead<T> chatHead, Drawable drawable) {
        if (chatHead != null) chatHead.setImageDrawable(drawable);
    }

    private void removeChatHead(ChatHead<T> chatHead) {
        if (chatHead == attached) attached = null;
        chatHeads.remove(chatHead);
        container.heads.removeView(chatHead);
        viewAdapter.removeView(chatHead.getKey(), chatHead, container.content);
        layout();
    }

    private void layout() {
        boolean maximized = arrangement.isMaximized();
        ChatHead<T> front = chatHeads.isEmpty() ? null : chatHeads.get(0);
        for (ChatHead<T> chatHead : chatHeads) {
            chatHead.setVisibility(maximized || chatHead == front ? View.VISIBLE : View.GONE);
        }
        ChatHead<T> shown = maximized ? front : null;
        if (attached != shown) {
            if (attached != null) viewAdapter.detachView(attached.getKey(), attached, container.content);
            if (shown != null) viewAdapter.attachView(shown.getKey(), shown, container.content);
            attached = shown;
        }
        container.setMaximized(maximized);
    }
}
