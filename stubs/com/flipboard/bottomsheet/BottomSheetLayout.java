/*
 * Stand-in for the flipboard bottomsheet library (com.flipboard.bottomsheet), which no registry
 * serves: a FrameLayout that shows a sheet view along its bottom edge over a dimmed content, and
 * dismisses it on a tap outside it. Only the members the app calls.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View dim;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showWithSheetView(View sheetView) {
        showWithSheetView(sheetView, null);
    }

    /** Shows the view as the sheet, replacing a sheet already shown. */
    public void showWithSheetView(View sheetView, ViewTransformer transformer) {
        if (this.sheetView != null) removeSheet();
        dim = new View(getContext());
        dim.setBackgroundColor(0x80000000);
        dim.setOnClickListener(v -> dismissSheet());
        addView(dim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (sheetView.getParent() instanceof ViewGroup) ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        ViewGroup.LayoutParams given = sheetView.getLayoutParams();
        int height = given != null && given.height != ViewGroup.LayoutParams.MATCH_PARENT
                ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(sheetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        sheetView.setClickable(true);
        this.sheetView = sheetView;
        // Called once, with translation 0 and no slide animation, where the library calls its
        // transformer repeatedly as the sheet moves.
        if (transformer != null) transformer.transformView(0, this, sheetView);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        dismissSheet(null);
    }

    /** Removes the sheet, then runs the given action (if any). */
    public void dismissSheet(Runnable runAfterDismiss) {
        // Removal here is immediate, so the action runs at once, not after a dismiss animation as
        // in the library.
        if (sheetView == null) return;
        removeSheet();
        if (runAfterDismiss != null) runAfterDismiss.run();
    }

    private void removeSheet() {
        removeView(sheetView);
        removeView(dim);
        sheetView = null;
        dim = null;
    }
}
