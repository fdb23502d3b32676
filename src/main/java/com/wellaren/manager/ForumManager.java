/*
 * Wraps one ForumApi bound to the forum server, together with the single ForumAccount from the
 * config. login and signUp post without cookies; on success, startSession keeps the session id and
 * builds the cookie string that the config, user, logout and statistics calls send. The load
 * methods write their answers into the account, so ForumAccount.isSignedIn follows loadUser.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.login.LoginResult;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

/**
 * The forum module's account and its session on the forum server. A session sent as the
 * "session" cookie signs each call in.
 */
public class ForumManager {
    /**
     * Both stay null until a successful login or sign-up; only startSession sets them, and the
     * session lives only in memory.
     */
    public String session;
    public String cookies;
    private final ForumApi api;
    private final ForumAccount account;

    public ForumManager(ForumApi api, ForumAccount account) {
        this.api = api;
        this.account = account;
    }

    /** The account of the module with this id, or null for another id. */
    public ForumAccount getAccount(long moduleId) {
        return account.moduleId == moduleId ? account : null;
    }

    public void loadForumConfig(long moduleId) throws Exception {
        // Replaces config with the answer's data, which is null when the answer has no "data" key.
        getAccount(moduleId).config = api.call("config", cookies, ForumConfig.class).data;
    }

    /** Loads the signed-in member; without a session the server refuses and the user stays null. */
    public void loadUser(long moduleId) throws Exception {
        // Overwrites any earlier user, so a refused call sets it back to null and isSignedIn turns
        // false.
        getAccount(moduleId).user = api.call("user", cookies, ForumUser.class).data;
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    public ForumApi.Result<LoginResult> login(String userName, String password) throws Exception {
        // Passes null cookies, so an earlier session is not sent with a new sign-in.
        return startSession(api.call("login", null, LoginResult.class, "userName", userName, "password", password));
    }

    /** Creates the member; the server signs the new member in. */
    public ForumApi.Result<LoginResult> signUp(String userName, String password, String email, String name) throws Exception {
        return startSession(api.call("signup", null, LoginResult.class,
                "userName", userName, "password", password, "email", email, "name", name));
    }

    private ForumApi.Result<LoginResult> startSession(ForumApi.Result<LoginResult> result) {
        if (result.success) {
            // A successful answer must carry data; for example, sessionId "abc" gives the cookie
            // "session=abc".
            session = result.data.sessionId;
            cookies = "session=" + session;
        }
        return result;
    }

    /** Ends the session on the server; false when the server refused or could not be reached. */
    public boolean logout(long moduleId) {
        try {
            return api.call("logout", cookies, Object.class).success;
        } catch (Exception ex) {
            // Unlike the other calls, network errors here are logged and reported as false rather
            // than thrown.
            ErrorLogger.log(ex);
            return false;
        }
    }

    public ForumApi.Result<ForumStatistics> getStatistics(long moduleId) throws Exception {
        return api.call("statistics", cookies, ForumStatistics.class);
    }

    /** Asks the server to send password reset instructions to this e-mail address. */
    public ForumApi.Result<Object> resetPassword(String email) throws Exception {
        // Sent without cookies, so it works with no session.
        return api.call("reset", null, Object.class, "email", email);
    }
}
