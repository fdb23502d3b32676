/*
 * Holds only a resolution; there is no error code.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/** Stand-in for Google Play services: a failed connection and the screen that resolves it. */
public final class ConnectionResult {
    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
