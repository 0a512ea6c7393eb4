package org.androidannotations.api.b;

import android.content.SharedPreferences;

/**
 * Class to extend to represent SharedPreferences.
 */
public abstract class d {

    private final SharedPreferences a;

    /**
     * Every field made by a(...) reads and writes this one SharedPreferences instance.
     */
    public d(SharedPreferences preferences) {
        this.a = preferences;
    }

    protected e a(String key, String defaultValue) {
        return new e(a, key, defaultValue);
    }

    /**
     * The primitive default is boxed into a Boolean for b_2.
     */
    protected b_2 a(String key, boolean defaultValue) {
        return new b_2(a, key, defaultValue);
    }
}
