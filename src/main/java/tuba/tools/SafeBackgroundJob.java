package tuba.tools;

import org.androidannotations.api.c_2;

/**
 * Background job for the diff screen that hands any throwable to the default handler.
 */
class SafeBackgroundJob extends c_2 {
    final HexDiffActivity_ activity;

    SafeBackgroundJob(HexDiffActivity_ activity, String name, int priority, String description) {
        super(name, priority, description);
        this.activity = activity;
    }

    @Override
    public void a() {
        try {
            HexDiffActivity_.runJob(activity);
        } catch (Throwable throwable) {
            // Hands the error to the default handler so background failures are reported, not
            // silently lost.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
