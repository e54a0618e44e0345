/*
 * Turns a confirmed reason into a blocked interval. After a success toast, it trims the typed text
 * by hand. If anything but whitespace remains, the text becomes the label; otherwise the
 * blocked_hour string does. It then adds a QuietHoursInterval with the stored start and end
 * strings to the activity's adapter and hides the keyboard.
 */
package app.block.dialog;

import app.main.core.AppUtils;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.peldevia.makilite.R;
import com.peldevia.makilite.lovely.LovelyTextInputDialog;
import com.peldevia.makilite.utils.BlockedHoursAdapter;
import com.peldevia.makilite.utils.QuietHoursInterval;

import es.dmoral.toasty.Toasty;

import java.util.Objects;

/**
 * Positive-button callback of the lock-usage dialog; each confirm adds one interval to
 * the activity's adapter.
 */
public final class ReasonConfirmListener implements LovelyTextInputDialog.OnTextInputConfirmListener {
    public final LockDurationDialog owner;
    public final String startTime;
    public final String endTime;

    @Override
    public final void onTextInputConfirmed(String text) {
        BlockedHoursAdapter adapter;
        Context context = this.owner.activity;
        String doneText = context.getString(R.string.done);
        Toasty.custom(context, doneText, AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp), ContextCompat.getColor(context, R.color.successColor),
                ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
        // Find the bounds of the text without leading and trailing whitespace
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        // Example: "  ab " moves start from 0 to 2, then end from 4 to 3, leaving "ab". Empty text
        // gives end = -1, so the loop never runs and the substring below is empty.
        while (start <= end) {
            // Any char up to and including the space character counts as whitespace, the same test
            // String.trim uses.
            boolean isWhitespace = text.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                end--;
            }
        }
        if (text.subSequence(start, end + 1).toString().length() > 0) {
            startFound = true;
        }
        // False only when the text is empty or all whitespace, which selects the blocked_hour
        // label.
        if (startFound) {
            adapter = this.owner.activity.adapter;
            Objects.requireNonNull(adapter);
            // The label is the text as entered, not the trimmed part.
            QuietHoursInterval interval = new QuietHoursInterval(text, this.startTime, endTime);
            adapter.addItem(interval);
        } else {
            adapter = this.owner.activity.adapter;
            Objects.requireNonNull(adapter);

            String blockedHour = this.owner.activity.getString(R.string.blocked_hour);
            QuietHoursInterval interval = new QuietHoursInterval(blockedHour, this.startTime, endTime);
            adapter.addItem(interval);
        }
        // Runs after either branch has added its interval.
        AppUtils.hideKeyboard(this.owner.activity);
    }

    public ReasonConfirmListener(LockDurationDialog owner, String startTime, String endTime) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
