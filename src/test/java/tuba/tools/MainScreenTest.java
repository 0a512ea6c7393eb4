/*
 * Drives the hex editor's main activity under Robolectric through whole user flows, then checks
 * what the screen, drawer, toolbar, open files and disk show. Each test builds its files with
 * write and opens them through MainScreen or a browse result. It then acts with taps, drags, typed
 * keys, panel buttons and menu clicks, each followed by a Screens.await so the main looper settles
 * before the next check. Tests that must see a progress dialog first call holdTasks, which queues
 * AsyncTask background work in the shared tasks list until runTasks. Open files live in the
 * ProviderManager singleton, which dropFiles empties after every test.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toolbar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tuba.tools.block.PatchedFile;
import tuba.tools.block.ProviderManager;
import tuba.tools.fragments.HexEditorFragment;
import tuba.tools.fragments.ProgressDialogFragment;
import tuba.tools.hexfull.HexActivity_;
import tuba.tools.hexfull.R;
import tuba.tools.ui.HexTable;

/**
 * The main screen HexActivity_, behind its not-licensed dialog: open, view, edit, undo, save,
 * tabs, recreation and back, as a user does them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Background work of the screen's tasks waits here while a test holds it. */
    private final List<Runnable> tasks = new ArrayList<>();

    /**
     * ProviderManager is a singleton, so files one test opened would otherwise stay open in the
     * next, where checks such as hasProvider and the empty getProviderPaths after exit need a
     * fresh start.
     */
    @After
    public void dropFiles() {
        ProviderManager.getInstance().clearAll();
    }

    /**
     * Permission is granted before the activity is built, so no permission request comes between
     * start-up and the browse intents; the open-file block and the open_file menu item both start
     * HexFileBrowseActivity_ with request code 1.
     */
    @Test
    public void openStartsBrowserFromBlockAndMenuAndOpensTheChosenFile() throws Exception {
        File file = write("a.bin", 16);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HexActivity_ activity = Robolectric.buildActivity(HexActivity_.class).setup().get();
        // Waits until the start-up dialog is up before touching the screen.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.open_file_block).performClick();
        ShadowActivity.IntentForResult browse = shadow.getNextStartedActivityForResult();
        assertEquals(HexFileBrowseActivity_.class.getName(), browse.intent.getComponent().getClassName());
        assertEquals(1, browse.requestCode);
        assertTrue(shadow.clickMenuItem(R.id.open_file));
        browse = shadow.getNextStartedActivityForResult();
        assertEquals(1, browse.requestCode);

        // Holding the tasks keeps the open in its background step, so the file_opening progress
        // dialog can be seen before runTasks lets the open finish and the dialog go.
        holdTasks();
        shadow.receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("file_name", file.getPath()));
        Screens.await(() -> progress(activity) != null);
        assertEquals(activity.getString(R.string.file_opening), shadowOf(progress(activity)).getMessage());
        runTasks();
        Screens.await(() -> MainScreen.fragment(activity) != null);
        assertNull(progress(activity));
        // The editor fragment is tagged with the file path, the same string the drawer lists as
        // its first entry.
        assertEquals(file.getPath(), MainScreen.fragment(activity).getTag());
        assertEquals(file.getPath(), activity.drawerList.getAdapter().getItem(0));
        assertEquals(View.GONE, activity.findViewById(R.id.open_file_block).getVisibility());
        Screens.save(activity, "main_opened");
    }

    /**
     * No permission is granted here, so a view intent at start only brings a
     * WRITE_EXTERNAL_STORAGE request and opens nothing until the answer arrives.
     */
    @Test
    public void viewIntentOpensAfterPermissionAnswerCreatingAMissingFileAndNamesWhatCannotOpen() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new file.bin");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(missing));
        // The space in the name is percent-encoded in the Uri, yet the tag checked below is the
        // plain path, so the activity must open the decoded path.
        assertTrue(view.getData().getEncodedPath().endsWith("new%20file.bin"));
        HexActivity_ activity = Robolectric.buildActivity(HexActivity_.class, view).setup().get();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(MainScreen.fragment(activity));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; the answer resumes the pending
        // open, which creates the missing file with length 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Screens.await(() -> MainScreen.fragment(activity) != null);
        assertTrue(missing.isFile());
        assertEquals(0, missing.length());
        assertEquals(missing.getPath(), MainScreen.fragment(activity).getTag());

        shadowOf(activity).clickMenuItem(R.id.open_file);
        // The parent directory does not exist, so the open fails: the toast holds the
        // cant_open_file text, a colon and newline, then the error text, and the failed file adds
        // no drawer entry.
        File unopenable = new File(new File(missing.getParent(), "no such dir"), "x.bin");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("file_name", unopenable.getPath()));
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(activity.getString(R.string.cant_open_file) + ":\n"));
        assertTrue(toast, toast.contains("No such file or directory"));
        assertEquals(1, activity.drawerList.getAdapter().getCount());
    }

    @Test
    public void viewShowsOffsetsBytesAndCharsAndScrollsByRowsUpToTheEnds() throws Exception {
        // With byte i written as 0x30+i, row 0 holds 30..37 and reads "01234567" as characters,
        // and row 1 starts at offset 8.
        HexActivity_ activity = MainScreen.open(write("view.bin", 40)).get();
        HexTable table = MainScreen.fragment(activity).getTable();
        assertEquals(8, table.getColumns());
        List<String> texts = drawnTexts(table);
        // Each row draws its eight-digit hex offset, then the eight byte cells, then the row's
        // characters, in that order.
        assertEquals(Arrays.asList("00000000", "30", "31", "32", "33", "34", "35", "36", "37", "01234567",
                "00000008", "38", "39", "3a", "3b", "3c", "3d", "3e", "3f", "89:;<=>?"), texts.subList(0, 20));

        // One dragged row moves the data pointer by one row of 8 bytes.
        drag(table, 1);
        assertEquals(8, table.getDataPointer());
        assertEquals("00000008", drawnTexts(table).get(0));
        // Ten more rows would reach 88, but 40 bytes make five rows and scrolling stops at pointer
        // 32 = 0x20, whose first byte is 0x50.
        drag(table, 10);
        assertEquals(32, table.getDataPointer());
        assertEquals(Arrays.asList("00000020", "50", "51"), drawnTexts(table).subList(0, 3));
        // Dragging down ten rows stops at the start of the data, pointer 0.
        drag(table, -10);
        assertEquals(0, table.getDataPointer());
    }

    @Test
    public void editPanelEditsOneTwoOrFourBytesAsHexDecimalOrText() throws Exception {
        File file = write("edit.bin", 40);
        HexActivity_ activity = MainScreen.open(file).get();
        HexEditorFragment fragment = MainScreen.fragment(activity);
        PatchedFile data = (PatchedFile) fragment.getTable().getProvider();
        View panel = fragment.getView().findViewById(R.id.edit_block);
        EditText offset = (EditText) panel.findViewById(R.id.address_text_view);
        EditText value = (EditText) panel.findViewById(R.id.edit_edit);

        // Column 2, row 1 is offset 1*8+2 = 10 = 0x0a, whose byte is 0x3a; a value set in the
        // field is written to the data at once, with no confirm step.
        tapInHex(fragment, 2, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("0000000a", offset.getText().toString());
        assertEquals("3a", value.getText().toString());
        value.setText("4a");
        assertEquals(0x4a, (byte) data.getByte(10));
        Screens.save(activity, "edit_panel");

        // Widening to two bytes shows bytes 10 and 11 together; as ASCII, 0x4a 0x3b read "J;".
        click(panel, R.id.button_short);
        assertEquals("4a3b", value.getText().toString());
        click(panel, R.id.button_ascii);
        assertEquals("J;", value.getText().toString());
        // Text "hi" is stored in order as 0x68 0x69; little endian shows it reversed as "ih", and
        // as a decimal little-endian short it reads 0x6968.
        value.setText("hi");
        click(panel, R.id.button_le);
        assertEquals("ih", value.getText().toString());
        click(panel, R.id.button_dec);
        assertEquals(String.valueOf(0x6968), value.getText().toString());
        // 258 = 0x0102, written little endian, puts 02 at offset 10 and 01 at offset 11.
        value.setText("258");
        assertArrayEquals(new byte[]{2, 1}, data.read(10, 2));
        // Forward steps by the current width of two bytes, to 0x0c, where bytes 0x3c 0x3d read
        // little endian give 0x3d3c.
        click(panel, R.id.forwardByteButton);
        assertEquals("0000000c", offset.getText().toString());
        assertEquals(String.valueOf(0x3d3c), value.getText().toString());
        // As a big-endian hex int, bytes 12..15 read "3c3d3e3f"; back then steps four bytes to
        // offset 8, showing 38 39 and the 02 01 written above.
        click(panel, R.id.button_int);
        click(panel, R.id.button_be);
        click(panel, R.id.button_hex);
        assertEquals("3c3d3e3f", value.getText().toString());
        click(panel, R.id.backByteButton);
        assertEquals("00000008", offset.getText().toString());
        assertEquals("38390201", value.getText().toString());

        // In one-byte decimal mode 300 needs two bytes, so the field shows the length error and
        // neither the edit list nor byte 8 changes.
        click(panel, R.id.button_byte);
        click(panel, R.id.button_dec);
        int edits = data.getEdits().size();
        value.setText("300");
        assertEquals("Wrong byte length : 2, need : 1", value.getError().toString());
        assertEquals(edits, data.getEdits().size());
        assertEquals(0x38, (byte) data.getByte(8));
        value.setText("65");
        // Closing the panel keeps the edit in memory only; the file on disk still holds 0x38 until
        // a save.
        click(panel, R.id.wrap_button);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(65, (byte) data.getByte(8));
        assertEquals(0x38, Files.readAllBytes(file.toPath())[8]);

        // Typing a whole value moves the editor on to the next one.
        tapInHex(fragment, 2, 1);
        // Two hex digits fill the one-byte value, which is written before the editor moves to
        // offset 0x0b, whose byte is 01 from the 258 written earlier.
        typeKeys(value, "4b");
        assertEquals(0x4b, (byte) data.getByte(10));
        assertEquals("0000000b", offset.getText().toString());
        assertEquals("01", value.getText().toString());
    }

    @Test
    public void undoRemovesTheLastEditAndMarksAndScrollsToIt() throws Exception {
        HexActivity_ activity = MainScreen.open(write("undo.bin", 400)).get();
        HexEditorFragment fragment = MainScreen.fragment(activity);
        HexTable table = fragment.getTable();
        PatchedFile data = (PatchedFile) table.getProvider();
        // With no edits, undo marks nothing.
        shadowOf(activity).clickMenuItem(R.id.edit_undo);
        assertFalse(table.hasMarkedSection());

        // Column 3, row 4 is offset 35; after scrolling 20 rows the pointer is 160 = 20*8.
        edit(fragment, 3, 4, "00");
        click(fragment.getView(), R.id.wrap_button);
        assertEquals(0, (byte) data.getByte(35));
        drag(table, 20);
        assertEquals(160, table.getDataPointer());

        // Undo restores byte 35 to '0'+35 = 83 and leaves no edits. It marks the single byte
        // 35..35 and scrolls back to 32, the start of the row holding 35.
        shadowOf(activity).clickMenuItem(R.id.edit_undo);
        assertEquals((byte) ('0' + 35), (byte) data.getByte(35));
        assertFalse(data.hasEdits());
        assertEquals(35, table.getMarkedSection().getStart());
        assertEquals(35, table.getMarkedSection().getEnd());
        assertEquals(32, table.getDataPointer());
    }

    @Test
    public void saveWritesEditsWithProgressAndCanBeCancelled() throws Exception {
        File file = write("save.bin", 40);
        HexActivity_ activity = MainScreen.open(file).get();
        HexEditorFragment fragment = MainScreen.fragment(activity);
        // With no edits, save reports file_not_saved with nothing_to_save as the reason, joined by
        // a colon and newline.
        shadowOf(activity).clickMenuItem(R.id.save_file);
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.file_not_saved) + ":\n" + activity.getString(R.string.nothing_to_save),
                ShadowToast.getTextOfLatestToast());

        edit(fragment, 0, 0, "ff");
        // The save's background work is held, so the dialog can be cancelled before any byte is
        // written.
        holdTasks();
        shadowOf(activity).clickMenuItem(R.id.save_file);
        Screens.await(() -> progress(activity) != null);
        assertEquals(activity.getString(R.string.saving_process), shadowOf(progress(activity)).getMessage());
        progress(activity).cancel();
        Screens.await(() -> activity.getString(R.string.save_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        // Running the held work after the cancel must leave the file as it was, with byte 0 still
        // '0'.
        runTasks();
        assertEquals('0', Files.readAllBytes(file.toPath())[0]);

        // The executor is still overridden, so this second save also waits in tasks until
        // runTasks; only then does the dialog go and the file_saved toast show, with 0xff at byte
        // 0.
        shadowOf(activity).clickMenuItem(R.id.save_file);
        Screens.await(() -> progress(activity) != null);
        runTasks();
        Screens.await(() -> progress(activity) == null);
        assertEquals(activity.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
        assertEquals((byte) 0xff, Files.readAllBytes(file.toPath())[0]);
    }

    @Test
    public void saveAsBrowsesForAPathWritesACopyAndOpensIt() throws Exception {
        File file = write("orig.bin", 40);
        File copy = new File(file.getParent(), "copy.bin");
        HexActivity_ activity = MainScreen.open(file).get();
        HexEditorFragment fragment = MainScreen.fragment(activity);
        edit(fragment, 1, 0, "ee");

        // Save-as first shows a dialog holding the current path; its browse button starts the
        // browser with request code 4 and the current path as the fileName extra.
        shadowOf(activity).clickMenuItem(R.id.save_file_as);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(file.getPath(), ((EditText) dialog.findViewById(R.id.file_path)).getText().toString());
        dialog.findViewById(R.id.browse_button).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, browse.requestCode);
        assertEquals(file.getPath(), browse.intent.getStringExtra("fileName"));

        // The browse result brings up a fresh save-as dialog, not the earlier one, with the chosen
        // path filled in.
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("file_name", copy.getPath()));
        Screens.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog saveAs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(copy.getPath(), ((EditText) saveAs.findViewById(R.id.file_path)).getText().toString());
        // Confirming writes the edited 40 bytes to the copy and opens it in a second tab; the
        // original keeps '1' at offset 1 because its edit was never saved there.
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> MainScreen.fragment(activity) != null && copy.getPath().equals(MainScreen.fragment(activity).getTag()));
        byte[] bytes = Files.readAllBytes(copy.toPath());
        assertEquals(40, bytes.length);
        assertEquals((byte) 0xee, bytes[1]);
        assertEquals('1', Files.readAllBytes(file.toPath())[1]);
        assertEquals(2, activity.drawerList.getAdapter().getCount());
    }

    @Test
    public void drawerSwitchesAndClosesTabsDownToTheOpenFileBlock() throws Exception {
        File first = write("first.bin", 400);
        File second = write("second.bin", 40);
        HexActivity_ activity = MainScreen.open(first).get();
        // Scrolling the first file by 3 rows sets its pointer to 24, which its tab must keep while
        // the second file is shown.
        drag(MainScreen.fragment(activity).getTable(), 3);
        openThroughBrowser(activity, second);
        assertEquals(2, activity.drawerList.getAdapter().getCount());

        // Picking drawer entry 0 brings the first file back at pointer 24 with its data unedited.
        activity.drawerList.performItemClick(null, 0, 0);
        Screens.await(() -> first.getPath().equals(MainScreen.fragment(activity).getTag()));
        assertEquals(24, MainScreen.fragment(activity).getTable().getDataPointer());
        PatchedFile data = ProviderManager.getInstance().getProvider(first.getPath());
        assertFalse(data.hasEdits());
        assertEquals('0', (byte) data.getByte(0));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Closing the shown tab shows the remaining one and drops the closed file's provider; the
        // close_tab item stays while a tab is left.
        shadowOf(activity).clickMenuItem(R.id.close_tab);
        Screens.await(() -> second.getPath().equals(MainScreen.fragment(activity).getTag()));
        assertEquals(Arrays.asList(second.getPath()), entries(activity));
        assertFalse(ProviderManager.getInstance().hasProvider(first.getPath()));
        assertNotNull(toolbar.getMenu().findItem(R.id.close_tab));

        // Closing the last tab removes the fragment and brings back the open-file block; the
        // toolbar loses its navigation icon and the close_tab item but keeps open_file.
        shadowOf(activity).clickMenuItem(R.id.close_tab);
        Screens.await(() -> MainScreen.fragment(activity) == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_file_block).getVisibility());
        assertTrue(entries(activity).isEmpty());
        assertNull(toolbar.getNavigationIcon());
        assertNull(toolbar.getMenu().findItem(R.id.close_tab));
        assertNotNull(toolbar.getMenu().findItem(R.id.open_file));
        Screens.save(activity, "main_closed");
    }

    @Test
    public void recreationBringsBackOpenFilesDrawerAndShownTab() throws Exception {
        File first = write("one.bin", 40);
        File second = write("two.bin", 40);
        ActivityController<HexActivity_> controller = MainScreen.open(first);
        openThroughBrowser(controller.get(), second);
        // The first file is made the shown tab before recreation, so the restored tab can be told
        // apart from the last one opened.
        controller.get().drawerList.performItemClick(null, 0, 0);
        Screens.await(() -> first.getPath().equals(MainScreen.fragment(controller.get()).getTag()));
        PatchedFile data = ProviderManager.getInstance().getProvider(first.getPath());

        // Recreation builds a new activity; the shown fragment must come back with its view,
        // tagged with the first path and backed by a provider equal to the one held before.
        controller.recreate();
        HexActivity_ activity = controller.get();
        Screens.await(() -> MainScreen.fragment(activity) != null && MainScreen.fragment(activity).getView() != null);
        assertEquals(first.getPath(), MainScreen.fragment(activity).getTag());
        assertEquals(data, MainScreen.fragment(activity).getTable().getProvider());
        assertFalse(data.hasEdits());
        assertEquals('0', (byte) data.getByte(0));
        // Drawer entries are compared as sets, so their order after recreation is not checked.
        assertEquals(new HashSet<>(Arrays.asList(first.getPath(), second.getPath())), new HashSet<>(entries(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.open_file_block).getVisibility());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
    }

    @Test
    public void backClosesThePanelThenHintsThenExitsWithinThreeSeconds() throws Exception {
        HexActivity_ activity = MainScreen.open(write("back.bin", 40)).get();
        HexEditorFragment fragment = MainScreen.fragment(activity);
        // Tapping cell 0,0 opens the edit panel; the first back only closes it and shows no toast.
        tap(fragment.getTable(), 0, 0);
        activity.onBackPressed();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.edit_block).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // With the panel closed, a back shows the exit_message hint without finishing; a further
        // back right after finishes the activity and releases every open provider.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ProviderManager.getInstance().getProviderPaths().isEmpty());
    }

    private void holdTasks() {
        // From here on, AsyncTask background runnables are appended to tasks instead of running;
        // nothing in a test undoes this.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    private void runTasks() {
        // Runs queued work oldest first until the list is empty, so work queued while a task runs
        // also runs.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
    }

    private static ProgressDialog progress(Activity activity) {
        // Finds the progress dialog through its fragment's tag; null means no such fragment is
        // attached, which the awaits use to see the dialog appear and go.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        return fragment == null ? null : (ProgressDialog) fragment.getDialog();
    }

    /**
     * Opens a file through the open_file menu and a browser result, then waits until the shown
     * fragment carries that path and has its view, so callers can use its table at once.
     */
    private static void openThroughBrowser(HexActivity_ activity, File file) {
        shadowOf(activity).clickMenuItem(R.id.open_file);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("file_name", file.getPath()));
        Screens.await(() -> MainScreen.fragment(activity) != null && file.getPath().equals(MainScreen.fragment(activity).getTag())
                && MainScreen.fragment(activity).getView() != null);
    }

    /**
     * Reads the drawer's entries in adapter order.
     */
    private static List<String> entries(HexActivity_ activity) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < activity.drawerList.getAdapter().getCount(); i++) {
            entries.add((String) activity.drawerList.getAdapter().getItem(i));
        }
        return entries;
    }

    /** Taps a byte and types a new value for it in hex. */
    private static void edit(HexEditorFragment fragment, int column, int row, String hex) {
        // The value goes into the field only after tapInHex, so it is read as one big-endian hex
        // byte.
        tapInHex(fragment, column, row);
        ((EditText) fragment.getView().findViewById(R.id.edit_edit)).setText(hex);
    }

    /** Taps a byte and picks hex, one byte, big endian on the panel (the choice outlives a screen). */
    private static void tapInHex(HexEditorFragment fragment, int column, int row) {
        // The tap comes first so the panel is open for the format buttons.
        tap(fragment.getTable(), column, row);
        View panel = fragment.getView().findViewById(R.id.edit_block);
        click(panel, R.id.button_hex);
        click(panel, R.id.button_byte);
        click(panel, R.id.button_be);
    }

    /** Presses the keys of the text's characters in the field, as a keyboard does. */
    private static void typeKeys(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Each character maps to the key code named KEYCODE_ plus its upper case; for "4b"
            // these are KEYCODE_4 and KEYCODE_B.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // An always-true condition idles the main looper once, so the field's reaction to the keys
        // runs before returning.
        Screens.await(() -> true);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Screens.await(() -> true);
    }

    /** Taps the byte cell at the given column and row of the table. */
    private static void tap(HexTable table, int column, int row) {
        // Aims at the centre of the cell: for column 2, x is the first column offset plus 2.5
        // column widths, and rows are counted from the table's top edge.
        float x = table.getFirstColumnOffset() + table.getColumnWidth() * column + table.getColumnWidth() / 2f;
        float y = table.getRowHeight() * row + table.getRowHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, at the same point and with no move between.
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.await(() -> true);
    }

    /**
     * Drags a finger up the table (down for negative rows) far enough to scroll that many rows,
     * slowly, so that no fling follows.
     */
    private static void drag(HexTable table, int rows) {
        float x = table.getWidth() / 2f;
        float y = table.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 30 px twice per row, one second apart; signum gives -1 for negative rows, so y
        // grows and the finger goes down. For rows = 1 it reaches y-30 at 1 s and y-60 at 2 s;
        // rows = 0 sends only the down and the up.
        for (int i = 1; i <= 2 * Math.abs(rows); i++) {
            y -= Math.signum(rows) * 30;
            table.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up time 2000*|rows| equals the time of the last move, so the finger rests there
        // before lifting.
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000 * Math.abs(rows), MotionEvent.ACTION_UP, x, y, 0));
        Screens.await(() -> true);
    }

    /** The texts the table draws, in order. */
    private static List<String> drawnTexts(View table) {
        List<String> texts = new ArrayList<>();
        // Records the strings passed to drawText(String, float, float, Paint) instead of drawing
        // them, while other drawText overloads are not recorded; the bitmap only sizes the canvas
        // to the table.
        Canvas canvas = new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        table.draw(canvas);
        return texts;
    }

    private static File write(String name, int length) throws Exception {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Byte i is '0'+i, that is 0x30+i; the cast wraps from i = 208 on, where the value is
            // 0.
            data[i] = (byte) ('0' + i);
        }
        return MainScreen.write(name, data);
    }
}
