// Stand-in for Crashlytics' crash-reporting kit: started through Fabric.with, it reports nothing anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
