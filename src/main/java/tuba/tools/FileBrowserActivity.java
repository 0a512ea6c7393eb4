/*
 * Hosts a file-browser fragment on a screen with a toolbar. onCreate asks for external-storage
 * write permission if it is not already held. setupViews, which needs the toolbar field already
 * bound, adds a FileBrowserFragment built from the code and fileName fields unless the container
 * already holds a fragment, then titles the bar from a "title" extra or a default string. The back
 * key first goes to the fragment tagged FileChooserFragment.TAG through navigateUp, and onStart
 * reports the screen to analytics. The code and fileName fields must be filled before setupViews
 * runs.
 */
package tuba.tools;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import tuba.tools.filechooser.PermissionHelper;
import tuba.tools.fragments.FileBrowserFragment;
import tuba.tools.fragments.FileChooserFragment;
import tuba.tools.hexfull.R;
import tuba.tools.ui.BaseActivity;

public class FileBrowserActivity
        extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Both fields are passed to the fragment builder in setupViews; unless set earlier they keep
     * their defaults, null and 0.
     */
    String fileName;
    int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The toolbar field must already be bound; the action bar used below comes from the toolbar
     * set on this line.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The check stops a second copy from being added when the fragment manager has already
        // restored one into the container after the activity is recreated.
        if (getSupportFragmentManager().findFragmentById(R.id.main_layout) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction
                    .add(R.id.main_layout, FileBrowserFragment.builder()
                                    .withCode(code)
                                    .withFileName(fileName)
                                    .build(),
                            FileChooserFragment.TAG);
            transaction.commit();
        }

        Bundle extra = getIntent().getExtras();
        // A missing extras bundle or a null "title" falls back to the select_file string.
        if (extra != null && extra.getString("title") != null) {
            getSupportActionBar().setTitle(extra.getString("title"));
        } else {
            getSupportActionBar().setTitle(R.string.select_file);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        FileChooserFragment fragment = (FileChooserFragment) getSupportFragmentManager()
                .findFragmentByTag(FileChooserFragment.TAG);
        // If navigateUp returns true, the fragment has handled back. With no fragment, or a false
        // result, the default handling runs and closes the activity.
        if (fragment == null || !fragment.navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // getInstance returns the application set in HexApp_.onCreate; trackScreen uses the
        // tracker that HexApp.onCreate created.
        HexApp_.getInstance().trackScreen("FileBrowserActivity");
    }
}
