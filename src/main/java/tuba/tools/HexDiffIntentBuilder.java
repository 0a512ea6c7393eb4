/*
 * Builds an intent for the generated diff activity; startForResult launches it through a fragment
 * if one is set, else through the context when that is an activity.
 */
package tuba.tools;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public class HexDiffIntentBuilder extends ActivityIntentBuilder<HexDiffIntentBuilder> {
    private Fragment fragment;

    public HexDiffIntentBuilder(Context context) {
        super(context, HexDiffActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
            // A context that is not an activity cannot receive a result, so the request code is
            // dropped here.
            context.startActivity(intent);
        }
    }

}
