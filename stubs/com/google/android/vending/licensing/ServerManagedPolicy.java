// Stand-in for Play licensing's ServerManagedPolicy: holds the context and obfuscator the checker is built with.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    final Context context;

    final AESObfuscator obfuscator;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
