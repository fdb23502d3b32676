/*
 * ForumSignInActivity answers it by setting RESULT_OK and finishing.
 */
package com.wellaren.activity.auth;

/** Told when the user has signed in or signed up. */
public interface AuthLoginSuccessListener {
    void onLoginSuccess();
}
