/*
 * Exercises the Google button of ForumSignInActivity against the shared server, using the
 * GoogleApiClient and GoogleAuthUtil classes on the test classpath. Device accounts are added
 * through Robolectric's AccountManager shadow, and the client reads them when it connects; with
 * none, connecting fails and a resolution screen is started. The server's "audience" setting
 * decides whether the token is accepted, so that test restores the setting in finally. Each test
 * checks toasts and userManager.sessionId to tell success from failure.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        Forum.server();
    }

    /**
     * The sign-in screen is given module 1. Idling after the click runs the connect work that the
     * client posts to the main looper.
     */
    private ForumSignInActivity tapGoogle() {
        ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class,
                new Intent().putExtra("ARG_MODULE_ID", 1L)).setup().get();
        activity.findViewById(R.id.google_login).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void addDeviceAccount() {
        // The client picks the first "com.google" account when it connects, so adding one makes
        // the connection succeed.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("carol@gmail.com", "com.google"));
    }

    @Test
    public void aDeviceAccountSignsInAndTheSessionIsStored() throws Exception {
        addDeviceAccount();
        Activity activity = tapGoogle();
        // The screen finishing is taken as the sign-in having completed.
        Forum.waitFor(activity::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.userManager.sessionId);
    }

    @Test
    public void aTokenForAnotherAudienceFails() throws Exception {
        addDeviceAccount();
        // The token names the app's client id as its audience. Changing the audience the server
        // expects makes it reject the token.
        Forum.server().settings.put("audience", "another.apps.googleusercontent.com");
        try {
            tapGoogle();
            // Two toasts are expected: the server's INVALID_AUDIENCE message, then "failed".
            Forum.waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            Forum.server().settings.put("audience", "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        }
        assertTrue(ShadowToast.showedToast("INVALID_AUDIENCE"));
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertNull(app.userManager.sessionId);
    }

    @Test
    public void withoutAnAccountTheResolutionStartsAndItsResultReconnects() throws Exception {
        ForumSignInActivity activity = tapGoogle();
        // With no account, connecting fails and the resolution is started as an intent sender with
        // request code 0.
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(0, resolution.requestCode);

        // Cancelling the resolution does not start it again.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // The same request object is still the latest one, so cancelling did not start a second
        // resolution.
        assertSame(resolution, shadowOf(activity).getLastIntentSenderRequest());

        addDeviceAccount();
        // With an account now present, an OK result for request code 0 reconnects and signs in.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
        Forum.waitFor(activity::isFinishing);
        assertNotNull(app.userManager.sessionId);
    }

    @Test
    public void leavingBeforeTheConnectionSignsNothingIn() throws Exception {
        addDeviceAccount();
        ActivityController<ForumSignInActivity> screen = Robolectric.buildActivity(ForumSignInActivity.class,
                new Intent().putExtra("ARG_MODULE_ID", 1L)).setup();
        screen.get().findViewById(R.id.google_login).performClick();
        // The screen is torn down before the posted connect work runs, so no callback should reach
        // it.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // Sleeps and idles again, giving any background work time to post a toast before the test
        // asserts that none came.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(app.userManager.sessionId);
    }
}
