/*
 * Starts the app on the account screen of the forum module named in the config, passing that
 * module's id to the fragment as "ARG_MODULE_ID". When a sign-in or sign-up screen returns
 * RESULT_OK, it redraws the options menu and hands the result on to the same fragment, so the
 * account screen reloads.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: shows the account screen of the forum module that the config names. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the fragment by
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).config.forum.moduleId);
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Brings the signed-in state shown outside the account screen up to date. */
    public void refreshDrawer() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign in (3) or sign up (7) that succeeded reaches the account screen as its reload
        // request, 111.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            refreshDrawer();
            // Only one fragment is ever added to android.R.id.content, so this lookup finds the
            // account fragment from onCreate or its restored copy.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        }
    }
}
