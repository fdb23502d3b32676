/*
 * LoginService sends each field as a form pair and calls toString on requestId, so requestId must
 * be set.
 */
package com.wellaren.data.login;

import java.util.UUID;

/** A sign-in with another provider's ID token, sent to the login server. */
public class LoginRequest {
    public UUID requestId;
    public String provider;
    public String idToken;
    public String displayName;
    public String accountName;
    public String clientId;
}
