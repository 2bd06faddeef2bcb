/*
 * Replacement for the SDK's server (stats.example), which can't be reached: a small HTTP server on
 * 127.0.0.1 that does the server's work in memory, for the tests, the example and a person's try.
 * It answers the SDK's form posts with the envelope {"code":0,"message":"ok","data":...}, where a
 * non-zero code is a refusal, and prints one line for each request it answers.
 *
 * Start it by hand: java stubs/server/com/garrezo/minisdk/stubs/ApiServer.java [port]
 */
package com.garrezo.minisdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer {

    /**
     * Port main uses when it is given no argument.
     */
    public static final int DEFAULT_PORT = 18923;

    /** User id by device id and game. */
    public final Map<String, String> userIds = new ConcurrentHashMap<>();
    /** Latest session id by user id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** User ids, once for each login. */
    public final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
    /** Play time in seconds, added up by user id. */
    public final Map<String, Integer> playSeconds = new ConcurrentHashMap<>();
    /**
     * Each /Device/report form and, below, each /Ad/event form, stored as posted in arrival order,
     * with no field checked.
     */
    public final List<Map<String, String>> deviceReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> adEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Every line printed, one for each request answered. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private ApiServer(int port) throws IOException {
        // Binds to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at the root catches every path, so an unknown path still reaches handle and
        // is answered 404 there.
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer apiServer = new ApiServer(port);
        // Requests are handled on the server's own thread while tests read the public fields from
        // theirs, which is why those are concurrent or synchronized collections.
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("[ApiServer] listening on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The body is read as a form whatever the method, and getPath leaves out the query string,
        // so fields sent only in the URL never arrive and the user paths refuse such a request.
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        switch (path) {
            case "/User/getUser":
                answer = getUser(form.get("deviceid"), form.get("game"));
                break;
            case "/User/login":
                answer = login(form.get("userid"));
                break;
            case "/Health/gameDuration":
                answer = gameDuration(form.get("userid"), form.get("duration"));
                break;
            case "/Device/report":
                deviceReports.add(form);
                answer = ok("null");
                break;
            case "/Ad/event":
                adEvents.add(form);
                answer = ok("null");
                break;
            default:
                answer = null;
        }
        // The form prints through Map.toString, for example {userid=u00001, duration=30}.
        String line = "[ApiServer] " + exchange.getRequestMethod() + " " + path + " " + form + " -> "
                + (answer == null ? "404" : answer);
        System.out.println(line);
        byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A length of -1 means no body, which only the 404 has.
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        lines.add(line);
    }

    /** One user id for each device id and game, with a new session each time. */
    private synchronized String getUser(String deviceId, String game) {
        if (deviceId == null || game == null) {
            return refuse(1, "deviceid and game are required");
        }
        String key = deviceId + "/" + game;
        String userId = userIds.get(key);
        if (userId == null) {
            // Ids number pairs in the order first seen, counted under this method's lock so two
            // new pairs can't take one number: the first pair gets u00001, the second u00002, and
            // a repeat of the first gets u00001 back with a fresh session.
            userId = String.format("u%05d", userIds.size() + 1);
            userIds.put(key, userId);
        }
        return ok(user(userId));
    }

    private String login(String userId) {
        // A user is known only once getUser has given them a session; the session id itself is not
        // checked, and login hands out a new one.
        if (userId == null || !sessions.containsKey(userId)) {
            return refuse(2, "unknown user");
        }
        logins.add(userId);
        return ok(user(userId));
    }

    private String gameDuration(String userId, String duration) {
        if (userId == null || !sessions.containsKey(userId)) {
            return refuse(2, "unknown user");
        }
        int seconds;
        try {
            // A missing duration lands here too, since parseInt throws NumberFormatException on
            // null.
            seconds = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            return refuse(3, "duration must be a number of seconds");
        }
        // Totals add up per user: 30 then 45 gives 75, and a negative value lowers the total.
        playSeconds.merge(userId, seconds, Integer::sum);
        return ok("null");
    }

    private String user(String userId) {
        String sessionId = UUID.randomUUID().toString();
        // Replaces the earlier session, so sessions holds only the last id handed out.
        sessions.put(userId, sessionId);
        return "{\"userid\":\"" + userId + "\",\"sessionid\":\"" + sessionId + "\"}";
    }

    private static String ok(String data) {
        // data goes in unquoted, so callers pass JSON text, such as a user object or null.
        return "{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}";
    }

    private static String refuse(int code, String message) {
        // Codes in use: 1 for missing deviceid or game, 2 for an unknown user, 3 for a bad
        // duration.
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":null}";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        // An empty body splits into one empty piece with no '=', giving an empty form.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pieces with no '=' or an empty name are dropped; a repeated name keeps its last
            // value but its first position.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
