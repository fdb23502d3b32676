/*
 * Requests keep only the URI; no other image options exist here.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

/**
 * Stand-in for the image library's request builder under its short name: a request for a drawable
 * resource or a URI.
 */
public final class b_2 {
    public final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(int resourceId) {
        return new b_2(new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build());
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    /** Builds the request. */
    public b_2 a() {
        return this;
    }
}
