/*
 * Connects a concrete FileChooserFragment to AndroidAnnotations view binding. During onCreate, a
 * private OnViewChangedNotifier is installed as the current notifier. Registering this fragment as
 * a listener and reading the fileName and code arguments happen against that notifier, and then
 * the previous notifier is put back. After the view exists, onViewCreated notifies the helper,
 * which calls onViewChanged to bind pathView from the root view kept by onCreateView.
 */
package tuba.tools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;

public final class FileBrowserFragment extends FileChooserFragment implements HasViews, OnViewChangedListener {

  private View rootView;
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle bundle) {
    // The swap must come before initPreferences so the listener registration reaches this
    // fragment's notifier. The restore follows super.onCreate.
    OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
    initPreferences(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousHelper);
  }

  @Override
  public View findViewById(int i) {
    // Returns null before onCreateView and after onDestroyView, so any lookup outside the view's
    // lifetime yields null.
    return (rootView == null)?null:rootView.findViewById(i);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    this.rootView = null;
    super.onDestroyView();
  }

  private void initPreferences(Bundle savedInstanceState) {
    preferences = new AppPreferences(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readArguments();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    annotationHelper.notifyViewChanged(this);
  }



  /**
   * Creates a builder for this fragment.
   */
  public static FileBrowserFragmentBuilder builder() {
    return new FileBrowserFragmentBuilder();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Runs through notifyViewChanged in onViewCreated, so pathView is unset until the view has
    // been created.
    pathView = ((TextView) hasViews.findViewById(R.id.path));

  }

  private void readArguments() {
    Bundle args = getArguments();
    if (args != null) {
      // A missing key leaves newFileName or resultCode at its current value.
      if (args.containsKey("fileName"))
        newFileName = args.getString("fileName");
      if (args.containsKey("code"))
        resultCode = args.getInt("code");
    }
  }

}
