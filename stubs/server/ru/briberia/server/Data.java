/*
 * Server replacement for tests and local runs, not the real server: the records it keeps in
 * memory, filled only from what the app sends.
 */
package ru.briberia.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class Data {

    private Data() {}

    static final class Category {
        final int id;
        final String name;

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class User {
        int id;
        long createdAt;
        String email;
        String password;
        boolean verifiedEmail;
        String vkId;
        String fbId;
        String fullname;
        String location;
        String bio;
        String avatarUrl;
        boolean showComments = true;
        boolean showLikes = true;
        boolean enableChat = true;
        boolean hideCrown;
        String role = "user";
        long vipUntil;
        boolean removed;
        String deviceToken;
        long bannedUntil;          // 0: not banned, Long.MAX_VALUE: for ever
        int bannedCount;
        String banReason;
        int banCommentId;
        int activityBadge;
        int rankSeen = 2;
        final Set<Integer> excludedCategories = new HashSet<>();
        boolean hideUndersideInPosts;
        final Map<String, Boolean> notifications = new HashMap<>();
        final Set<Integer> blocked = new HashSet<>();
        final Set<Integer> viewedPosts = new HashSet<>();
        final Map<Integer, Long> postBookmarks = new LinkedHashMap<>();
        final Map<Integer, Long> commentBookmarks = new LinkedHashMap<>();
    }

    static final class Secret {
        int id;
        int userId;               // 0 for a guest's secret
        String createToken;
        String note;
        long createdAt;
        String status = "pending"; // pending, published, declined
        int postId;
        boolean removed;
        final Map<Integer, String> votes = new HashMap<>();          // user id -> good/bad
        final Map<Integer, Integer> categoryVotes = new HashMap<>(); // category id -> votes
    }

    static final class Vote {
        int id;
        int userId;
        String type;
        long time;
    }

    static final class Post {
        int id;
        int secretId;
        int userId;
        String note;
        int categoryId;
        long createdAt;
        boolean fixed;
        boolean removed;
        final Map<Integer, Vote> votes = new LinkedHashMap<>(); // user id -> vote
    }

    static final class Comment {
        int id;
        int postId;
        int userId;
        String text;
        int parentId;
        int rootId;               // 0 for a root comment
        int order;                // place in its branch, 1..n
        long createdAt;
        long updatedAt;
        boolean deleted;
        final Map<Integer, Integer> votes = new HashMap<>();   // user id -> +1 / -1
        final Map<Integer, Long> voteTimes = new HashMap<>();
        final Set<Integer> complaints = new HashSet<>();
    }

    static final class Chat {
        int id;
        int userA;
        int userB;
        long createdAt;
        long updatedAt;
        final Set<Integer> hiddenFor = new HashSet<>();
        final Map<Integer, Integer> clearedUpTo = new HashMap<>(); // user id -> last cleared message id

        int other(int userId) {
            return userId == userA ? userB : userA;
        }

        boolean has(int userId) {
            return userA == userId || userB == userId;
        }
    }

    static final class Message {
        int id;
        int chatId;
        int userId;
        String text;
        long createdAt;
        long updatedAt;
        boolean viewed;
        boolean deleted;
        final Set<Integer> deletedFor = new HashSet<>();
        final Set<Integer> complaints = new HashSet<>();
    }

    static final class Activity {
        int id;
        int userId;
        String kind;
        int actorId;
        int postId;
        int commentId;
        int rootCommentId;
        String text;
        long updatedAt;
    }

    static final class Visit {
        int id;
        int userId;
        int secretId;
        long createdAt;
        String attitude;          // null until rated
    }

    static final class Purchase {
        String token;
        String sku;
        int usedBy;
        String paymentId;
    }
}
