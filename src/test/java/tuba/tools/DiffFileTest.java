/*
 * Robolectric tests of saving edits as a diff, applying one, and the encoding of the blocks a diff
 * holds. The screen tests open a file through MainScreen, edit the PatchedFile the table shows,
 * click menu items, and answer each file-browser start through browse with the expected request
 * number. Results that the screen reports later, such as toasts and dialog fragments, are waited
 * for with Screens.await. Test files hold byte i at position i, so the expected contents after any
 * edit can be worked out by hand.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tuba.tools.block.AppendBlock;
import tuba.tools.block.PatchedFile;
import tuba.tools.block.RemoveBlock;
import tuba.tools.block.ReplaceBlock;
import tuba.tools.filechooser.ChooserException;
import tuba.tools.hexfull.HexActivity_;
import tuba.tools.hexfull.R;

/**
 * Saving the edits as a diff and applying a diff on the main screen (issue 6).
 */
@RunWith(RobolectricTestRunner.class)
public class DiffFileTest {

    @Test
    public void saveDiffThenApplyItToFreshCopyGivesSavedEdits() throws Exception {
        // Both files start as the same 32 bytes 0..31, so applying the saved diff to the copy must
        // give exactly the edited original.
        File file = write("a.bin", 32);
        File copy = write("copy.bin", 32);
        HexActivity_ activity = MainScreen.open(file).get();
        PatchedFile doc = document(activity);

        // With no edits yet, save_diff only reports that there is nothing to save and opens no
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.save_diff);
        assertEquals(activity.getString(R.string.no_changes), ShadowToast.getTextOfLatestToast());

        // One edit of each kind a diff records: an overwrite at 2, three bytes inserted at 8, a
        // removed range, and two bytes appended at the current end.
        doc.write(true, 2, new byte[]{9, 9});
        doc.insertBytes(8, new byte[]{7, 7, 7});
        doc.removeRange(20, 23);
        doc.insertBytes(doc.getLength(), new byte[]{5, 5});
        shadowOf(activity).clickMenuItem(R.id.save_diff);
        Screens.await(() -> dialog(activity) != null);
        // The save dialog proposes the open file's path with .diff added.
        assertEquals(file.getAbsolutePath() + ".diff", dialog(activity).getFilePath());
        Screens.save(dialog(activity).getDialog().getWindow().getDecorView(), "save_diff_dialog");

