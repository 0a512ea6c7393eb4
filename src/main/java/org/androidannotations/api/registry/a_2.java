package org.androidannotations.api.registry;

import android.view.View;

/**
 * Something that holds views the registry's listeners can look up.
 */
public interface a_2 {

    View findViewById(int id);
}
