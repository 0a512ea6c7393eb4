package tuba.tools;

/**
 * Shows the message on the diff screen, passing the flag unchanged.
 */
class ShowMessageRunnable implements Runnable {
    final HexDiffActivity_ activity;
    final String message;
    final boolean flag;

    ShowMessageRunnable(HexDiffActivity_ activity, String message, boolean flag) {
        this.activity = activity;
        this.message = message;
        this.flag = flag;
    }

    @Override
    public void run() {
        HexDiffActivity_.callSuperShowMessage(activity, message, flag);
    }
}
