/*
 * When run, shows the save-as dialog for the stored file name, which may be null when no file was
 * picked.
 */
package tuba.tools;

class ShowSaveAsRunnable
    implements Runnable
{

    final HexTableActivity activity;
    final String fileName;

    ShowSaveAsRunnable(HexTableActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        activity.showSaveAsDialog(fileName);
    }
}
