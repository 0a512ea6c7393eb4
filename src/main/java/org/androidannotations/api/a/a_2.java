package org.androidannotations.api.a;

import android.content.Context;
import android.os.Bundle;

public abstract class a_2 extends d {

    protected Bundle a;

    public a_2(Context context, Class<?> clazz) {
        super(context, clazz);
    }

    /**
     * Starts the target activity, expecting a result under the given request code.
     */
    public abstract void a(int requestCode);

    /**
     * Starts the target activity without expecting a result.
     */
    public final void a() {
        // Passes -1 as the request code, so implementations of a(int) must read -1 as starting
        // without a result.
        a(-1);
    }
}
