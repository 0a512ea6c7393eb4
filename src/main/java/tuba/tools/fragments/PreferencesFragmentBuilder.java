/*
 * Creates a PreferencesFragment that carries the builder's argument bundle and returns it as a
 * SettingsFragment.
 */
package tuba.tools.fragments;

import org.androidannotations.api.builder.FragmentBuilder;

public class PreferencesFragmentBuilder extends FragmentBuilder {



  public SettingsFragment build() {
    PreferencesFragment fragment_ = new PreferencesFragment();
    fragment_.setArguments(args);
    return fragment_;
  }
}
