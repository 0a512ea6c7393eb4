/*
 * Drives the hex editor's find, replace and jump dialogs through the main screen's menu under
 * Robolectric, then checks the toasts, the table's marked section and data pointer, and the bytes
 * the edited view reads. Each UI test opens a generated file with MainScreen.open and goes through
 * the dialog with open, fill and submit. open clicks a menu item and waits for the dialog
 * fragment. fill picks the format before setting the texts. submit presses the positive button and
 * waits for the dialog to close and, except for a jump, a new toast. The last test calls
 * PatchedFile.indexOf directly on a file made by the same helper.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tuba.tools.block.EmptyBlock;
import tuba.tools.block.PatchedFile;
import tuba.tools.hexfull.HexActivity_;
import tuba.tools.hexfull.R;
import tuba.tools.ui.ByteInputDialog;
import tuba.tools.ui.HexTable;
import tuba.tools.ui.JumpDialog;

/**
 * Find, replace and jump from the main screen's menu (issue 4), behind the not-licensed dialog:
 * FindReplaceDialog and JumpDialog, SearchTask, HexEditorFragment.searchBytes/replaceBytes and
 * PatchedFile.indexOf.
 */
@RunWith(RobolectricTestRunner.class)
public class FindReplaceTest {

    @Test
    public void findMarksTheNextMatchThenThePreviousOne() throws Exception {
        // A 64-byte zero file with 'A','B' at 0x10, 0x20 and 0x30, so hex "4142" and ASCII "AB"
        // each match three times.
        HexActivity_ activity = MainScreen.open(file("find.bin", 0x40, 0x10, 0x20, 0x30)).get();
        HexTable table = MainScreen.fragment(activity).getTable();

        // An empty hex search is refused with the wrong-input toast, and the dialog still closes,
        // since submit waits for that.
        search(activity, R.id.find, R.id.find_binary_option, "", "", false, false);
        assertEquals(activity.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());

        // From the shown position (0) forward, then again from the mark: the next match each time.
        search(activity, R.id.find, R.id.find_binary_option, "4142", "", false, false);
        assertEquals("Found at : (#10)", ShadowToast.getTextOfLatestToast());
        // The mark covers both matched bytes with an inclusive end, and the data pointer moves to
        // the match.
        assertMarked(table, 0x10, 0x11);
        assertEquals(0x10, table.getDataPointer());
        ByteInputDialog dialog = open(activity, R.id.find);
        Screens.save(dialog.getDialog().getWindow().getDecorView(), "find_dialog");
        // The reopened dialog keeps the last search text.
        assertEquals("4142", field(dialog, R.id.find_edit).getText().toString());
        submit(dialog);
        // Searching again from the mark at 0x10 skips the marked match itself and lands on 0x20.
        assertEquals("Found at : (#20)", ShadowToast.getTextOfLatestToast());
        assertMarked(table, 0x20, 0x21);
        Screens.save(activity, "find_marked");

        // Backward from the mark finds the previous match, then nothing before it.
        search(activity, R.id.find, R.id.find_binary_option, "4142", "", true, false);
        assertEquals("Found at : (#10)", ShadowToast.getTextOfLatestToast());
        assertMarked(table, 0x10, 0x11);
        // The same pattern as ASCII text, backward from the mark at 0x10: only zeros lie before it
        // and the marked match is not counted, so nothing is found.
        search(activity, R.id.find, R.id.find_ascii_option, "AB", "", true, false);
        assertEquals(activity.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replaceNextThenReplaceAllCounting() throws Exception {
        HexActivity_ activity = MainScreen.open(file("replace.bin", 0x40, 0x10, 0x20, 0x30)).get();
        PatchedFile provider = (PatchedFile) MainScreen.fragment(activity).getTable().getProvider();

        ByteInputDialog dialog = fill(open(activity, R.id.find), R.id.find_binary_option, "4142", "4344", false, false);
        // A non-empty replace field turns the positive button into Replace; with both boxes off
        // only the next match is replaced.
        assertEquals(activity.getString(R.string.replace),
                ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        submit(dialog);
        assertEquals("Found at : (#10)", ShadowToast.getTextOfLatestToast());
        assertMarked(MainScreen.fragment(activity).getTable(), 0x10, 0x11);
        // Only the first match, at 0x10, becomes 'C','D'; 0x20 still holds 'A','B'.
        assertArrayEquals(new byte[]{'C', 'D'}, read(provider, 0x10, 2));
        assertArrayEquals(new byte[]{'A', 'B'}, read(provider, 0x20, 2));

        search(activity, R.id.find, R.id.find_binary_option, "4142", "4344", false, true);
        // Replace all counts 2, not 3, because 0x10 no longer matches; the same count is shown in
        // the toast and in the progress dialog.
        assertEquals("Replaced 2 occurrences", ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Replaced: 2", shadowOf(progress).getMessage().toString());
        assertArrayEquals(new byte[]{'C', 'D'}, read(provider, 0x20, 2));
        assertArrayEquals(new byte[]{'C', 'D'}, read(provider, 0x30, 2));
    }

    @Test
    public void jumpMarksTheOffsetOrRefusesOnePastTheEnd() throws Exception {
        // A 1024-byte file, so valid jump targets run from 0 to 1023.
        HexActivity_ activity = MainScreen.open(file("jump.bin", 0x400)).get();
        HexTable table = MainScreen.fragment(activity).getTable();

        search(activity, R.id.jump, R.id.find_binary_option, "12a", null, false, false);
        // Hex 12a is 298; the jump marks that one byte, so start equals end, while the data
        // pointer is rounded down to 0x128.
        assertMarked(table, 0x12a, 0x12a);
        assertEquals(0x128, table.getDataPointer());

        search(activity, R.id.jump, R.id.find_dec_option, "1025", null, false, false);
        // Decimal 1025 lies past the last offset, 1023, so the jump is refused with a toast giving
        // the length, and the mark and pointer stay where the previous jump left them.
        assertEquals("Offset is past the end of the file (1024 bytes)", ShadowToast.getTextOfLatestToast());
        assertMarked(table, 0x12a, 0x12a);
        assertEquals(0x128, table.getDataPointer());
    }

    @Test
    public void switchingTheFormatConvertsBothFieldsAndEntriesAreKept() throws Exception {
        HexActivity_ activity = MainScreen.open(file("formats.bin", 0x40)).get();

        ByteInputDialog dialog = fill(open(activity, R.id.find), R.id.find_binary_option, "4142", "43", false, false);
        // Hex 4142 and 43 in each format: ASCII "AB" and "C", decimal 16706 (65*256+66) and 67,
        // the same hex again, then ASCII once more.
        String[][] expected = {{"AB", "C"}, {"16706", "67"}, {"4142", "43"}, {"AB", "C"}};
        int[] options = {R.id.find_ascii_option, R.id.find_dec_option, R.id.find_binary_option, R.id.find_ascii_option};
        for (int i = 0; i < options.length; i++) {
            // Each format click converts the current text of both fields.
            dialog.getDialog().findViewById(options[i]).performClick();
            assertEquals(expected[i][0], field(dialog, R.id.find_edit).getText().toString());
            assertEquals(expected[i][1], field(dialog, R.id.replace_edit).getText().toString());
        }
        // Cancel keeps what was typed and its format for the next dialog.
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Menu item 0 only looks the dialog up, so this waits until the cancelled dialog is gone.
        Screens.await(() -> open(activity, 0) == null);
        dialog = open(activity, R.id.find);
        assertEquals("AB", field(dialog, R.id.find_edit).getText().toString());
        assertEquals("C", field(dialog, R.id.replace_edit).getText().toString());
        assertTrue(((CompoundButton) dialog.getDialog().findViewById(R.id.find_ascii_option)).isChecked());
        // Both fields take text again in the kept ASCII format.
        type(field(dialog, R.id.find_edit), "yz");
        type(field(dialog, R.id.replace_edit), "yz");
        assertEquals("AByz", field(dialog, R.id.find_edit).getText().toString());
        assertEquals("Cyz", field(dialog, R.id.replace_edit).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.await(() -> open(activity, 0) == null);

        // The jump dialog offers hex and decimal only.
        dialog = fill(open(activity, R.id.jump), R.id.find_binary_option, "ff", null, false, false);
        dialog.getDialog().findViewById(R.id.find_dec_option).performClick();
        // Hex ff converts to decimal 255.
        assertEquals("255", field(dialog, R.id.find_edit).getText().toString());
        assertEquals(android.view.View.GONE, dialog.getDialog().findViewById(R.id.find_ascii_option).getVisibility());
    }

    @Test
    public void decimalTextStandsForTheBytesTypedWithNoSignByteAndItsLeadingZeroBytes() throws Exception {
        // A 32-byte zero file with one 0xff at 0x10.
        byte[] data = new byte[0x20];
        data[0x10] = (byte) 0xff;
        HexActivity_ activity = MainScreen.open(MainScreen.write("decimal.bin", data)).get();
        PatchedFile provider = (PatchedFile) MainScreen.fragment(activity).getTable().getProvider();

        // A leading zero byte is a leading 0, so hex to decimal and back gives the same bytes.
        ByteInputDialog dialog = fill(open(activity, R.id.find), R.id.find_binary_option, "00ff", "80", false, false);
        // 00ff shows as 0255, so the zero byte stays as a leading 0 digit and switching back gives
        // 00ff, not ff; 80 shows as 128.
        String[][] expected = {{"0255", "128"}, {"00ff", "80"}};
        int[] options = {R.id.find_dec_option, R.id.find_binary_option};
        for (int i = 0; i < options.length; i++) {
            dialog.getDialog().findViewById(options[i]).performClick();
            assertEquals(expected[i][0], field(dialog, R.id.find_edit).getText().toString());
            assertEquals(expected[i][1], field(dialog, R.id.replace_edit).getText().toString());
        }

        // 255 is the one byte ff, and 128 the one byte 80.
        submit(fill(dialog, R.id.find_dec_option, "255", "128", false, false));
        assertEquals("Found at : (#10)", ShadowToast.getTextOfLatestToast());
        // Only 0x10 changes and the length stays 0x20, so an equal-length replace neither inserts
        // nor shifts bytes.
        assertArrayEquals(new byte[]{0, (byte) 0x80, 0}, read(provider, 0x0f, 3));
        assertEquals(0x20, provider.getLength());
    }

    @Test
    public void indexOfFindsMatchesFromStartToEndInEditedBytesAndBackward() throws Exception {
        // A 32-byte file with 'A','B' at 0, 0x10 and 0x1e; the last boolean is true for forward
        // and false for backward.
        PatchedFile data = new PatchedFile(file("index.bin", 0x20, 0, 0x10, 0x1e));
        // The start itself is tried first, in either direction; a match may end on the last byte.
        assertEquals(0, data.indexOf(0, new byte[]{'A', 'B'}, true));
        assertEquals(0x10, data.indexOf(1, new byte[]{'A', 'B'}, true));
        assertEquals(0x1e, data.indexOf(0x11, new byte[]{'A', 'B'}, true));
        assertEquals(0x10, data.indexOf(0x10, new byte[]{'A', 'B'}, false));
        // Backward from 0x1d: the match at 0x1e starts after it, so 0x10 is the nearest.
        assertEquals(0x10, data.indexOf(0x1d, new byte[]{'A', 'B'}, false));
        // From 0x1f only one byte is left, too few for a two-byte pattern.
        assertEquals(-1, data.indexOf(0x1f, new byte[]{'A', 'B'}, true));
        // An empty pattern gives -1, not a match at the start.
        assertEquals(-1, data.indexOf(0, new byte[0], true));
        // A start equal to the length, 0x20, lies past every byte.
        assertEquals(-1, data.indexOf(0x20, new byte[]{0}, true));

        // Edits are searched as they read: a written match, an overwritten one, an inserted shift.
        data.write(true, 8, new byte[]{'A', 'B'});
        data.write(true, 0x10, new byte[]{'X'});
        // From 1 the written match at 8 comes first; from 9 the overwritten one at 0x10 is
        // skipped, leaving 0x1e.
        assertEquals(8, data.indexOf(1, new byte[]{'A', 'B'}, true));
        assertEquals(0x1e, data.indexOf(9, new byte[]{'A', 'B'}, true));
        // Inserting one byte at 0 shifts every later byte by one, so the matches now start at 1, 9
        // and 0x1f in a 0x21-byte view.
        data.insertBytes(0, new byte[]{'A'});
        assertEquals(0x1f, data.indexOf(10, new byte[]{'A', 'B'}, true));
        // Backward from 8, the shifted match at 9 starts too late, so the one at 1 is found.
        assertEquals(1, data.indexOf(8, new byte[]{'A', 'B'}, false));
        data.close();
    }

    /** Writes a file of size zero bytes with "AB" at each offset given. */
    private static File file(String name, int size, int... matches) throws Exception {
        // Each match writes two bytes, so every offset must be below size - 1.
        byte[] data = new byte[size];
        for (int at : matches) {
            data[at] = 'A';
            data[at + 1] = 'B';
        }
        return MainScreen.write(name, data);
    }

    /** The dialog the menu item shows (menu 0: the one showing now, or null). */
    private static ByteInputDialog open(HexActivity_ activity, int menuItem) {
        if (menuItem != 0) {
            shadowOf(activity).clickMenuItem(menuItem);
            // The wait needs both the fragment and its Dialog, because fill and field read views
            // through getDialog().
            Screens.await(() -> open(activity, 0) != null && open(activity, 0).getDialog() != null);
        }
        // The find and jump dialogs are both looked up under this one tag.
        return (ByteInputDialog) activity.getFragmentManager().findFragmentByTag(ByteInputDialog.TAG);
    }

    /** Types into the dialog as a person would: format first, then the texts and the boxes. */
    private static ByteInputDialog fill(ByteInputDialog dialog, int format, String value, String replace,
                                       boolean backward, boolean all) {
        Dialog window = dialog.getDialog();
        // A format click converts whatever the fields hold, so they are emptied first and nothing
        // old gets converted.
        field(dialog, R.id.find_edit).setText("");
        // A null replace means the jump dialog, whose replace field and boxes are left alone.
        if (replace != null) {
            field(dialog, R.id.replace_edit).setText("");
            ((CheckBox) window.findViewById(R.id.search_backward_box)).setChecked(backward);
            ((CheckBox) window.findViewById(R.id.replace_all_box)).setChecked(all);
        }
        window.findViewById(format).performClick();
        // The texts are set after the format click so they are read in that format.
        field(dialog, R.id.find_edit).setText(value);
        if (replace != null) {
            field(dialog, R.id.replace_edit).setText(replace);
        }
        return dialog;
    }

    private static void search(HexActivity_ activity, int menuItem, int format, String value, String replace,
                               boolean backward, boolean all) {
        submit(fill(open(activity, menuItem), format, value, replace, backward, all));
    }

    /** Presses the positive button and waits for the dialog to go and a toast (a jump shows none). */
    private static void submit(ByteInputDialog dialog) {
        // The count from before the click lets the wait tell a new toast from an earlier one.
        int toasts = ShadowToast.shownToastCount();
        HexActivity_ activity = (HexActivity_) dialog.getActivity();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful jump shows no toast, so for a JumpDialog only the dialog's closing is
        // awaited.
        Screens.await(() -> open(activity, 0) == null
                && (ShadowToast.shownToastCount() > toasts || dialog instanceof JumpDialog));
    }

    /** Commits the text at the caret as a soft keyboard would. */
    private static void type(EditText field, String text) {
        // With the caret at the end, the committed text appends.
        field.setSelection(field.length());
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    private static EditText field(ByteInputDialog dialog, int id) {
        return (EditText) dialog.getDialog().findViewById(id);
    }

    private static void assertMarked(HexTable table, long start, long end) {
        // The mark's end is inclusive: a two-byte match at 0x10 ends at 0x11, and a one-byte jump
        // mark has start equal to end.
        EmptyBlock mark = table.getMarkedSection();
        assertEquals(start, mark.getStart());
        assertEquals(end, mark.getEnd());
    }

    private static byte[] read(PatchedFile file, long at, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = file.getByte(at + i);
        }
        return bytes;
    }
}
