/*
 * Builds the token locally as an aud and email query string, where Play services returns a signed
 * token.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Stand-in for Google Play services' token call: for a "com.google" account on the device and an
 * "audience:server:client_id:" scope, the ID token names the account and the audience.
 */
public final class GoogleAuthUtil {
    private static final String AUDIENCE = "audience:server:client_id:";

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (!scope.startsWith(AUDIENCE)) {
            throw new GoogleAuthException("Unsupported scope: " + scope);
        }
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType("com.google")).contains(account)) {
            throw new GoogleAuthException("No such account on the device: " + account.name);
        }
        return "aud=" + URLEncoder.encode(scope.substring(AUDIENCE.length()), "UTF-8")
                + "&email=" + URLEncoder.encode(account.name, "UTF-8");
    }
}
