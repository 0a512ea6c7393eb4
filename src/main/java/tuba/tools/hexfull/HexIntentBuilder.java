/*
 * Builds intents for HexActivity_ and starts them for a result from a fragment when one is set,
 * and otherwise from the context.
 */
package tuba.tools.hexfull;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public class HexIntentBuilder
    extends ActivityIntentBuilder<HexIntentBuilder> {

    private Fragment fragment;

    public HexIntentBuilder(Context context) {
        super(context, HexActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            // An activity context starts with the last options given; any other context can't
            // receive a result, so it falls back to a plain start and the request code is dropped.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
