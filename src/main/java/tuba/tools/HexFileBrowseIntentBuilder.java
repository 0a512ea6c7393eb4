/*
 * Builds an intent for the generated file-browse activity, with chainable setters for its extras.
 */
package tuba.tools;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public class HexFileBrowseIntentBuilder extends ActivityIntentBuilder<HexFileBrowseIntentBuilder> {
    private Fragment fragment;

    public HexFileBrowseIntentBuilder(Context context) {
        super(context, HexFileBrowseActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
        // A set fragment receives the result first; otherwise an activity context receives it, and
        // any other context starts the activity with no result.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Stores the request code under the "code" extra and returns this builder for chaining.
     */
    public HexFileBrowseIntentBuilder withCode(int code) {
        return extra("code", code);
    }

    /**
     * Stores the name under the "fileName" extra and returns this builder for chaining.
     */
    public HexFileBrowseIntentBuilder withFileName(String fileName) {
        return extra("fileName", fileName);
    }
}
