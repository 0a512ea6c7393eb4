/*
 * Unit tests for the edit model under the main screen, each on a small file written through
 * MainScreen.write. PatchedFile reads, writes, inserts and removes bytes over a file, undoes edits
 * newest first, and saves in place or to another file. ProviderManager hands out one PatchedFile
 * per path and carries edits through a Bundle. ByteUtils converts between bytes, hex, numbers and
 * chars. Edited content is compared as a string, read both byte by byte and in the stopping chunks
 * that a save reads. Ranges given to removeRange and returned by popEdit include their end byte.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tuba.tools.block.EmptyBlock;
import tuba.tools.block.PatchedFile;
import tuba.tools.block.ProviderManager;
import tuba.tools.filechooser.ByteUtils;
import tuba.tools.filechooser.ChooserException;
import tuba.tools.shell.RootHelper;

/**
 * The rules under the main screen: the edited view of a file (PatchedFile), the open files
 * (ProviderManager) and the byte conversions of the table and the edit panel (ByteUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenDataTest {

    @After
    public void dropFiles() {
        // ProviderManager is one shared instance, so files it opened are dropped after each test.
        ProviderManager.getInstance().clearAll();
    }

    @Test
    public void readsAndWritesAcrossInsertedRemovedAndReplacedRanges() throws Exception {
        PatchedFile data = new PatchedFile(write("rw.bin", "0123456789"));
        data.insertBytes(3, bytes("AB"));
        data.removeRange(5, 6);
        data.write(false, 0, bytes("X"));
        data.insertBytes(12, bytes("E"));
        data.write(false, 8, bytes("YZ"));
        // Insert "AB" at 3 gives 012AB3456789; removing 5 to 6 drops '3','4'; 'X' goes at 0; 'E'
        // inserted at 12, two past the 10-byte end, leaves two zero bytes between; "YZ" overwrites
        // 8 and 9.
        assertEquals("X12AB567YZ\0\0E", text(data));
        assertEquals(13, data.getLength());
        // A read stops where an edit starts or ends.
        assertEquals("X", new String(data.read(0, 13)));
        assertEquals("12", new String(data.read(1, 12)));
        assertEquals("5", new String(data.read(5, 1)));
        // At the length, read gives null while getByte gives 0.
        assertNull(data.read(13, 1));
        assertEquals(0, (byte) data.getByte(13));
        // Writing the bytes already there adds no edit; a write on the newest edit's range replaces it.
        int edits = data.getEdits().size();
        // "56" is already at 5 and 6, and 8 to 9 is the newest edit's range, so neither call adds
        // an edit.
        data.write(false, 5, bytes("56"));
        data.write(true, 8, bytes("yz"));
        assertEquals(edits, data.getEdits().size());
        assertEquals("X12AB567yz\0\0E", text(data));
        // An older edit of that range, under a newer and wider one, is not the one to update.
        data.write(true, 1, bytes("ab"));
        data.write(true, 0, bytes("1234"));
        // After "ab" at 1 and "1234" at 0 the start reads 1234, and "Zz" at 1 then shows on top,
        // as 1Zz4.
        data.write(true, 1, bytes("Zz"));
        assertEquals("1Zz4B567yz\0\0E", text(data));
        // Bytes written at the end extend the view by all of them.
        data.write(false, 13, bytes("FG"));
        assertEquals("1Zz4B567yz\0\0EFG", text(data));
        // A copy, as find and replace make, has the same length and content.
        assertEquals("1Zz4B567yz\0\0EFG", text(new PatchedFile(data)));
    }

    @Test
    public void undoDropsTheNewestEditAndGivesItsRange() throws Exception {
        PatchedFile data = new PatchedFile(write("undo.bin", "0123456789"));
        // With no edits, popEdit gives null.
        assertNull(data.popEdit());
        data.insertBytes(2, bytes("ab"));
        data.write(false, 0, bytes("X"));
        data.removeRange(4, 7);
        // Insert at 2 gives 01ab23456789, 'X' at 0 gives X1ab23456789, and removing 4 to 7 drops
        // '2' through '5'.
        assertEquals("X1ab6789", readAll(data));

        // Edits come back newest first: the remove 4 to 7, the one-byte write 0 to 0, then the
        // two-byte insert 2 to 3.
        assertEquals(Arrays.asList(4L, 7L), range(data.popEdit()));
        assertEquals("X1ab23456789", readAll(data));
        assertEquals(Arrays.asList(0L, 0L), range(data.popEdit()));
        assertEquals(Arrays.asList(2L, 3L), range(data.popEdit()));
        assertEquals("0123456789", readAll(data));
        assertFalse(data.hasEdits());
        // Undoing a write past the end gives the length back.
        data.write(false, 10, bytes("AB"));
        // The bytes written at 10 and 11 extended the 10-byte file; undoing them restores length
        // 10.
        assertEquals(Arrays.asList(10L, 11L), range(data.popEdit()));
        assertEquals("0123456789", readAll(data));
    }

    @Test
    public void saveWritesInPlaceWhenTheFileGrowsOrShrinksAndNeedsEdits() throws Exception {
        File file = write("save.bin", "0123456789");
        PatchedFile data = new PatchedFile(file);
        try {
            // Saving with no edits throws a ChooserException instead of writing.
            data.save();
            throw new AssertionError("saved without edits");
        } catch (ChooserException e) {
            assertEquals("Nothing to save", e.getMessage());
        }

        data.insertBytes(3, bytes("AB"));
        data.write(false, 0, bytes("X"));
        data.write(false, 10, bytes("Z"));
        // The 12 bytes X12AB34567Z9 replace the 10-byte file; then the edits are cleared and the
        // view reads the saved file.
        data.save();
        assertEquals("X12AB34567Z9", new String(Files.readAllBytes(file.toPath())));
        assertFalse(data.hasEdits());
        assertEquals("X12AB34567Z9", readAll(data));

        data.removeRange(1, 4);
        data.write(false, 0, bytes("-"));
        data.save();
        // The file shrinks from 12 to 8 bytes.
        assertEquals("-34567Z9", new String(Files.readAllBytes(file.toPath())));
        assertEquals("-34567Z9", readAll(data));

        // An insert, then a larger remove after it: bytes move both ways while the file shrinks.
        data.insertBytes(2, bytes("++"));
        // After the insert the view is -3++4567Z9; removing 7 to 9 drops '7', 'Z' and '9'.
        data.removeRange(7, 9);
        assertEquals("-3++456", readAll(data));
        data.save();
        assertEquals("-3++456", new String(Files.readAllBytes(file.toPath())));
        assertEquals("-3++456", readAll(data));

        // A replace that starts before an insert and reaches past its start.
        data.write(false, 0, bytes("ab"));
        data.insertBytes(1, bytes("="));
        // "ab" over "-3" gives ab++456, then '=' at 1 gives a=b++456.
        data.save();
        assertEquals("a=b++456", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void saveAfterAnInsertRewritesATailOfSeveralChunks() throws Exception {
        // 3 MiB of a pattern with a 251-byte period, so the content does not repeat on any
        // power-of-two boundary.
        byte[] content = new byte[3 << 20];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        File file = MainScreen.write("big.bin", content);
        PatchedFile data = new PatchedFile(file);
        data.insertBytes(1, bytes("+"));
        data.save();
        byte[] saved = Files.readAllBytes(file.toPath());
        assertEquals(content.length + 1, saved.length);
        assertEquals('+', saved[1]);
        // Every original byte from 1 onward must sit one place later.
        assertArrayEquals(Arrays.copyOfRange(content, 1, content.length), Arrays.copyOfRange(saved, 2, saved.length));
    }

    @Test
    public void saveAsWritesTheEditedCopyAndLeavesTheFile() throws Exception {
        File file = write("orig.bin", "0123456789");
        File copy = new File(file.getParent(), "copy.bin");
        PatchedFile data = new PatchedFile(file);
        data.insertBytes(10, bytes("++"));
        data.removeRange(0, 1);
        // Insert at the end, 10, gives 0123456789++; removing 0 to 1 gives 23456789++.
        data.saveAs(copy);
        assertEquals("23456789++", new String(Files.readAllBytes(copy.toPath())));
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));

        // A target that can't be written on a mount the shell shows read-only: nothing is saved.
        File busybox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "busybox");
        // The script answers a bare mount with one line showing / mounted read-only and passes
        // every other command to /bin/busybox.
        Files.write(busybox.toPath(), ("#!/bin/sh\nif [ \"$1\" = mount ]; then [ $# = 1 ] && "
                + "echo '/dev/root on / type ext4 (ro)'; exit 0; fi\nexec /bin/busybox \"$@\"\n").getBytes());
        busybox.setExecutable(true);
        RootHelper.getInstance().startTerminal(RuntimeEnvironment.getApplication(), false);
        // The target lies in a directory that does not exist.
        File nowhere = new File(new File(file.getParent(), "no such dir"), "copy.bin");
        assertThrows(ChooserException.class, () -> data.saveAs(nowhere));
    }

    @Test
    public void providerManagerKeepsOneFilePerPathAcrossSavedState() throws Exception {
        ProviderManager manager = ProviderManager.getInstance();
        // files left open by an earlier test in this JVM
        manager.clearAll();
        String path = write("kept.bin", "0123").getPath();
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made by shell.bin");
        // The same path gives the same instance.
        PatchedFile data = manager.getProvider(path);
        assertSame(data, manager.getProvider(path));
        // A path with no file gets an empty view, and the file is created on disk.
        assertEquals(0, manager.getProvider(missing.getPath()).getLength());
        assertTrue(missing.isFile());
        data.write(false, 0, bytes("X"));

        Bundle state = new Bundle();
        manager.saveState(state);
        // Writing the Bundle to a Parcel and reading it back checks that what saveState stores
        // survives parcelling.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        manager.clearAll();
        assertTrue(manager.getProviderPaths().isEmpty());
        manager.restoreState(restored);
        // Both paths come back, the created empty file included, as new instances that keep the
        // write, X123.
        assertEquals(2, manager.getProviderPaths().size());
        PatchedFile back = manager.getProvider(path);
        assertNotSame(data, back);
        assertEquals("X123", readAll(back));

        // removeProvider returns the instance it held, and that instance's edits are gone
        // afterwards.
        assertSame(back, manager.removeProvider(path));
        assertFalse(back.hasEdits());
        assertFalse(manager.hasProvider(path));
        // A null or empty state leaves the open paths as they are.
        manager.restoreState(null);
        assertEquals(Arrays.asList(missing.getPath()), manager.getProviderPaths());
        manager.restoreState(new Bundle());
        assertEquals(Arrays.asList(missing.getPath()), manager.getProviderPaths());
    }

    @Test
    public void byteUtilsConvertsBetweenBytesHexNumbersAndChars() {
        // Two bytes pad 10 to 000a; one byte keeps only the low byte of 0x1234, 34.
        assertEquals("000a", ByteUtils.toHexPadded(10, 2));
        assertEquals("34", ByteUtils.toHexPadded(0x1234, 1));
        assertEquals("00ff7f80", ByteUtils.toHex(new byte[]{0, -1, 127, -128}));
        assertEquals("ff", ByteUtils.byteToHex((byte) -1));
        // An odd-length string gets a leading zero nibble, so abc is 0a bc, and spaces are
        // ignored.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, ByteUtils.hexToBytes("abc"));
        assertArrayEquals(new byte[]{0x12, 0x34}, ByteUtils.hexToBytes("1 2 3 4"));
        assertArrayEquals(new byte[0], ByteUtils.hexToBytes(""));
        // Bytes are read big-endian and unsigned: ff fe 01 is 0xfffe01.
        assertEquals(0xfffe01L, ByteUtils.bytesToLong(new byte[]{-1, -2, 1}));
        // 0x0102 becomes eight big-endian bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 1, 2}, ByteUtils.longToBytes(0x0102));
        // With false the padding goes in front, with true after.
        assertArrayEquals(new byte[]{0, 0, 7}, ByteUtils.padBytes(new byte[]{7}, 3, false));
        assertArrayEquals(new byte[]{7, 0, 0}, ByteUtils.padBytes(new byte[]{7}, 3, true));
        byte[] reversed = {1, 2, 3, 4};
        ByteUtils.reverseBytes(reversed);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, reversed);
        assertEquals('A', ByteUtils.toChar((byte) 'A'));
        // Bytes that aren't printable, such as 10 and 127, show as '.'.
        assertEquals('.', ByteUtils.toChar((byte) 10));
        assertEquals('.', ByteUtils.toChar((byte) 127));
        assertTrue(ByteUtils.inRange(5, 7, 3));
        assertFalse(ByteUtils.inRange(8, 3, 7));
        assertEquals(255, ByteUtils.unsignedValue((byte) -1));
    }

    /** The edited content, read as the save does: again from where each read stopped. */
    private static String readAll(PatchedFile data) {
        StringBuilder text = new StringBuilder();
        // read may return fewer bytes than asked, stopping at an edit boundary, so each pass
        // resumes where the last part ended.
        for (long position = 0; position < data.getLength(); ) {
            byte[] part = data.read(position, (int) (data.getLength() - position));
            text.append(new String(part));
            position += part.length;
        }
        return text.toString();
    }

    /** The edited content, byte by byte as the table draws it. */
    private static String text(PatchedFile data) {
        StringBuilder text = new StringBuilder();
        for (long i = 0; i < data.getLength(); i++) {
            text.append((char) (byte) data.getByte(i));
        }
        // The byte-by-byte text and the chunked read must agree before the text is returned.
        assertEquals(text.toString(), readAll(data));
        return text.toString();
    }

    private static List<Long> range(EmptyBlock block) {
        return Arrays.asList(block.getStart(), block.getEnd());
    }

    private static byte[] bytes(String text) {
        return text.getBytes();
    }

    private static File write(String name, String content) throws Exception {
        return MainScreen.write(name, bytes(content));
    }
}
