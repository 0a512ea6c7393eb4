/*
 * Each test works on files it makes under the app's cache folder and calls the RootHelper
 * singleton directly, checking both the results and the exact error text the shell gives.
 * assertFails turns an expected IOException into a check of its message. The last test sorts
 * FileItems and then runs the adapter's filter, waiting for each result since an Android filter
 * delivers it later.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tuba.tools.filechooser.FileAdapter;
import tuba.tools.filechooser.FileComparator;
import tuba.tools.filechooser.FileItem;
import tuba.tools.filechooser.FileType;
import tuba.tools.shell.FileMountInfo;
import tuba.tools.shell.RootHelper;

/**
 * What the browser rests on: RootHelper reading the shell's (busybox's) output, FileComparator's order and
 * the list's filter.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RootHelper shell = RootHelper.getInstance();

    @Test
    public void listFilesKeepsNamesAndDropsDotsAndErrors() throws Exception {
        // The folder name holds a quote and the child name a space, so the listing must keep both
        // names whole.
        File dir = new File(app.getCacheDir(), "it's here");
        new File(dir, "a b").mkdirs();
        new File(dir, ".hidden").createNewFile();
        List<?> files = shell.listFiles(app, dir.getPath());
        Collections.sort(files, (a, b) -> a.toString().compareTo(b.toString()));
        // The hidden file is kept, and a missing folder gives an empty list rather than an error.
        assertEquals(Arrays.asList(new File(dir, ".hidden"), new File(dir, "a b")), files);
        assertEquals(Collections.emptyList(), shell.listFiles(app, dir.getPath() + "/missing"));
    }

    @Test
    public void octalAccessIsReadFromLsAndRefusedForFolders() throws Exception {
        File file = new File(app.getCacheDir(), "mode");
        file.createNewFile();
        shell.setOctalFileAccess(app, file.getPath(), "640");
        // The mode is written and then read back as three octal digits.
        assertEquals("640", shell.getOctalFileAccess(app, file.getPath()));
        // set-user-id shows as 's' in ls, and counts as executable
        shell.setOctalFileAccess(app, file.getPath(), "4750");
        // The set-user-id digit is not read back: 4750 comes back as 750.
        assertEquals("750", shell.getOctalFileAccess(app, file.getPath()));
        // Asking for a folder's mode fails with this message.
        assertFails("Can't get directory permissions", () -> shell.getOctalFileAccess(app, app.getCacheDir().getPath()));
    }

    @Test
    public void mountPointIsTheLongestPrefix() throws Exception {
        // with no shell started yet, it starts one
        shell.finish();
        // "/" and "/proc" both hold /proc/self
        FileMountInfo info = shell.getMountPoint(app, "/proc/self/status");
        // Of the mounts that hold the path, /proc wins because it is the longer prefix.
        assertEquals("/proc", info.getMountPoint());
        assertEquals("proc", info.getDevice());
        assertTrue(info.isRw());
    }

    @Test
    public void copyAndCreateReportTheShellsErrors() throws Exception {
        File source = new File(app.getCacheDir(), "source");
        source.createNewFile();
        File target = new File(app.getCacheDir(), "made");
        shell.copy(app, source.getPath(), target.getPath());
        shell.createNewFile(app, new File(app.getCacheDir(), "touched"));
        assertTrue(target.isFile() && new File(app.getCacheDir(), "touched").isFile());

        String missing = app.getCacheDir() + "/missing/x";
        // The shell's own error text becomes the IOException message.
        assertFails("can't stat '" + missing + "': No such file or directory", () -> shell.copy(app, missing, target.getPath()));
        assertFails(missing + ": No such file or directory", () -> shell.createNewFile(app, missing));
    }

    @Test
    public void comparatorPutsRootParentFoldersFilesAndFilterMatchesNames() {
        File dir = new File(app.getCacheDir(), "sorted");
        new File(dir, "Zeta").mkdirs();
        new File(dir, "beta").mkdirs();
        List<FileItem> items = new ArrayList<>();
        for (String name : new String[]{"a.bin", "Zeta", "B.txt", "beta"}) {
            items.add(new FileItem(new File(dir, name)));
        }
        // A parent entry for the cache folder and a root entry for /.
        items.add(new FileItem(app.getCacheDir().getPath(), FileType.PARENT_FILE));
        items.add(new FileItem("/", FileType.ROOT_FILE));
        Collections.sort(items, new FileComparator());
        // Order: root, shown as empty, then the parent under its own name, then folders, then
        // files, each group by name without regard to case.
        assertEquals("[, cache, beta, Zeta, a.bin, B.txt]", items.toString());

        FileAdapter adapter = new FileAdapter(app, items);
        // The filter keeps names that contain the text in either case: b is in beta, a.bin and
        // B.txt.
        filter(adapter, "B", "[beta, a.bin, B.txt]");
        // each filter starts again from the whole list
        filter(adapter, "ZE", "[Zeta]");
        filter(adapter, "none", "[]");
        // An empty filter brings back the whole list, root and parent included.
        filter(adapter, "", "[, cache, beta, Zeta, a.bin, B.txt]");
    }

    private static void filter(FileAdapter adapter, String text, String expected) {
        adapter.getFilter().filter(text);
        Screens.await(() -> shown(adapter).equals(expected));
    }

    private static String shown(FileAdapter adapter) {
        List<FileItem> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        return shown.toString();
    }

    private interface ShellCall {
        void run() throws IOException;
    }

    /**
     * Passes only when the call throws an IOException with exactly this message; a call that
     * returns normally fails the test.
     */
    private static void assertFails(String message, ShellCall call) {
        try {
            call.run();
            fail("no error");
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
