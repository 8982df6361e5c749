/*
 * Server replacement for tests and local runs, not the real server: the REST endpoints of the
 * app's network/Api.java (paths, methods, query/body fields) answered from the in-memory Store.
 */
package ru.briberia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.briberia.server.Data.Activity;
import ru.briberia.server.Data.Category;
import ru.briberia.server.Data.Chat;
import ru.briberia.server.Data.Comment;
import ru.briberia.server.Data.Message;
import ru.briberia.server.Data.Post;
import ru.briberia.server.Data.Purchase;
import ru.briberia.server.Data.Secret;
import ru.briberia.server.Data.User;
import ru.briberia.server.Data.Visit;
import ru.briberia.server.Data.Vote;

final class Routes {

    /** One HTTP request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        String token;
        User user;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        String str(String key) {
            return params.get(key);
        }

        Integer num(String key) {
            String v = params.get(key);
            if (v == null) return null;
            Matcher m = Pattern.compile("-?[0-9]+").matcher(v.trim());
            return m.lookingAt() ? Integer.valueOf(m.group()) : null;
        }

        Boolean bool(String key) {
            String v = params.get(key);
            if (v == null) return null;
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }
    }

    static final class Part {
        String filename;
        String contentType;
        byte[] data;
    }

    /** A non-JSON answer (captcha image). */
    static final class Raw {
        final byte[] body;
        final String contentType;

        Raw(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    interface Handler {
        Object handle(Req r, int id);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final Store s;
    private final List<Route> routes = new ArrayList<>();

    Routes(Store store) {
        this.s = store;
        on("GET", "start", (r, id) -> start());
        // auth
        on("POST", "auth/sign_in", (r, id) -> signIn(r));
        on("POST", "auth/sign_up", (r, id) -> signUp(r));
        on("DELETE", "auth/sign_out", (r, id) -> signOut(r));
        on("POST", "password_resets", (r, id) -> resetPassword(r));
        on("GET", "captcha/([0-9a-f]+)\\.png", null);
        // profile
        on("PUT", "profile/connect_with_fb", (r, id) -> connect(r, false));
        on("PUT", "profile/connect_with_vk", (r, id) -> connect(r, true));
        on("DELETE", "profile/unlink_fb", (r, id) -> unlink(r, false));
        on("DELETE", "profile/unlink_vk", (r, id) -> unlink(r, true));
        on("GET", "profile/me", (r, id) -> profile(me(r), r));
        on("PUT", "profile/me", (r, id) -> editProfile(r));
        on("DELETE", "profile/me", (r, id) -> deleteAccount(r));
        on("PUT", "profile/avatar", (r, id) -> updateAvatar(r));
        on("DELETE", "profile/avatar", (r, id) -> deleteAvatar(r));
        on("GET", "profile/banned_users", (r, id) -> bannedUsers(r));
        on("GET", "profile/ban_info", (r, id) -> banInfo(r));
        on("GET", "profile/notifications", (r, id) -> notifications(me(r)));
        on("PUT", "profile/notifications", (r, id) -> editNotifications(r));
        on("GET", "profile/categories", (r, id) -> s.categoriesJson(me(r), true));
        on("PUT", "profile/categories", (r, id) -> editCategories(r));
        on("GET", "profile/badges", (r, id) -> badges(r));
        on("POST", "profile/email_confirmation", (r, id) -> resendConfirmation(r));
        on("POST", "profile/register_device", (r, id) -> registerDevice(r));
        on("GET", "profile/{id}", (r, id) -> otherProfile(r, id));
        on("POST", "profile/{id}/ban", (r, id) -> block(r, id, true));
        on("POST", "profile/{id}/unban", (r, id) -> block(r, id, false));
        on("POST", "profile/{id}/complain", (r, id) -> reportUser(r, id));
        // categories
        on("GET", "categories", (r, id) -> s.categoriesJson(null, false));
        on("GET", "underside/categories", (r, id) -> s.categoriesJson(null, false));
        // feeds and posts
        on("GET", "posts", (r, id) -> feed(r, ""));
        on("GET", "posts/top", (r, id) -> feed(r, "top"));
        on("GET", "posts/top/(day|week|month|year|all)", null);
        on("GET", "posts/random", (r, id) -> feed(r, "random"));
        on("GET", "posts/liked", (r, id) -> feed(r, "liked"));
        on("GET", "posts/{id}/new_count", (r, id) -> newCount(r, id));
        on("GET", "posts/{id}", (r, id) -> single(post(id), r.user));
        on("POST", "posts/{id}/like", (r, id) -> vote(r, id));
        on("DELETE", "posts/{id}/like", (r, id) -> cancelVote(r, id));
        on("GET", "posts/{id}/likes", (r, id) -> emotions(r, id));
        on("POST", "post_view", (r, id) -> viewedPosts(r));
        // secrets
        on("GET", "secrets/published", (r, id) -> mySecrets(r, true));
        on("GET", "secrets/not_published", (r, id) -> mySecrets(r, false));
        on("POST", "secrets", (r, id) -> createSecret(r));
        on("DELETE", "secrets/bunch_delete", (r, id) -> removeSecrets(r));
        on("PUT", "secrets/{id}", (r, id) -> updateSecret(r, id));
        on("DELETE", "secrets/{id}", (r, id) -> removeSecret(r, id, true));
        // comments
        on("GET", "posts/{id}/comments", (r, id) -> comments(r, id));
        on("GET", "posts/{id}/comments/latest", (r, id) -> latestComments(r, id));
        on("GET", "posts/{id}/comments/top", (r, id) -> topComments(r, id));
        on("POST", "posts/{id}/comments", (r, id) -> createComment(r, id));
        on("GET", "comments/branch/{id}", (r, id) -> branch(r, id));
        on("GET", "comments/for_user/{id}", (r, id) -> userComments(r, id));
        on("PUT", "comments/{id}", (r, id) -> updateComment(r, id));
        on("DELETE", "comments/{id}", (r, id) -> deleteComment(r, id));
        on("POST", "comments/{id}/like", (r, id) -> voteComment(r, id, 1));
        on("POST", "comments/{id}/dislike", (r, id) -> voteComment(r, id, -1));
        on("DELETE", "comments/{id}/cancel_like", (r, id) -> cancelCommentVote(r, id));
        on("POST", "comments/{id}/complain", (r, id) -> complainOnComment(r, id));
        // bookmarks
        on("GET", "bookmarks/posts", (r, id) -> postBookmarks(r));
        on("POST", "bookmarks/posts", (r, id) -> bookmarkPost(r));
        on("DELETE", "bookmarks/posts/{id}", (r, id) -> unbookmark(me(r).postBookmarks, id));
        on("GET", "bookmarks/comments", (r, id) -> commentBookmarks(r));
        on("POST", "bookmarks/comments", (r, id) -> bookmarkComment(r));
        on("DELETE", "bookmarks/comments/{id}", (r, id) -> unbookmark(me(r).commentBookmarks, id));
        // underside
        on("GET", "underside/secret", (r, id) -> undersideSecret(r));
        on("POST", "underside/rate", (r, id) -> rateUnderside(r));
        // activities
        on("GET", "activities", (r, id) -> activities(r));
        on("POST", "activities/clear", (r, id) -> clearActivities(r));
        // chats
        on("GET", "chats", (r, id) -> chats(r));
        on("POST", "chats", (r, id) -> createChat(r));
        on("DELETE", "chats/{id}", (r, id) -> deleteChat(r, id));
        on("GET", "chat_messages", (r, id) -> messages(r));
        on("POST", "chat_messages", (r, id) -> sendMessage(r));
        on("PUT", "chat_messages/{id}", (r, id) -> updateMessage(r, id));
        on("DELETE", "chat_messages/{id}", (r, id) -> deleteMessage(r, id));
        on("POST", "chat_messages/{id}/complain", (r, id) -> complainOnMessage(r, id));
        // payments
        on("POST", "payments", (r, id) -> payment(r));
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replace("{id}", "([0-9]+)")), handler));
    }

