/*
 * Collects fileName and code into the inherited argument bundle through chained calls, then
 * creates a FileBrowserFragment carrying them. The keys must match the ones that fragment reads
 * back in readArguments.
 */
package tuba.tools.fragments;

import org.androidannotations.api.builder.FragmentBuilder;

public class FileBrowserFragmentBuilder extends FragmentBuilder {



  public FileChooserFragment build() {
    FileBrowserFragment fragment_ = new FileBrowserFragment();
    fragment_.setArguments(args);
    return fragment_;
  }

  public FileBrowserFragmentBuilder withFileName(String fileName) {
    args.putString("fileName", fileName);
    return this;
  }

  public FileBrowserFragmentBuilder withCode(int code) {
    args.putInt("code", code);
    return this;
  }
}
