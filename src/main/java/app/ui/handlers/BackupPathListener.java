/*
 * Receives the path chosen in a file picker and starts a restore from it: the path and the backup
 * activity are wrapped in a RestoreBackupTask and passed to a_2.D with fixed arguments.
 */
package app.ui.handlers;

import app.files.picker.callbacks.PathSelectedListener;
import com.peldevia.makibase.activities.BackupActivity;

import i.b.a.h.a_2;
import kotlin.jvm.internal.Intrinsics;

public final class BackupPathListener implements PathSelectedListener {
    public final BackupActivity activity;

    public BackupPathListener(BackupActivity backupActivity) {
        this.activity = backupActivity;
    }

    @Override
    public final void onPathSelected(String path) {
        BackupActivity backupActivity = this.activity;
        // A null path fails this check before any task is built.
        Intrinsics.checkNotNullExpressionValue(path, "path");
        a_2.D(false, false, null, null, 0, new RestoreBackupTask(backupActivity, path), 31);
    }
}
