/*
 * call turns alternating name and value arguments into a URL-encoded form and posts it, with an
 * optional Cookie header. It reads the whole answer and unpacks the envelope into a Result, using
 * parse to map "data" by reflection onto the requested class. parse creates each object through
 * its no-argument constructor and recurses into nested object fields, which is also how Config is
 * read from its asset. Result.failed stands in for calls that threw.
 */
package com.wellaren.manager;

import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Talks to a server over HTTP: each call posts a form to baseUrl + path and reads the answer's
 * JSON envelope, {"success": ..., "data": {...}, "message": ...}.
 */
public class ForumApi {
    private final String baseUrl;

    public ForumApi(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Posts the name and value pairs in params (null values left out) and maps data onto type. */
    public <T> Result<T> call(String path, String cookies, Class<T> type, String... params) throws Exception {
        // No separator is added, so baseUrl must carry any trailing slash; LoginService passes an
        // empty path to post to baseUrl itself.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            StringBuilder form = new StringBuilder();
            // params is read in pairs, so it must hold an even count. For example, ("userName", "a
            // b", "password", null) gives "userName=a+b"; names are not encoded.
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    // The '&' goes in only once the form is non-empty, so skipped null values
                    // leave no stray separator.
                    form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            // Enabling output makes HttpURLConnection send a POST, even when the form is empty.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // getInputStream throws for HTTP error statuses, so those come out as exceptions
            // rather than as a failed Result.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
            JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
            Result<T> result = new Result<T>();
            // A missing "success" key makes getBoolean throw; a missing "message" leaves message
            // null.
            result.success = answer.getBoolean("success");
            result.message = answer.optString("message", null);
            // Without a "data" key, data stays null. With Object.class the answer is a bare
            // Object, since Object declares no fields.
            if (answer.has("data")) {
                result.data = parse(answer.getJSONObject("data"), type);
            }
            return result;
        } finally {
            // Runs whether the call returns or throws.
            connection.disconnect();
        }
    }

    /** Sets each field of a new type whose name is a key of json: text, flags, numbers or objects. */
    public static <T> T parse(JSONObject json, Class<T> type) throws Exception {
        // type needs an accessible no-argument constructor.
        T object = type.getDeclaredConstructor().newInstance();
        // Only the class's own fields are visited, not inherited ones. Static fields and keys
        // missing from json leave the field at its default.
        for (Field field : type.getDeclaredFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                continue;
            }
            // This lets private fields, such as ForumAccount's switches, be set.
            field.setAccessible(true);
            Class<?> kind = field.getType();
            if (kind == String.class) {
                field.set(object, json.getString(name));
            } else if (kind == boolean.class) {
                field.set(object, json.getBoolean(name));
            } else if (kind == long.class || kind == Long.class) {
                // getLong also accepts numeric strings, and the result is boxed for Long fields.
                field.set(object, json.getLong(name));
            } else {
                // Every other type lands here, including int, Integer and Boolean, so its value
                // must be a nested JSON object or getJSONObject throws. For example, Config's
                // "forum" object becomes a ForumAccount.
                field.set(object, parse(json.getJSONObject(name), kind));
            }
        }
        return object;
    }

    /**
     * A fresh Result has success false and null data and message.
     */
    public static class Result<T> {
        public boolean success;
        public T data;
        public String message;

        /** A call that did not get an answer, with the error as its message. */
        public static <T> Result<T> failed(Exception ex) {
            // The message may be null for exceptions that carry none.
            ErrorLogger.log(ex);
            Result<T> result = new Result<T>();
            result.message = ex.getMessage();
            return result;
        }
    }
}
