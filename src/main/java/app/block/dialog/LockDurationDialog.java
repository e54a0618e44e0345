/*
 * Callback that runs once an end time is picked. It formats the fixed start and the picked end as
 * strings, then opens a text dialog that asks for a reason. Confirming passes both strings to
 * ReasonConfirmListener, which adds the interval; cancelling only hides the keyboard.
 */
package app.block.dialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.ExpressBlockerActivity;
import com.peldevia.makilite.lovely.LovelyTextInputDialog;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class LockDurationDialog extends Lambda<Unit> implements Function2<MaterialDialog, Calendar, Unit> {
    public final ExpressBlockerActivity activity;
    public final Calendar startCalendar;

    @Override
    public Unit invoke(MaterialDialog dialog, Calendar endCalendar) {
        // Both times become strings here, so the listeners downstream never see the Calendar
        // objects.
        String startTime = ExpressBlockerActivity.formatTime(activity, startCalendar);
        String endTime = ExpressBlockerActivity.formatTime(activity, endCalendar);
        LovelyTextInputDialog reasonDialog = new LovelyTextInputDialog(activity, R.style.EditTextTintTheme);
        reasonDialog.setTitle(R.string.lock_usage_title);
        reasonDialog.setIcon(R.drawable.lock_clock_variant);
        reasonDialog.setConfirmButton(android.R.string.ok, new ReasonConfirmListener(this, startTime, endTime));

        reasonDialog.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        reasonDialog.show();
        return Unit.INSTANCE;
    }

    public LockDurationDialog(ExpressBlockerActivity activity, Calendar startCalendar) {
        // Arity 2 matches the two parameters of invoke.
        super(2);
        this.activity = activity;
        this.startCalendar = startCalendar;
    }
}