        // The browse button starts the file browser with request 3; its answer replaces the
        // dialog's path, and the positive button then saves the diff there.
        dialog(activity).getDialog().findViewById(R.id.browse_button).performClick();
        File diff = new File(file.getParent(), "picked.diff");
        browse(activity, 3, diff);
        Screens.await(() -> dialog(activity) != null && diff.getPath().equals(dialog(activity).getFilePath()));
        ((AlertDialog) dialog(activity).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(activity.getString(R.string.file_saved) + " : " + diff.getPath());

        // The edited bytes are taken from the document before save_file writes it, so the original
        // on disk can be compared with them.
        byte[] edited = bytes(doc);
        shadowOf(activity).clickMenuItem(R.id.save_file);
        toast(activity.getString(R.string.file_saved));
        assertArrayEquals(edited, Files.readAllBytes(file.toPath()));

        // The copy is opened through the browser with request 1, and the diff is then picked with
        // request 2.
        shadowOf(activity).clickMenuItem(R.id.open_file);
        browse(activity, 1, copy);
        Screens.await(() -> document(activity) != null && document(activity).getPath().equals(copy.getPath()));
        shadowOf(activity).clickMenuItem(R.id.apply_diff);
        browse(activity, 2, diff);
        toast(activity.getString(R.string.diff_loaded) + " : " + diff.getPath());
        Screens.save(activity, "apply_diff");
        shadowOf(activity).clickMenuItem(R.id.save_file);
        toast(activity.getString(R.string.file_saved));
        // The saved copy must equal the edited original, which shows the diff carries every edit.
        assertArrayEquals(edited, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void applyDiffAsksFirstAndRejectsNonDiff() throws Exception {
        File file = write("b.bin", 16);
        File notDiff = write("not.diff", 16);
        File diff = new File(file.getParent(), "b.diff");
        // The diff is built by hand from one ReplaceBlock that writes aa bb at 0, while not.diff
        // holds plain bytes that are not gzip data.
        gzip(diff, new ReplaceBlock(0, new byte[]{(byte) 0xaa, (byte) 0xbb}, 15).encode());
        HexActivity_ activity = MainScreen.open(file).get();
        PatchedFile doc = document(activity);
        // This removal is left unsaved so that apply_diff asks first; the later checks show it
        // removes four bytes, leaving 12 that start with 4.
        doc.removeRange(0, 3);

        shadowOf(activity).clickMenuItem(R.id.apply_diff);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unsaved_data_alert), shadowOf(ask).getMessage().toString());
        Screens.await(() -> ask.getWindow().getDecorView().getWidth() > 0);
        Screens.save(ask.getWindow().getDecorView(), "apply_diff_ask");
        // Answering no must start no file browser.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.await(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity).clickMenuItem(R.id.apply_diff);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        browse(activity, 2, notDiff);
        // A file that is not gzip fails with the gzip stream's own message behind the error label,
        // and the document keeps its 12 bytes from 4.
        toast(activity.getString(R.string.error) + " : Not in GZIP format");
        assertEquals(12, doc.getLength());
        assertEquals(4, doc.getByte(0).byteValue());

        shadowOf(activity).clickMenuItem(R.id.apply_diff);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        browse(activity, 2, diff);
        toast(activity.getString(R.string.diff_loaded) + " : " + diff.getPath());
        // The expected bytes show the unsaved removal gone: the 16 stored bytes with the first two
        // replaced by aa bb.
        assertArrayEquals(new byte[]{(byte) 0xaa, (byte) 0xbb, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
                bytes(document(activity)));
    }

    @Test
    public void loadChecksEachBlockAgainstTheLengthSoFar() throws Exception {
        PatchedFile doc = new PatchedFile(write("c.bin", 8));
        File diff = new File(doc.getPath() + ".diff");
        // Trace: 0..7, then appending 1 2 at 8 gives ten bytes, removing 0..1 gives 2..7 1 2, and
        // replacing from 6 with three 9s gives the nine expected bytes, so each block's position
        // is checked against the length left by the blocks before it.
        gzip(diff, new AppendBlock(8, new byte[]{1, 2}, 7).encode(), new RemoveBlock(0, 1, 9).encode(),
                new ReplaceBlock(6, new byte[]{9, 9, 9}, 7).encode());
        doc.load(diff);
        assertArrayEquals(new byte[]{2, 3, 4, 5, 6, 7, 9, 9, 9}, bytes(doc));

        String formatError = RuntimeEnvironment.getApplication().getString(R.string.diff_format_error);
        // A removal reaching position 8 of the 8-byte file is refused with the format error.
        gzip(diff, new RemoveBlock(5, 8, 7).encode());
        assertEquals(formatError, assertThrows(ChooserException.class, () -> doc.load(diff)).getMessage());
        // A lone 0 byte is not one of the block tags, so it is refused with the same message.
        gzip(diff, new byte[]{0});
        assertEquals(formatError, assertThrows(ChooserException.class, () -> doc.load(diff)).getMessage());
        // Neither failed load changes the document: it keeps what the last good load gave.
        assertArrayEquals(new byte[]{2, 3, 4, 5, 6, 7, 9, 9, 9}, bytes(doc));
    }

    @Test
    public void blocksReadBackWhatTheyEncode() throws Exception {
        byte[] big = new byte[3000];
        byte[] big2 = new byte[3000];
        // Fixed seeds make the 3000 random bytes the same on every run.
        new Random(1).nextBytes(big);
        new Random(2).nextBytes(big2);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blocks.gz");
        gzip(file, new AppendBlock(3, big, 10).encode(), new RemoveBlock(4, 6, 12).encode(),
                new ReplaceBlock(7, big2, 9).encode());
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(file)))) {
            // Each encoded block starts with a tag byte, f1 for append, f2 for remove and f3 for
            // replace, and each read method takes the stream after its tag.
            assertEquals((byte) 0xf1, in.readByte());
            AppendBlock append = AppendBlock.readAppend(in);
            assertEquals((byte) 0xf2, in.readByte());
            RemoveBlock remove = RemoveBlock.readRemove(in);
            assertEquals((byte) 0xf3, in.readByte());
            ReplaceBlock replace = ReplaceBlock.readBlock(in);
            assertEquals(-1, in.read());
            // Ends are inclusive: 3000 bytes appended at 3 end at 3002, and 3000 bytes replaced
            // from 7 end at 3006, while a removal keeps the end it was given.
            assertEquals(Arrays.asList(3L, 3002L, 10L, 4L, 6L, 12L, 7L, 3006L, 9L),
                    Arrays.asList(append.getStart(), append.getEnd(), append.getSourceOffset(), remove.getStart(),
                            remove.getEnd(), remove.getSourceOffset(), replace.getStart(), replace.getEnd(),
                            replace.getSourceOffset()));
            assertArrayEquals(big, append.data);
            assertArrayEquals(big2, replace.data);
        }
    }

    private static void gzip(File file, byte[]... parts) throws Exception {
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            for (byte[] part : parts) {
                out.write(part);
            }
        }
    }

    private static byte[] bytes(PatchedFile doc) {
        // Reads every position through getByte, which must hold a value there, into an array sized
        // from the document's length.
        byte[] bytes = new byte[(int) doc.getLength()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = doc.getByte(i);
        }
        return bytes;
    }

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text, since saving and loading report
        // through a toast that may come later.
        Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the file browser the activity started with the request code, as the browser does. */
    private static void browse(Activity activity, int request, File picked) {
        // The started intent must target the browse activity and carry the request number in its
        // code extra.
        Screens.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HexFileBrowseActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(request, started.getIntExtra("code", 0));
        // The request number itself is passed back as the result code, with the picked path in
        // file_name.
        shadowOf(activity).receiveResult(started, request, new Intent().putExtra("file_name", picked.getPath()));
    }

    private static PatchedFile document(HexActivity_ activity) {
        // The table's provider is the document, so edits made on it show on screen and are what
        // save_file writes.
        return (PatchedFile) MainScreen.fragment(activity).getTable().getProvider();
    }

    private static SelectFileDialog dialog(Activity activity) {
        // The dialog is found by its fragment tag and is null until it has been added.
        return (SelectFileDialog) activity.getFragmentManager().findFragmentByTag("SelectFileDialog");
    }

    /**
     * Byte i holds i, which keeps expected contents easy to work out.
     */
    private static File write(String name, int length) throws Exception {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) i;
        }
        return MainScreen.write(name, bytes);
    }
}
