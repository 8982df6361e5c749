/*
 * Server replacement for tests and local runs, not the real server: the in-memory state, the rules
 * computed from what the app sent (ratings, ranks, limits, publication, bans, activities, pushes)
 * and the JSON views shaped as the app's models read them.
 */
package ru.briberia.server;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

final class Store {

    static final String[] EMOTIONS = {"like", "joke", "wow", "facepalm", "sad", "angry", "ugh", "love"};
    static final String[][] NOTIFICATION_TYPES = {
            {"reply", "Ответы на мои комментарии"},
            {"comment", "Комментарии к моим секретам"},
            {"like", "Эмоции к моим секретам"},
            {"comment_like", "Оценки моих комментариев"},
            {"approve", "Публикация моих секретов"},
            {"chat_message", "Личные сообщения"},
            {"best_posts", "Лучшие секреты дня"},
            {"system_message", "Системные уведомления"},
    };
    static final String[][] SKUS = {
            {"briberia.vip.month", "subscription", "30"},
            {"briberia.vip.half_year", "subscription", "182"},
            {"briberia.vip.year", "product", "365"},
    };

    static final int PAGE = 20;
    static final int SECRETS_PER_DAY = 3;
    static final int VIP_SECRETS_PER_DAY = 10;
    static final int MIN_SECRET = 50;
    static final int MAX_SECRET = 500;
    static final int VIP_MAX_SECRET = 3000;
    static final int MAX_TEXT = 2000;
    static final int UNDERSIDE_PER_DAY = 20;
    /** A pending secret is published once it has this many more "good" than "bad" votes (declined the other way). */
    static final int PUBLISH_VOTES = 2;
    static final int COMPLAINTS_TO_BAN = 3;
    static final int COMMENT_VOTES_PER_DAY = 200;
    static final long EDIT_WINDOW = 10 * 60 * 1000L;
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** Feed rows of ads: the app's own (a VIP offer, shown as a post) and a slot the app fills from its ad network. */
    static final Object INTERNAL_AD = "internal_ad";
    static final Object EXTERNAL_AD = "external_ad";

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);

    final StubServer server;
    final SecureRandom random = new SecureRandom();
    long clockOffset;
    private int lastId;

    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Secret> secrets = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final List<Activity> activities = new ArrayList<>();
    final Map<Integer, Visit> visits = new LinkedHashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<Integer, List<Map<String, String>>> pushes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<String[]> reports = new ArrayList<>();

    Store(StubServer server) {
        this.server = server;
        String[] names = {"Любовь", "Семья", "Дружба", "Работа", "Учёба", "Деньги", "Здоровье",
                "Страхи", "Мечты", "Смешное", "Стыдное", "Разное"};
        for (String name : names) {
            int id = nextId();
            categories.put(id, new Category(id, name));
        }
    }

    // ---- basics

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    int nextId() {
        return ++lastId;
    }

    static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    boolean today(long millis) {
        return millis / DAY == now() / DAY;
    }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Integer id = tokens.get(token);
        User u = id == null ? null : users.get(id);
        return u == null || u.removed ? null : u;
    }

    User newUser() {
        User u = new User();
        u.id = nextId();
        u.createdAt = now();
        for (String[] type : NOTIFICATION_TYPES) u.notifications.put(type[0], true);
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        String token = randomToken(20);
        tokens.put(token, u.id);
        return token;
    }

    Category category(int id) {
        return categories.get(id);
    }

    int defaultCategoryId() {
        int last = 0;
        for (int id : categories.keySet()) last = id;
        return last;
    }

    // ---- user state computed from what was sent

    boolean isVip(User u) {
        return u.vipUntil > now();
    }

    boolean isBanned(User u) {
        return u.bannedUntil > now();
    }

    boolean isVerified(User u) {
        return u.verifiedEmail || u.vkId != null || u.fbId != null;
    }

    boolean hasLogin(User u) {
        return u.email != null || u.vkId != null || u.fbId != null;
    }

    String displayName(User u) {
        return u.fullname == null || u.fullname.isEmpty() ? "Аноним " + u.id : u.fullname;
    }

    int rating(User u) {
        int rating = 0;
        for (Comment c : comments.values()) {
            if (c.userId == u.id && !c.deleted) rating += commentRating(c);
        }
        for (Post p : posts.values()) {
            if (p.userId == u.id && !p.removed) rating += p.votes.size();
        }
        return rating;
    }

    /** Rank 1 (may only skip on the underside) is for a negative rating; newcomers start at 2. */
    static int rank(int rating) {
        if (rating < 0) return 1;
        if (rating < 100) return 2;
        if (rating < 1000) return 3;
        if (rating < 10000) return 4;
        return 5;
    }

    /** Records a "next_rank" activity when the user's rank has grown since last seen. */
    void checkRank(User u) {
        if (u == null || u.removed) return;
        int rank = rank(rating(u));
        if (rank > u.rankSeen) {
            u.rankSeen = rank;
            addActivity(u.id, "next_rank", 0, 0, 0, 0, "Поздравляем! Вы достигли уровня " + rank);
        }
    }

    int secretsCreatedToday(User u, String createToken) {
        int count = 0;
        for (Secret s : secrets.values()) {
            if (!today(s.createdAt)) continue;
            if (u != null ? s.userId == u.id : s.userId == 0 && createToken.equals(s.createToken)) count++;
        }
        return count;
    }

    int secretsPerDay(User u) {
        return u != null && isVip(u) ? VIP_SECRETS_PER_DAY : SECRETS_PER_DAY;
    }

    int remainSecretsToday(User u, String createToken) {
        return Math.max(0, secretsPerDay(u) - secretsCreatedToday(u, createToken));
    }

    int visitsToday(User u) {
        int count = 0;
        for (Visit v : visits.values()) if (v.userId == u.id && today(v.createdAt)) count++;
        return count;
    }

    /** -1: no daily limit (VIP). */
    int undersideLeftToday(User u) {
        return isVip(u) ? -1 : Math.max(0, UNDERSIDE_PER_DAY - visitsToday(u));
    }

    /** Chats open with a confirmed e-mail or VIP, and to whoever has been written to (the app takes a chat push so). */
    boolean chatActivated(User u) {
        if (isVerified(u) || isVip(u)) return true;
        for (Message m : messages.values()) if (m.userId != u.id && chats.get(m.chatId).has(u.id)) return true;
        return false;
    }

    int unreadCount(int userId) {
        int count = 0;
        for (Chat c : chats.values()) if (c.has(userId)) count += unreadIn(c, userId);
        return count;
    }

    int unreadIn(Chat c, int userId) {
        int count = 0;
        for (Message m : visibleMessages(c, userId)) if (m.userId != userId && !m.viewed) count++;
        return count;
    }

    List<Message> visibleMessages(Chat c, int userId) {
        int cleared = c.clearedUpTo.getOrDefault(userId, 0);
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.chatId == c.id && !m.deleted && m.id > cleared && !m.deletedFor.contains(userId)) list.add(m);
        }
        return list;
    }

    int commentRating(Comment c) {
        int sum = 0;
        for (int v : c.votes.values()) sum += v;
        return sum;
    }

    List<Comment> replies(Comment root) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) if (c.rootId == root.id && !c.deleted) list.add(c);
        list.sort(Comparator.comparingInt(c -> c.order));
        return list;
    }

    boolean hasReplies(Comment c) {
        for (Comment r : comments.values()) if (!r.deleted && r.parentId == c.id) return true;
        return false;
    }

    int commentsCount(Post p) {
        int count = 0;
        for (Comment c : comments.values()) if (c.postId == p.id && !c.deleted) count++;
        return count;
    }

    boolean commentedBy(Post p, User u) {
        if (u == null) return false;
        for (Comment c : comments.values()) if (c.postId == p.id && c.userId == u.id && !c.deleted) return true;
        return false;
    }

    // ---- activities and pushes

    void addActivity(int userId, String kind, int actorId, int postId, int commentId, int rootCommentId, String text) {
        User to = users.get(userId);
        if (to == null || to.removed || userId == actorId) return;
        Activity a = new Activity();
        a.id = nextId();
        a.userId = userId;
        a.kind = kind;
        a.actorId = actorId;
        a.postId = postId;
        a.commentId = commentId;
        a.rootCommentId = rootCommentId;
        a.text = text;
        a.updatedAt = now();
        activities.add(a);
        to.activityBadge++;
        String pushType = "comment_like".equals(kind) ? "like" : "next_rank".equals(kind) ? "system_message" : kind;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", pushType);
        User actor = users.get(actorId);
        if (actor != null) {
            data.put("title", displayName(actor));
            if (actor.avatarUrl != null) data.put("avatar", actor.avatarUrl);
        }
        data.put("message", text);
        data.put("badge", String.valueOf(to.activityBadge));
        if (postId > 0) data.put("post_id", String.valueOf(postId));
        if (commentId > 0) data.put("comment_id", String.valueOf(commentId));
        push(to, "next_rank".equals(kind) ? "system_message" : kind, data);
    }

    /** Keeps the data message a push would carry, unless the user turned that kind off. */
    void push(User to, String setting, Map<String, String> data) {
        if (!to.notifications.getOrDefault(setting, true)) return;
        pushes.computeIfAbsent(to.id, k -> new ArrayList<>()).add(data);
    }

    // ---- underside votes and publication

    void voteSecret(Secret s, User u, String attitude, Integer categoryId) {
        if (!"pending".equals(s.status) || s.userId == u.id) return;
        if (!"good".equals(attitude) && !"bad".equals(attitude)) return;
        if (!isVip(u) && rank(rating(u)) < 2) return; // rank 1 may only skip
        s.votes.put(u.id, attitude);
        if (categoryId != null && categories.containsKey(categoryId)) s.categoryVotes.merge(categoryId, 1, Integer::sum);
        int good = 0;
        int bad = 0;
        for (String a : s.votes.values()) if ("good".equals(a)) good++; else bad++;
        if (good - bad >= PUBLISH_VOTES) publish(s);
        else if (bad - good >= PUBLISH_VOTES) s.status = "declined";
    }

    void publish(Secret s) {
        int categoryId = defaultCategoryId();
        int best = 0;
        for (Map.Entry<Integer, Integer> e : s.categoryVotes.entrySet()) {
            if (e.getValue() > best) {
                best = e.getValue();
                categoryId = e.getKey();
            }
        }
        Post p = new Post();
        p.id = nextId();
        p.secretId = s.id;
        p.userId = s.userId;
        p.note = s.note;
        p.categoryId = categoryId;
        p.createdAt = now();
        posts.put(p.id, p);
        s.status = "published";
        s.postId = p.id;
        if (s.userId != 0) addActivity(s.userId, "approve", 0, p.id, 0, 0, "Ваш секрет опубликован");
    }

    /** Pending secrets of others that the user has neither voted on nor been shown. */
    List<Secret> undersideCandidates(User u) {
        List<Secret> list = new ArrayList<>();
        outer:
        for (Secret s : secrets.values()) {
            if (s.removed || !"pending".equals(s.status) || s.userId == u.id || s.votes.containsKey(u.id)) continue;
            for (Visit v : visits.values()) if (v.userId == u.id && v.secretId == s.id) continue outer;
            list.add(s);
        }
        return list;
    }

    // ---- JSON views

    Map<String, Object> userJson(User u, User viewer, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean self = viewer != null && viewer.id == u.id;
        int rating = rating(u);
        m.put("id", u.id);
        m.put("fullname", u.removed ? "Удалённый пользователь" : displayName(u));
        if (!u.removed) {
            m.put("location", u.location);
            m.put("bio", u.bio);
            m.put("avatar", u.avatarUrl);
            m.put("avatar_small", u.avatarUrl);
        }
        m.put("rating", rating);
        m.put("rank", rank(rating));
        m.put("role", u.role);
        m.put("vip", isVip(u));
        m.put("hide_crown", u.hideCrown);
        m.put("show_comments", u.showComments);
        m.put("show_likes", u.showLikes);
        m.put("enable_chat", u.enableChat);
        m.put("removed", u.removed);
        int secretsCount = 0;
        for (Secret s : secrets.values()) if (s.userId == u.id && !s.removed) secretsCount++;
        int commentsCount = 0;
        for (Comment c : comments.values()) if (c.userId == u.id && !c.deleted) commentsCount++;
        int likesCount = 0;
        for (Post p : posts.values()) if (!p.removed && p.votes.containsKey(u.id)) likesCount++;
        int undersideCount = 0;
        for (Visit v : visits.values()) if (v.userId == u.id && v.attitude != null) undersideCount++;
        m.put("secrets_count", secretsCount);
        m.put("comments_count", commentsCount);
        m.put("likes_count", likesCount);
        m.put("underside_secrets_count", undersideCount);
        if (self) {
            m.put("email", u.email);
            m.put("vk_name", u.vkId == null ? null : "id" + u.vkId);
            m.put("fb_name", u.fbId == null ? null : "Facebook");
            m.put("verified_email", isVerified(u));
            m.put("vip_until", u.vipUntil > 0 ? date(u.vipUntil) : null);
            m.put("remain_secrets_today", remainSecretsToday(u, null));
            m.put("activity_badge", u.activityBadge);
            m.put("chat_message_badge", unreadCount(u.id));
            m.put("banned", isBanned(u));
            m.put("banned_count", u.bannedCount);
            m.put("banned_until", isBanned(u) && u.bannedUntil != Long.MAX_VALUE ? date(u.bannedUntil) : null);
            m.put("bookmarks_count", u.postBookmarks.size() + u.commentBookmarks.size());
            m.put("underside_secrets_today", undersideLeftToday(u));
            m.put("underside_available", isVerified(u) || isVip(u));
            m.put("chat_activated", chatActivated(u));
            m.put("auth_token", token);
        } else if (viewer != null) {
            m.put("banned_me", u.blocked.contains(viewer.id));
            m.put("banned_by_me", viewer.blocked.contains(u.id));
        }
        return m;
    }

    List<Map<String, Object>> topLikes(Post p) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String type : EMOTIONS) counts.put(type, 0);
        for (Vote v : p.votes.values()) counts.merge(v.type, 1, Integer::sum);
        List<Map<String, Object>> list = new ArrayList<>();
        // every emotion, most given first: the post row reads the first two, the emotions screen skips zero counts
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", e.getValue());
            m.put("type", e.getKey());
            list.add(m);
        }
        list.sort((a, b) -> (Integer) b.get("count") - (Integer) a.get("count"));
        return list;
    }

    Map<String, Object> postJson(Post p, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        Category category = category(p.categoryId);
        m.put("id", p.id);
        m.put("type", "post");
        m.put("note", p.note);
        m.put("note_type", "text");
        m.put("category_id", p.categoryId);
        m.put("category_name", category == null ? null : category.name);
        m.put("likes_count", p.votes.size());
        m.put("top_likes", topLikes(p));
        int commentsCount = commentsCount(p);
        m.put("comments_count", commentsCount);
        m.put("enable_comments", true);
        m.put("created_at", date(p.createdAt));
        m.put("fixed", p.fixed);
        int recent = 0;
        for (Comment c : comments.values()) if (c.postId == p.id && !c.deleted && c.createdAt > now() - DAY) recent++;
        m.put("hot_discussion", recent >= 10);
        m.put("status", "published");
        m.put("editable", false);
        Vote vote = viewer == null ? null : p.votes.get(viewer.id);
        m.put("liked", vote != null);
        m.put("liked_type", vote == null ? null : vote.type);
        m.put("commented", commentedBy(p, viewer));
        m.put("bookmarked", viewer != null && viewer.postBookmarks.containsKey(p.id));
        return m;
    }

    /** An underside secret as a feed row (PostModel of type "underside"). */
    Map<String, Object> undersideRowJson(Secret s, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("type", "underside");
        m.put("note", s.note);
        m.put("created_at", date(s.createdAt));
        String vote = viewer == null ? null : s.votes.get(viewer.id);
        m.put("underside_can_vote", viewer != null && vote == null && (isVip(viewer) || rank(rating(viewer)) >= 2));
        m.put("underside_vote_result", vote);
        return m;
    }

    Map<String, Object> adJson(String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", 0);
        m.put("type", type);
        if (INTERNAL_AD.equals(type)) {
            m.put("note", "VIP-аккаунт: лента без рекламы и секреты до " + VIP_MAX_SECRET + " символов.");
            m.put("created_at", date(now()));
            for (String hidden : new String[]{"hide_category", "hide_like_button", "hide_share_button",
                    "hide_bookmarks_button", "hide_comment_button"}) {
                m.put(hidden, true);
            }
        }
        return m;
    }

    /** PostsResponseModel: posts plus the viewer's likes / commented / bookmarked. */
    Map<String, Object> feedJson(List<Object> items, User viewer) {
        List<Object> rows = new ArrayList<>();
        Map<String, String> likes = new LinkedHashMap<>();
        List<Integer> commented = new ArrayList<>();
        List<Integer> bookmarked = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Post) {
                Post p = (Post) item;
                rows.add(postJson(p, viewer));
                if (viewer != null) {
                    Vote v = p.votes.get(viewer.id);
                    if (v != null) likes.put(String.valueOf(p.id), v.type);
                    if (commentedBy(p, viewer)) commented.add(p.id);
                    if (viewer.postBookmarks.containsKey(p.id)) bookmarked.add(p.id);
                }
            } else if (item instanceof Secret) {
                rows.add(undersideRowJson((Secret) item, viewer));
            } else {
                rows.add(adJson((String) item));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("posts", rows);
        m.put("likes", likes);
        m.put("commented", commented);
        m.put("bookmarked", bookmarked);
        return m;
    }

    Map<String, Object> secretJson(Secret s, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean own = viewer != null && s.userId == viewer.id;
        m.put("id", s.id);
        m.put("user_id", own ? s.userId : 0);
        m.put("note", s.note);
        m.put("created_at", date(s.createdAt));
        Post p = s.postId == 0 ? null : posts.get(s.postId);
        if (own && p != null && !p.removed) m.put("post", postJson(p, viewer));
        m.put("status", s.status);
        m.put("editable", own && "pending".equals(s.status));
        return m;
    }

    Map<String, Object> commentJson(Comment c, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        int rating = commentRating(c);
        m.put("id", c.id);
        m.put("type", "comment");
        m.put("text_fixed", c.text);
        m.put("parent_id", c.parentId);
        m.put("rating", rating);
        m.put("created_at", date(c.createdAt));
        m.put("post_id", c.postId);
        m.put("visible", rating > -10);
        if (c.rootId != 0) {
            m.put("root_id", c.rootId);
            m.put("order", c.order);
            Comment parent = comments.get(c.parentId);
            User parentUser = parent == null ? null : users.get(parent.userId);
            if (parentUser != null) m.put("parent_user", userJson(parentUser, viewer, null));
        } else {
            m.put("branch_size", replies(c).size());
        }
        User owner = users.get(c.userId);
        m.put("user", userJson(owner, viewer, null));
        Integer vote = viewer == null ? null : c.votes.get(viewer.id);
        m.put("liked_by_me", vote != null && vote > 0);
        m.put("disliked_by_me", vote != null && vote < 0);
        m.put("bookmarked_by_me", viewer != null && viewer.commentBookmarks.containsKey(c.id));
        m.put("editable", viewer != null && c.userId == viewer.id && now() - c.createdAt <= EDIT_WINDOW && !hasReplies(c));
        return m;
    }

    /**
     * viewedAsBoolean: the chats list unboxes "viewed", as it does for the viewer's own messages; the chat
     * screen marks an incoming message without one as viewed.
     */
    Map<String, Object> messageJson(Message msg, boolean viewedAsBoolean) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", msg.id);
        m.put("chat_id", msg.chatId);
        m.put("user_id", msg.userId);
        m.put("user", userJson(users.get(msg.userId), null, null));
        m.put("text", msg.text);
        if (msg.viewed || viewedAsBoolean) m.put("viewed", msg.viewed);
        m.put("created_at", date(msg.createdAt));
        m.put("updated_at", date(msg.updatedAt));
        return m;
    }

    Map<String, Object> chatJson(Chat c, User viewer) {
        User other = users.get(c.other(viewer.id));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", other.removed ? "Удалённый пользователь" : displayName(other));
        m.put("image", other.removed ? null : other.avatarUrl);
        m.put("unread_count", unreadIn(c, viewer.id));
        m.put("created_at", date(c.createdAt));
        m.put("updated_at", date(c.updatedAt));
        List<Message> visible = visibleMessages(c, viewer.id);
        if (!visible.isEmpty()) m.put("last_message", messageJson(visible.get(visible.size() - 1), true));
        m.put("notify", viewer.notifications.getOrDefault("chat_message", true));
        return m;
    }

    Map<String, Object> activityJson(Activity a, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("kind", a.kind);
        m.put("updated_at", date(a.updatedAt));
        m.put("post_id", a.postId);
        m.put("comment_id", a.commentId);
        if (a.rootCommentId > 0) m.put("root_comment_id", a.rootCommentId);
        User actor = users.get(a.actorId);
        if (actor != null) m.put("user", userJson(actor, viewer, null));
        List<Map<String, Object>> chunks = new ArrayList<>();
        if (actor != null) chunks.add(chunk("bold", "light_brown", displayName(actor) + " "));
        chunks.add(chunk(null, null, a.text));
        m.put("legend_chunks", chunks);
        return m;
    }

    private static Map<String, Object> chunk(String font, String color, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("font", font);
        m.put("color", color);
        m.put("text", text);
        return m;
    }

    Map<String, Object> categoryJson(Category c, Boolean active) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", c.name);
        m.put("private", false);
        if (active != null) m.put("active", active);
        return m;
    }

    Map<String, Object> categoriesJson(User viewer, boolean withActive) {
        List<Object> list = new ArrayList<>();
        for (Category c : categories.values()) {
            list.add(categoryJson(c, withActive ? !viewer.excludedCategories.contains(c.id) : null));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("categories", list);
        if (withActive) m.put("hide_underside_in_posts", viewer.hideUndersideInPosts);
        return m;
    }
}
