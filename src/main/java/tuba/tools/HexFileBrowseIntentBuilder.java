package tuba.tools;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import org.androidannotations.api.a.a_2;

/**
 * Builds the intent that starts the file browser with an optional code and file name.
 */
public class HexFileBrowseIntentBuilder extends a_2 {
    private Fragment fragment;

    public HexFileBrowseIntentBuilder(Context context) {
        super(context, HexFileBrowseActivity_.class);
    }

    @Override
    public void a(int requestCode) {
        // A fragment gets the result first, then an activity; a plain context starts without any
        // result.
        if (fragment != null) {
            fragment.startActivityForResult(c, requestCode);
        } else if (b instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) b, c, requestCode            , a);
        } else {
            b.startActivity(c);
        }
    }

    /**
     * Adds the request code as the "code" extra.
     */
    public HexFileBrowseIntentBuilder withCode(int code) {
        return (HexFileBrowseIntentBuilder) super.a("code", code);
    }

    /**
     * Adds the preselected file as the "fileName" extra.
     */
    public HexFileBrowseIntentBuilder withFileName(String fileName) {
        return (HexFileBrowseIntentBuilder) super.a("fileName", fileName);
    }
}
