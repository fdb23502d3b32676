/*
 * Calls come in pairs: start before a server call, then finish when its result arrives.
 */
package com.wellaren.activity.auth;

/** Shows that the auth screens are waiting for the server. */
public interface AuthLoadingListener {
    void onLoadingStart();

    void onLoadingFinish();
}
