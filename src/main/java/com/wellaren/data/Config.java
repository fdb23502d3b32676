/*
 * load reads the whole asset as one UTF-8 string and maps it with ForumApi.parse, so JSON keys
 * must match field names exactly, including Theme's capitalised ones.
 */
package com.wellaren.data;

import android.content.Context;

import com.wellaren.manager.ForumApi;
import com.wellaren.model.forum.ForumAccount;

import org.json.JSONObject;

import java.util.Scanner;

/**
 * The app's settings, read from the config.json asset: the theme, the forum module and the
 * servers' URLs.
 */
public class Config {
    public Theme theme;
    public ForumAccount forum;
    public String forumUrl;
    public String loginUrl;

    public static Config load(Context context) {
        try {
            Scanner scanner = new Scanner(context.getAssets().open("config.json"), "UTF-8");
            // "\\A" matches only at the start of the input, so next() returns the whole stream.
            // Any failure, such as a missing asset or malformed JSON, becomes an
            // IllegalStateException.
            return ForumApi.parse(new JSONObject(scanner.useDelimiter("\\A").next()), Config.class);
        } catch (Exception ex) {
            throw new IllegalStateException("config.json cannot be read", ex);
        }
    }

    public static class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
