/*
 * Drives the settings screen under Robolectric and checks what each choice leaves in
 * AppPreferences, in the RootHelper shell and in the activity result. The su and splash tests
 * first write a shell script named su into a cache folder and point the exec.system property at
 * that folder. tearDown then clears the property and finishes the RootHelper singleton. Rows are
 * tapped through the preference fragment's ListView by position, so the tests rely on the row
 * order: root access is row 0 and the column count is row 1.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tuba.tools.hexfull.HexActivity_;
import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;
import tuba.tools.shell.RootHelper;
import tuba.tools.ui.HexTable;

/**
 * The settings screen: the root access switch through RootAccessTask (with a su the test stands in for the
 * device's, through the shell stand-in's "exec.system" folder), the column count, the result code; and the
 * splash's fallback when su fails at start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs after every test, failed ones included, so that neither the exec.system property nor a
     * shell still running in the shared RootHelper carries into the next test.
     */
    @After
    public void tearDown() {
        System.clearProperty("exec.system");
        RootHelper.getInstance().finish();
    }

    @Test
    public void rootSwitchRestartsTheShellWithSu() throws Exception {
        // The script sets SU and then replaces itself with /bin/sh, so the shell that RootHelper
        // talks to has SU=granted in its environment.
        su("SU=granted exec /bin/sh");
        PreferencesActivity_ activity = Robolectric.setupActivity(PreferencesActivity_.class);
        // A non-root path is stored first, so the check further down shows that turning root on
        // resets the current path to /.
        new AppPreferences(activity).getCurrentPath().put("/data");
        CheckBoxPreference root = (CheckBoxPreference) click(activity, 0);
        // Right after the tap the switch is disabled while the shell restart is pending; it is
        // enabled again once the restart is done, which is what the await waits for.
        assertFalse(root.isEnabled());
        Screens.await(root::isEnabled);
        // the check mark's animation would otherwise be drawn at its first frame
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Screens.save(activity, "settings");

        assertTrue(root.isChecked());
        assertTrue(new AppPreferences(activity).getRootAccess().get());
        assertEquals("/", new AppPreferences(activity).getCurrentPath().get());
        // A single output line, granted, shows that the running shell inherited SU from the su
        // script.
        assertEquals(Collections.singletonList("granted"),
                RootHelper.getInstance().executeCommand(activity, "echo $SU", false));
    }

    @Test
    public void refusedSuShowsToastAndUnchecksTheSwitch() throws Exception {
        // With exit 1 the su script fails at once, so turning root access on cannot succeed.
        su("exit 1");
        PreferencesActivity_ activity = Robolectric.setupActivity(PreferencesActivity_.class);
        CheckBoxPreference root = (CheckBoxPreference) click(activity, 0);
        // unchecking is itself a switch: the plain shell starts again
        Screens.await(root::isEnabled);

        assertFalse(root.isChecked());
        assertFalse(new AppPreferences(activity).getRootAccess().get());
        // The toast is cant_change_shell, then " : ", then the error; only the prefix is checked,
        // so any error text passes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.cant_change_shell) + " : "));
        assertTrue(RootHelper.getInstance().isHasTerminal());
    }

    @Test
    public void columnCountDialogStoresOnOkOnly() {
        PreferencesActivity_ activity = Robolectric.setupActivity(PreferencesActivity_.class);
        Preference columns = click(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the range 4 to 24 and the default of 8 columns.
        assertEquals("4", text(dialog, R.id.min_value));
        assertEquals("24", text(dialog, R.id.max_value));
        assertEquals("8", text(dialog, R.id.current_value));
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar);
        // the bar counts from the minimum
        assertEquals(20, bar.getMax());
        // Progress 4 is 8 columns, 4 above the minimum; setting 12 gives 4 + 12 = 16, as the
        // current value text then shows.
        assertEquals(4, bar.getProgress());
        bar.setProgress(12);
        assertEquals("16", text(dialog, R.id.current_value));
        // Cancel dismisses without storing anything, so a new HexTable still reports 8 columns.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.await(() -> !dialog.isShowing());
        assertEquals(8, new HexTable(activity).getColumns());

        click(activity, 1);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening shows 8 again, so the cancelled 16 was not kept by the dialog either.
        assertEquals("8", text(again, R.id.current_value));
        ((SeekBar) again.findViewById(R.id.seek_bar)).setProgress(12);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> !again.isShowing());
        assertEquals(16, new HexTable(activity).getColumns());
        // After OK, the summary shows the stored count.
        assertEquals("16 bytes per row", columns.getSummary().toString());
    }

    @Test
    public void leavingByUpOrBackReturnsCode5ToTheMainScreen() throws Exception {
        // A 16-byte file of zeros is only there to open the main screen; its contents are never
        // checked.
        File file = MainScreen.write("settings.bin", new byte[16]);
        HexActivity_ main = MainScreen.open(file).get();
        shadowOf(main).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts settings with request code 5, and both ways of leaving settings
        // must hand back that same value as the result code.
        assertEquals(5, started.requestCode);

        // Each way out gets its own activity built from the same intent, so the Up check leaves no
        // state behind for the Back check.
        PreferencesActivity_ up = Robolectric.buildActivity(PreferencesActivity_.class, started.intent).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(5, shadowOf(up).getResultCode());

        PreferencesActivity_ back = Robolectric.buildActivity(PreferencesActivity_.class, started.intent).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(5, shadowOf(back).getResultCode());
    }

    @Test
    public void splashFallsBackToThePlainShellWhenSuFails() throws Exception {
        su("exit 1");
        // root_access true makes the splash try su at start; commit writes it synchronously,
        // before the activity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("root_access", true).commit();
        HexSplash_ splash = Robolectric.setupActivity(HexSplash_.class);
        // The splash still goes on to the main screen after su fails, so waiting for its next
        // started activity waits out the whole start sequence.
        Screens.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertTrue(RootHelper.getInstance().isHasTerminal());
        assertFalse(new AppPreferences(splash).getRootAccess().get());
        assertEquals(HexActivity_.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Stands a su with this body (a shell script) in for the device's. */
    private static void su(String body) throws Exception {
        // mkdirs does nothing when the folder already exists, and Files.write replaces any earlier
        // script, so calling this twice is harmless.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "system");
        dir.mkdirs();
        File su = new File(dir, "su");
        Files.write(su.toPath(), ("#!/bin/sh\n" + body + "\n").getBytes());
        // Without the executable bit the script could not be run as a program.
        su.setExecutable(true);
        // The property is set last, once the script is in place.
        System.setProperty("exec.system", dir.getPath());
    }

    /** Taps the settings list's row at this position, as a user does. */
    private static Preference click(PreferencesActivity_ activity, int position) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // getChildAt indexes the rows that are laid out on screen, so it matches the adapter
        // position only while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, position);
        return (Preference) list.getItemAtPosition(position);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
