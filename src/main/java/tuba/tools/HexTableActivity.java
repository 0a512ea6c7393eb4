/*
 * Main hex editor screen: it opens files, shows each in its own table fragment and routes menu
 * commands to the current file. Opened files live in the ProviderManager singleton, keyed by path,
 * and the drawer list adapter holds the same paths. A drawer click or a file browse result leads
 * to openFileInTable. That method either shows an existing provider at once or loads it with
 * OpenFileTask, and both end in showFileTable. The fields preferences, toolbar, drawerLayout and
 * drawerList must be set before initViews runs.
 */
package tuba.tools;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import tuba.tools.filechooser.PermissionHelper;
import tuba.tools.block.EmptyBlock;
import tuba.tools.block.PatchedFile;
import tuba.tools.block.ProviderManager;
import tuba.tools.fragments.HexEditorFragment;
import tuba.tools.fragments.HexTableFragment_;
import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;
import tuba.tools.shell.RootHelper;
import tuba.tools.ui.BaseActivity;
import tuba.tools.ui.ByteInputDialog;
import tuba.tools.ui.FindReplaceDialog;
import tuba.tools.ui.JumpDialog;

public class HexTableActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemClickListener {

    public AppPreferences preferences;

    /**
     * Path taken from the launching intent; it is kept so the file can be reopened once the
     * storage permission request returns.
     */
    String currentFilePath;
    private ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public ListView drawerList;

