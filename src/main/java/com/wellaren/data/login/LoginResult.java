/*
 * Filled by ForumApi.parse; ForumManager keeps sessionId as its session cookie.
 */
package com.wellaren.data.login;

/** A server's answer to a sign-in: its status and the new session's id. */
public class LoginResult {
    public String status;
    public String sessionId;
}
