/*
 * Background executor job that runs the diff activity's superclass runDiff through the generated
 * class's static helper.
 */
package tuba.tools;

import org.androidannotations.api.BackgroundExecutor;

class SafeBackgroundJob extends BackgroundExecutor.Task {
    final HexDiffActivity_ activity;

    SafeBackgroundJob(HexDiffActivity_ activity, String name, int priority, String description) {
        super(name, priority, description);
        this.activity = activity;
    }

    @Override
    public void execute() {
        try {
            HexDiffActivity_.callSuperRunDiff(activity);
        } catch (Throwable throwable) {
            // Any throwable goes to the default uncaught-exception handler with the current worker
            // thread instead of being rethrown.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
