/*
 * Stand-in for the flipkart springy chat heads library (com.flipkart.chatheads), which no registry
 * serves: one overlay window (SYSTEM_ALERT_WINDOW) holding a row of heads and, below it, the
 * selected head's content.
 */
package com.flipkart.chatheads.ui.container;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class WindowManagerContainer {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    final LinearLayout root;
    final LinearLayout heads;
    final FrameLayout content;

    @SuppressWarnings("deprecation")
    public WindowManagerContainer(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        heads = new LinearLayout(context);
        content = new FrameLayout(context);
        root.addView(heads, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        setMaximized(false);
        windowManager.addView(root, params);
    }

    /**
     * Minimized, the window wraps the front head and takes no keys, so the screen below stays
     * usable; maximized, it fills the screen and takes the keyboard for the content.
     */
    void setMaximized(boolean maximized) {
        content.setVisibility(maximized ? View.VISIBLE : View.GONE);
        params.width = maximized ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = params.width;
        params.flags = maximized ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (root.getParent() != null) windowManager.updateViewLayout(root, params);
    }

    public void destroy() {
        if (root.getParent() != null) windowManager.removeView(root);
    }
}
