/*
 * Gives tests two static tools working on the main looper and the view tree: a polling wait with a
 * fixed deadline, and a screenshot writer whose activity form first lays out a window that has no
 * size yet.
 */
package tuba.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: runs the main looper and background work until a condition holds, and writes
 * what an activity shows to target/screens/NAME.png (Robolectric's native graphics).
 */
public final class Screens {

    public interface Condition {
        /**
         * Called once per poll, so it may run many times.
         */
        boolean holds();
    }

    private Screens() {
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void await(Condition condition) {
        // Wall-clock deadline; sleeping 20 ms between idles lets background threads post their
        // results to the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs what the last state change posted; with an always-true condition this
        // idle is all await does.
        ShadowLooper.idleMainLooper();
    }

    public static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window never laid out has width 0, which Bitmap.createBitmap rejects, so it is first
        // sized to 480 by 800.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        return save(root, name);
    }

    public static File save(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
