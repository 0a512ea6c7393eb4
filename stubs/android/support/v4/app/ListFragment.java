// Stand-in for the support library's android.support.v4.app.ListFragment: the framework list fragment.
package android.support.v4.app;

/**
 * Extends the framework ListFragment; the support one extends the support Fragment.
 */
public class ListFragment extends android.app.ListFragment {
}
