/*
 * Opens ForumStatisticsActivity for module 1 against the shared server. The tests check the
 * statistics card's label and value texts, the toast a row tap gives, the cutting of long values,
 * and the empty view when the server refuses. Texts are read with Forum.texts, so positions count
 * only non-empty TextViews, header first. The failure test turns statisticsEnabled off and back on
 * in finally, since later tests share the server.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.StatisticsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Forum.server();
    }

    private static ForumStatisticsActivity launch() {
        // setup runs the activity through create, start and resume, which begins the load.
        return Robolectric.buildActivity(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L)).setup().get();
    }

    @Test
    public void statisticsCountTheServersDataAndATapToastsTheValue() throws Exception {
        ForumStatisticsActivity activity = launch();
        View card = activity.findViewById(R.id.card_statistics_stats);
        Forum.waitFor(() -> card.getVisibility() == View.VISIBLE);

        List<String> texts = Forum.texts(card);
        // After the header, texts come in label and value pairs, such as Threads then 2. Index 6,
        // the Members value, and the value after Online are not compared.
        assertEquals(List.of("Statistics", "Threads", "2", "Posts", "3", "Members"), texts.subList(0, 6));
        assertEquals(List.of("Active members", "2", "Online"), texts.subList(7, 10));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // Tapping a row toasts its value, 3 for Posts.
        Forum.click(card, "Posts");
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void valuesOver20CharactersAreCut() throws Exception {
        ForumStatisticsActivity activity = launch();
        // The fragment sits in android.R.id.content of the activity.
        StatisticsFragment fragment = (StatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Builds the inner classes directly so that list.a can be called on one row and on a view
        // inflated from list.d(), with no data loaded.
        StatisticsFragment.StatisticsCardList list = fragment.new StatisticsCardList(activity);
        StatisticsFragment.StatisticsCardList.StatisticsRowItem row = list.new StatisticsRowItem(list);
        // 21 characters: cut to the first 19 plus "...", which makes 22 characters in all.
        row.value = "123456789012345678901";
        View view = list.a(row, LayoutInflater.from(activity).inflate(list.d(), null));
        assertEquals("1234567890123456789...", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
        // Exactly 20 characters stay whole, so a value is cut only when it is longer than 20.
        row.value = "12345678901234567890";
        view = list.a(row, LayoutInflater.from(activity).inflate(list.d(), null));
        assertEquals("12345678901234567890", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
    }

    @Test
    public void aFailureShowsTheEmptyViewAndTheServersMessageThenRefreshReloads() throws Exception {
        // With statistics off on the server, loading fails: the empty view shows and the toast
        // carries the server's message.
        Forum.server().settings.put("statisticsEnabled", "0");
        ForumStatisticsActivity activity;
        try {
            activity = launch();
            Forum.waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
            assertEquals("The forum's statistics are turned off.", ShadowToast.getTextOfLatestToast());
        } finally {
            Forum.server().settings.put("statisticsEnabled", "1");
        }
        // Once the setting is restored, refresh reloads the card and hides the empty view again.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Forum.waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }
}
