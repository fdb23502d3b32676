/*
 * Uses a ForumApi bound to the login server's URL, so the empty path posts to that URL itself.
 * Null fields of the request are left out of the form.
 */
package com.wellaren.manager;

import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResult;

/** Signs in to the login server with another provider's ID token. */
public class LoginService {
    private final ForumApi api;

    public LoginService(ForumApi api) {
        this.api = api;
    }

    /** The server's answer, or null when it refused the request. */
    public LoginResult login(LoginRequest request) throws Exception {
        // Network and parse errors are thrown rather than returned.
        return api.call("", null, LoginResult.class, "requestId", request.requestId.toString(),
                "provider", request.provider, "idToken", request.idToken, "displayName", request.displayName,
                "accountName", request.accountName, "clientId", request.clientId).data;
    }
}
