/*
 * sessionId starts null; nothing in this class sets it.
 */
package com.wellaren.manager;

/** The session with the login server and the service that signs in to it. */
public class UserManager {
    public String sessionId;
    public final LoginService loginService;

    public UserManager(LoginService loginService) {
        this.loginService = loginService;
    }
}
