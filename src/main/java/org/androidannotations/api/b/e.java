package org.androidannotations.api.b;

import android.content.SharedPreferences;

/**
 * Preference field holding a string value.
 */
public final class e extends a_2 {

    e(SharedPreferences preferences, String key, String defaultValue) {
        super(preferences, key, defaultValue);
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public String a(String defaultValue) {
        return b.getString(c_3, defaultValue);
    }

    protected void b(String value) {
        a(b().putString(c_3, value));
    }

    /**
     * Any value other than a String fails the cast with ClassCastException. A null passes the cast
     * and goes to putString.
     */
    @Override
    protected void c(Object value) {
        b((String) value);
    }

    @Override
    public Object a(Object defaultValue) {
        return a((String) defaultValue);
    }

}
