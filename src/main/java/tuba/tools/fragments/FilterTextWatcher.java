/*
 * Filters the fragment's FileAdapter by the search text on each change. The before and after
 * callbacks do nothing.
 */
package tuba.tools.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import tuba.tools.filechooser.FileAdapter;

class FilterTextWatcher implements TextWatcher {

  final FileChooserFragment fragment;

  FilterTextWatcher(FileChooserFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    FileAdapter adapter = ((FileAdapter) fragment.getListAdapter());
    // Until a list adapter has been set, typing is ignored.
    if (adapter != null)
      adapter.getFilter().filter(s);
  }
}
