/*
 * When run, asks the diff activity to start its file picker with request code 2 and no preset file
 * name.
 */
package tuba.tools;

class BrowseDiffRunnable
    implements Runnable
{

    final HexDiffActivity activity;

    BrowseDiffRunnable(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startFilePicker(2, null);
    }
}
