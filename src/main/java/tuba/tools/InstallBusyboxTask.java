/*
 * Background task that installs busybox and starts a shell, showing each step's status on the
 * splash screen. doInBackground runs doInstall, whose publishProgress calls reach showStatus on
 * the UI thread, and onPostExecute passes the outcome to showResult, which either opens the next
 * screen or shows the stored error in a dialog that finishes the splash.
 */
package tuba.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import tuba.tools.hexfull.R;
import tuba.tools.shell.RootHelper;

class InstallBusyboxTask extends AsyncTask<Void, String, Boolean> {
    String message;
    final Splash splash;

    InstallBusyboxTask(Splash splash) {
        this.splash = splash;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return doInstall(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showStatus(values);
    }

    protected void showStatus(String... values) {
        splash.statusView.setText(values[0]);
    }

    protected Boolean doInstall(Void... voids) {
        Context context = splash;
        try {
            publishProgress(context.getString(R.string.busybox_check));
            RootHelper.installBusybox(splash);
            publishProgress(context.getString(R.string.start_shell));
            boolean rootAccess = splash.preferences.getRootAccess().get();
            try {
                RootHelper.getInstance().startTerminal(splash, rootAccess);
            } catch (IOException exception) {
                // Without root requested the failure is final; with root it retries once without
                // root and saves root access as off.
                if (!rootAccess) {
                    throw exception;
                }
                RootHelper.getInstance().startTerminal(context, false);
                splash.preferences.getRootAccess().put(false);
            }
        } catch (IOException exception) {
            // The message is kept in the field for showResult, which runs later on the UI thread.
            message = exception.getMessage();
            HexApp_.getInstance().trackException(exception);
            return false;
        }
        return true;
    }

    protected void showResult(Boolean success) {
        if (success) {
            splash.startActivity(splash.createNextIntent());
            return;
        }
        // Back press cannot close this dialog; its OK button finishes the splash.
        new AlertDialog.Builder(splash)
                .setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
                .setMessage(message).setCancelable(false)
                .create().show();
    }
}