    /** Runs the handler of the request's route; the caller holds the store's lock. */
    Object dispatch(Req r) {
        for (Route route : routes) {
            if (!route.method.equals(r.method)) continue;
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            if (route.handler == null) {
                // routes whose group is a word, not an id
                if (r.path.startsWith("captcha/")) return captchaImage(m.group(1));
                return feed(r, "top/" + m.group(1));
            }
            int id = m.groupCount() > 0 ? Integer.parseInt(m.group(1)) : 0;
            return route.handler.handle(r, id);
        }
        throw new ApiException(404, 404, "Метод не найден: " + r.method + " " + r.path);
    }

    // ---- helpers

    private User me(Req r) {
        if (r.user == null) throw ApiException.unauthorized();
        return r.user;
    }

    private static void notBanned(Store s, User u) {
        if (s.isBanned(u)) throw new ApiException(403, 3, "Ваш аккаунт заблокирован");
    }

    private Post post(int id) {
        Post p = s.posts.get(id);
        if (p == null || p.removed) throw ApiException.notFound("Секрет");
        return p;
    }

    private Comment comment(int id) {
        Comment c = s.comments.get(id);
        if (c == null || c.deleted) throw ApiException.notFound("Комментарий");
        return c;
    }

    private User user(int id) {
        User u = s.users.get(id);
        if (u == null) throw ApiException.notFound("Пользователь");
        return u;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Map<String, Object> profile(User u, Req r) {
        return map("user", s.userJson(u, u, r.token));
    }

    private Map<String, Object> single(Post p, User viewer) {
        return map("post", s.postJson(p, viewer));
    }

    private static <T> List<T> slice(List<T> list, int from, int to) {
        from = Math.max(0, Math.min(from, list.size()));
        to = Math.max(from, Math.min(to, list.size()));
        return new ArrayList<>(list.subList(from, to));
    }

    private static String email(String raw) {
        return raw == null ? null : raw.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static int pages(int size) {
        return Math.max(1, (size + Store.PAGE - 1) / Store.PAGE);
    }

    // ---- start, auth

    private Object start() {
        return map("android_client_version", "3.3.10", "api_server", s.server.baseUrl(),
                "socket_server", s.server.socketUrl(), "show_game", false);
    }

    private ApiException captchaError(int code, String message) {
        String key = s.randomToken(8);
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) answer.append(s.random.nextInt(10));
        s.captchas.put(key, answer.toString());
        return new ApiException(422, code, message)
                .with("captcha_url", s.server.baseUrl() + "captcha/" + key + ".png")
                .with("captcha_key", key);
    }

    private Object captchaImage(String key) {
        String answer = s.captchas.get(key);
        if (answer == null) throw ApiException.notFound("Код");
        return new Raw(Captcha.png(answer), "image/png");
    }

    private Object signIn(Req r) {
        String type = r.str("type");
        if ("email".equals(type)) {
            String email = email(r.str("email"));
            for (User u : s.users.values()) {
                if (!u.removed && email != null && email.equals(u.email) && u.password != null
                        && u.password.equals(r.str("password"))) {
                    return map("user", s.userJson(u, u, s.newToken(u)));
                }
            }
            throw new ApiException(422, 110, "Неверный e-mail или пароль");
        }
        boolean vk = "vk".equals(type);
        String key = vk ? r.str("user_id") : r.str("token");
        if (key == null || key.isEmpty() || r.str("token") == null) throw ApiException.badRequest("Нет данных входа");
        for (User u : s.users.values()) {
            if (!u.removed && key.equals(vk ? u.vkId : u.fbId)) return map("user", s.userJson(u, u, s.newToken(u)));
        }
        throw vk ? new ApiException(404, 114, "Аккаунт ВКонтакте не зарегистрирован")
                : new ApiException(404, 113, "Аккаунт Facebook не зарегистрирован");
    }

    private Object signUp(Req r) {
        if (r.user != null && s.hasLogin(r.user)) {
            throw new ApiException(422, 122, "Вы уже вошли в аккаунт. Выйдите, чтобы зарегистрироваться");
        }
        String type = r.str("type");
        if ("email".equals(type)) {
            String email = email(r.str("email"));
            String password = r.str("password");
            if (!validEmail(email)) throw new ApiException(422, 121, "Неверный формат e-mail");
            if (password == null || password.length() < 6) {
                throw new ApiException(422, 120, "Пароль должен быть не короче 6 символов");
            }
            for (User u : s.users.values()) {
                if (!u.removed && email.equals(u.email)) throw new ApiException(422, 124, "Этот e-mail уже зарегистрирован");
            }
            String key = r.str("captcha_key");
            if (key == null || key.isEmpty()) throw captchaError(127, "Введите код с картинки");
            String expected = s.captchas.remove(key);
            if (expected == null || !expected.equals(r.str("captcha"))) throw captchaError(128, "Неверный код");
            User u = s.newUser();
            u.email = email;
            u.password = password;
            return map("user", s.userJson(u, u, s.newToken(u)));
        }
        boolean vk = "vk".equals(type);
        String key = vk ? r.str("user_id") : r.str("token");
        if (key == null || key.isEmpty() || r.str("token") == null) throw ApiException.badRequest("Нет данных входа");
        for (User u : s.users.values()) {
            if (!u.removed && key.equals(vk ? u.vkId : u.fbId)) {
                throw vk ? new ApiException(422, 126, "Этот аккаунт ВКонтакте уже зарегистрирован")
                        : new ApiException(422, 125, "Этот аккаунт Facebook уже зарегистрирован");
            }
        }
        User u = s.newUser();
        if (vk) u.vkId = key; else u.fbId = key;
        return map("user", s.userJson(u, u, s.newToken(u)));
    }

    private Object signOut(Req r) {
        if (r.token != null) s.tokens.remove(r.token);
        return null;
    }

    private Object resetPassword(Req r) {
        String email = email(r.str("email"));
        for (User u : s.users.values()) if (!u.removed && email != null && email.equals(u.email)) return null;
        throw new ApiException(404, 115, "Пользователь с таким e-mail не найден");
    }

    // ---- profile

    private Object connect(Req r, boolean vk) {
        User me = me(r);
        String key = vk ? r.str("user_id") : r.str("token");
        if (key == null || key.isEmpty()) throw ApiException.badRequest("Нет данных входа");
        for (User u : s.users.values()) {
            if (u.removed || u.id == me.id || !key.equals(vk ? u.vkId : u.fbId)) continue;
            if (!"1".equals(r.str("rewrite"))) {
                throw new ApiException(422, 203, "Этот аккаунт уже привязан к другому пользователю");
            }
            if (vk) u.vkId = null; else u.fbId = null;
        }
        if (vk) me.vkId = key; else me.fbId = key;
        return profile(me, r);
    }

    private Object unlink(Req r, boolean vk) {
        User me = me(r);
        if (vk ? me.vkId != null : me.fbId != null) {
            boolean other = me.email != null || (vk ? me.fbId != null : me.vkId != null);
            if (!other) throw new ApiException(422, 201, "Нельзя отвязать единственный способ входа");
            if (vk) me.vkId = null; else me.fbId = null;
        }
        return profile(me, r);
    }

    private Object editProfile(Req r) {
        User me = me(r);
        if (r.params.containsKey("user[fullname]")) me.fullname = r.str("user[fullname]").trim();
        if (r.params.containsKey("user[bio]")) me.bio = r.str("user[bio]");
        if (r.params.containsKey("user[location]")) me.location = r.str("user[location]");
        if (r.params.containsKey("user[show_comments]")) me.showComments = r.bool("user[show_comments]");
        if (r.params.containsKey("user[show_likes]")) me.showLikes = r.bool("user[show_likes]");
        if (r.params.containsKey("user[enable_chat]")) me.enableChat = r.bool("user[enable_chat]");
        if (r.params.containsKey("user[hide_crown]")) me.hideCrown = r.bool("user[hide_crown]");
        String password = r.str("user[password]");
        if (r.params.containsKey("user[email]")) {
            String email = email(r.str("user[email]"));
            if (email.isEmpty()) {
                if (me.email != null) {
                    if (me.vkId == null && me.fbId == null) {
                        throw new ApiException(422, 201, "Нельзя отвязать единственный способ входа");
                    }
                    me.email = null;
                    me.password = null;
                    me.verifiedEmail = false;
                }
                return profile(me, r);
            }
            if (!validEmail(email)) throw new ApiException(422, 121, "Неверный формат e-mail");
            for (User u : s.users.values()) {
                if (!u.removed && u.id != me.id && email.equals(u.email)) {
                    throw new ApiException(422, 124, "Этот e-mail уже зарегистрирован");
                }
            }
            if (me.email == null && (password == null || password.isEmpty())) {
                throw new ApiException(422, 120, "Пароль должен быть не короче 6 символов");
            }
            if (!email.equals(me.email)) {
                me.email = email;
                me.verifiedEmail = false;
            }
        }
        if (password != null && !password.isEmpty()) {
            if (password.length() < 6) throw new ApiException(422, 120, "Пароль должен быть не короче 6 символов");
            me.password = password;
        }
        return profile(me, r);
    }

    private Object deleteAccount(Req r) {
        User me = me(r);
        me.removed = true;
        me.email = null;
        me.password = null;
        me.vkId = null;
        me.fbId = null;
        me.avatarUrl = null;
        s.tokens.values().removeIf(id -> id == me.id);
        return map("user", s.userJson(me, me, null));
    }

    private Object updateAvatar(Req r) {
        User me = me(r);
        Part part = r.parts.get("avatar");
        if (part == null || part.data.length == 0) throw ApiException.badRequest("Нет файла");
        String ext = ".jpg";
        if (part.filename != null && part.filename.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = part.filename.substring(part.filename.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        } else if (part.contentType != null && part.contentType.contains("png")) {
            ext = ".png";
        }
        String name = "avatar_" + me.id + "_" + s.nextId() + ext;
        s.uploads.put(name, part.data);
        me.avatarUrl = s.server.rootUrl() + "uploads/" + name;
        return profile(me, r);
    }

    private Object deleteAvatar(Req r) {
        User me = me(r);
        me.avatarUrl = null;
        return profile(me, r);
    }

    private Object bannedUsers(Req r) {
        User me = me(r);
        List<Object> list = new ArrayList<>();
        for (int id : me.blocked) list.add(s.userJson(s.users.get(id), me, null));
        return map("users", list);
    }

    private Object banInfo(Req r) {
        User me = me(r);
        boolean banned = s.isBanned(me);
        Comment c = me.banCommentId == 0 ? null : s.comments.get(me.banCommentId);
        return map("banned", banned, "banned_count", me.bannedCount,
                "banned_until", banned && me.bannedUntil != Long.MAX_VALUE ? Store.date(me.bannedUntil) : null,
                "ban_reason", me.banReason,
                "ban_for_comment", c == null ? null : s.commentJson(c, me));
    }

    private Object notifications(User me) {
        List<Object> list = new ArrayList<>();
        for (String[] type : Store.NOTIFICATION_TYPES) {
            list.add(map("type", type[0], "title", type[1], "value", me.notifications.getOrDefault(type[0], true)));
        }
        return map("notifications", list);
    }

    private Object editNotifications(Req r) {
        User me = me(r);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            Matcher m = Pattern.compile("notifications\\[(\\w+)]").matcher(e.getKey());
            if (m.matches()) me.notifications.put(m.group(1), r.bool(e.getKey()));
        }
        return notifications(me);
    }

    private Object editCategories(Req r) {
        User me = me(r);
        String csv = r.str("excluded_categories");
        if (csv != null) {
            me.excludedCategories.clear();
            for (String part : csv.split("[,\\s]+")) {
                if (part.matches("[0-9]+") && s.categories.containsKey(Integer.parseInt(part))) {
                    me.excludedCategories.add(Integer.parseInt(part));
                }
            }
        }
        Boolean hide = r.bool("hide_underside_in_posts");
        if (hide != null) me.hideUndersideInPosts = hide;
        return s.categoriesJson(me, true);
    }

    private Object badges(Req r) {
        User me = me(r);
        return map("activity_badge", me.activityBadge, "chat_message_badge", s.unreadCount(me.id));
    }

    private Object resendConfirmation(Req r) {
        User me = me(r);
        if (me.email == null) throw ApiException.badRequest("E-mail не указан");
        if (me.verifiedEmail) throw new ApiException(422, 116, "E-mail уже подтверждён");
        return null;
    }

    private Object registerDevice(Req r) {
        User me = me(r);
        me.deviceToken = r.str("device_token");
        return profile(me, r);
    }

    private Object otherProfile(Req r, int id) {
        User u = user(id);
        return map("user", s.userJson(u, r.user, r.user != null && r.user.id == u.id ? r.token : null));
    }

    private Object block(Req r, int id, boolean block) {
        User me = me(r);
        user(id);
        if (id == me.id) throw ApiException.badRequest("Нельзя заблокировать себя");
        if (block) me.blocked.add(id); else me.blocked.remove(id);
        return null;
    }

    private Object reportUser(Req r, int id) {
        User me = me(r);
        user(id);
        s.reports.add(new String[]{String.valueOf(me.id), String.valueOf(id), r.str("reason_text")});
        return null;
    }

    // ---- feeds

    private List<Post> published() {
        List<Post> list = new ArrayList<>();
        for (Post p : s.posts.values()) if (!p.removed) list.add(p);
        list.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
        return list;
    }

    /** The main feed's posts for the viewer: newest first, without pinned posts and excluded categories. */
    private List<Post> mainFeed(User viewer) {
        List<Post> list = published();
        list.removeIf(p -> p.fixed || viewer != null && viewer.excludedCategories.contains(p.categoryId));
        return list;
    }

    private Object feed(Req r, String kind) {
        User viewer = r.user;
        Integer categoryId = r.num("category_id");
        String search = r.str("search_criteria");
        List<Post> list = published();
        boolean chrono = true;
        boolean main = false;
        if (categoryId != null) list.removeIf(p -> p.categoryId != categoryId);
        else if (viewer != null && search == null && !"liked".equals(kind)) {
            list.removeIf(p -> viewer.excludedCategories.contains(p.categoryId));
        }
        if (kind.isEmpty()) {
            if (search != null) {
                String q = search.trim().toLowerCase(Locale.ROOT);
                Integer number = q.matches("[0-9]+") ? Integer.valueOf(q) : null;
                list.removeIf(p -> !(number != null && p.id == number) && !p.note.toLowerCase(Locale.ROOT).contains(q));
            } else if (categoryId == null) {
                main = true;
                list.removeIf(p -> p.fixed);
            }
        } else if (kind.startsWith("top")) {
            long period = kind.endsWith("day") ? Store.DAY : kind.endsWith("week") ? 7 * Store.DAY
                    : kind.endsWith("month") ? 30 * Store.DAY : kind.endsWith("year") ? 365 * Store.DAY : 0;
            if (period > 0) list.removeIf(p -> p.createdAt < s.now() - period);
            list.sort(Comparator.comparingInt((Post p) -> p.votes.size())
                    .thenComparingInt(s::commentsCount).thenComparingInt(p -> p.id).reversed());
            chrono = false;
        } else if ("random".equals(kind)) {
            Collections.shuffle(list, s.random);
            return s.feedJson(new ArrayList<>(slice(list, 0, Store.PAGE)), viewer);
        } else if ("liked".equals(kind)) {
            Integer uid = r.num("user_id");
            User target = uid == null ? me(r) : user(uid);
            String type = r.str("type");
            list.removeIf(p -> !p.votes.containsKey(target.id) || type != null && !type.isEmpty()
                    && !type.equals(p.votes.get(target.id).type));
            if (!target.showLikes && (viewer == null || viewer.id != target.id)) list.clear();
            list.sort(Comparator.comparingLong((Post p) -> p.votes.get(target.id).time).reversed());
            chrono = false;
        }

        Integer from = r.num("from");
        Integer later = r.num("later");
        Integer near = r.num("near");
        Integer page = r.num("page");
        List<Post> result;
        int start;
        if (near != null) {
            start = indexNear(list, near, chrono);
            result = slice(list, start - 10, start + 10);
            start = Math.max(0, start - 10);
        } else if (later != null) {
            // a pinned post heads the main feed, so nothing is newer than it
            Post anchor = s.posts.get(later);
            int idx = main && anchor != null && anchor.fixed ? 0
                    : chrono ? countNewer(list, later) : list.indexOf(anchor);
            result = slice(list, idx - Store.PAGE, idx);
            start = Math.max(0, idx - Store.PAGE);
        } else if (from != null) {
            int idx = chrono ? countNewer(list, from - 1) : list.indexOf(s.posts.get(from)) + 1;
            if (!chrono && idx == 0) idx = list.size();
            result = slice(list, idx, idx + Store.PAGE);
            start = idx;
        } else {
            start = page == null ? 0 : (Math.max(1, page) - 1) * Store.PAGE;
            result = slice(list, start, start + Store.PAGE);
        }
        List<Object> items = new ArrayList<>();
        if (main && from == null && later == null && near == null && page == null) {
            for (Post p : published()) if (p.fixed) items.add(p);
        }
        items.addAll(result);
        // underside secrets mixed into the main feed, one a page, as the fifth row
        if (main && viewer != null && !viewer.hideUndersideInPosts && later == null && near == null && !result.isEmpty()) {
            List<Secret> candidates = new ArrayList<>();
            for (Secret c : s.secrets.values()) {
                if (!c.removed && "pending".equals(c.status) && c.userId != viewer.id && !c.votes.containsKey(viewer.id)) {
                    candidates.add(c);
                }
            }
            int pageIndex = start / Store.PAGE;
            if (pageIndex < candidates.size()) items.add(Math.min(items.size(), 4), candidates.get(pageIndex));
        }
        // ad rows for users without VIP: the app's own ad after the second post of the main feed's
        // first page, an ad network's slot in each page of the main and best feeds
        if ((main || kind.startsWith("top")) && (viewer == null || !s.isVip(viewer)) && later == null && !result.isEmpty()) {
            if (main && from == null && near == null && page == null) {
                items.add(items.indexOf(result.get(Math.min(2, result.size()) - 1)) + 1, Store.INTERNAL_AD);
            }
            items.add(Math.min(items.size(), 10), Store.EXTERNAL_AD);
        }
        return s.feedJson(items, viewer);
    }

    private static int countNewer(List<Post> newestFirst, int id) {
        int n = 0;
        for (Post p : newestFirst) if (p.id > id) n++;
        return n;
    }

    private int indexNear(List<Post> list, int id, boolean chrono) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).id == id) return i;
        return chrono ? countNewer(list, id) : 0;
    }

    private Object newCount(Req r, int id) {
        int count = 0;
        for (Post p : mainFeed(r.user)) if (p.id > id) count++;
        return map("count", count);
    }

    private Object vote(Req r, int id) {
        User me = me(r);
        notBanned(s, me);
        String type = r.str("type");
        if (type == null || !List.of(Store.EMOTIONS).contains(type)) throw ApiException.badRequest("Неизвестная эмоция");
        Post p = post(id);
        Vote v = p.votes.get(me.id);
        if (v == null) {
            v = new Vote();
            v.id = s.nextId();
            v.userId = me.id;
            v.time = s.now();
            p.votes.put(me.id, v);
            if (p.userId != 0) {
                s.addActivity(p.userId, "like", me.id, p.id, 0, 0, "оценил(а) ваш секрет");
                s.checkRank(s.users.get(p.userId));
            }
        }
        v.type = type;
        return single(p, me);
    }

    private Object cancelVote(Req r, int id) {
        User me = me(r);
        Post p = post(id);
        p.votes.remove(me.id);
        return single(p, me);
    }

    /** Who reacted: for signed-in users only (the app offers it to them and answers code 1 by closing it). */
    private Object emotions(Req r, int id) {
        me(r);
        Post p = post(id);
        String type = r.str("type");
        Integer from = r.num("from");
        List<Vote> votes = new ArrayList<>(p.votes.values());
        votes.sort(Comparator.comparingInt((Vote v) -> v.id).reversed());
        if (type != null && !type.isEmpty()) votes.removeIf(v -> !type.equals(v.type));
        if (from != null) votes.removeIf(v -> v.id >= from);
        List<Object> likes = new ArrayList<>();
        for (Vote v : slice(votes, 0, Store.PAGE)) {
            likes.add(map("id", v.id, "type", v.type, "user", s.userJson(s.users.get(v.userId), r.user, null)));
        }
        return map("likes_count", p.votes.size(), "top_likes", s.topLikes(p), "likes", likes);
    }

    private Object viewedPosts(Req r) {
        String ids = r.str("ids");
        if (r.user != null && ids != null) {
            for (String part : ids.split("[,\\s]+")) if (part.matches("[0-9]+")) r.user.viewedPosts.add(Integer.parseInt(part));
        }
        return null;
    }

    // ---- secrets

    private Object mySecrets(Req r, boolean published) {
        User me = me(r);
        List<Object> list = new ArrayList<>();
        List<Secret> own = new ArrayList<>();
        for (Secret sec : s.secrets.values()) {
            if (sec.userId == me.id && !sec.removed && "published".equals(sec.status) == published) own.add(sec);
        }
        own.sort(Comparator.comparingInt((Secret sec) -> sec.id).reversed());
        for (Secret sec : own) list.add(s.secretJson(sec, me));
        Map<String, Object> m = s.feedJson(new ArrayList<>(), me);
        m.remove("posts");
        m.put("secrets", list);
        return m;
    }

    private String checkedNote(String raw, User u) {
        String note = raw == null ? "" : raw.trim();
        int max = u != null && s.isVip(u) ? Store.VIP_MAX_SECRET : Store.MAX_SECRET;
        if (note.length() < Store.MIN_SECRET) {
            throw new ApiException(422, 711, "Секрет должен быть не короче " + Store.MIN_SECRET + " символов");
        }
        if (note.length() > max) throw new ApiException(422, 712, "Секрет должен быть не длиннее " + max + " символов");
        return note;
    }

    private Object createSecret(Req r) {
        User me = r.user;
        String createToken = r.str("create_token");
        if (me == null && (createToken == null || createToken.isEmpty())) throw ApiException.unauthorized();
        if (me != null) notBanned(s, me);
        String note = checkedNote(r.str("note"), me);
        if (s.remainSecretsToday(me, createToken) <= 0) {
            throw new ApiException(403, 403, "Сегодня больше нельзя отправлять секреты");
        }
        Secret sec = new Secret();
        sec.id = s.nextId();
        sec.userId = me == null ? 0 : me.id;
        sec.createToken = createToken;
        sec.note = note;
        sec.createdAt = s.now();
        s.secrets.put(sec.id, sec);
        return map("remain_secrets_today", s.remainSecretsToday(me, createToken));
    }

    private Secret ownSecret(User me, int id) {
        Secret sec = s.secrets.get(id);
        if (sec == null || sec.removed || sec.userId != me.id) throw ApiException.notFound("Секрет");
        return sec;
    }

    private Object updateSecret(Req r, int id) {
        User me = me(r);
        Secret sec = ownSecret(me, id);
        if (!"pending".equals(sec.status)) throw new ApiException(422, 731, "Этот секрет больше нельзя изменить");
        sec.note = checkedNote(r.str("note"), me);
        return map("secret", s.secretJson(sec, me));
    }

    private Object removeSecret(Req r, int id, boolean strict) {
        User me = me(r);
        Secret sec = s.secrets.get(id);
        if (sec == null || sec.removed || sec.userId != me.id) {
            if (strict) throw ApiException.notFound("Секрет");
            return null;
        }
        sec.removed = true;
        Post p = s.posts.get(sec.postId);
        if (p != null) p.removed = true;
        return null;
    }

    private Object removeSecrets(Req r) {
        String ids = r.str("ids");
        me(r);
        if (ids != null) {
            for (String part : ids.split("[,\\s\\[\\]]+")) if (part.matches("[0-9]+")) removeSecret(r, Integer.parseInt(part), false);
        }
        return null;
    }

    // ---- comments

    /** Root comments of the post, less those of users the viewer has blocked. */
    private List<Comment> roots(Post p, User viewer) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.comments.values()) {
            if (c.postId == p.id && c.rootId == 0 && !c.deleted && !blocked(viewer, c)) list.add(c);
        }
        return list;
    }

    private static boolean blocked(User viewer, Comment c) {
        return viewer != null && viewer.blocked.contains(c.userId);
    }

    /**
     * Root comments, each followed by the first replies of its branch; an ad place follows every
     * tenth root comment of the post.
     */
    private Map<String, Object> withReplies(List<Comment> roots, List<Comment> all, int replies, User viewer) {
        List<Object> list = new ArrayList<>();
        for (Comment root : roots) {
            list.add(s.commentJson(root, viewer));
            for (Comment reply : slice(s.replies(root), 0, replies)) {
                if (!blocked(viewer, reply)) list.add(s.commentJson(reply, viewer));
            }
            if ((all.indexOf(root) + 1) % 10 == 0) list.add(map("id", 0, "type", "ad"));
        }
        return map("comments", list, "pages", pages(all.size()));
    }

    private Object comments(Req r, int postId) {
        List<Comment> roots = roots(post(postId), r.user);
        Integer near = r.num("near");
        Integer earlier = r.num("earlier");
        Integer later = r.num("later");
        List<Comment> result;
        if (near != null) {
            Comment target = s.comments.get(near);
            int rootId = target == null ? near : target.rootId != 0 ? target.rootId : target.id;
            int idx = 0;
            while (idx < roots.size() && roots.get(idx).id < rootId) idx++;
            result = slice(roots, idx - 10, idx + 10);
        } else if (earlier != null) {
            int idx = 0;
            while (idx < roots.size() && roots.get(idx).id < earlier) idx++;
            result = slice(roots, idx - Store.PAGE, idx);
        } else if (later != null) {
            int idx = 0;
            while (idx < roots.size() && roots.get(idx).id <= later) idx++;
            result = slice(roots, idx, idx + Store.PAGE);
        } else {
            result = slice(roots, 0, Store.PAGE);
        }
        return withReplies(result, roots, 2, r.user);
    }

    private Object latestComments(Req r, int postId) {
        List<Comment> roots = roots(post(postId), r.user);
        return withReplies(slice(roots, roots.size() - Store.PAGE, roots.size()), roots, 2, r.user);
    }

    private Object topComments(Req r, int postId) {
        List<Comment> roots = roots(post(postId), r.user);
        roots.sort(Comparator.comparingInt((Comment c) -> -s.commentRating(c)).thenComparingInt(c -> c.id));
        List<String> open = r.str("branches") == null ? List.of() : List.of(r.str("branches").split("[,\\s]+"));
        List<Object> list = new ArrayList<>();
        for (Comment root : slice(roots, 0, 50)) {
            list.add(s.commentJson(root, r.user));
            if (open.contains(String.valueOf(root.id))) {
                for (Comment reply : s.replies(root)) if (!blocked(r.user, reply)) list.add(s.commentJson(reply, r.user));
            }
        }
        return map("comments", list, "pages", 1);
    }

    private Object branch(Req r, int id) {
        Comment c = comment(id);
        Comment root = c.rootId != 0 ? comment(c.rootId) : c;
        List<Comment> replies = s.replies(root);
        Integer near = r.num("near");
        Integer earlier = r.num("earlier");
        Integer later = r.num("later");
        List<Comment> result;
        if (earlier != null) {
            int idx = 0;
            while (idx < replies.size() && replies.get(idx).id < earlier) idx++;
            result = slice(replies, idx - Store.PAGE, idx);
        } else if (later != null) {
            int idx = 0;
            while (idx < replies.size() && replies.get(idx).id <= later) idx++;
            result = slice(replies, idx, idx + Store.PAGE);
        } else if (near != null && near != root.id) {
            int idx = 0;
            while (idx < replies.size() && replies.get(idx).id < near) idx++;
            result = slice(replies, idx - 10, idx + 10);
        } else {
            result = slice(replies, 0, 50);
        }
        List<Object> list = new ArrayList<>();
        for (Comment reply : result) if (!blocked(r.user, reply)) list.add(s.commentJson(reply, r.user));
        return map("root_comment", s.commentJson(root, r.user), "comments", list,
                "first_comment_order", replies.isEmpty() ? 0 : replies.get(0).order, "pages", 1);
    }

    private Object userComments(Req r, int userId) {
        User u = user(userId);
        List<Comment> list = new ArrayList<>();
        if (u.showComments || r.user != null && r.user.id == u.id) {
            for (Comment c : s.comments.values()) if (c.userId == u.id && !c.deleted) list.add(c);
        }
        Integer earlier = r.num("earlier");
        Integer later = r.num("later");
        List<Comment> result;
        if (later != null) {
            list.removeIf(c -> c.id <= later);
            result = slice(list, 0, Store.PAGE);
        } else if (r.num("sort_by_rating") != null && r.num("sort_by_rating") == 1) {
            list.sort(Comparator.comparingInt((Comment c) -> -s.commentRating(c)).thenComparingInt(c -> -c.id));
            int idx = 0;
            if (earlier != null && earlier > 0) {
                for (int i = 0; i < list.size(); i++) if (list.get(i).id == earlier) idx = i + 1;
            }
            result = slice(list, idx, idx + Store.PAGE);
        } else {
            list.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
            if (earlier != null && earlier > 0) list.removeIf(c -> c.id >= earlier);
            result = slice(list, 0, Store.PAGE);
        }
        List<Object> out = new ArrayList<>();
        for (Comment c : result) out.add(s.commentJson(c, r.user));
        return map("comments", out, "pages", pages(list.size()));
    }

    private String checkedText(String raw) {
        String text = raw == null ? "" : raw.trim();
        if (text.isEmpty() || text.length() > Store.MAX_TEXT) {
            throw new ApiException(422, 552, "Текст комментария должен быть от 1 до " + Store.MAX_TEXT + " символов");
        }
        return text;
    }

    private void mayComment(User me) {
        notBanned(s, me);
        if (!s.isVerified(me)) throw new ApiException(403, 4, "Подтвердите e-mail, чтобы писать комментарии");
    }

    private Object createComment(Req r, int postId) {
        User me = me(r);
        Post p = post(postId);
        mayComment(me);
        String text = checkedText(r.str("text_fixed"));
        Comment last = null;
        for (Comment c : s.comments.values()) if (c.postId == p.id && c.userId == me.id && !c.deleted) last = c;
        if (last != null && last.text.equals(text)) throw new ApiException(422, 541, "Такой комментарий уже отправлен");
        Integer parentId = r.num("parent_id");
        Comment parent = parentId == null || parentId == 0 ? null : comment(parentId);
        if (parent != null && parent.postId != p.id) throw ApiException.notFound("Комментарий");
        Comment c = new Comment();
        c.id = s.nextId();
        c.postId = p.id;
        c.userId = me.id;
        c.text = text;
        c.createdAt = c.updatedAt = s.now();
        if (parent != null) {
            c.parentId = parent.id;
            c.rootId = parent.rootId != 0 ? parent.rootId : parent.id;
            int order = 0;
            for (Comment other : s.comments.values()) if (other.rootId == c.rootId) order = Math.max(order, other.order);
            c.order = order + 1;
        }
        s.comments.put(c.id, c);
        String preview = "«" + (text.length() > 60 ? text.substring(0, 60) + "…" : text) + "»";
        if (parent != null) {
            s.addActivity(parent.userId, "reply", me.id, p.id, c.id, c.rootId, "ответил(а) на ваш комментарий: " + preview);
        }
        if (p.userId != 0 && (parent == null || parent.userId != p.userId)) {
            s.addActivity(p.userId, "comment", me.id, p.id, c.id, c.rootId, "прокомментировал(а) ваш секрет: " + preview);
        }
        return map("comment", s.commentJson(c, me));
    }

    private Comment ownComment(User me, int id) {
        Comment c = comment(id);
        if (c.userId != me.id) throw new ApiException(403, 554, "Это не ваш комментарий");
        if (s.hasReplies(c)) throw new ApiException(422, 553, "На комментарий уже ответили");
        return c;
    }

    private Object updateComment(Req r, int id) {
        User me = me(r);
        Comment c = ownComment(me, id);
        if (s.now() - c.createdAt > Store.EDIT_WINDOW) {
            throw new ApiException(422, 551, "Комментарий можно изменить только в первые 10 минут");
        }
        c.text = checkedText(r.str("text"));
        c.updatedAt = s.now();
        return map("comment", s.commentJson(c, me));
    }

    private Object deleteComment(Req r, int id) {
        User me = me(r);
        Comment c = ownComment(me, id);
        c.deleted = true;
        for (User u : s.users.values()) u.commentBookmarks.remove(c.id);
        return map("commented", s.commentedBy(s.posts.get(c.postId), me));
    }

    private Object voteComment(Req r, int id, int value) {
        User me = me(r);
        Comment c = comment(id);
        mayComment(me);
        if (c.userId == me.id) throw new ApiException(422, 502, "Нельзя оценивать свои комментарии");
        Integer old = c.votes.get(me.id);
        if (old == null || old != value) {
            int today = 0;
            for (Comment other : s.comments.values()) {
                Long t = other.voteTimes.get(me.id);
                if (t != null && s.today(t)) today++;
            }
            if (today >= Store.COMMENT_VOTES_PER_DAY) {
                throw new ApiException(403, 501, "Дневной лимит оценок комментариев исчерпан");
            }
            c.votes.put(me.id, value);
            c.voteTimes.put(me.id, s.now());
            if (value > 0 && old == null) {
                s.addActivity(c.userId, "comment_like", me.id, c.postId, c.id, c.rootId, "оценил(а) ваш комментарий");
            }
            s.checkRank(s.users.get(c.userId));
        }
        return map("comment", s.commentJson(c, me));
    }

    private Object cancelCommentVote(Req r, int id) {
        User me = me(r);
        Comment c = comment(id);
        if (c.votes.remove(me.id) == null) throw new ApiException(422, 521, "Нечего отменять");
        c.voteTimes.remove(me.id);
        return map("comment", s.commentJson(c, me));
    }

    private Object complainOnComment(Req r, int id) {
        User me = me(r);
        Comment c = comment(id);
        c.complaints.add(me.id);
        User author = s.users.get(c.userId);
        if (c.complaints.size() >= Store.COMPLAINTS_TO_BAN && !s.isBanned(author) && author.id != me.id) {
            author.bannedCount++;
            author.bannedUntil = s.now() + Store.DAY * author.bannedCount;
            author.banReason = "Жалобы пользователей на комментарий";
            author.banCommentId = c.id;
        }
        return map("message", "Жалоба отправлена");
    }

    // ---- bookmarks

    private Object postBookmarks(Req r) {
        User me = me(r);
        List<Integer> ids = new ArrayList<>(me.postBookmarks.keySet());
        Collections.reverse(ids);
        List<Object> items = new ArrayList<>();
        for (int id : ids) {
            Post p = s.posts.get(id);
            if (p != null && !p.removed) items.add(p);
        }
        int page = r.num("page") == null ? 1 : Math.max(1, r.num("page"));
        return s.feedJson(slice(items, (page - 1) * Store.PAGE, page * Store.PAGE), me);
    }

    private Object bookmarkPost(Req r) {
        User me = me(r);
        Post p = post(r.num("id") == null ? 0 : r.num("id"));
        me.postBookmarks.remove(p.id);
        me.postBookmarks.put(p.id, s.now());
        return single(p, me);
    }

    private Object commentBookmarks(Req r) {
        User me = me(r);
        List<Integer> ids = new ArrayList<>(me.commentBookmarks.keySet());
        Collections.reverse(ids);
        List<Comment> list = new ArrayList<>();
        for (int id : ids) {
            Comment c = s.comments.get(id);
            if (c != null && !c.deleted) list.add(c);
        }
        int page = r.num("page") == null ? 1 : Math.max(1, r.num("page"));
        List<Object> out = new ArrayList<>();
        for (Comment c : slice(list, (page - 1) * Store.PAGE, page * Store.PAGE)) out.add(s.commentJson(c, me));
        return map("comments", out, "pages", pages(list.size()));
    }

    private Object bookmarkComment(Req r) {
        User me = me(r);
        Comment c = comment(r.num("id") == null ? 0 : r.num("id"));
        me.commentBookmarks.remove(c.id);
        me.commentBookmarks.put(c.id, s.now());
        return map("comment", s.commentJson(c, me));
    }

    private Object unbookmark(Map<Integer, Long> bookmarks, int id) {
        bookmarks.remove(id);
        return null;
    }

    // ---- underside

    private User undersideUser(Req r) {
        User me = me(r);
        notBanned(s, me);
        if (!s.isVerified(me) && !s.isVip(me)) {
            throw new ApiException(403, 301, "Изнанка откроется после подтверждения e-mail");
        }
        return me;
    }

    private Map<String, Object> visitJson(Visit v, User me) {
        Secret sec = s.secrets.get(v.secretId);
        return map("visit_id", v.id, "allow_skip", true, "secrets_left", s.undersideLeftToday(me),
                "secret", s.secretJson(sec, me));
    }

    private Object nextVisit(User me) {
        for (Visit v : s.visits.values()) {
            Secret sec = s.secrets.get(v.secretId);
            if (v.userId == me.id && v.attitude == null && !sec.removed && "pending".equals(sec.status)) {
                return visitJson(v, me);
            }
        }
        if (s.undersideLeftToday(me) == 0) throw new ApiException(403, 302, "На сегодня секреты изнанки закончились");
        List<Secret> candidates = s.undersideCandidates(me);
        if (candidates.isEmpty()) throw new ApiException(404, 300, "Новых секретов на изнанке пока нет");
        Visit v = new Visit();
        v.id = s.nextId();
        v.userId = me.id;
        v.secretId = candidates.get(0).id;
        v.createdAt = s.now();
        s.visits.put(v.id, v);
        return visitJson(v, me);
    }

    private Object undersideSecret(Req r) {
        return nextVisit(undersideUser(r));
    }

    private Object rateUnderside(Req r) {
        String attitude = r.str("attitude");
        if (!"good".equals(attitude) && !"bad".equals(attitude) && !"skip".equals(attitude)) {
            throw ApiException.badRequest("Неизвестная оценка");
        }
        Integer secretId = r.num("secret_id");
        if (secretId != null) {
            // a vote from an underside row of the feed
            User me = me(r);
            notBanned(s, me);
            Secret sec = s.secrets.get(secretId);
            if (sec == null || sec.removed) throw ApiException.notFound("Секрет");
            s.voteSecret(sec, me, attitude, r.num("category_id"));
            return map("visit_id", 0, "allow_skip", true, "secrets_left", s.undersideLeftToday(me),
                    "secret", s.secretJson(sec, me));
        }
        User me = undersideUser(r);
        Integer visitId = r.num("visit_id");
        Visit v = visitId == null ? null : s.visits.get(visitId);
        if (v == null || v.userId != me.id) throw ApiException.notFound("Секрет");
        if (v.attitude == null) {
            v.attitude = attitude;
            s.voteSecret(s.secrets.get(v.secretId), me, attitude, r.num("category_id"));
        }
        return nextVisit(me);
    }

    // ---- activities

    private Object activities(Req r) {
        User me = me(r);
        List<Activity> own = new ArrayList<>();
        for (Activity a : s.activities) if (a.userId == me.id) own.add(a);
        own.sort(Comparator.comparingLong((Activity a) -> a.updatedAt).thenComparingInt(a -> a.id).reversed());
        List<Object> list = new ArrayList<>();
        for (Activity a : slice(own, 0, 100)) list.add(s.activityJson(a, me));
        Map<String, Object> m = map("activities", list, "activity_badge", me.activityBadge);
        me.activityBadge = 0;
        return m;
    }

    private Object clearActivities(Req r) {
        User me = me(r);
        s.activities.removeIf(a -> a.userId == me.id);
        me.activityBadge = 0;
        return null;
    }

    // ---- chats

    private Chat chatBetween(int a, int b) {
        for (Chat c : s.chats.values()) if (c.has(a) && c.has(b)) return c;
        return null;
    }

    private Chat myChat(User me, Integer id) {
        Chat c = id == null ? null : s.chats.get(id);
        if (c == null || !c.has(me.id)) throw new ApiException(404, 11, "Чат не найден");
        return c;
    }

    private Object chats(Req r) {
        User me = me(r);
        List<Chat> list = new ArrayList<>();
        for (Chat c : s.chats.values()) if (c.has(me.id) && !c.hiddenFor.contains(me.id)) list.add(c);
        list.sort(Comparator.comparingLong((Chat c) -> c.updatedAt).thenComparingInt(c -> c.id).reversed());
        int page = r.num("page") == null ? 1 : Math.max(1, r.num("page"));
        List<Object> out = new ArrayList<>();
        for (Chat c : slice(list, (page - 1) * Store.PAGE, page * Store.PAGE)) out.add(s.chatJson(c, me));
        return map("chats", out);
    }

    private Object messages(Req r) {
        User me = me(r);
        Chat c;
        User other;
        if (r.num("chat_id") != null) {
            c = myChat(me, r.num("chat_id"));
            other = s.users.get(c.other(me.id));
        } else {
            other = user(r.num("user_id") == null ? 0 : r.num("user_id"));
            c = chatBetween(me.id, other.id);
        }
        List<Object> users = List.of(s.userJson(me, me, null), s.userJson(other, me, null));
        if (c == null) {
            return map("chat", map("name", s.displayName(other), "image", other.avatarUrl, "unread_count", 0),
                    "users", users, "messages", new ArrayList<>());
        }
        List<Message> list = s.visibleMessages(c, me.id);
        Integer earlier = r.num("earlier");
        Integer later = r.num("later");
        List<Message> result;
        if (earlier != null) {
            int idx = 0;
            while (idx < list.size() && list.get(idx).id < earlier) idx++;
            result = slice(list, idx - Store.PAGE, idx);
        } else if (later != null) {
            int idx = 0;
            while (idx < list.size() && list.get(idx).id <= later) idx++;
            result = slice(list, idx, idx + Store.PAGE);
        } else {
            result = slice(list, list.size() - Store.PAGE, list.size());
        }
        List<Object> out = new ArrayList<>();
        for (Message m : result) out.add(s.messageJson(m, m.userId == me.id));
        return map("chat", s.chatJson(c, me), "users", users, "messages", out);
    }

    private String checkedMessage(String raw) {
        String text = raw == null ? "" : raw.trim();
        if (text.isEmpty() || text.length() > Store.MAX_TEXT) {
            throw new ApiException(422, 801, "Сообщение должно быть от 1 до " + Store.MAX_TEXT + " символов");
        }
        return text;
    }

    private void mayWrite(User me, User other) {
        notBanned(s, me);
        if (!s.chatActivated(me)) throw new ApiException(403, 804, "Сообщения пока недоступны для вашего аккаунта");
        if (other.removed) throw ApiException.notFound("Пользователь");
        if (other.blocked.contains(me.id)) throw new ApiException(403, 803, "Пользователь ограничил вам отправку сообщений");
        if (!other.enableChat) throw new ApiException(403, 802, "Пользователь отключил личные сообщения");
    }

    private Message addMessage(Chat c, User me, String text) {
        Message m = new Message();
        m.id = s.nextId();
        m.chatId = c.id;
        m.userId = me.id;
        m.text = text;
        m.createdAt = m.updatedAt = s.now();
        s.messages.put(m.id, m);
        c.updatedAt = m.createdAt;
        c.hiddenFor.clear();
        User other = s.users.get(c.other(me.id));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", "chat_message");
        data.put("title", s.displayName(me));
        data.put("message", text);
        data.put("chat_id", String.valueOf(c.id));
        data.put("badge", String.valueOf(s.unreadCount(other.id)));
        if (me.avatarUrl != null) data.put("avatar", me.avatarUrl);
        s.push(other, "chat_message", data);
        s.server.deliver(other.id, c.id, map("type", "new_message", "message", s.messageJson(m, false)));
        return m;
    }

    private Object createChat(Req r) {
        User me = me(r);
        User other = user(r.num("user_id") == null ? 0 : r.num("user_id"));
        if (other.id == me.id) throw ApiException.badRequest("Нельзя написать самому себе");
        mayWrite(me, other);
        String text = checkedMessage(r.str("message"));
        Chat c = chatBetween(me.id, other.id);
        if (c == null) {
            c = new Chat();
            c.id = s.nextId();
            c.userA = me.id;
            c.userB = other.id;
            c.createdAt = c.updatedAt = s.now();
            s.chats.put(c.id, c);
        }
        addMessage(c, me, text);
        return map("chat", s.chatJson(c, me));
    }

    private Object sendMessage(Req r) {
        User me = me(r);
        Chat c = myChat(me, r.num("chat_id"));
        mayWrite(me, s.users.get(c.other(me.id)));
        return map("message", s.messageJson(addMessage(c, me, checkedMessage(r.str("message"))), true));
    }

    private Message message(User me, int id) {
        Message m = s.messages.get(id);
        if (m == null || m.deleted || m.deletedFor.contains(me.id) || !s.chats.get(m.chatId).has(me.id)) {
            throw ApiException.notFound("Сообщение");
        }
        return m;
    }

    private Object updateMessage(Req r, int id) {
        User me = me(r);
        Message m = message(me, id);
        if (m.userId != me.id || s.now() - m.createdAt > Store.EDIT_WINDOW) {
            throw new ApiException(422, 811, "Это сообщение больше нельзя изменить");
        }
        m.text = checkedMessage(r.str("message"));
        m.updatedAt = s.now();
        return map("message", s.messageJson(m, true));
    }

    private Object deleteMessage(Req r, int id) {
        User me = me(r);
        Message m = message(me, id);
        if (m.userId == me.id) m.deleted = true; else m.deletedFor.add(me.id);
        return null;
    }

    private Object complainOnMessage(Req r, int id) {
        User me = me(r);
        message(me, id).complaints.add(me.id);
        return null;
    }

    private Object deleteChat(Req r, int id) {
        User me = me(r);
        Chat c = myChat(me, id);
        int last = 0;
        for (Message m : s.messages.values()) {
            if (m.chatId != c.id) continue;
            last = Math.max(last, m.id);
            if (m.userId != me.id) m.viewed = true;
        }
        c.clearedUpTo.put(me.id, last);
        if (r.bool("hide") != null && r.bool("hide")) c.hiddenFor.add(me.id);
        return null;
    }

    /** Socket "typing": tells the other member. */
    void typing(int userId, int chatId) {
        Chat c = s.chats.get(chatId);
        User u = s.users.get(userId);
        if (c == null || !c.has(userId) || u == null) return;
        s.server.deliver(c.other(userId), chatId, map("type", "user_typing", "user", s.userJson(u, null, null),
                "message", map("chat_id", chatId, "user_id", userId)));
    }

    /** Socket "mark_viewed": the reader's message is marked viewed; sender and reader are told. */
    void markViewed(int userId, int chatId, int messageId) {
        Message m = s.messages.get(messageId);
        if (m == null || m.chatId != chatId || m.userId == userId || m.viewed) return;
        Chat c = s.chats.get(chatId);
        if (c == null || !c.has(userId)) return;
        m.viewed = true;
        s.server.deliver(m.userId, chatId, map("type", "message_viewed", "message", s.messageJson(m, false)));
        s.server.deliver(userId, chatId, map("type", "confirm_viewed", "message", s.messageJson(m, false)));
    }

    // ---- payments

    private Object payment(Req r) {
        User me = me(r);
        String sku = r.str("data[resource_id]");
        String[] product = null;
        for (String[] p : Store.SKUS) if (p[0].equals(sku)) product = p;
        if (product == null) throw new ApiException(422, 601, "Неизвестный товар");
        if (!product[1].equals(r.str("type"))) throw new ApiException(422, 602, "Тип покупки не совпадает с товаром");
        Purchase purchase = s.purchases.get(r.str("data[purchase_token]"));
        if (purchase == null || !purchase.sku.equals(sku)) throw new ApiException(422, 603, "Покупка не найдена");
        if (purchase.usedBy != 0 && purchase.usedBy != me.id) {
            throw new ApiException(422, 604, "Покупка уже использована другим аккаунтом");
        }
        if (purchase.usedBy == 0) {
            purchase.usedBy = me.id;
            purchase.paymentId = String.valueOf(s.nextId());
            me.vipUntil = Math.max(me.vipUntil, s.now()) + Long.parseLong(product[2]) * Store.DAY;
        }
        return map("payment_id", purchase.paymentId);
    }
}
