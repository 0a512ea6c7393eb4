/*
 * Tests of the compare screen and of the diff model behind it. The screen tests start
 * HexDiffActivity_ from the main screen's menu, answer its two file-browser requests with browse,
 * and then check that the two tables scroll and zoom together and that the screen closes on a
 * cancelled pick, on too many differences and on a build error. The model tests run DiffBuilder on
 * small files written through MainScreen and check the kind and range of each block it finds, then
 * how DiffDataProvider lays out either side: gaps, highlight colours and the mapping back to file
 * positions. MODIFIED differs from 0..31 by one replaced byte, two inserted and two removed.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tuba.tools.block.AppendBlock;
import tuba.tools.block.Block;
import tuba.tools.block.DataBlock;
import tuba.tools.block.DiffBuilder;
import tuba.tools.block.DiffDataProvider;
import tuba.tools.block.RemoveBlock;
import tuba.tools.block.ReplaceBlock;
import tuba.tools.hexfull.HexActivity_;
import tuba.tools.hexfull.R;
import tuba.tools.ui.HexTable;

/**
 * The compare screen, HexDiffActivity_, started from the main screen's Diff menu item (issue 7).
 */
@RunWith(RobolectricTestRunner.class)
public class DiffScreenTest {

    /** 0..31 with 2 replaced by ff, aa bb inserted before 6, and 0c 0d removed. */
    private static final byte[] MODIFIED = modified();

    @Test
    public void diffMenuPicksTwoFilesAndShowsBothTablesInStep() throws Exception {
        File first = MainScreen.write("first.bin", original());
        File second = MainScreen.write("second.bin", MODIFIED);
        HexActivity_ main = MainScreen.open(first).get();
        HexDiffActivity_ activity = startDiff(main);
        longPress(activity.firstTable.getTable()); // before the tables have data: nothing is marked
        assertFalse(activity.firstTable.getTable().hasMarkedSection());

        // browse returns the title the screen asked the browser to show, so the two picks are also
        // told apart by their prompts.
        assertEquals(activity.getString(R.string.select_first_file), browse(activity, 1, first));
        assertEquals(activity.getString(R.string.select_second_file), browse(activity, 2, second));
        HexTable top = activity.firstTable.getTable();
        HexTable bottom = activity.secondTable.getTable();
        // The diff is built behind a progress dialog, so the test waits until the bottom table has
        // data and that dialog has closed.
        Screens.await(() -> bottom.getProvider() != null && !ShadowDialog.getLatestDialog().isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.processing), shadowOf(progress).getMessage().toString());
        assertFalse(activity.isFinishing());
        Screens.save(activity, "diff_screen");
        // Both sides are aligned to one length: where the second file has inserted bytes, the top
        // table shows a gap, null, at 6 and 7.
        assertNull(top.getProvider().getByte(6));
        assertEquals((byte) 0xaa, bottom.getProvider().getByte(6).byteValue());

