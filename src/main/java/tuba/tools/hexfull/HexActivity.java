/*
 * Adds a license check to the hex table screen: on first creation it builds a LicenseChecker with
 * a server-managed policy whose stored data goes through an AES helper keyed by the salt, the
 * package name and the device's ANDROID_ID. Results are reported to LicenseCallback.
 */
package tuba.tools.hexfull;

import android.os.Bundle;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

import tuba.tools.HexTableActivity;

public class HexActivity extends HexTableActivity {
	private static final byte[] salt = new byte[] {0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceId = Settings.Secure.getString(
                this.getContentResolver(), Settings.Secure.ANDROID_ID);
        LicenseCallback licenseCallback = new LicenseCallback(this);
        LicenseChecker licenseChecker;
        licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(
                    salt, getPackageName(), deviceId)), "YOUR_BASE64_PUBLIC_KEY");
        // A saved state means the activity is being recreated, as after a rotation, so the check
        // runs only when there is none.
        if (savedInstanceState == null) {
            licenseChecker.checkAccess(licenseCallback);
        }
    }
}
