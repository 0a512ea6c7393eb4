package tuba.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tuba.tools.block.ProviderManager;
import tuba.tools.fragments.HexEditorFragment;
import tuba.tools.hexfull.HexActivity_;

/**
 * Test helper: starts the main screen as a VIEW intent of the given file would (storage
 * permission granted), behind the not-licensed dialog, and waits until the file's tab shows.
 */
public final class MainScreen {

    /**
     * Only static helpers; never instantiated.
     */
    private MainScreen() {
    }

    public static ActivityController<HexActivity_> open(File file) {
        // A fresh start: no file left open by an earlier test of this process.
        ProviderManager.getInstance().clearAll();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the VIEW intent opens at once instead of asking
        // for the permission first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        ActivityController<HexActivity_> controller = Robolectric.buildActivity(HexActivity_.class, intent).setup();
        HexActivity_ activity = controller.get();
        // The table and its provider come after the fragment. A test that touched the table before
        // all four were there would meet null.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && fragment(activity) != null
                && fragment(activity).getTable() != null && fragment(activity).getTable().getProvider() != null);
        return controller;
    }

    public static HexEditorFragment fragment(HexActivity_ activity) {
        // The editor of the shown file sits in main_layout. This is null while no file is open.
        return (HexEditorFragment) activity.getFragmentManager().findFragmentById(tuba.tools.hexfull.R.id.main_layout);
    }

    /** Writes these bytes to a file of this name in the app's cache dir. */
    public static File write(String name, byte[] bytes) throws IOException {
        // The same name overwrites the earlier file in the cache dir.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }
}
