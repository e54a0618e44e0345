/* Stand-in for chrisbanes PhotoView (com.github.chrisbanes:PhotoView, served only by JitPack): pinch
 * and double-tap zoom with panning of an ImageView, and a tap listener. Only the members the app calls. */
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
