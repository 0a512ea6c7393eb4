// Stand-in for Play licensing's AESObfuscator: holds the salt, package and device id the policy is built with.
package com.google.android.vending.licensing;

public class AESObfuscator {

    final byte[] salt;

    final String packageName;

    final String deviceId;

    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
