/*
 * Mapped by ForumApi.parse: userId through getLong, the rest as strings.
 */
package com.wellaren.model.forum;

/** The member signed in to the forum. */
public class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
