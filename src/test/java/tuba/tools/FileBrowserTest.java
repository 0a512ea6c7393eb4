/*
 * Drives the file browser activity through Robolectric on a folder tree that setUp makes fresh and
 * stores as the current path, so the browser opens there. open builds the activity with the given
 * extras and waits for its first listing, and the helpers tap rows, read names and icons, and run
 * the add dialog. The tests cover listing order and icons, going down and back up, returning a
 * picked or new file as the result, search filtering, the long-press path popup and a listing that
 * fails.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tuba.tools.filechooser.FileItem;
import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;

/**
 * The file browser on a folder the test makes, listed through the shell and the machine's busybox:
 * browse/{A-dir/, b-dir/x.bin, B.bin, c.txt}.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = new File(app.getCacheDir(), "browse");
        new File(folder, "A-dir").mkdirs();
        new File(folder, "b-dir").mkdirs();
        new File(folder, "b-dir/x.bin").createNewFile();
        new File(folder, "B.bin").createNewFile();
        new File(folder, "c.txt").createNewFile();
        // The browser opens in the folder stored here.
        new AppPreferences(app).getCurrentPath().put(folder.getPath());
    }

    @Test
    public void listsTheStoredFolderAndAsksForStorage() throws Exception {
        HexFileBrowseActivity_ activity = open(new Intent());
        ListView list = list(activity);
        assertEquals("[, cache, A-dir, b-dir, B.bin, c.txt]", names(list));
        // The parent row is labelled /.. although its name is that of the cache folder.
        assertEquals("/..", ((TextView) list.getChildAt(1).findViewById(R.id.file_choiser_row_text)).getText().toString());
        // Row 3 is the b-dir folder and row 4 the file B.bin, each with its own icon resource.
        assertEquals(R.drawable.ic_folder_grey, icon(list, 3));
        assertEquals(R.drawable.ic_insert_drive_file_grey, icon(list, 4));
        assertEquals(activity.getString(R.string.select_file), toolbar(activity).getTitle());
        // Opening asks for permission to write to storage.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Screens.save(activity, "browser");
    }

    @Test
    public void tapsAndBackGoDownAndUpAndAFileIsReturned() {
        HexFileBrowseActivity_ activity = open(new Intent().putExtra("code", 1).putExtra("title", "Open"));
        assertEquals("Open", toolbar(activity).getTitle());
        ListView list = list(activity);
        // Row 3 is b-dir; inside it the parent row is named after browse.
        tap(list, 3);
        Screens.await(() -> names(list).equals("[, browse, x.bin]"));
        assertEquals(" > " + folder.getPath() + "/b-dir", ((TextView) activity.findViewById(R.id.path)).getText().toString());
        // Below the opening folder, back goes up a level instead of closing.
        activity.onBackPressed();
        Screens.await(() -> names(list).equals("[, cache, A-dir, b-dir, B.bin, c.txt]"));
        assertFalse(activity.isFinishing());

        // Row 5 is c.txt: tapping a file ends the browser with the code extra, 1, as its result
        // code and the file's full path.
        tap(list, 5);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(folder.getPath() + "/c.txt", shadowOf(activity).getResultIntent().getStringExtra("file_name"));
    }

    @Test
    public void backAtTheOpeningFolderAndUpClose() {
        HexFileBrowseActivity_ back = open(new Intent());
        // At the opening folder, back finishes the browser, and so does the home button.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        HexFileBrowseActivity_ up = open(new Intent());
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    @Test
    public void searchFiltersAsYouTypeAndCollapsingClears() throws Exception {
        HexFileBrowseActivity_ activity = open(new Intent());
        ListView list = list(activity);
        MenuItem search = toolbar(activity).getMenu().findItem(R.id.search_file_item);
        search.expandActionView();
        EditText field = (EditText) search.getActionView();
        // Typing DIR matches both folders whatever their case; collapsing the search then clears
        // the text and brings back all six rows.
        field.setText("DIR");
        Screens.await(() -> names(list).equals("[A-dir, b-dir]"));
        Screens.save(activity, "browser-search");
        search.collapseActionView();
        Screens.await(() -> list.getCount() == 6);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void addItemMakesAFolderOrReturnsANewFile() {
        // The fileName extra is the name the add dialog offers.
        HexFileBrowseActivity_ activity = open(new Intent().putExtra("code", 4).putExtra("fileName", "new.bin"));
        ListView list = list(activity);
        // An empty name closes the dialog with nothing added: still six rows.
        AlertDialog dialog = add(activity, "", R.id.dir_radio);
        assertFalse(dialog.isShowing());
        assertEquals(6, list.getCount());

        // A folder name with a space is created and listed among the folders.
        add(activity, "new dir", R.id.dir_radio);
        Screens.await(() -> names(list).equals("[, cache, A-dir, b-dir, new dir, B.bin, c.txt]"));
        assertTrue(new File(folder, "new dir").isDirectory());

        // Choosing file with the offered name finishes the browser and returns that name's path in
        // the folder.
        add(activity, null, R.id.file_radio);
        assertTrue(activity.isFinishing());
        assertEquals(folder.getPath() + "/new.bin", shadowOf(activity).getResultIntent().getStringExtra("file_name"));
    }

    @Test
    public void longPressShowsTheFullPathUntilTouched() throws Exception {
        HexFileBrowseActivity_ activity = open(new Intent());
        ListView list = list(activity);
        // A long press on c.txt shows its full path in a popup, and a touch on the popup closes
        // it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(5), 5, 5);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(folder.getPath() + "/c.txt",
                ((TextView) popup.getContentView().findViewById(R.id.popupText)).getText().toString());
        long now = SystemClock.uptimeMillis();
        popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void aFailedListingShowsItsMessage() {
        // a CPU without a bundled busybox: the listing cannot install it
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        // Opened with no extras, so open does not wait; the listing fails, its message is toasted,
        // and the list gets no adapter.
        HexFileBrowseActivity_ activity = open(null);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unsupported CPU", ShadowToast.getTextOfLatestToast());
        assertEquals(null, list(activity).getAdapter());
    }

    /** Starts the browser with these extras and waits for its first listing (or none, for null). */
    private HexFileBrowseActivity_ open(Intent extras) {
        Intent intent = new Intent(app, HexFileBrowseActivity_.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        HexFileBrowseActivity_ activity = Robolectric.buildActivity(HexFileBrowseActivity_.class, intent).setup().get();
        // Waiting only when extras are given keeps the failing test from waiting for a list that
        // never comes.
        if (extras != null) {
            Screens.await(() -> list(activity).getAdapter() != null);
        }
        return activity;
    }

    /** Opens the + dialog, types the name (null keeps the one offered), picks file or folder, and confirms. */
    private static AlertDialog add(HexFileBrowseActivity_ activity, String name, int kind) {
        // Runs the add menu item as a tap would.
        toolbar(activity).getMenu().performIdentifierAction(R.id.add_item, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        } else {
            assertEquals("new.bin", ((EditText) dialog.findViewById(R.id.file_name)).getText().toString());
        }
        ((RadioGroup) dialog.findViewById(R.id.create_group)).check(kind);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Closing the dialog is what each caller checks for, so this waits for it.
        Screens.await(() -> !dialog.isShowing());
        return dialog;
    }

    private static void tap(ListView list, int position) {
        // Taps a row through the list's item click, with the position as id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static ListView list(HexFileBrowseActivity_ activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static Toolbar toolbar(HexFileBrowseActivity_ activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private static int icon(ListView list, int position) {
        ImageView image = (ImageView) list.getChildAt(position).findViewById(R.id.file_choiser_row_image);
        // Compares the resource the drawable came from rather than its pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The names of the listed files, as FileItem tells them ("" for "/", the parent's own name for ".."). */
    private static String names(ListView list) {
        // Row 0 gets no comma, so the text reads like a list's toString.
        StringBuilder names = new StringBuilder("[");
        for (int i = 0; i < list.getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((FileItem) list.getItemAtPosition(i)).toString());
        }
        return names.append("]").toString();
    }
}
