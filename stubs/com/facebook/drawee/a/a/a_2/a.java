/*
 * Only a(b_2) keeps its argument; c returns the builder itself.
 */
package com.facebook.drawee.a.a.a_2;

import com.facebook.imagepipeline.l.b_2;

/**
 * Stand-in for the image library's controller builder under its short name; the built controller
 * carries the image request that the view shows.
 */
public final class a {
    public b_2 request;

    public static a b() {
        return new a();
    }

    public a a(b_2 request) {
        this.request = request;
        return this;
    }

    /** Animated images are not played by this stand-in. */
    public a a(boolean autoPlayAnimations) {
        return this;
    }

    /** The old controller is not reused by this stand-in. */
    public a a(a oldController) {
        return this;
    }

    public a c() {
        return this;
    }
}
