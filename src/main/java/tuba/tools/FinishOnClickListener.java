/*
 * Dialog button handler that finishes the splash screen belonging to the install task it was built
 * with.
 */
package tuba.tools;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final InstallBusyboxTask task;

    FinishOnClickListener(InstallBusyboxTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.splash.finish();
    }
}
