/*
 * Drives MainActivity's account and forum cards against the shared server. The tests check which
 * rows show for guests and for signed-in users, what each row starts, that sign-out ends the
 * session, and how the search menu behaves. Each test sets up state first (theme, module switches,
 * stored credentials or a login), then launches and waits for the forum card to become visible,
 * because the cards fill from background requests. Server settings that a test changes are put
 * back in finally blocks, since the server outlives each test.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.ForumApi;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
    /**
     * Robolectric's application, cast so that the tests can alter forumManager, credentialStore
     * and config directly.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the shared server before any test here; later calls from other classes reuse it.
        Forum.server();
    }

    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The visible forum card is the signal that loading has finished. The account card is read
        // right after this, so it must already be filled by then.
        Forum.waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void storeCredentials(String userName, String password) {
        // Module 1 is the one every test uses, matching the ARG_MODULE_ID of 1 checked in the
        // intents below. Credentials stored here are used by the next launch or refresh to sign
        // in.
        ForumAccount account = app.forumManager.getAccount(1);
        app.credentialStore.setUserName(account, userName);
        app.credentialStore.setPassword(account, password);
    }

    private static void waitForUser(Activity activity, String userName) throws Exception {
        // The first text of the account card is its header: "Account" for a guest, and the user
        // name once signed in.
        Forum.waitFor(() -> Forum.texts(activity.findViewById(R.id.card_account)).get(0).equals(userName));
    }

    private Intent openedScreen() {
        // Robolectric removes the intent from its queue as it returns it, so each call sees the
        // next start.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void guestSeesSignInSignUpAndForumRows() throws Exception {
        MainActivity activity = launch();

        assertEquals(asList("Account", "Sign in", "Sign up"), Forum.texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), Forum.texts(activity.findViewById(R.id.card_forum)));
        ImageView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // The guest avatar is checked through the resource id its drawable was created from.
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Idles a further second of looper time so delayed work has run and the progress view is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void storedCredentialsSignInOnTheDarkLayout() throws Exception {
        // Set before launch so that the screen is built with the dark theme.
        app.config.theme.PrimaryBgColor = "DARK";
        storeCredentials("alice", "wonderland");

        MainActivity activity = launch();

        // Once signed in, the header shows the user name, and the member rows take the place of
        // Sign in and Sign up.
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
                Forum.texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), Forum.texts(activity.findViewById(R.id.card_forum)));
        // The view two levels above the progress view is the one whose background carries the
        // theme colour.
        View screen = (View) activity.findViewById(R.id.progress).getParent().getParent();
        assertEquals(activity.getColor(R.color.theme_dark_bg), ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void rowsFollowTheServerAndModuleSwitches() throws Exception {
        // messageEnabled false removes Messages, while Conversations stays. The two server
        // settings below hide Sign up and People from a guest.
        Forum.module(app, "{\"moduleId\": 1, \"messageEnabled\": false, \"conversationEnabled\": true}");
        Forum.server().settings.put("signUpEnabled", "0");
        Forum.server().settings.put("memberListEnabled", "0");
        try {
            MainActivity activity = launch();
            assertEquals(asList("Account", "Sign in"), Forum.texts(activity.findViewById(R.id.card_account)));
            assertEquals(asList("Forum", "Statistics"), Forum.texts(activity.findViewById(R.id.card_forum)));

            storeCredentials("alice", "wonderland");
            // Refresh reloads with the newly stored credentials without relaunching the activity.
            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
            waitForUser(activity, "alice");
            assertEquals(asList("alice", "Conversations", "Profile", "Sign out"), Forum.texts(activity.findViewById(R.id.card_account)));
            // People is back although memberListEnabled is still 0, so that switch hides the row
            // only from guests.
            assertEquals(asList("Forum", "People", "Statistics"), Forum.texts(activity.findViewById(R.id.card_forum)));
        } finally {
            // Restored whatever the outcome, because later tests share this server.
            Forum.server().settings.put("signUpEnabled", "1");
            Forum.server().settings.put("memberListEnabled", "1");
        }
    }

    @Test
    public void rowsOpenTheirScreensAndASignInReloads() throws Exception {
        MainActivity activity = launch();
        View account = activity.findViewById(R.id.card_account);
        View forum = activity.findViewById(R.id.card_forum);

        Forum.click(account, "Sign in");
        // Sign in is started for a result with request code 3, and Sign up with 7. The signIn
        // intent is reused below to deliver the result.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        assertEquals(1, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
        Forum.click(account, "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        Forum.click(forum, "People");
        assertEquals(ForumPeopleActivity.class.getName(), openedScreen().getComponent().getClassName());
        Forum.click(forum, "Statistics");
        assertEquals(1, openedScreen().getLongExtra("ARG_MODULE_ID", 0));

        // The sign-in screen has signed in when it ends with RESULT_OK.
        app.forumManager.login("alice", "wonderland");
        // The manager is logged in before the result arrives, as a finished sign-in screen would
        // leave it. MainActivity then reloads and the header turns to alice.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        waitForUser(activity, "alice");

        Forum.click(account, "Messages");
        Intent messages = openedScreen();
        assertEquals(ForumMessageActivity.class.getName(), messages.getComponent().getClassName());
        // Builds the messages screen from the row's intent, so a bad or missing extra fails the
        // test here.
        Robolectric.buildActivity(ForumMessageActivity.class, messages).setup();
        Forum.click(account, "Profile");
        Intent profile = openedScreen();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile row passes the signed-in user's id, which is 1 for alice on this server.
        assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
        assertEquals(1, profile.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutEndsTheSessionEverywhere() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity activity = launch();
        // Kept so the test can show later that the old session cookie no longer works on the
        // server.
        String cookies = app.forumManager.cookies;

        Forum.click(activity.findViewById(R.id.card_account), "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Sign out asks for confirmation first; only the positive button goes on with it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out finishes in the background; cookies becoming null marks its end.
        Forum.waitFor(() -> app.forumManager.cookies == null);

        ForumAccount account = app.forumManager.getAccount(1);
        assertNull(account.user);
        assertNull(app.credentialStore.getUserName(account));
        assertNull(app.credentialStore.getPassword(account));
        assertNull(app.forumManager.session);
        // A new ForumApi calling "user" with the old cookies fails, which shows the logout reached
        // the server and did not only clear local state.
        assertFalse(new ForumApi(app.config.forumUrl).call("user", cookies, ForumUser.class).success);
    }

    @Test
    public void signOutWorksOnAnotherHost() throws Exception {
        storeCredentials("alice", "wonderland");
        // A bare FragmentActivity, so sign-out is shown to work without MainActivity as the
        // fragment's host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        // The fragment takes its module from ARG_MODULE_ID, here 1, like the stored credentials.
        args.putLong("ARG_MODULE_ID", 1);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the posted commit, so the fragment's view exists before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        Forum.waitFor(() -> host.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);

        Forum.click(host.findViewById(R.id.card_account), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Forum.waitFor(() -> app.forumManager.cookies == null);
        assertNull(app.credentialStore.getUserName(app.forumManager.getAccount(1)));
    }

    @Test
    public void searchShowsByTheRuleAndOpensResults() throws Exception {
        MainActivity activity = launch();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // With the default module and theme, search is shown to guests and both icons are the
        // white variants.
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        menu.findItem(R.id.menu_search).expandActionView();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("password", true);
        Intent search = openedScreen();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("password", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1, search.getLongExtra("ARG_MODULE_ID", 0));

        // With guestSearchEnabled false, search is hidden from guests. With this action bar
        // colour, the icons checked at the end are the black variants.
        Forum.module(app, "{\"moduleId\": 1, \"guestSearchEnabled\": false}");
        app.config.theme.ActionBarBgColor = "#FFEB3B";
        // A second launch, so the new module and colour take effect; activity now refers to the
        // new screen.
        activity = launch();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        app.forumManager.login("alice", "wonderland");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForUser(activity, "alice");
        // The menu is read again after refreshDrawer and an idle, and only then is search expected
        // to be visible for the signed-in user.
        activity.refreshDrawer();
        shadowOf(Looper.getMainLooper()).idle();
        menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}
