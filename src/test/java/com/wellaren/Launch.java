/*
 * Runs as a JUnit test so that the app starts under Robolectric with the same ApplicationContext
 * and shared server that the tests use. It prints the text lists of both cards to standard output.
 */
package com.wellaren;

import android.view.View;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's launcher, left out of the tests: starts the forum stand-in, stores the
 * credentials of -Dforum.user and -Dforum.password when given, opens MainActivity under
 * Robolectric and prints what the account screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Forum.server();
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        if (System.getProperty("forum.user") != null) {
            // Uses the app's configured module id, not the fixed 1 of the tests, so a run follows
            // the app's config.
            ForumAccount account = app.forumManager.getAccount(app.config.forum.moduleId);
            app.credentialStore.setUserName(account, System.getProperty("forum.user"));
            // Only forum.user is checked; if forum.password is unset, getProperty gives null and
            // that null is stored.
            app.credentialStore.setPassword(account, System.getProperty("forum.password"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to about five seconds for loading, and fails with "timed out" otherwise.
        Forum.waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        System.out.println("Account card: " + Forum.texts(activity.findViewById(R.id.card_account)));
        System.out.println("Forum card: " + Forum.texts(activity.findViewById(R.id.card_forum)));
    }
}
