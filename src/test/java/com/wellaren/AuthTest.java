/*
 * Robolectric tests that drive the sign-in and sign-up screens through their views, against the
 * server that Forum.server() starts once for the class. launch opens a screen for module 1, type
 * fills a field, and tap clicks and then waits until the latest toast shows the expected text, so
 * each validation step is checked in turn. Stored credentials and the session are checked through
 * the shared ApplicationContext.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * The cast needs the test application to be ApplicationContext, whose onCreate has already
     * loaded the config.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once before all tests and must be static.
        Forum.server();
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // Module id 1 must match the configured forum module, since the tests read getAccount(1).
        // setup() takes the activity through creation to visible.
        return Robolectric.buildActivity(screen, intent.putExtra("ARG_MODULE_ID", 1L)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id, String toast) throws Exception {
        activity.findViewById(id).performClick();
        // Waiting for the toast covers both local checks and answers that arrive from the
        // background thread. Comparing from the expected text means a missing toast gives false.
        Forum.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsDecideWhatTheLoginScreenShows() {
        // With no extras, only what ForumSignInActivity forces is on: login and Google. Facebook
        // stays hidden because its flag is null.
        Activity activity = launch(ForumSignInActivity.class, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals("Sign in", ((Button) activity.findViewById(R.id.auth_login_button)).getText().toString());

        // Extras switch on e-mail mode, Facebook, a custom button text and a logo. Twitter stays
        // hidden because it is not given.
        activity = launch(ForumSignInActivity.class, new Intent().putExtra("emailLogin", true)
                .putExtra("facebookEnabled", true).putExtra("loginButtonText", "Enter").putExtra("logoResource", R.drawable.ic_person_grey600_18dp));
        assertEquals("E-mail", ((EditText) activity.findViewById(R.id.login_username_input)).getHint().toString());
        assertEquals("Enter", ((Button) activity.findViewById(R.id.auth_login_button)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());
        // getCreatedFromResId confirms the logo was built from the resource passed in the extras.
        assertEquals(R.drawable.ic_person_grey600_18dp,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.app_logo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginChecksItsFieldsThenSignsInAndStoresTheCredentials() throws Exception {
        Activity activity = launch(ForumSignInActivity.class, new Intent());
        // Checks run in order: user name, then password, then the server's answer to a wrong
        // password.
        tap(activity, R.id.auth_login_button, "Enter your user name.");
        type(activity, R.id.login_username_input, "alice");
        tap(activity, R.id.auth_login_button, "Enter your password.");
        type(activity, R.id.login_password_input, "wrong");
        tap(activity, R.id.auth_login_button, "Wrong user name or password.");

        type(activity, R.id.login_password_input, "wonderland");
        // A correct sign-in shows no toast, so the test waits for the screen to finish instead.
        activity.findViewById(R.id.auth_login_button).performClick();
        Forum.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The credentials are stored under module 1, the id from the launch extra.
        ForumAccount account = app.forumManager.getAccount(1);
        assertEquals("alice", app.credentialStore.getUserName(account));
        assertEquals("wonderland", app.credentialStore.getPassword(account));
        assertTrue(app.forumManager.isLoggedIn());
    }

    @Test
    public void signUpAndHelpOpenInPlaceOfTheLogin() {
        // Values typed on the login screen should carry over to the sign-up fields.
        ForumSignInActivity activity = launch(ForumSignInActivity.class, new Intent());
        type(activity, R.id.login_username_input, "dora");
        type(activity, R.id.login_password_input, "explorer");
        activity.findViewById(R.id.auth_signup_button).performClick();
        // Runs the pending fragment transaction so the sign-up views exist.
        ShadowLooper.idleMainLooper();
        assertEquals("dora", ((EditText) activity.findViewById(R.id.signup_username_input)).getText().toString());
        assertEquals("explorer", ((EditText) activity.findViewById(R.id.signup_password_input)).getText().toString());

        // Back returns to the login screen before the help screen is opened.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.auth_login_help).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.login_help_submit).isShown());
    }

    @Test
    public void signUpChecksInOrderThenCreatesTheMember() throws Exception {
        // Sign-up checks run in order: user name, password, length (6 without a
        // minPasswordLength), confirmation, match, e-mail, name, and finally the server.
        Activity activity = launch(ForumSignUpActivity.class, new Intent());
        tap(activity, R.id.create_account, "Enter your user name.");
        type(activity, R.id.signup_username_input, "alice");
        tap(activity, R.id.create_account, "Enter your password.");
        type(activity, R.id.signup_password_input, "abc");
        tap(activity, R.id.create_account, "The password needs at least 6 characters.");
        type(activity, R.id.signup_password_input, "abcdef");
        tap(activity, R.id.create_account, "Enter your password again.");
        type(activity, R.id.signup_confirm_password_input, "abcdeg");
        tap(activity, R.id.create_account, "The passwords do not match.");
        type(activity, R.id.signup_confirm_password_input, "abcdef");
        tap(activity, R.id.create_account, "Enter your e-mail address.");
        type(activity, R.id.signup_email_input, "alice@example.org");
        tap(activity, R.id.create_account, "Enter your name.");
        type(activity, R.id.signup_name_input, "Alice");
        // The server refuses a user name that already exists and names it in the message.
        tap(activity, R.id.create_account, "The user name alice is taken.");

        // nanoTime gives a new user name on each run, so the server cannot refuse it as taken.
        String userName = "member" + System.nanoTime();
        type(activity, R.id.signup_username_input, userName);
        activity.findViewById(R.id.create_account).performClick();
        Forum.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Signing in as the new member proves it was created; this also replaces forumManager's
        // session.
        assertTrue(app.forumManager.login(userName, "abcdef").success);
    }

    @Test
    public void signUpInEmailModeHidesTheEmailFieldAndTakesTheMinimum() throws Exception {
        // In e-mail mode the separate e-mail field is hidden, and an empty form first asks for the
        // e-mail address instead of a user name.
        Activity activity = launch(ForumSignUpActivity.class, new Intent().putExtra("emailLogin", true));
        assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
        tap(activity, R.id.create_account, "Enter your e-mail address.");
        // minPasswordLength 2 replaces the default minimum in both the check and its message.
        activity = launch(ForumSignUpActivity.class, new Intent().putExtra("minPasswordLength", 2));
        type(activity, R.id.signup_username_input, "eve");
        type(activity, R.id.signup_password_input, "a");
        tap(activity, R.id.create_account, "The password needs at least 2 characters.");
    }

    @Test
    public void passwordHelpSendsTheResetThenGoesBackToLogin() throws Exception {
        ForumSignInActivity activity = launch(ForumSignInActivity.class, new Intent());
        activity.findViewById(R.id.auth_login_help).performClick();
        ShadowLooper.idleMainLooper();
        tap(activity, R.id.login_help_submit, "Enter your e-mail address.");
        type(activity, R.id.login_help_email_input, "nobody@example.org");
        // The server refuses an address no member has and names it in the message.
        tap(activity, R.id.login_help_submit, "No member has the e-mail address nobody@example.org.");

        type(activity, R.id.login_help_email_input, "bob@example.com");
        activity.findViewById(R.id.login_help_submit).performClick();
        TextView instructions = activity.findViewById(R.id.login_help_instructions);
        // Success shows instructions in a text view rather than a toast, so the test waits on that
        // text.
        Forum.waitFor(() -> instructions.getText().toString().contains("were sent to bob@example.com"));
        // A second tap after the instructions appear goes back to the login screen.
        activity.findViewById(R.id.login_help_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.auth_login_button).isShown());
    }
}
