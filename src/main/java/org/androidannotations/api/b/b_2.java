package org.androidannotations.api.b;

import android.content.SharedPreferences;

public final class b_2 extends a_2 {

    b_2(SharedPreferences preferences, String key, Boolean defaultValue) {
        super(preferences, key, defaultValue);
    }

    /**
     * The default is unboxed for getBoolean, so a null default throws NullPointerException.
     */
    public Boolean a(Boolean defaultValue) {
        return b.getBoolean(c_3, defaultValue);
    }

    protected void b(Boolean value) {
        a(b().putBoolean(c_3, value));
    }

    /**
     * Anything but a Boolean fails the cast with ClassCastException. A null passes the cast but
     * fails unboxing in putBoolean.
     */
    @Override
    protected void c(Object value) {
        b((Boolean) value);
    }

    @Override
    public Object a(Object defaultValue) {
        return a((Boolean) defaultValue);
    }
}
