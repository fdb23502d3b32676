/*
 * Boxed Long fields; ForumApi.parse fills each one with getLong only when its key is present.
 */
package com.wellaren.data.forum;

/** The forum's figures; a figure the server does not give stays null. */
public class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
