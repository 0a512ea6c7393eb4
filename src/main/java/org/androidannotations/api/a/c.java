package org.androidannotations.api.a;

import android.os.Bundle;

public abstract class c extends org.androidannotations.api.builder.Builder {

    protected Bundle a = new Bundle();

    /**
     * Stores the pair in this builder's own Bundle and returns this, so calls can be chained.
     */
    public c a(String key, String value) {
        a.putString(key, value);
        return this;
    }
}
