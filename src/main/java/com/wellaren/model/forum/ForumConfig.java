/*
 * ForumApi.parse sets these with getString; absent keys leave them null.
 */
package com.wellaren.model.forum;

/** The forum server's switches, "1" for on. */
public class ForumConfig {
    public String signUpEnabled;
    public String memberListEnabled;
}
