/*
 * When run, shows the saved-navigation success toast: the R.string.saved_nav message with a check
 * icon and the success color, using the context of the owning SaveNavigationTask.
 */
package app.ui.handlers;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;
import kotlin.jvm.internal.Intrinsics;

public final class SavedNavToastRunnable implements Runnable {
    public final SaveNavigationTask owner;

    @Override
    public final void run() {
        // The context is read from the task when the runnable runs, not when it is built.
        Context context = this.owner.context;
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.saved_nav);
        Typeface typeface = Toasty.a;
        Toasty.custom(context, string, AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp), ContextCompat.getColor(context, R.color.successColor), ContextCompat.getColor(context, R.color.defaultTextColor), 1, false, true).show();
    }

    public SavedNavToastRunnable(SaveNavigationTask task) {
        this.owner = task;
    }
}
