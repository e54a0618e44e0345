/*
 * Implemented by page fragments such as BaseFragment, whose scrollToTop scrolls its web view up or
 * reloads its home page.
 */
package app.messenger;

import android.content.Intent;

/**
 * A main-screen page that MainActivity hands activity results to and scrolls to the top when its
 * tab is selected again.
 */
public interface ActivityResultHandler {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void scrollToTop();
}
