/*
 * Turns an auth fragment's argument bundle into fields the screens read. The boxed types let a
 * screen tell a missing key apart from an explicit false or zero. Header and footer visibility are
 * never read from the bundle: they start true and change only through their setters.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * What the auth screens show, read from their arguments under the fields' names: the logo, e-mail
 * mode, button texts, the minimum password length and which ways to sign in are on. A setting
 * that the arguments do not give stays null, or false for e-mail mode.
 */
public class AuthSettings {
    public Integer logoResource;
    public Boolean loginEnabled;
    public Boolean facebookEnabled;
    public Boolean twitterEnabled;
    public Boolean googleEnabled;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public CharSequence facebookButtonText;
    public CharSequence twitterButtonText;
    public CharSequence googleButtonText;
    public CharSequence createAccountText;
    public Integer minPasswordLength;
    private boolean emailLogin;
    private boolean headerVisible = true;
    private boolean footerVisible = true;

    public static AuthSettings create(Bundle args, Context context) {
        AuthSettings settings = new AuthSettings();
        // These casts throw ClassCastException when a key holds another type, for example
        // "logoResource" stored as a long rather than an int.
        settings.logoResource = (Integer) args.get("logoResource");
        settings.loginEnabled = (Boolean) args.get("loginEnabled");
        settings.facebookEnabled = (Boolean) args.get("facebookEnabled");
        settings.twitterEnabled = (Boolean) args.get("twitterEnabled");
        settings.googleEnabled = (Boolean) args.get("googleEnabled");
        settings.loginButtonText = args.getCharSequence("loginButtonText");
        settings.signupButtonText = args.getCharSequence("signupButtonText");
        settings.loginHelpText = args.getCharSequence("loginHelpText");
        settings.facebookButtonText = args.getCharSequence("facebookButtonText");
        settings.twitterButtonText = args.getCharSequence("twitterButtonText");
        settings.googleButtonText = args.getCharSequence("googleButtonText");
        settings.createAccountText = args.getCharSequence("createAccountText");
        settings.minPasswordLength = (Integer) args.get("minPasswordLength");
        // getBoolean falls back to false both when the key is missing and when it holds a
        // non-boolean value.
        settings.emailLogin = args.getBoolean("emailLogin");
        return settings;
    }

    public boolean isEmailLogin() {
        return emailLogin;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
}
