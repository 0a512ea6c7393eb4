package tuba.tools;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import org.androidannotations.api.a.a_2;

/**
 * Builds the intent that starts the diff screen.
 */
public class HexDiffIntentBuilder extends a_2 {
    private Fragment fragment;

    public HexDiffIntentBuilder(Context context) {
        super(context, HexDiffActivity_.class);
    }

    @Override
    public void a(int requestCode) {
        // A fragment gets the result first, then an activity; a plain context starts without any
        // result.
        if (fragment != null) {
            fragment.startActivityForResult(c, requestCode);
        } else if (b instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) b, c, requestCode, a);
        } else {
            b.startActivity(c);
        }
    }

}
