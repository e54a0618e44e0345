/*
 * Callback that runs once the quiet-hours end time is picked. It shows a success toast, appends a
 * PendingBlockEntry spanning the formatted start and end to the activity adapter's items, and then
 * calls host.a_5.b(). No reason is asked for, so every entry gets the quiet_hour label.
 */
package app.block.dialog;

import app.base.core.adapters.ExpressBlockerHost;
import app.base.core.models.PendingBlockEntry;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevia.makibase.preferences.QuietHoursActivity;
import com.peldevia.makilite.R;

import es.dmoj.toasty.Toasty;

import java.util.Calendar;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class QuietHoursDialog extends Lambda implements Function2<MaterialDialog, Calendar, Unit> {
    public final QuietHoursActivity activity;
    public final Calendar startCalendar;

    @Override
    public Unit invoke(MaterialDialog dialog, Calendar calendarEnd) {
        String startTime = QuietHoursActivity.formatTime(activity, this.startCalendar);
        String endTime = QuietHoursActivity.formatTime(activity, calendarEnd);
        Context context = this.activity;
        String string = context.getString(R.string.done);
        Typeface typeface = Toasty.a;
        Toasty.custom(context, string, AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp), ContextCompat.getColor(context, R.color.successColor),
        ContextCompat.getColor(context, R.color.defaultTextColor), 1, false, true).show();
        ExpressBlockerHost host = this.activity.adapter;
        // Throws NullPointerException if the activity has no adapter; by then the toast has
        // already shown and nothing has been added.
        Objects.requireNonNull(host);

        String quietHour = this.activity.getString(R.string.quiet_hour);

        PendingBlockEntry pendingBlockEntry = new PendingBlockEntry(quietHour, startTime, endTime);
        // Items are only appended, so picking the same interval twice gives two entries.
        host.items.add(pendingBlockEntry);
        host.a_5.b();
        return Unit.INSTANCE;
    }

    public QuietHoursDialog(QuietHoursActivity quietHoursActivity, Calendar calendar) {
        // Arity 2 matches the two parameters of invoke.
        super(2);
        this.activity = quietHoursActivity;
        this.startCalendar = calendar;
    }
}
