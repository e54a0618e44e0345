package app.main.core.interfaces;

/**
 * A page that handles the back key itself first, e.g. by going back in its web view.
 */
public interface BackHandlingFragment {

    /**
     * @return true when the page used the back press, so the activity does nothing more.
     */
    boolean handleBackPress();
}
