/*
 * Each tab-separated row of the data file is sorted by its first field into the settings, members,
 * threads or posts, and the constructor begins serving as soon as that is loaded, until stop() is
 * called. Each request passes through handle, which decodes the form body and reads the cookie,
 * then through answer, which picks the reply by path and builds it with ok or failed. Since handle
 * is synchronized, requests take turns on the shared lists and session map. Each reply, a failure
 * included, goes out with HTTP status 200, so callers tell success from the JSON field rather than
 * from the status.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the forum server and the login server that the app talks to, on the JDK's HTTP
 * server. It starts from forum-data.tsv beside this file and keeps its members, threads, posts
 * and sessions in memory. Forum calls are posted to /forum/..., Google sign-in to /login; each
 * answers {"success": ..., "data": {...}, "message": ...}. A "session" cookie names the session.
 */
public final class ForumServer {
    /** The switches, and the audience that Google ID tokens must name. */
    public final Map<String, String> settings = new HashMap<>();
    /** userId, userName, password, email, name, avatarUrl. */
    private final List<String[]> members = new ArrayList<>();
    private final List<String[]> threads = new ArrayList<>();
    /** threadId, author, text. */
    private final List<String[]> posts = new ArrayList<>();
    /** Session id to the member's user name or the Google account's name. */
    private final Map<String, String> sessions = new HashMap<>();
    private final HttpServer http;

    public ForumServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/standin/forum-data.tsv"))) {
            String[] fields = line.split("\t", -1);
            String[] values = Arrays.copyOfRange(fields, 1, fields.length);
            switch (fields[0]) {
                case "setting" -> settings.put(values[0], values[1]);
                case "member" -> members.add(values);
                case "thread" -> threads.add(values);
                case "post" -> posts.add(values);
                default -> { }
            }
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replace("session=", "");
        byte[] body = answer(exchange.getRequestURI().getPath(), form, session).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String path, Map<String, String> form, String session) {
        String[] member = member(1, form.get("userName"));
        switch (path) {
            case "/forum/config":
                return ok("signUpEnabled", settings.get("signUpEnabled"), "memberListEnabled", settings.get("memberListEnabled"));
            case "/forum/login":
                if (member == null || !member[2].equals(form.get("password"))) {
                    return failed("Wrong user name or password.");
                }
                return ok("sessionId", start(member[1]));
            case "/forum/user":
                String[] user = member(1, sessions.get(session));
                if (user == null) {
                    return failed("You are not signed in.");
                }
                return ok("userId", Long.valueOf(user[0]), "userName", user[1], "avatarUrl", user[5]);
            case "/forum/logout":
                return sessions.remove(session) == null ? failed("You are not signed in.") : ok();
            case "/forum/statistics":
                if (!"1".equals(settings.get("statisticsEnabled"))) {
                    return failed("The forum's statistics are turned off.");
                }
                Set<String> authors = new HashSet<>();
                posts.forEach(post -> authors.add(post[1]));
                return ok("totalThreads", threads.size(), "totalPosts", posts.size(), "totalMembers", members.size(),
                        "activeMembers", authors.size(), "totalOnline", new HashSet<>(sessions.values()).size());
            case "/forum/signup":
                if (!"1".equals(settings.get("signUpEnabled"))) {
                    return failed("Sign-up is turned off.");
                }
                if (member != null) {
                    return failed("The user name " + member[1] + " is taken.");
                }
                members.add(new String[]{String.valueOf(members.size() + 1), form.get("userName"), form.get("password"),
                        form.get("email"), form.get("name"), ""});
                return ok("sessionId", start(form.get("userName")));
            case "/forum/reset":
                return member(3, form.get("email")) == null ? failed("No member has the e-mail address " + form.get("email") + ".") : ok();
            case "/login":
                Map<String, String> token = form(form.getOrDefault("idToken", ""));
                if (!settings.get("audience").equals(token.get("aud"))) {
                    return ok("status", "INVALID_AUDIENCE");
                }
                return ok("status", "SUCCESS", "sessionId", start(token.get("email")));
            default:
                return failed("Unknown call " + path);
        }
    }

    private String[] member(int field, String value) {
        for (String[] member : members) {
            if (member[field].equals(value)) {
                return member;
            }
        }
        return null;
    }

    private String start(String name) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, name);
        return id;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The answer with data from name and value pairs; text is quoted, numbers are not, nulls left out. */
    private static String ok(Object... data) {
        StringBuilder json = new StringBuilder("{\"success\":true,\"data\":{");
        for (int i = 0; i < data.length; i += 2) {
            if (data[i + 1] != null) {
                json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append(quote(data[i]))
                        .append(':').append(data[i + 1] instanceof Number ? data[i + 1] : quote(data[i + 1]));
            }
        }
        return json.append("}}").toString();
    }

    private static String failed(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(Object text) {
        return "\"" + text.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
