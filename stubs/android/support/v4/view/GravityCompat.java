// Stand-in for the support library's android.support.v4.view.GravityCompat: the framework value.
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {

    public static final int START = Gravity.START;
}
