/*
 * Reuses ForumSignInActivity's arguments, loading dialog and result handling, but hosts
 * SignupFragment instead of the login screen.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.auth.fragment.SignupFragment;

/** Signs up to the forum module on the sign-up screen; ends with RESULT_OK once signed up. */
public class ForumSignUpActivity extends ForumSignInActivity {

    @Override
    protected Fragment createFragment(Bundle args) {
        return SignupFragment.newInstance(args, null, null);
    }
}
