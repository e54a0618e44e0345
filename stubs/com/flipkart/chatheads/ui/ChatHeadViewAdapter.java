/*
 * Stand-in for the flipkart springy chat heads library (com.flipkart.chatheads), which no registry
 * serves: the app's side of the heads, giving each key its face and its content view.
 */
package com.flipkart.chatheads.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface ChatHeadViewAdapter<T> {

    /** Adds the key's content view to parent, shown while its head is selected and maximized. */
    View attachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    /** Takes the key's content view out of parent; it may be attached again later. */
    void detachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    /** The head is closed: its content view goes for good. */
    void removeView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    Drawable getChatHeadDrawable(T key);
}
