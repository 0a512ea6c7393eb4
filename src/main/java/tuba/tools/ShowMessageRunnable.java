/*
 * Runnable that shows a message through the diff activity's superclass showMessage, passing the
 * finish flag along with it.
 */
package tuba.tools;

class ShowMessageRunnable implements Runnable {
    final HexDiffActivity_ activity;
    final String message;
    final boolean finish;

    ShowMessageRunnable(HexDiffActivity_ activity, String message, boolean finish) {
        this.activity = activity;
        this.message = message;
        this.finish = finish;
    }

    @Override
    public void run() {
        HexDiffActivity_.callSuperShowMessage(activity, message, finish);
    }
}
