package org.androidannotations.api.a;

import android.content.Context;
import android.content.Intent;

public abstract class d extends org.androidannotations.api.builder.Builder {

    protected final Context b;
    protected final Intent c;

    /**
     * Builds an explicit intent for the given class. Extras added later go onto that same intent.
     */
    public d(Context context, Class<?> clazz) {
        this(context, new Intent(context, clazz));
    }

    public d(Context context, Intent intent) {
        this.b = context;
        this.c = intent;
    }

    /**
     * Returns the intent held in the field itself, so later a(...) calls still change what was
     * returned.
     */
    public Intent b() {
        return c;
    }

    /**
     * Each overload stores one extra and returns this, so calls can be chained.
     */
    public d a(String key, boolean value) {
        c.putExtra(key, value);
        return this;
    }

    public d a(String key, int value) {
        c.putExtra(key, value);
        return this;
    }

    public d a(String key, String value) {
        c.putExtra(key, value);
        return this;
    }
}
