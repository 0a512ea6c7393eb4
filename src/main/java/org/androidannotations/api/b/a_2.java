package org.androidannotations.api.b;

import android.content.SharedPreferences;

/**
 * One preference entry: the store, its key, and the default used both on reads and on null writes.
 */
public abstract class a_2 {

    protected final SharedPreferences b;
    protected final String c_3;
    protected final Object a;

    public a_2(SharedPreferences preferences, String key, Object defaultValue) {
        this.b = preferences;
        this.c_3 = key;
        this.a = defaultValue;
    }

    /**
     * Reads the stored value, falling back to the default one.
     */
    public final Object a() {
        return a(a);
    }

    /**
     * Stores the value; a null value stores the default one.
     */
    public final void b(Object value) {
        // Null is replaced by the default, so c(Object) only sees null when the default itself is
        // null.
        if (value == null) {
            value = a;
        }
        c(value);
    }

    protected SharedPreferences.Editor b() {
        return b.edit();
    }

    /**
     * Every write goes through c.a, which applies the edit or, failing that, commits it.
     */
    protected final void a(SharedPreferences.Editor editor) {
        c.a(editor);
    }

    protected abstract void c(Object value);

    public abstract Object a(Object defaultValue);
}
