/*
 * ForumApi.parse fills the id and the private switches from the config's "forum" object by field
 * name, and switches absent there stay false. ForumManager's load calls replace config and user.
 */
package com.wellaren.model.forum;

/**
 * One forum module: the switches that the app's config gives it, and the forum config and user
 * loaded from the forum server.
 */
public class ForumAccount {
    public long moduleId;
    public ForumConfig config;
    public ForumUser user;
    private boolean guestSearchEnabled;
    private boolean memberListHidden;
    private boolean messageEnabled;
    private boolean conversationEnabled;

    /**
     * Depends only on user, not on ForumManager's session.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return guestSearchEnabled;
    }

    public boolean isMemberListHidden() {
        return memberListHidden;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isConversationEnabled() {
        return conversationEnabled;
    }
}