    /**
     * Used to post the follow-up work of onActivityResult. The work then runs in a later
     * main-thread message, not inside the result callback.
     */
    private Handler handler = new Handler();
    private Handler retryHandler = new Handler();

    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares each new
     * press against it.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The provider registry is restored before the base onCreate, so any later initViews call
        // already sees the file paths that were open before recreation.
        ProviderManager.getInstance().restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The reload is posted whenever a path was recorded, whatever the grant result says.
        if (!TextUtils.isEmpty(currentFilePath)) {
            retryHandler.post(new ReloadFileRunnable(this));
        }
    }

    /**
     * Must run after the views and preferences fields are bound. The drawer starts locked with an
     * empty list. It is filled and unlocked only when providers survived from an earlier instance.
     */
    public void initViews() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        disableDrawer();
        drawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_item, R.id.file_name));
        drawerList.setOnItemClickListener(this);
        ArrayList<String> openedFiles = ProviderManager.getInstance().getProviderPaths();
        if (openedFiles != null && !openedFiles.isEmpty()) {
            findViewById(R.id.open_file_block).setVisibility(View.GONE);
            drawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_item, R.id.file_name, openedFiles));
            enableDrawer();
        }
        Uri fileUri = getIntent().getData();
        if (fileUri != null) {
            try {
                // The encoded path is decoded with the platform charset, so "%20" becomes a space
                // and a plus sign stays one; an unsupported charset leaves the file unopened with
                // no message.
                currentFilePath = URLDecoder.decode(fileUri.getEncodedPath().replace("+", "%2B"), Charset.defaultCharset().name());
                // Clearing the data keeps a later initViews call on this same intent from opening
                // the file a second time.
                getIntent().setData(null);
                File fileToOpen = new File(currentFilePath);
                // The parent folder becomes the browser's starting path. For "/sdcard/a.bin" that
                // is "/sdcard". A path with no parent, such as "/", falls back to the root.
                if (fileToOpen.getParent() == null) {
                    preferences.getCurrentPath().put("/");
                } else {
                    preferences.getCurrentPath().put(fileToOpen.getParent());
                }
                // Without write permission, opening waits for onRequestPermissionsResult, which
                // reloads currentFilePath.
                if (!PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    openFileInTable(currentFilePath);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        supportInvalidateOptionsMenu();
    }

    public void openFile() {
        startFileBrowse(1, null);
    }

    @Override
    public void onBackPressed() {
        // A back press first goes to the current fragment; only when it had nothing to hide does
        // the exit logic run. Two presses within 3000 ms close the screen. For example, presses at
        // 10000 and 12500 ms are 2500 ms apart, so the screen exits. A second press at 13500 ms is
        // 3500 ms after the first, so it shows the toast again and becomes the new reference time.
        if (getCurrentFragment() == null || !getCurrentFragment().hideIfShown()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < 3000) {
                // All open providers are dropped before leaving.
                ProviderManager.getInstance().clearAll();
                super.onBackPressed();
            } else {
                lastBackPressTime = currentTime;
                Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ListAdapter adapter = drawerList.getAdapter();
        // Copies every drawer path into the bundle together with the toolbar title;
        // ProviderManager then saves its own state into the same bundle.
        ArrayList<String> openedFiles = new ArrayList(adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            openedFiles.add((String) adapter.getItem(i));
        }
        outState.putStringArrayList("opened_files", openedFiles);
        if (getSupportActionBar().getTitle() != null) {
            outState.putString("title", getSupportActionBar().getTitle().toString());
        }
        ProviderManager.getInstance().saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            this.drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        openFileInTable((String) drawerList.getAdapter().getItem(position));
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isCreated = super.onCreateOptionsMenu(menu);
        ListAdapter adapter = drawerList.getAdapter();
        // With no file open, a reduced menu is inflated. The other code paths call
        // supportInvalidateOptionsMenu after files are opened or closed so that this choice is
        // made again.
        if (adapter == null || adapter.isEmpty()) {
            getMenuInflater().inflate(R.menu.mainmenu_no_opened, menu);
        } else {
            getMenuInflater().inflate(R.menu.mainmenu, menu);
        }
        return isCreated;
    }

    /**
     * Returns null when no fragment is shown, when the fragment's name is the literal text "null",
     * or when the provider lookup throws. Every menu action that needs a file checks for that
     * null.
     */
    final PatchedFile getCurrentDocument() {
        PatchedFile fileFromTable = null;
        if (getCurrentFragment() != null) {
            String fileName = getCurrentFragment().getFileName();
            if (!fileName.equals("null")) {
                try {
                    fileFromTable = ProviderManager.getInstance().getProvider(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileFromTable;
    }

    final HexEditorFragment getCurrentFragment() {
        return (HexEditorFragment) getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /**
     * Setting the toggle to null is what makes onPostCreate and onConfigurationChanged skip it.
     */
    private void disableDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationIcon(null);
        drawerToggle = null;
    }

    /**
     * A new toggle is built on every call, and OpenFileTask calls this after each open.
     */
    final void enableDrawer() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionSelected;
        // Each handled case returns true even when it did nothing because no file was open.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                isOptionSelected = true;
                break;
            case R.id.diff:
                HexDiffActivity_.intent(this).start();
                isOptionSelected = true;
                break;
            case R.id.open_file:
                startFileBrowse(1, null);
                isOptionSelected = true;
                break;
            case R.id.find:
                if (getCurrentDocument() != null) {
                    FindReplaceDialog dialogFragment = FindReplaceDialog.newInstance();
                    dialogFragment.setCallback(new SearchDialogListener(this));
                    dialogFragment.show(getSupportFragmentManager(), ByteInputDialog.TAG);
                }
                isOptionSelected = true;
                break;
            case R.id.save_file:
                if (getCurrentDocument() != null) {
                    new SaveCurrentFileTask(this).execute(new String[0]);
                }
                isOptionSelected = true;
                break;
            case R.id.save_file_as:
                PatchedFile document = getCurrentDocument();
                if (document != null) {
                    showSaveAsDialog(document.getAbsolutePath());
                }
                isOptionSelected = true;
                break;
            case R.id.save_diff:
                PatchedFile fileFromTable = getCurrentDocument();
                if (fileFromTable != null) {
                    if (!fileFromTable.hasEdits()) {
                        Toast.makeText(this, R.string.no_changes, Toast.LENGTH_LONG).show();
                    } else {
                        // The suggested diff name is the file path plus ".diff", so
                        // "/sdcard/a.bin" suggests "/sdcard/a.bin.diff".
                        showSaveDiffDialog(fileFromTable.getAbsolutePath() + ".diff");
                    }
                }
                isOptionSelected = true;
                break;
            case R.id.close_tab:
                HexEditorFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    String fileName = fragment.getFileName();
                    // Closing a tab drops its provider, its drawer entry and its fragment.
                    ProviderManager.getInstance().removeProvider(fileName);
                    ArrayAdapter adapter = (ArrayAdapter) drawerList.getAdapter();
                    adapter.remove(fileName);
                    adapter.notifyDataSetChanged();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
                    // When the last tab closes, the empty-state block and the locked drawer come
                    // back and the removal is committed here. Otherwise the same transaction is
                    // handed to showFileTable, which shows the last path in the list and commits
                    // it.
                    if (adapter.getCount() == 0) {
                        findViewById(R.id.open_file_block).setVisibility(View.VISIBLE);
                        disableDrawer();
                        transaction.commit();
                        supportInvalidateOptionsMenu();
                    } else {
                        showFileTable(transaction, (String) adapter.getItem(adapter.getCount() - 1));
                    }
                }
                isOptionSelected = true;
                break;
            case R.id.jump:
                PatchedFile file = getCurrentDocument();
                if (file != null) {
                    JumpDialog jumpDialog = JumpDialog.newInstance();
                    jumpDialog.setCallback(new GotoOffsetListener(this, file));
                    jumpDialog.show(getSupportFragmentManager(), ByteInputDialog.TAG);
                }
                isOptionSelected = true;
                break;
            case R.id.edit_undo:
                PatchedFile patchedFile = getCurrentDocument();
                if (patchedFile != null) {
                    // popEdit returns the section of the undone edit, or null when there is
                    // nothing to undo. The table highlights that section and scrolls to its start.
                    EmptyBlock section = patchedFile.popEdit();
                    if (section != null) {
                        getCurrentFragment().getTable().setMarkedSection(section);
                        getCurrentFragment().getTable().seekTo(section.getStart());
                    }
                }
                isOptionSelected = true;
                break;
            case R.id.apply_diff:
                PatchedFile openFile = getCurrentDocument();
                if (openFile != null) {
                    // A modified file first needs confirmation through ApplyDiffListener. An
                    // unmodified one goes straight to the browser with request code 2, which
                    // onActivityResult loads as a diff.
                    if (openFile.isModified()) {
                        new AlertDialog.Builder(this).setMessage(getString(R.string.unsaved_data_alert)).setPositiveButton(getString(android.R.string.yes), new ApplyDiffListener(this)).setNegativeButton(getString(android.R.string.no), null).show();
                    } else {
                        startFileBrowse(2, null);
                    }
                }
                isOptionSelected = true;
                break;
            case R.id.settings:
                // Request code 5 is also passed as the extra "code", which PreferencesActivity
                // sends back as its result code.
                PreferencesActivity_.intent(this).withCode(5).startForResult(5);
                isOptionSelected = true;
                break;
            default:
                isOptionSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isOptionSelected;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A root terminal is started only when none exists, with the root-access preference
            // passed in.
            if (!RootHelper.getInstance().isHasTerminal()) {
                RootHelper.getInstance().startTerminal(this, new AppPreferences(this).getRootAccess().get());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same number is sent as the browser's "code" extra and as the request code, so
     * onActivityResult dispatches on it. Codes 1 to 4 mean open, load diff, save diff and save as.
     */
    protected void startFileBrowse(int operation, String filePath) {
        HexFileBrowseActivity_.intent(this).withCode(operation).withFileName(filePath).startForResult(operation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or missing extras yields a null path. Codes 1 to 3 ignore an empty
        // path.
        String filePath = data != null && data.getExtras() != null ? data.getExtras().getString("file_name") : null;
        switch (requestCode) {
            case 1:
                if (!TextUtils.isEmpty(filePath)) {
                    handler.post(new LoadFileRunnable(this, filePath));
                    break;
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(filePath)) {
                    handler.post(new LoadDiffRunnable(this, filePath));
                    break;
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(filePath)) {
                    handler.post(new ShowSaveDiffRunnable(this, filePath));
                    break;
                }
                break;
            case 4:
                // Save-as posts even when the path is null or empty, and the dialog is then given
                // that value.
                handler.post(new ShowSaveAsRunnable(this, filePath));
                break;
        }
    }

    void openFileInTable(String filePath) {
        // A file whose provider already exists is shown without loading. Otherwise OpenFileTask
        // reads it on a background thread and shows it when done.
        if (ProviderManager.getInstance().hasProvider(filePath)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            showFileTable(transaction, filePath);
            supportInvalidateOptionsMenu();
            return;
        }
        new OpenFileTask(this).execute(new String[]{filePath});
    }

    /**
     * Each path has at most one fragment, tagged with the path. The current fragment is detached,
     * not removed, so switching back attaches the kept fragment with its state; a new fragment is
     * built only for a path not yet seen.
     */
    void showFileTable(FragmentTransaction transaction, String fileName) {
        HexEditorFragment oldFragment = getCurrentFragment();
        if (oldFragment != null) {
            transaction.detach(oldFragment);
        }
        findViewById(R.id.open_file_block).setVisibility(View.GONE);
        HexEditorFragment keptFragment = (HexEditorFragment) getSupportFragmentManager().findFragmentByTag(fileName);
        if (keptFragment == null) {
            transaction.replace(R.id.main_layout, HexTableFragment_.builder().arg("TableFragment.file_name", fileName).build(), fileName);
        } else {
            transaction.attach(keptFragment);
        }
        // Committing while allowing state loss lets this run from posted or task callbacks even
        // after the activity state has been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The dialog opens with the suggested name. Its browse listener starts file selection, whose
     * result (request code 3) comes back through onActivityResult and shows this dialog again.
     */
    final void showSaveDiffDialog(String saveToFile) {
        Bundle argument = new Bundle();
        argument.putString("SelectFileDialog.file_name", saveToFile);
        SelectFileDialog selectFileDialog = new SelectFileDialog();
        selectFileDialog.setArguments(argument);
        selectFileDialog.setPositiveListener(new SaveConfirmListener(this, selectFileDialog));
        selectFileDialog.setBrowseListener(new BrowseSaveDiffListener(this, saveToFile));
        selectFileDialog.show(getSupportFragmentManager(), "SelectFileDialog");
    }

    final void showSaveAsDialog(String saveToFile) {
        Bundle argument = new Bundle();
        argument.putString("SelectFileDialog.file_name", saveToFile);
        SelectFileDialog selectFileDialog = new SelectFileDialog();
        selectFileDialog.setArguments(argument);
        selectFileDialog.setPositiveListener(new SaveCurrentListener(this, selectFileDialog));
        selectFileDialog.setBrowseListener(new BrowseSaveAsListener(this, saveToFile));
        selectFileDialog.show(getSupportFragmentManager(), "SelectFileDialog");
    }

    @Override
    protected void onStart() {
        super.onStart();
        HexApp_.getInstance().trackScreen("HexTableActivity");
    }
}
