/*
 * Hosts one auth fragment and carries out its sign-in. onCreate copies the intent extras into the
 * fragment's arguments with login and Google switched on. onLogin runs forumManager.login on a
 * BackgroundTask between onLoadingStart and onLoadingFinish. On success it stores the user name
 * and password for the module and finishes with RESULT_OK; otherwise it toasts the server's
 * message. Subclasses pick the hosted fragment by overriding createFragment.
 */
package com.wellaren.activity.forum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.auth.fragment.AuthLoginFragment;
import com.wellaren.auth.fragment.ForgotPasswordFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ActivityResultEvent;
import com.wellaren.data.login.LoginResult;
import com.wellaren.manager.ForumApi;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;

import de.greenrobot.event.EventBus;

/**
 * Signs in to the forum module of the "ARG_MODULE_ID" extra, on the login screen with login and
 * Google sign-in on. Ends with RESULT_OK once signed in.
 */
public class ForumSignInActivity extends FragmentActivity implements AuthLoginFragment.AuthLoginListener,
        AuthLoginSuccessListener, AuthLoadingListener, ForgotPasswordFragment.ForgotPasswordListener {
    /**
     * Set by onLoadingStart and dismissed by onLoadingFinish, so every finish needs an earlier
     * start.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The copy keeps the intent's extras unchanged. Because the two puts come after the
            // copy, they override any "loginEnabled" or "googleEnabled" extra a caller passes.
            Bundle args = new Bundle(getIntent().getExtras());
            args.putBoolean("loginEnabled", true);
            args.putBoolean("googleEnabled", true);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, createFragment(args)).commit();
        }
    }

    /**
     * ForumSignUpActivity overrides this; it receives the arguments built in onCreate.
     */
    protected Fragment createFragment(Bundle args) {
        return AuthLoginFragment.newInstance(args);
    }

    @Override
    public void onLogin(final String username, final String password) {
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        onLoadingStart();
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // Runs off the main thread. Any exception becomes a failed Result, so
                    // onPostExecute always receives a Result.
                    return appContext.forumManager.login(username, password);
                } catch (Exception ex) {
                    return ForumApi.Result.failed(ex);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                onLoadingFinish();
                // The unchecked cast holds because doInBackground returns only login's result or
                // ForumApi.Result.failed.
                ForumApi.Result<LoginResult> login = (ForumApi.Result<LoginResult>) result;
                if (login.success) {
                    // Credentials are keyed by the module id from the same "ARG_MODULE_ID" extra
                    // the fragment received; with the extra missing the id is 0.
                    ForumAccount account = appContext.forumManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                    appContext.credentialStore.setUserName(account, username);
                    appContext.credentialStore.setPassword(account, password);
                    onLoginSuccess();
                } else {
                    // The message is the server's "message" or, for a failed call, the exception's
                    // message, and may be null.
                    Toast.makeText(ForumSignInActivity.this, login.message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onLoginCancelled() {
        // Finishes without setResult, so the caller sees the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoadingStart() {
        // This overload shows an indeterminate dialog that the user cannot cancel, with no title
        // or message.
        progress = ProgressDialog.show(this, null, null, true);
    }

    @Override
    public void onLoadingFinish() {
        progress.dismiss();
    }

    /** Back from password help to the login screen. */
    @Override
    public void onResetComplete() {
        // Undoes the last back-stack transaction, which returns to the login screen.
        getSupportFragmentManager().popBackStack();
    }

    /** Results, such as Google's sign-in resolution, go to the login screen on the event bus. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super comes first so FragmentActivity can still route results of requests a fragment
        // started itself. The bus post then reaches every subscriber, whatever the request code.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
    }
}
