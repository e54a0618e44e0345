/*
 * Stand-in for the flipkart springy chat heads library (com.flipkart.chatheads), which no registry
 * serves: the round floating head shown for one key.
 */
package com.flipkart.chatheads.ui;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * A plain ImageView: the library's spring motion and dragging are absent.
 */
public class ChatHead<T extends Serializable> extends ImageView {

    private final T key;

    public ChatHead(Context context, T key) {
        super(context);
        this.key = key;
        setScaleType(ScaleType.CENTER_CROP);
    }

    public T getKey() {
        return key;
    }
}
