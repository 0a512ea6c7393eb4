/*
 * Carries one message to the main thread, where run hands it to superShowError on the captured
 * fragment.
 */
package tuba.tools.fragments;

class PostMessageRunnable
        implements Runnable {


    private final HexTableFragment_ fragment;
    private final String message;

    PostMessageRunnable(final HexTableFragment_ tableFragment, final String txt) {
        fragment = tableFragment;
        message = txt;
    }

    @Override
    public void run() {
        fragment.superShowError(message);
    }
}