        // Dragging up the top table moves it, and the bottom one follows to the same data pointer.
        drag(top, 300, 100);
        assertTrue(top.getDataPointer() > 0);
        assertEquals(top.getDataPointer(), bottom.getDataPointer());
        // Dragging the bottom table back down returns both to 0, so scrolling is linked both ways.
        drag(bottom, 100, 300);
        assertEquals(0, top.getDataPointer());
        assertEquals(0, bottom.getDataPointer());
        // Bringing the two fingers from 200 to 100 apart sets the bottom table to 12 columns, and
        // the top table follows.
        pinch(bottom, 200, 100);
        assertEquals(12, bottom.getColumns());
        assertEquals(12, top.getColumns());
    }

    @Test
    public void diffScreenClosesOnCancelTooManyBlocksAndFailure() throws Exception {
        File first = MainScreen.write("first.bin", new byte[400]);
        byte[] striped = new byte[400];
        // Every even byte differs between the two 400-byte files, giving 200 separate one-byte
        // changes.
        for (int i = 0; i < striped.length; i += 2) {
            striped[i] = 1;
        }
        File second = MainScreen.write("striped.bin", striped);
        HexActivity_ main = MainScreen.open(first).get();

        HexDiffActivity_ cancelled = startDiff(main);
        browse(cancelled, 1, first);
        // The first pick is answered, and the second is then cancelled, which must finish the
        // screen.
        Screens.await(() -> shadowOf(cancelled).peekNextStartedActivityForResult() != null);
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        HexDiffActivity_ different = startDiff(main);
        browse(different, 1, first);
        browse(different, 2, second);
        Screens.await(different::isFinishing);
        // Too many separate changes close the screen with this literal toast.
        assertEquals("Files is to different. Not yet optimized for this. Sorry.", ShadowToast.getTextOfLatestToast());

        HexDiffActivity_ failed = startDiff(main);
        browse(failed, 1, first);
        // A second file that does not exist makes the build fail, and the screen closes with its
        // error toast.
        browse(failed, 2, new File(first.getParent(), "missing.bin"));
        Screens.await(failed::isFinishing);
        assertEquals(failed.getString(R.string.error_build_diff), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diffBuilderFindsReplaceAppendRemoveAndProvidersShowBothSides() throws Exception {
        File first = MainScreen.write("first.bin", original());
        ArrayList diffs = new DiffBuilder(first, MainScreen.write("second.bin", MODIFIED)).buildDiffs();
        // The three blocks are the ff replacement, the aa bb insertion and the removal of 0c 0d.
        assertEquals(3, diffs.size());
        // Start and end are inclusive: the replaced byte gives 2..2, the two inserted bytes give
        // 6..7, and the removed 0c 0d give 12..13, their positions in the first file.
        assertBlock(diffs.get(0), ReplaceBlock.class, 2, 2, new byte[]{(byte) 0xff});
        assertBlock(diffs.get(1), AppendBlock.class, 6, 7, new byte[]{(byte) 0xaa, (byte) 0xbb});
        assertBlock(diffs.get(2), RemoveBlock.class, 12, 13, null);

        // Same blocks, two views: true shows the first file's side and false the second's; both
        // are 34 long, the 32 original bytes plus the 2 inserted ones.
        DiffDataProvider original = new DiffDataProvider(first, diffs, true);
        DiffDataProvider modified = new DiffDataProvider(first, diffs, false);
        assertEquals(34, original.getLength());
        assertEquals(34, modified.getLength());
        Byte[] top = new Byte[34];
        Byte[] bottom = new Byte[34];
        for (int i = 0; i < 34; i++) {
            top[i] = original.getByte(i);
            bottom[i] = modified.getByte(i);
        }
        assertArrayEquals(new Byte[]{0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, 9, 10, 11, 12, 13},
                Arrays.copyOf(top, 16));
        // Top: a gap where bytes were inserted. Bottom: ff at 2, shown as -1 in a signed byte, aa
        // bb as -86 and -69, and a gap at 14 and 15 where 0c 0d were removed.
        assertArrayEquals(new Byte[]{0, 1, -1, 3, 4, 5, -86, -69, 6, 7, 8, 9, 10, 11, null, null},
                Arrays.copyOf(bottom, 16));
        // From position 16 both sides are back in step, and each position holds its value plus the
        // two slots of inserted bytes before it.
        for (int i = 16; i < 34; i++) {
            assertEquals(i - 2, top[i].intValue());
            assertEquals(i - 2, bottom[i].intValue());
        }

        // Expected highlight by view position: none at 0, blue for the replacement at 2, blue-grey
        // for the insertion at 6 and 7, and red for the removal at 14 and 15, the same on both
        // sides.
        int[] colours = {android.R.color.transparent, R.color.blue, R.color.material_blue_grey_800,
                R.color.material_blue_grey_800, R.color.red, R.color.red};
        long[] at = {0, 2, 6, 7, 14, 15};
        for (int i = 0; i < at.length; i++) {
            int colour = RuntimeEnvironment.getApplication().getResources().getColor(colours[i]);
            assertEquals(colour, original.getHighlightColor(at[i]));
            assertEquals(colour, modified.getHighlightColor(at[i]));
        }
        // toFilePosition maps a view position to that side's file: view 8 is byte 6 of the first
        // file and byte 8 of the second, and view 16 is byte 14 in both, since two inserted and
        // two removed bytes lie before it.
        assertEquals(Arrays.asList(6L, 8L, 14L, 14L), Arrays.asList(original.toFilePosition(8),
                modified.toFilePosition(8), original.toFilePosition(16), modified.toFilePosition(16)));
    }

    @Test
    public void diffBuilderReportsTheBytesLeftWhenAChangeEndsAFile() throws Exception {
        // 0..5 against 0 1 9 9: the change covers 2..3, and the original's leftover bytes 4..5
        // become a removal.
        ArrayList diffs = diffs(new byte[]{0, 1, 2, 3, 4, 5}, new byte[]{0, 1, 9, 9});
        assertEquals(2, diffs.size());
        assertBlock(diffs.get(0), ReplaceBlock.class, 2, 3, new byte[]{9, 9});
        assertBlock(diffs.get(1), RemoveBlock.class, 4, 5, null);

        // 0 1 5 against 0 1 7 8: 5 is replaced by 7 at 2, and the extra 8 is appended at 3.
        diffs = diffs(new byte[]{0, 1, 5}, new byte[]{0, 1, 7, 8});
        assertEquals(2, diffs.size());
        assertBlock(diffs.get(0), ReplaceBlock.class, 2, 2, new byte[]{7});
        assertBlock(diffs.get(1), AppendBlock.class, 3, 3, new byte[]{8});

        // The change's run ends on the original's last byte, which matches.
        diffs = diffs(new byte[]{0, 1, 5, 3}, new byte[]{0, 1, 7, 3, 4});
        assertEquals(2, diffs.size());
        assertBlock(diffs.get(0), ReplaceBlock.class, 2, 2, new byte[]{7});
        // The append still starts at 4, past the matching 3, so the bytes left after the original
        // ends are reported from where it ended.
        assertBlock(diffs.get(1), AppendBlock.class, 4, 4, new byte[]{4});
    }

    private static ArrayList diffs(byte[] original, byte[] modified) throws Exception {
        // The same two file names are written on every call, so each call overwrites the files of
        // the one before.
        return new DiffBuilder(MainScreen.write("first.bin", original), MainScreen.write("second.bin", modified))
                .buildDiffs();
    }

    /**
     * The data is checked only when it is given; pass null for a RemoveBlock, which carries no
     * bytes.
     */
    private static void assertBlock(Object block, Class<?> kind, long start, long end, byte[] data) {
        assertEquals(kind, block.getClass());
        assertEquals(start, ((Block) block).getStart());
        assertEquals(end, ((Block) block).getEnd());
        if (data != null) {
            assertArrayEquals(data, ((DataBlock) block).data);
        }
    }

    private static HexDiffActivity_ startDiff(HexActivity_ main) {
        // The menu item only records the intent it starts, so the compare screen is built and set
        // up by hand from that intent.
        shadowOf(main).clickMenuItem(R.id.diff);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HexDiffActivity_.class, started).setup().get();
    }

    /** Answers the file browser the activity started with the request code, as the browser does. */
    private static String browse(Activity activity, int request, File picked) {
        Screens.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HexFileBrowseActivity_.class.getName(), started.getComponent().getClassName());
        // This screen sends its request number as req_id, and the answer below always carries
        // RESULT_OK, unlike the main screen's browser requests.
        assertEquals(request, started.getIntExtra("req_id", 0));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("file_name", picked.getPath()));
        return started.getStringExtra("title");
    }

    /** A finger dragged up or down the table, and held still before it lifts (no fling). */
    private static void drag(View table, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // One press, ten moves spread over 100 ms, then a last move at the end point 900 ms later,
        // so the finger is still when it lifts.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            table.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, toY, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** A finger held still on the table past the long-press timeout. */
    private static void longPress(View table) {
        long t = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Runs the main looper past twice the long-press timeout, so any long-press callback fires
        // before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Two fingers moved from one distance apart to another. */
    private static void pinch(View table, float fromDistance, float toDistance) {
        long t = SystemClock.uptimeMillis();
        // Two two-finger moves: the first sets the starting span and the second the end, with both
        // fingers on one vertical line, the given distance apart.
        for (float distance : new float[]{fromDistance, toDistance}) {
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                properties[i] = new MotionEvent.PointerProperties();
                properties[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = 100;
                coords[i].y = 100 + i * distance;
            }
            // Two pointers, with unit precision and every other field zero.
            table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static byte[] original() {
        byte[] bytes = new byte[32];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    private static byte[] modified() {
        byte[] bytes = new byte[32];
        byte[] original = original();
        // Keeps 0..5 with 2 changed to ff, puts aa bb at 6 and 7, and copies original 6..11 to
        // 8..13, which drops 0c and 0d, while 14..31 stay in place.
        System.arraycopy(original, 0, bytes, 0, 6);
        bytes[2] = (byte) 0xff;
        bytes[6] = (byte) 0xaa;
        bytes[7] = (byte) 0xbb;
        System.arraycopy(original, 6, bytes, 8, 6);
        System.arraycopy(original, 14, bytes, 14, 18);
        return bytes;
    }
}
