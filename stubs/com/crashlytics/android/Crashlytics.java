// Stand-in for the crash-reporting kit (no usable release is served); own code.
package com.crashlytics.android;

/**
 * A kit that reports nothing.
 */
public class Crashlytics {
}
