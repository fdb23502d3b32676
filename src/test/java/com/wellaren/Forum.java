/*
 * Helpers shared by the Robolectric tests. They give one lazily created ForumServer on port 8765
 * for the whole JVM, a polling wait that drains the main looper between checks, a way to replace
 * the app's forum module settings from JSON, and ways to read or tap text in a view tree. waitFor
 * idles the main looper itself, so results that background work posts to it show on screen while
 * the test waits.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumApi;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumAccount;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ForumServer;

/** The forum stand-in shared by the tests, and what they read off the screen. */
final class Forum {
    /**
     * Static, so it is kept across test classes in one JVM. Settings that one test changes stay
     * changed for later tests unless that test puts them back, which is why the tests restore them
     * in finally blocks.
     */
    private static ForumServer server;

    /** The stand-in on the port that src/main/assets/config.json names, started once. */
    static synchronized ForumServer server() throws IOException {
        // Together with synchronized, this check means at most one ForumServer is ever created,
        // however many @BeforeClass methods call server().
        if (server == null) {
            server = new ForumServer(8765);
        }
        return server;
    }

    /** Runs the main looper, where background tasks post their results, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep plus a looper idle, about five seconds. A
        // condition that already holds skips the loop entirely.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test with "timed out" instead
        // of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Gives the forum module the switches in json, as the app's config would. */
    static void module(ApplicationContext app, String json) throws Exception {
        // A fresh ForumManager, built on the configured forum URL and on a ForumAccount parsed
        // from the JSON, replaces the app's manager.
        app.forumManager = new ForumManager(new ForumApi(app.config.forumUrl), ForumApi.parse(new JSONObject(json), ForumAccount.class));
    }

    /** Taps the row of a card that shows this text. */
    static void click(View card, String text) {
        // Only direct children of the card count as rows, and card must be a ViewGroup. A row
        // matches when any text anywhere inside it equals text exactly, and only the first match
        // is clicked.
        for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
            if (texts(((ViewGroup) card).getChildAt(i)).contains(text)) {
                ((ViewGroup) card).getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The non-empty texts shown in a view and its children, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Empty TextViews are skipped. Texts are gathered depth first: a view's own text comes
        // before its children's, so a card's header comes before its rows.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
