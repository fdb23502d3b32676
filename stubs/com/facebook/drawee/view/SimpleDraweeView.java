/*
 * A null controller throws in setController here, while Fresco's DraweeView accepts null.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2.a;

/**
 * Stand-in for the image library's view: an ImageView that shows the drawable resource ("res"
 * scheme) or the URI that its controller asks for.
 */
public class SimpleDraweeView extends ImageView {
    private a controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a getController() {
        return controller;
    }

    public void setController(a controller) {
        this.controller = controller;
        if ("res".equals(controller.request.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.request.uri.getLastPathSegment()));
        } else {
            setImageURI(controller.request.uri);
        }
    }
}
