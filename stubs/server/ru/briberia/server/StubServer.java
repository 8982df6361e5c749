/*
 * Server replacement for tests and local runs, not the real server. It answers the app's REST
 * calls (network/Api.java) under http://127.0.0.1:PORT/api/v3.3/ and its chat WebSocket under
 * ws://127.0.0.1:PORT/, keeping everything in memory and computing each answer from what the app
 * sent. Start it with StubServer.start(httpPort, wsPort) (0 = a free port) or from main().
 */
package ru.briberia.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ru.briberia.server.Data.Post;
import ru.briberia.server.Data.Purchase;
import ru.briberia.server.Data.Secret;
import ru.briberia.server.Data.User;

public final class StubServer {

    static final String PREFIX = "/api/v3.3/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store(this);
    final Routes routes = new Routes(store);
    private HttpServer http;
    private ExecutorService executor;
    private ChatSocket socket;
    private int httpPort;
    private int wsPort;
    private final boolean verbose = System.getProperty("briberia.server.verbose") != null;

    private StubServer() {}

    public static StubServer start(int httpPort, int wsPort) {
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
            server.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-http");
                t.setDaemon(true);
                return t;
            });
            server.http.setExecutor(server.executor);
            server.http.createContext("/", server::handle);
            server.http.start();
            server.httpPort = server.http.getAddress().getPort();
            server.socket = new ChatSocket(server, wsPort);
            server.socket.start();
            if (!server.socket.started.await(10, TimeUnit.SECONDS) || server.socket.failure != null) {
                throw new IOException("socket did not start", server.socket.failure);
            }
            server.wsPort = server.socket.getPort();
        } catch (IOException | InterruptedException e) {
            server.stop();
            throw new IllegalStateException("Can't start the stub server", e);
        }
        return server;
    }

    /** The API base, e.g. http://127.0.0.1:8080/api/v3.3/ */
    public String baseUrl() {
        return rootUrl() + PREFIX.substring(1);
    }

    /** The chat socket, e.g. ws://127.0.0.1:8081/ (the app appends ?token=...). */
    public String socketUrl() {
        return "ws://127.0.0.1:" + wsPort + "/";
    }

    String rootUrl() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        if (socket != null) {
            try {
                socket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        StubServer server = start(httpPort, wsPort);
        System.out.println("briberia.server=" + server.baseUrl());
        System.out.println("briberia.socket=" + server.socketUrl());
        Thread.currentThread().join();
    }

    // ---- accessors for tests acting as another user or reading server state

    /** Registers an e-mail user with a confirmed e-mail and returns a fresh auth token. */
    public String createUser(String email, String password, String fullname) {
        synchronized (store) {
            User u = store.newUser();
            u.email = email.trim().toLowerCase(Locale.ROOT);
            u.password = password;
            u.verifiedEmail = true;
            u.fullname = fullname;
            return store.newToken(u);
        }
    }

    /** The id of the user an auth token belongs to, or -1. */
    public int userId(String token) {
        synchronized (store) {
            User u = store.userByToken(token);
            return u == null ? -1 : u.id;
        }
    }

    /** Does what the link of the confirmation e-mail would do. */
    public void confirmEmail(String email) {
        synchronized (store) {
            for (User u : store.users.values()) {
                if (!u.removed && email.trim().toLowerCase(Locale.ROOT).equals(u.email)) u.verifiedEmail = true;
            }
        }
    }

    /** The digits drawn on the captcha image of that key, or null. */
    public String captchaAnswer(String key) {
        synchronized (store) {
            return store.captchas.get(key);
        }
    }

    /** The push data messages the server would have sent to the user, oldest first. */
    public List<Map<String, String>> pushesFor(int userId) {
        synchronized (store) {
            return new ArrayList<>(store.pushes.getOrDefault(userId, List.of()));
        }
    }

    /** The push token the user's device registered (profile/register_device), or null. */
    public String deviceToken(int userId) {
        synchronized (store) {
            User u = store.users.get(userId);
            return u == null ? null : u.deviceToken;
        }
    }

    /** Stands for the store's record of a completed purchase of that product; returns its purchase token. */
    public String recordPurchase(String sku) {
        synchronized (store) {
            Purchase p = new Purchase();
            p.token = store.randomToken(16);
            p.sku = sku;
            store.purchases.put(p.token, p);
            return p.token;
        }
    }

    /** The reasons given in the complaints about that user, oldest first. */
    public List<String> reportsAbout(int userId) {
        synchronized (store) {
            List<String> reasons = new ArrayList<>();
            for (String[] r : store.reports) if (r[1].equals(String.valueOf(userId))) reasons.add(r[2]);
            return reasons;
        }
    }

    /** Pins or unpins a published post (an editor's action the app has no call for). */
    public void pinPost(int postId, boolean fixed) {
        synchronized (store) {
            Post p = store.posts.get(postId);
            if (p != null) p.fixed = fixed;
        }
    }

    /** The ids of the posts the user's app reported as viewed. */
    public List<Integer> viewedPosts(int userId) {
        synchronized (store) {
            User u = store.users.get(userId);
            return u == null ? List.of() : new ArrayList<>(u.viewedPosts);
        }
    }

    /** The user's vote ("good" / "bad") on a secret of the underside, or null. */
    public String undersideVote(int secretId, int userId) {
        synchronized (store) {
            Secret s = store.secrets.get(secretId);
            return s == null ? null : s.votes.get(userId);
        }
    }

    /** Moves the server's clock forward (daily limits, edit windows, bans, VIP periods). */
    public void shiftClock(long seconds) {
        synchronized (store) {
            store.clockOffset += seconds * 1000L;
        }
    }

    void deliver(int userId, int chatId, Map<String, Object> payload) {
        if (socket != null) socket.deliver(userId, chatId, payload);
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/uploads/")) {
                byte[] file;
                synchronized (store) {
                    file = store.uploads.get(path.substring("/uploads/".length()));
                }
                if (file == null) throw ApiException.notFound("Файл");
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                return;
            }
            if (!path.startsWith(PREFIX)) throw new ApiException(404, 404, "Метод не найден: " + path);
            Routes.Req r = new Routes.Req();
            r.method = ex.getRequestMethod();
            r.path = path.substring(PREFIX.length()).replaceAll("/+$", "");
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && raw.length > 0) {
                if (type.contains("json")) {
                    JsonElement json = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                    if (json.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                            if (!e.getValue().isJsonNull()) r.params.put(e.getKey(), e.getValue().isJsonPrimitive()
                                    ? e.getValue().getAsString() : e.getValue().toString());
                        }
                    }
                } else if (type.contains("x-www-form-urlencoded")) {
                    parseQuery(new String(raw, StandardCharsets.UTF_8), r.params);
                } else if (type.contains("multipart/form-data")) {
                    parseMultipart(raw, type, r);
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth == null || auth.trim().isEmpty() ? null : auth.trim();
            Object result;
            synchronized (store) {
                r.user = store.userByToken(r.token);
                result = routes.dispatch(r);
            }
            if (result instanceof Routes.Raw) {
                body = ((Routes.Raw) result).body;
                contentType = ((Routes.Raw) result).contentType;
            } else {
                body = (result == null ? "{}" : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiException e) {
            status = e.status;
            body = GSON.toJson(e.body()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            ApiException error = new ApiException(500, 0, "Ошибка сервера: " + e);
            body = GSON.toJson(error.body()).getBytes(StandardCharsets.UTF_8);
            if (verbose) e.printStackTrace();
        }
        if (verbose) {
            System.err.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                    + (contentType.startsWith("application/json") ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        }
        send(ex, status, contentType, body);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Tolerates the app's "?&key=value&?&key=value" query strings and a stray '?' after a value. */
    static void parseQuery(String raw, Map<String, String> out) {
        if (raw == null) return;
        for (String piece : raw.split("&")) {
            while (piece.startsWith("?")) piece = piece.substring(1);
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            String key = eq < 0 ? piece : piece.substring(0, eq);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            while (value.endsWith("?")) value = value.substring(0, value.length() - 1);
            out.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Routes.Req r) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) break;
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            if (name != null) {
                if (filename != null) {
                    Routes.Part part = new Routes.Part();
                    part.filename = filename;
                    part.data = data;
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) part.contentType = line.substring(13).trim();
                    }
                    r.parts.put(name, part);
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + 2;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
