/*
 * Extends the framework SearchView; appcompat's extends LinearLayoutCompat.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for appcompat-v7's SearchView, which is served only as an AAR that needs its own
 * resources and theme: the framework's SearchView under the support name.
 */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
