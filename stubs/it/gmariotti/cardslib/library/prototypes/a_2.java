package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the cards library's card with a list under its short name: a header from a(), one
 * row per item from c(), each row inflated from d() and bound by a(item, view); a tap on a row is
 * passed to the item's listener.
 */
public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> items;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 item, View convertView);

    public abstract int d();

    /** Builds the header and the rows. */
    public void w() {
        header = a();
        b();
        items = c();
    }

    /** Turns the empty view on or off; this stand-in shows no empty view either way. */
    public void a(boolean useEmptyView) {
    }

    @Override
    public void fill(ViewGroup cardView) {
        header.fill(cardView);
        for (final c_2 item : items) {
            View row = a(item, LayoutInflater.from(v).inflate(d(), cardView, false));
            row.setOnClickListener(view -> ((a_3) item).listener.a(item));
            cardView.addView(row);
        }
    }

    /** One row of the list. */
    public interface c_2 {
    }

    /** A row that passes taps to its listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 parent) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Listener for a tap on a row. */
    public interface d_2 {
        void a(c_2 item);
    }
}
