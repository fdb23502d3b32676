package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        Forum.server();
    }

    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Forum.waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void guestSeesSignInSignUpAndForumRows() throws Exception {
        MainActivity activity = launch();

        assertEquals(asList("Account", "Sign in", "Sign up"), Forum.texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), Forum.texts(activity.findViewById(R.id.card_forum)));
        ImageView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void storedCredentialsSignInOnTheDarkLayout() throws Exception {
        app.config.theme.PrimaryBgColor = "DARK";
        ForumAccount account = app.forumManager.getAccount(1);
        app.credentialStore.setUserName(account, "alice");
        app.credentialStore.setPassword(account, "wonderland");

        MainActivity activity = launch();

        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
                Forum.texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), Forum.texts(activity.findViewById(R.id.card_forum)));
    }
}
