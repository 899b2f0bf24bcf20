// Stand-in for the crash-reporting kit loader (no usable release is served); own code.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Accepts the kits it is given and starts nothing.
 */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Void here, while the library's with returns its Fabric.
     */
    public static void with(Context context, Object... kits) {
    }
}
