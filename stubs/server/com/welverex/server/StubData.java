/*
 * Stand-in for the app's server: the data it answers from (users, follows, blacklist, moments with
 * comments and likes, album photos, avatar URLs, chat messages), read from a JSON file with Gson and
 * kept in memory afterwards. "{base}" in the file's strings becomes the server's own address.
 */
package com.welverex.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class StubData {

    static class User {
        String uid, phone, password, token;
        String nickname, avatar, sex, text_signature, city, profession, hobby, birthday, page_cover;
    }

    /** uid follows / blacklisted to_uid. */
    static class Link {
        String uid, to_uid;

        Link(String uid, String toUid) {
            this.uid = uid;
            this.to_uid = toUid;
        }
    }

    static class Moment {
        String id, uid, content, cate_id, create_at;
        List<String> imgs = new ArrayList<>();
        List<String> loves = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, uid, content, create_at;
    }

    static class Photo {
        String uid, image_url;
    }

    static class Message {
        String id, from_uid, to_uid, content, create_at;
    }

    List<User> users = new ArrayList<>();
    List<Link> follows = new ArrayList<>();
    List<Link> blacklist = new ArrayList<>();
    List<Moment> moments = new ArrayList<>();
    List<Photo> album = new ArrayList<>();
    List<String> avatars = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    /** What the app sends in and nobody reads back: invitations, complaints, feedback. */
    List<Map<String, String>> posts = new ArrayList<>();

    static StubData load(Path file, String base) throws IOException {
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
        StubData data = new Gson().fromJson(json, StubData.class);
        for (Moment m : data.moments) {
            if (m.imgs == null) m.imgs = new ArrayList<>();
            if (m.loves == null) m.loves = new ArrayList<>();
            if (m.comments == null) m.comments = new ArrayList<>();
        }
        return data;
    }

    User user(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) return u;
        }
        return null;
    }

    Moment moment(String id) {
        for (Moment m : moments) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    boolean has(List<Link> links, String uid, String toUid) {
        for (Link l : links) {
            if (l.uid.equals(uid) && l.to_uid.equals(toUid)) return true;
        }
        return false;
    }

    /** The next free number for a new id, one past the largest id already in the list. */
    static <T> String nextId(List<T> items, Function<T, String> id) {
        int max = 0;
        for (T item : items) {
            max = Math.max(max, Integer.parseInt(id.apply(item)));
        }
        return String.valueOf(max + 1);
    }
}
