package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tuba.tools.block.PatchedFile;
import tuba.tools.hexfull.HexActivity_;
import tuba.tools.hexfull.R;
import tuba.tools.ui.HexTable;

/**
 * Selection mode on the main screen (issue 5), behind the not-licensed dialog: a long press on the
 * table starts the copypast_menu action mode; markers, taps and the offset fields move the
 * selection; copy, paste, cut and fill change the file where the finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    private HexActivity_ activity;
    private HexTable table;
    private View hexView;

    @Test
    public void longPressSelectsAndMarkersTapsAndFieldsMoveTheSelectionUntilClosed() throws Exception {
        PatchedFile file = open("select.bin", 0x50);
        // With 8 columns, a long press at row 4, column 2 selects row 3: 3*8+2 = 0x1a.
        longPress(4, 2);
        assertBytes(file, 0, 0xaa);
        assertFalse(file.hasEdits());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selection_basement).getVisibility());
        assertSelected(0x1a, 0x1a); // the byte a row above the finger

        // Markers and taps take the cell itself: row 6, column 5 is 0x35.
        dragMarker(R.id.right_marker, 6, 5);
        assertSelected(0x1a, 0x35);
        assertFields("0000001a", "00000035");
        dragMarker(R.id.left_marker, 4, 0);
        assertSelected(0x20, 0x35);
        assertFields("00000020", "00000035");
        gesture(cellX(1), cellY(8), cellX(1), cellY(8)); // a tap past the end moves the end
        assertSelected(0x20, 0x41);

        type(R.id.select_from, "22");
        type(R.id.select_to, "30");
        assertSelected(0x22, 0x30);
        draw();
        Screens.save(activity, "selection");
        actionItem(R.id.select_all);
        assertSelected(0, 0x4f);
        assertFields("00000000", "0000004f");

        actionMode().finish();
        // Lets the callbacks of the closing mode run before the checks.
        Screens.await(() -> true);
        assertFalse(table.hasMarkedSection());
        assertEquals(View.GONE, activity.findViewById(R.id.selection_basement).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.right_marker).getVisibility());
    }

    @Test
    public void copyThenPasteInsertsTwoRowsAboveWhereTheFingerLifts() throws Exception {
        PatchedFile file = open("paste.bin", 0x40);
        longPress(2, 0);
        // Selects 8 to 11, which is row 1, columns 0 to 3: four bytes.
        dragMarker(R.id.right_marker, 1, 3);
        actionItem(R.id.copy_item);
        assertEquals(activity.getString(R.string.block_copied), ShadowToast.getTextOfLatestToast());
        assertFalse(table.hasMarkedSection());
        assertNull(actionMode());

        longPress(2, 0);
        actionItem(R.id.paste_item);
        assertEquals(activity.getString(R.string.put_marker), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pos_marker).getVisibility());
        // The finger lifts at row 6, column 4. Two rows above is 0x24, where the four bytes go in,
        // so the length grows from 0x40 to 0x44.
        gesture(cellX(1), cellY(5), cellX(4), cellY(6));
        assertBytes(file, 0x24, 8, 9, 10, 11, 0x24);
        assertEquals(0x44, file.getLength());
        assertEquals(View.GONE, activity.findViewById(R.id.pos_marker).getVisibility());
        Screens.save(activity, "pasted");
    }

    @Test
    public void cutDeletesTheSelection() throws Exception {
        PatchedFile file = open("cut.bin", 0x40);
        longPress(2, 0);
        // Removes 8 to 12, five bytes. Byte 7 stays and 13 moves to 8, leaving 0x40 - 5 = 0x3b.
        dragMarker(R.id.right_marker, 1, 4);
        actionItem(R.id.cut_item);
        assertEquals(activity.getString(R.string.block_removed), ShadowToast.getTextOfLatestToast());
        assertBytes(file, 7, 7, 13);
        assertEquals(0x3b, file.getLength());
        assertNull(actionMode());
    }

    @Test
    public void fillAsksValueAndSizeThenInsertsWhereTheFingerLifts() throws Exception {
        PatchedFile file = open("fill.bin", 0x40);
        longPress(2, 0);
        actionItem(R.id.paste_empty_item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.save(dialog.getWindow().getDecorView(), "fill_dialog");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.cant_be_empty), ((EditText) dialog.findViewById(R.id.fill_by_value)).getError());
        assertTrue(dialog.isShowing());
        // Cancel leaves paste mode: lifting the finger then inserts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.await(() -> !dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.pos_marker).getVisibility());
        gesture(cellX(1), cellY(5), cellX(4), cellY(6));
        assertEquals(0x40, file.getLength());

        longPress(2, 0);
        actionItem(R.id.paste_empty_item);
        AlertDialog fill = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) fill.findViewById(R.id.fill_by_value)).setText("ff");
        ((EditText) fill.findViewById(R.id.block_size)).setText("3");
        fill.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> !fill.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pos_marker).getVisibility());
        gesture(cellX(1), cellY(5), cellX(4), cellY(6));
        // Three 0xff bytes go in at 0x24, pushing the old 0x24 to 0x27.
        assertBytes(file, 0x23, 0x23, 0xff, 0xff, 0xff, 0x24);
        assertEquals(0x43, file.getLength());
    }

    @Test
    public void selectionStaysInBoundsAndPasteLandsByRowsAboveOrAfterTheRow() throws Exception {
        PatchedFile file = open("bounds.bin", 0x50);
        longPress(5, 4); // 0x24
        // With 8 columns the targets are 0x18, 0x51 and 0x30, against a file 0x50 long.
        dragMarker(R.id.right_marker, 3, 0);  // the end may not pass the start
        dragMarker(R.id.right_marker, 10, 1); // nor reach the length
        dragMarker(R.id.left_marker, 6, 0);   // the start may not pass the end
        assertSelected(0x24, 0x24);
        dragMarker(R.id.right_marker, 7, 3);
        // With the end at 7*8+3 = 0x3b, the tap at 0x35 is nearer the end than the start 0x24, so
        // the end moves there.
        gesture(cellX(5), cellY(6), cellX(5), cellY(6)); // a tap inside moves the nearer bound
        assertSelected(0x24, 0x35);
        // Fields are read as hex. 0x10 is below the start and 0x40 above the end, so both become
        // 0x24.
        type(R.id.select_to, "10"); // typed bounds are held to the other bound
        type(R.id.select_from, "40");
        assertSelected(0x24, 0x24);

        // Paste: half a screen down unless moved to a byte below the top two rows, two rows above
        // the finger (over the character column: after that row's last byte).
        actionItem(R.id.copy_item);
        longPress(2, 0);
        int half = table.getColumns() * table.getRows() / 2;
        actionItem(R.id.paste_item);
        // Lifting at row 1 is within the top two rows, so the byte goes in at half, pushing the
        // old byte at half along.
        gesture(cellX(1), cellY(5), cellX(1), cellY(1));
        assertBytes(file, half - 1, half - 1, 0x24, half);
        longPress(2, 0);
        actionItem(R.id.paste_item);
        // Two pixels past the last hex column, inside the character column.
        float charColumn = table.getFirstColumnOffset() + table.getColumnWidth() * table.getColumns() + 2;
        gesture(cellX(1), cellY(5), charColumn, cellY(6));
        // The finger is at row 6, so the target is row 4: after its last byte 0x27, the copy lands
        // at 0x28.
        assertBytes(file, 0x27, 0x27, 0x24, 0x28);
    }

    private PatchedFile open(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Each byte holds its own offset (files stay under 0x100 bytes), so a value read back
        // tells where it came from.
        for (int i = 0; i < size; i++) {
            data[i] = (byte) i;
        }
        data[0] = (byte) 0xaa; // not 00, so that a stray 00 written at the editor's offset shows
        File file = MainScreen.write(name, data);
        activity = MainScreen.open(file).get();
        table = MainScreen.fragment(activity).getTable();
        hexView = activity.findViewById(R.id.hex_view);
        return (PatchedFile) table.getProvider();
    }

    private float cellX(int column) {
        return table.getFirstColumnOffset() + table.getColumnWidth() * column + table.getColumnWidth() / 2f;
    }

    /** Low in the cell's row, so drags (measured from the text baseline) and taps agree on it. */
    private float cellY(int row) {
        return table.getRowHeight() * (row + 1) - 2;
    }

    private void longPress(int row, int column) {
        long time = SystemClock.uptimeMillis();
        hexView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cellX(column), cellY(row), 0));
        // Advances the looper clock past the long-press timeout while the finger is down, so the
        // long press fires before the up.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        hexView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, cellX(column), cellY(row), 0));
        Screens.await(() -> actionMode() != null);
    }

    /** Down, a move, a rest there (so no fling) and up: through the table's container. */
    private void gesture(float x0, float y0, float x1, float y1) {
        long time = SystemClock.uptimeMillis();
        hexView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        hexView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        hexView.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, x1, y1, 0));
        hexView.dispatchTouchEvent(MotionEvent.obtain(time, time + 510, MotionEvent.ACTION_UP, x1, y1, 0));
        Screens.await(() -> true);
    }

    /** Drags a marker by its middle so that its tip lands on the cell. */
    private void dragMarker(int marker, int row, int column) throws Exception {
        draw();
        View view = activity.findViewById(marker);
        float dx = view.getWidth() / 2f;
        float dy = view.getHeight() / 2f;
        // Moving the middle to these points puts the right marker's left edge, or the left
        // marker's right edge, and its top at the cell.
        gesture(view.getLeft() + dx, view.getTop() + dy,
                cellX(column) + (marker == R.id.right_marker ? dx : -dx), cellY(row) + dy);
    }

    /** Draws the screen once, as a frame would: the table places the markers while drawing. */
    private void draw() {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Screens.await(() -> true);
    }

    private void type(int field, String text) {
        EditText edit = (EditText) activity.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
        Screens.await(() -> true);
    }

    private ActionMode actionMode() {
        // The decor view's private field holds the open action mode. It is null once the mode is
        // closed, which the copy and cut tests check.
        return ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mPrimaryActionMode");
    }

    /** A tap on the action mode's menu item. */
    private void actionItem(int item) {
        actionMode().getMenu().performIdentifierAction(item, 0);
        Screens.await(() -> true);
    }

    private void assertSelected(long start, long end) {
        assertEquals(start, table.getMarkedSection().getStart());
        assertEquals(end, table.getMarkedSection().getEnd());
    }

    private void assertFields(String from, String to) {
        assertEquals(from, ((EditText) activity.findViewById(R.id.select_from)).getText().toString());
        assertEquals(to, ((EditText) activity.findViewById(R.id.select_to)).getText().toString());
    }

    private static void assertBytes(PatchedFile file, long at, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            // Both sides are cast to byte, so 0xaa compares equal to a stored signed -86.
            assertEquals("at " + (at + i), (byte) expected[i], (byte) file.getByte(at + i));
        }
    }
}
