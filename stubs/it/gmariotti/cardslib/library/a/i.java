package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the cards library's card header under its short name: it inflates its layout and
 * lets the subclass bind the title A and its other views in a(View).
 */
public class i {
    public String A;
    private final Context context;
    private final int layout;

    public i(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    /** Binds the inflated header view. */
    public void a(View view) {
    }

    /** Inflates the header into the card view and binds it. */
    public void fill(ViewGroup cardView) {
        View view = LayoutInflater.from(context).inflate(layout, cardView, false);
        cardView.addView(view);
        a(view);
    }
}
