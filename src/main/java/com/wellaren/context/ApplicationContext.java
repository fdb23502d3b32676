/*
 * Created once per process, before any screen. onCreate loads config first because the managers
 * need its URLs and forum module. The forum server and the login server each get their own
 * ForumApi. Screens reach these managers by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.data.Config;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumApi;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.LoginService;
import com.wellaren.manager.UserManager;

/**
 * The application: holds the config read from the config.json asset and the managers that every
 * screen shares.
 */
public class ApplicationContext extends Application {
    public Config config;
    public ForumManager forumManager;
    public CredentialStore credentialStore;
    public UserManager userManager;

    @Override
    public void onCreate() {
        super.onCreate();
        config = Config.load(this);
        forumManager = new ForumManager(new ForumApi(config.forumUrl), config.forum);
        credentialStore = new CredentialStore(this);
        userManager = new UserManager(new LoginService(new ForumApi(config.loginUrl)));
    }
}
