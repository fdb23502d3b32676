package com.google.android.gms.common.api;

/** Stand-in for Google Play services: a call whose result goes to a callback. */
public interface PendingResult {
    /**
     * Only setResultCallback exists in this stub, whereas the library's PendingResult also offers
     * await and cancel.
     */
    void setResultCallback(ResultCallback callback);
}
