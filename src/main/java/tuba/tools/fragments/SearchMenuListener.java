/*
 * Switches the search action view on and off. Expanding it attaches the fragment's searchWatcher
 * to the EditText, focuses the field, and forces the keyboard open. Collapsing it detaches the
 * watcher, clears the text, resets the adapter filter to show every item, and hides the keyboard.
 */
package tuba.tools.fragments;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tuba.tools.filechooser.FileAdapter;

class SearchMenuListener implements MenuItemCompat.OnActionExpandListener {

  final FileChooserFragment fragment;

  SearchMenuListener(FileChooserFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    EditText searchEditText = (EditText) MenuItemCompat.getActionView(item);
    searchEditText.addTextChangedListener(fragment.searchWatcher);
    searchEditText.requestFocus();
    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    // Returning true from both callbacks lets the action view expand and collapse.
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    EditText searchEditText = (EditText) MenuItemCompat.getActionView(item);
    // The watcher is removed before the text is cleared, so clearing does not trigger it. That is
    // why the filter is reset explicitly just below.
    searchEditText.removeTextChangedListener(fragment.searchWatcher);
    searchEditText.setText(null);
    if (fragment.getListAdapter() != null)
      ((FileAdapter) fragment.getListAdapter()).getFilter().filter("");
    // get rid of also keyboard on collapse action view
    searchEditText.clearFocus();
    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

    return true;
  }

}
