/*
 * Gives SettingsFragment the AndroidAnnotations lifecycle hooks. onCreate installs a private
 * OnViewChangedNotifier and creates AppPreferences in the inherited preferences field before
 * super.onCreate runs, then puts back the previous notifier. The root view returned by
 * onCreateView is kept so findViewById works while the view exists. onViewCreated then notifies
 * the helper.
 */
package tuba.tools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tuba.tools.preferences.AppPreferences;

public final class PreferencesFragment extends SettingsFragment implements HasViews {

  private View rootView;
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle bundle) {
    OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
    // Runs before super.onCreate, so the superclass already sees a preferences object.
    initPreferences(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousHelper);
  }

  @Override
  public View findViewById(int i) {
    // Returns null before onCreateView and after onDestroyView.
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
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    annotationHelper.notifyViewChanged(this);
  }



  /**
   * Creates a builder for this fragment.
   */
  public static PreferencesFragmentBuilder builder() {
    return new PreferencesFragmentBuilder();
  }

}
