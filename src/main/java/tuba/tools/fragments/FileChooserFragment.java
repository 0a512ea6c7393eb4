/*
 * List-based file browser that starts from the path saved in preferences, lists directories
 * through ListFilesTask and hands the chosen file name back, either to a target fragment via a
 * shared Handler or to the calling activity as a result. onActivityCreated makes sure the shell
 * terminal is running before the first listing, and setRetainInstance keeps fields such as
 * currentPath and items across configuration changes. Long-press, search and create-file actions
 * are delegated to separate listener classes bound to this fragment.
 */
package tuba.tools.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tuba.tools.filechooser.FileAdapter;
import tuba.tools.filechooser.FileItem;
import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;
import tuba.tools.shell.RootHelper;

public class FileChooserFragment extends ListFragment {

	public static final String TAG = FileChooserFragment.class.getSimpleName();

	/**
	 * Static, so one handler serves every instance; each message carries the target fragment in
	 * obj, the request code in arg1 and the name under "file_name".
	 */
	private static final Handler messageHandler = new CallbackHandler();

	// current path of file manager
	String currentPath = "/";
	ArrayList items = null;
	TextView pathView;
	AppPreferences preferences;
	String newFileName;
	private String lastLoadedPath;
	int resultCode;
	TextWatcher searchWatcher = new FilterTextWatcher(this);
	private Menu optionsMenu;
	PopupWindow popup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The stock list view from super is placed inside the container view of file_choiser, so
		// the custom layout wraps the list.
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.file_choiser, container, false);
		View list = super.onCreateView(inflater, container, savedInstanceState);
		if(root != null){
			ViewGroup listContainer = (ViewGroup)root.findViewById(R.id.container);
			listContainer.addView(list);
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// preferences and pathView are dereferenced here, so both must be set before this runs; an
		// empty saved path falls back to "/".
		currentPath = preferences.getCurrentPath().get();
		if(TextUtils.isEmpty(currentPath)){
			currentPath = "/";
		}
		try {
			// A failure to start the terminal is only printed; the listing still goes ahead.
			if(!RootHelper.getInstance().isHasTerminal()){
				RootHelper.getInstance().startTerminal(getActivity(), preferences.getRootAccess().get());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		getListView().setOnItemLongClickListener(new PopupItemLongClickListener(this));

		setEmptyText(getString(R.string.no_data));
		pathView.setText(" > " + currentPath);
		lastLoadedPath = currentPath;
		// A retained instance already has an adapter after recreation, so it skips reloading.
		if (getListAdapter() == null) {
			loadDirectory(currentPath);
		}
	}

	private ListFilesTask loadTask;

	void loadDirectory(String path) {
		// A request made while a load is running is dropped, not queued, so the running task's
		// path wins.
		if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new ListFilesTask(this);
			loadTask.execute(path);
		}
	}

	public boolean navigateUp() {
		FileAdapter adapter = (FileAdapter) getListAdapter();
		// There is nothing to go back to when no listing exists or currentPath still equals the
		// path recorded at start.
		if (adapter == null || currentPath.equals(lastLoadedPath)) {
			return false;
		}
		for (Object o : items) {
			FileItem item = (FileItem) o;
			if (item.isParent()) {
				loadDirectory(item.getFile().getAbsolutePath());
				break;
			}
		}
		// Reports true even when no parent entry is found and nothing loads.
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.selectfilemenu, menu);
		MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search_file_item), new SearchMenuListener(this));
		optionsMenu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.add_item :
				if (getListAdapter() != null) {
					showCreateFileDialog();
				}
				// The add item is consumed even when no listing exists and no dialog opens; every
				// other item returns false.
				result = true;
				break;
		}
		return result;
	}

	@Override
	public void onPause() {
		// Closes any expanded search before the fragment pauses.
		if (optionsMenu != null) {
			MenuItemCompat.collapseActionView(optionsMenu.findItem(R.id.search_file_item));
		}
		super.onPause();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		File file = ((FileItem)getListAdapter().getItem(position)).getFile();
		if (optionsMenu != null) {
			MenuItemCompat.collapseActionView(optionsMenu.findItem(R.id.search_file_item));
		}
		// Directories open in place; anything else ends the chooser with its path.
		if (file.isDirectory()) {
			loadDirectory(file.getAbsolutePath());
		} else {
			returnResult(file.getAbsolutePath());
		}
	}

	final void returnResult(String fileName) {
		android.app.Fragment target = getTargetFragment();
		// With a FileCallback target, the name goes through the handler, so delivery happens after
		// this call returns, and the chooser pops itself off the back stack.
		if (target != null && target instanceof FileCallback) {
			Message msg = messageHandler.obtainMessage();
			msg.obj = target;
			msg.arg1 = getTargetRequestCode();
			Bundle data = new Bundle();
			data.putString("file_name", fileName);
			msg.setData(data);
			messageHandler.sendMessage(msg);
			getFragmentManager().popBackStack();

		} else {
			Intent result = new Intent();
			result.putExtra("file_name", fileName);
			// The result is set only when the launching intent had extras; the activity finishes
			// either way.
			if (getActivity().getIntent().getExtras() != null) {
				getActivity().setResult(resultCode, result);
			}
			getActivity().finish();
		}
	}

	private void showCreateFileDialog(){
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View createNameLayout = inflater.inflate(R.layout.create_new_file, null);
		final EditText nameField = ((EditText)createNameLayout.findViewById(R.id.file_name));
		nameField.setText(newFileName);

		new AlertDialog.Builder(getActivity())
				.setView(createNameLayout)
				.setTitle(R.string.create)
				.setPositiveButton(android.R.string.ok, new CreateItemClickListener(this, createNameLayout))
				.setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
				.create()
				.show();
	}
}
