package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the cards library's card under its short name: a card knows its context and fills
 * the view that shows it.
 */
public abstract class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Adds this card's views to the card view that shows it. */
    public abstract void fill(ViewGroup cardView);
}
