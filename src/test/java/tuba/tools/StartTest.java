/*
 * Runs the real start sequence of the splash under Robolectric and follows it to the main screen.
 * The first test waits until the splash starts its next activity. It then compares the installed
 * busybox byte for byte with the raw resource and checks the executable bit and the running shell.
 * Last, it builds the main screen from the captured intent and dismisses its licence dialog,
 * saving screenshots on the way. The second test points exec.system at a folder whose sh exits 1
 * and expects an error dialog in place of the main screen; its finally block clears the property
 * so later tests get the normal shell.
 */
package tuba.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tuba.tools.hexfull.HexActivity_;
import tuba.tools.hexfull.R;
import tuba.tools.shell.RootHelper;

/**
 * The app's start: the splash installs busybox and starts the shell, then opens the main screen,
 * whose licence check refuses. Also the README's start command: it leaves a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashInstallsBusyboxStartsShellAndOpensMainScreen() throws Exception {
        HexSplash_ splash = Robolectric.setupActivity(HexSplash_.class);
        Screens.save(splash, "splash");
        // The wait ends once the splash has started its next activity; only then are the install
        // and the shell checked.
        Screens.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        File busybox = new File(splash.getFilesDir(), "busybox");
        try (InputStream raw = splash.getResources().openRawResource(R.raw.busybox_arm)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(busybox.toPath()));
        }
        assertTrue(busybox.canExecute());
        assertTrue(RootHelper.getInstance().isHasTerminal());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HexActivity_.class.getName(), next.getComponent().getClassName());

        // setup takes the main screen through create, start and resume, but the licence dialog can
        // appear later, hence the wait.
        ActivityController<HexActivity_> main = Robolectric.buildActivity(HexActivity_.class, next).setup();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.not_licensed), shadowOf(dialog).getMessage().toString());
        Screens.save(main.get(), "main");
        // The dialog's positive button closes the main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> true);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void splashShowsWhyTheShellDidNotStart() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "system");
        dir.mkdirs();
        // An sh that exits 1 at once makes the shell fail to start.
        Files.write(new File(dir, "sh").toPath(), "#!/bin/sh\nexit 1\n".getBytes());
        new File(dir, "sh").setExecutable(true);
        System.setProperty("exec.system", dir.getPath());
        try {
            HexSplash_ splash = Robolectric.setupActivity(HexSplash_.class);
            Screens.await(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Screens.save(dialog.getWindow().getDecorView(), "splash_failed");
            assertEquals("Error while install busybox", String.valueOf(shadowOf(dialog).getMessage()));
            // The splash stays on its error dialog and starts nothing after it.
            assertNull(shadowOf(splash).peekNextStartedActivity());
        } finally {
            System.clearProperty("exec.system");
        }
    }
}
