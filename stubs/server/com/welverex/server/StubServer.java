/*
 * Stand-in for the app's server: the JSON API under /api/<Module.Name>/<action>, answered from a JSON
 * data file (StubData) kept in memory; the chat WebSocket on its own port (StubSocket); and, on the
 * HTTP port (StubHttp), the Aliyun OSS object store the app uploads to: PUT /<key> stores the body,
 * GET /<key> serves it back.
 *
 * Run alone: java -cp <classes>:gson.jar:Java-WebSocket.jar:slf4j-api.jar com.welverex.server.StubServer
 * [port, default 8080] [data file, default stubs/data/sample.json]; the WebSocket then listens on port + 1.
 */
package com.welverex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.welverex.server.StubData.Comment;
import com.welverex.server.StubData.Link;
import com.welverex.server.StubData.Message;
import com.welverex.server.StubData.Moment;
import com.welverex.server.StubData.Photo;
import com.welverex.server.StubData.User;
import com.welverex.server.StubHttp.Request;
import com.welverex.server.StubHttp.Response;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    private static final String[] PROFILE_FIELDS = {"nickname", "birthday", "profession", "hobby", "text_signature", "avatar"};

    private final Path dataFile;
    private StubHttp http;
    private StubSocket webSocket;
    private StubData data;
    /** token -> uid of the signed-in user. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** OSS stand-in: object key -> body and content type. */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> objectTypes = new ConcurrentHashMap<>();

    public StubServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** Binds the HTTP server to port (0 = a free one) and the WebSocket to port + 1 (or a free one). */
    public StubServer start(int port) throws IOException, InterruptedException {
        http = new StubHttp(port, this::handle);
        data = StubData.load(dataFile, url());
        for (User u : data.users) {
            if (u.token != null && !u.token.isEmpty()) {
                tokens.put(u.token, u.uid);
            }
        }
        http.start();
        webSocket = new StubSocket(port == 0 ? 0 : port + 1, tokens::get);
        webSocket.startAndWait();
        return this;
    }

    public int port() {
        return http.port();
    }

    public int wsPort() {
        return webSocket.getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public String wsUrl() {
        return "ws://localhost:" + wsPort() + "/";
    }

    /** How many signed-in chat sockets are open. */
    public long sockets() {
        return webSocket.getConnections().stream().filter(c -> c.getAttachment() != null).count();
    }

    /** What the app sent in (invitations, complaints, feedback), oldest first, each with its "route" and "uid". */
    public synchronized List<Map<String, String>> posts() {
        return new ArrayList<>(data.posts);
    }

    public void stop() throws IOException, InterruptedException {
        webSocket.stop(1000);
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/data/sample.json");
        StubServer server = new StubServer(file).start(port);
        System.out.println("api_domain   " + server.url());
        System.out.println("ws_domain    " + server.wsUrl());
        System.out.println("oss_endpoint " + server.url().replaceAll("/$", ""));
    }

    // ---- HTTP ----

    private Response handle(Request request) throws IOException {
        if (!request.path.toLowerCase(Locale.ROOT).startsWith("api/")) {
            return oss(request);
        }
        Map<String, String> params = StubHttp.parseQuery(request.query);
        params.putAll(StubHttp.parseQuery(new String(request.body, StandardCharsets.UTF_8)));
        JsonObject answer;
        synchronized (this) {
            answer = api(request.path.substring(4).toLowerCase(Locale.ROOT), params);
        }
        int status = answer == null ? 404 : 200;
        if (answer == null) {
            answer = fail("404", "接口不存在");
        }
        return new Response(status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- OSS stand-in ----

    /**
     * The OSS SDK (2.9.5) sends PUT http://host:port/<key> when it takes the endpoint host for a name
     * (the bucket's own domain), and PUT http://host:port//<key> with the Host header from
     * ClientConfiguration.setIpWithHeader when it takes it for an IP address (under Robolectric every
     * host that resolves, "localhost" too). Either way the bucket is not in the path, and the object is
     * kept and served under <key>. Any 2xx but 203 is success to the SDK; it reads ETag and
     * x-oss-request-id.
     */
    private Response oss(Request request) throws IOException {
        String key = request.path;
        // Only PUT stores. Every other method, DELETE and HEAD included, is answered as a GET with
        // the body, and no signature, bucket or Authorization header is checked, whereas OSS
        // rejects unsigned or wrongly signed requests with 403.
        if ("PUT".equals(request.method)) {
            String type = request.headers.get("content-type");
            objects.put(key, request.body);
            objectTypes.put(key, type != null ? type : "application/octet-stream");
            Response response = new Response(200, null, new byte[0]);
            response.headers.put("ETag", "\"" + md5(request.body) + "\"");
            response.headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            return response;
        }
        byte[] stored = objects.get(key);
        String type = objectTypes.get(key);
        // A missing .png key gets a generated 200x200 square with status 200, where OSS answers
        // 404 for an absent object.
        if (stored == null && key.endsWith(".png")) {
            // pictures named in the data file but never uploaded: a plain coloured square
            stored = placeholderPng(key);
            type = "image/png";
        }
        // Other missing keys get a plain-text 404, while OSS answers with an XML error whose code
        // is NoSuchKey.
        if (stored == null) {
            return new Response(404, "text/plain", ("no object " + key).getBytes(StandardCharsets.UTF_8));
        }
        return new Response(200, type, stored);
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] placeholderPng(String key) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- API ----

    /** The answer to /api/<route> (route in lower case), or null for an unknown route. */
    private JsonObject api(String route, Map<String, String> p) {
        if (route.equals("user.account/login")) {
            return login(p);
        }
        String me = tokens.get(param(p, "token"));
        if (me == null) {
            return fail("401", "请先登录");
        }
        switch (route) {
            case "user.account/logout":
                tokens.remove(param(p, "token"));
                return ok(null, "已退出");
            case "user.account/cancellation":
                return cancellation(me);
            case "user.info/getinfo": {
                User u = data.user(param(p, "to_uid").isEmpty() ? me : param(p, "to_uid"));
                return u == null ? fail("1", "用户不存在") : ok(userInfo(u), "");
            }
            case "user.info/update":
                return update(me, p);
            case "home.citywide/lists": {
                List<JsonObject> rows = new ArrayList<>();
                for (User u : data.users) {
                    if (!u.uid.equals(me) && !data.has(data.blacklist, me, u.uid) && sexMatches(param(p, "sex"), u.sex)) {
                        rows.add(obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                                "city", u.city, "text_signature", u.text_signature, "_request_id", u.uid));
                    }
                }
                return page(rows, p);
            }
            case "user.attention/lists":
                return userRows(data.follows, me, true, p);
            case "user.attention/fans":
                return userRows(data.follows, me, false, p);
            case "user.black/add": {
                String to = param(p, "to_uid");
                if (data.user(to) == null || to.equals(me)) {
                    return fail("1", "不能拉黑该用户");
                }
                if (!data.has(data.blacklist, me, to)) {
                    data.blacklist.add(new Link(me, to));
                }
                return ok(null, "拉黑成功");
            }
            case "user.black/lists":
                return userRows(data.blacklist, me, true, p);
            case "third.moments/listmoments":
                return listMoments(me, p);
            case "third.moments/addmoments":
                return addMoment(me, p);
            case "third.moments/delmoments": {
                Moment m = data.moment(param(p, "moments_id"));
                if (m == null) {
                    return fail("1", "动态不存在");
                }
                if (!m.uid.equals(me)) {
                    return fail("1", "只能删除自己的动态");
                }
                data.moments.remove(m);
                return ok(null, "删除成功");
            }
            case "third.moments/addcomment":
                return addComment(me, p);
            case "third.moments/love":
            case "third.moments/cancellove": {
                Moment m = data.moment(param(p, "moments_id"));
                if (m == null) {
                    return fail("1", "动态不存在");
                }
                m.loves.remove(me);
                if (route.endsWith("/love")) {
                    m.loves.add(me);
                }
                return ok(obj("love_count", String.valueOf(m.loves.size())), "");
            }
            case "third.moments/getavatars": {
                JsonObject list = new JsonObject();
                list.add("list", strings(data.avatars));
                return ok(list, "");
            }
            case "user.album/lists": {
                String uid = param(p, "to_uid").isEmpty() ? me : param(p, "to_uid");
                List<JsonObject> rows = new ArrayList<>();
                for (int i = 0; i < data.album.size(); i++) {
                    Photo photo = data.album.get(i);
                    if (photo.uid.equals(uid)) {
                        rows.add(obj("image_url", photo.image_url, "_request_id", String.valueOf(i + 1)));
                    }
                }
                return page(rows, p);
            }
            case "third.invite/add":
                return record(me, route, p, "content", "请输入邀约内容", "发布成功");
            case "room.live/complain":
                return record(me, route, p, "to_uid", "请选择举报对象", "举报成功");
            case "user.feedback/add":
                return record(me, route, p, "content", "请输入反馈内容", "反馈成功");
            case "chat.message/lists": {
                String other = param(p, "to_uid");
                List<JsonObject> rows = new ArrayList<>();
                for (Message m : data.messages) {
                    if (m.from_uid.equals(me) && m.to_uid.equals(other) || m.from_uid.equals(other) && m.to_uid.equals(me)) {
                        rows.add(messageRow(m));
                    }
                }
                return page(rows, p);
            }
            case "chat.message/send":
                return sendMessage(me, p);
            case "chat.message/conversations":
                return conversations(me, p);
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        String phone = param(p, "phone").trim();
        if (phone.isEmpty()) {
            return fail("1", "请输入手机号");
        }
        User user = null;
        for (User u : data.users) {
            if (phone.equals(u.phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.uid = StubData.nextId(data.users, u -> u.uid);
            user.phone = phone;
            user.password = param(p, "password");
            user.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            user.avatar = data.avatars.isEmpty() ? "" : data.avatars.get(0);
            user.sex = "1";
            data.users.add(user);
        } else if (!s(user.password).equals(param(p, "password"))) {
            return fail("1", "密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.uid);
        return ok(obj("uid", user.uid, "token", token, "nickname", user.nickname, "avatar", user.avatar, "sex", user.sex), "登录成功");
    }

    private JsonObject cancellation(String me) {
        data.users.remove(data.user(me));
        tokens.values().removeIf(me::equals);
        data.follows.removeIf(l -> l.uid.equals(me) || l.to_uid.equals(me));
        data.blacklist.removeIf(l -> l.uid.equals(me) || l.to_uid.equals(me));
        data.moments.removeIf(m -> m.uid.equals(me));
        return ok(null, "账号已注销");
    }

    private JsonObject update(String me, Map<String, String> p) {
        User u = data.user(me);
        boolean changed = false;
        for (String field : PROFILE_FIELDS) {
            String value = param(p, field);
            if (value.isEmpty()) {
                continue;
            }
            changed = true;
            switch (field) {
                case "nickname": u.nickname = value; break;
                case "birthday": u.birthday = value; break;
                case "profession": u.profession = value; break;
                case "hobby": u.hobby = value; break;
                case "text_signature": u.text_signature = value; break;
                default: u.avatar = value; break;
            }
        }
        return changed ? ok(userInfo(u), "修改成功") : fail("1", "没有要修改的内容");
    }

    /** FansBean rows: the to_uid side of my links (mine = true) or the uid side of links to me; newest link first. */
    private JsonObject userRows(List<Link> links, String me, boolean mine, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = links.size() - 1; i >= 0; i--) {
            Link l = links.get(i);
            User other = data.user(mine ? l.to_uid : l.uid);
            if ((mine ? l.uid : l.to_uid).equals(me) && other != null) {
                rows.add(obj("uid", other.uid, "nickname", other.nickname, "avatar", other.avatar,
                        "sex", other.sex, "_request_id", other.uid));
            }
        }
        return page(rows, p);
    }

    private JsonObject listMoments(String me, Map<String, String> p) {
        String id = param(p, "moments_id");
        String toUid = param(p, "to_uid");
        String cate = param(p, "cate_id");
        List<Moment> moments = new ArrayList<>(data.moments);
        moments.sort((a, b) -> a.create_at.equals(b.create_at)
                ? Integer.parseInt(b.id) - Integer.parseInt(a.id) : b.create_at.compareTo(a.create_at));
        List<JsonObject> rows = new ArrayList<>();
        for (Moment m : moments) {
            User author = data.user(m.uid);
            if (author == null
                    || !id.isEmpty() && !m.id.equals(id)
                    || !toUid.isEmpty() && !m.uid.equals(toUid)
                    || !cate.isEmpty() && !cate.equals("0") && !cate.equals(m.cate_id)
                    || !sexMatches(param(p, "sex"), author.sex)
                    || data.has(data.blacklist, me, m.uid)) {
                continue;
            }
            rows.add(momentRow(m, me));
        }
        return page(rows, p);
    }

    private JsonObject addMoment(String me, Map<String, String> p) {
        Moment m = new Moment();
        for (String img : param(p, "imgs").split(",")) {
            if (!img.trim().isEmpty()) {
                m.imgs.add(img.trim());
            }
        }
        m.content = param(p, "content");
        if (m.content.trim().isEmpty() && m.imgs.isEmpty()) {
            return fail("1", "请输入内容");
        }
        m.id = StubData.nextId(data.moments, x -> x.id);
        m.uid = me;
        m.cate_id = param(p, "cate_id").isEmpty() ? "1" : param(p, "cate_id");
        m.create_at = now();
        data.moments.add(m);
        return ok(momentRow(m, me), "发布成功");
    }

    private JsonObject addComment(String me, Map<String, String> p) {
        Moment m = data.moment(param(p, "moments_id"));
        if (m == null) {
            return fail("1", "动态不存在");
        }
        if (param(p, "content").trim().isEmpty()) {
            return fail("1", "请输入评论内容");
        }
        List<Comment> all = new ArrayList<>();
        for (Moment each : data.moments) {
            all.addAll(each.comments);
        }
        Comment c = new Comment();
        c.id = StubData.nextId(all, x -> x.id);
        c.uid = me;
        c.content = param(p, "content");
        c.create_at = now();
        m.comments.add(c);
        return ok(commentRow(c, m.id), "评论成功");
    }

    private JsonObject sendMessage(String me, Map<String, String> p) {
        String to = param(p, "to_uid");
        if (data.user(to) == null) {
            return fail("1", "用户不存在");
        }
        if (param(p, "content").isEmpty()) {
            return fail("1", "请输入消息内容");
        }
        Message m = new Message();
        m.id = StubData.nextId(data.messages, x -> x.id);
        m.from_uid = me;
        m.to_uid = to;
        m.content = param(p, "content");
        m.create_at = now();
        data.messages.add(m);
        JsonObject row = messageRow(m);
        webSocket.push(to, row.toString());
        return ok(row, "发送成功");
    }

    /** One row per user I have talked with, with the last message; latest conversation first. */
    private JsonObject conversations(String me, Map<String, String> p) {
        Set<String> seen = new HashSet<>();
        List<JsonObject> rows = new ArrayList<>();
        List<Message> messages = new ArrayList<>(data.messages);
        Collections.reverse(messages);
        for (Message m : messages) {
            String other = m.from_uid.equals(me) ? m.to_uid : m.to_uid.equals(me) ? m.from_uid : null;
            User u = data.user(other);
            if (other != null && u != null && seen.add(other)) {
                rows.add(obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "content", m.content,
                        "create_at", m.create_at, "_request_id", u.uid));
            }
        }
        return page(rows, p);
    }

    /** Keeps what the app sends (invitation, complaint, feedback); `required` must not be empty. */
    private JsonObject record(String me, String route, Map<String, String> p, String required, String missing, String done) {
        if (param(p, required).trim().isEmpty()) {
            return fail("1", missing);
        }
        Map<String, String> post = new HashMap<>(p);
        post.remove("token");
        post.put("route", route);
        post.put("uid", me);
        post.put("create_at", now());
        data.posts.add(post);
        return ok(null, done);
    }

    // ---- rows ----

    private JsonObject userInfo(User u) {
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                "text_signature", u.text_signature, "city", u.city, "profession", u.profession,
                "hobby", u.hobby, "birthday", u.birthday, "page_cover", u.page_cover);
    }

    private JsonObject momentRow(Moment m, String me) {
        User author = data.user(m.uid);
        JsonObject row = obj("id", m.id, "uid", m.uid, "nickname", author.nickname, "avatar", author.avatar,
                "sex", author.sex, "content", m.content, "create_at", m.create_at,
                "comment_num", String.valueOf(m.comments.size()), "is_love", m.loves.contains(me) ? "1" : "0",
                "love_count", String.valueOf(m.loves.size()), "cate_id", m.cate_id, "_request_id", m.id);
        row.add("imgs", strings(m.imgs));
        JsonArray comments = new JsonArray();
        for (Comment c : m.comments) {
            comments.add(commentRow(c, m.id));
        }
        row.add("comment", comments);
        return row;
    }

    private JsonObject commentRow(Comment c, String momentId) {
        User u = data.user(c.uid);
        if (u == null) {
            u = new User();
        }
        return obj("id", c.id, "uid", c.uid, "moments_id", momentId, "nickname", u.nickname, "avatar", u.avatar,
                "sex", u.sex, "content", c.content, "create_at", c.create_at);
    }

    private static JsonObject messageRow(Message m) {
        return obj("id", m.id, "from_uid", m.from_uid, "to_uid", m.to_uid, "content", m.content,
                "create_at", m.create_at, "_request_id", m.id);
    }

    /** data = {"list": rows after the `_request_id` cursor ("0" or none = from the start), at most `_rows` (20)}. */
    private static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
        String cursor = param(p, "_request_id");
        int size = param(p, "_rows").isEmpty() ? 20 : Integer.parseInt(param(p, "_rows"));
        int from = 0;
        if (!cursor.isEmpty() && !cursor.equals("0")) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).get("_request_id").getAsString().equals(cursor)) {
                    from = i + 1;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
            list.add(row);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d, "");
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement data, String msg) {
        JsonObject answer = fail("0", msg);
        answer.add("data", data == null ? JsonNull.INSTANCE : data);
        return answer;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject answer = obj("code", code, "msg", msg);
        answer.add("data", JsonNull.INSTANCE);
        return answer;
    }

    /** A JSON object from name, value pairs; a null value becomes "". */
    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], s(pairs[i + 1]));
        }
        return o;
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }

    private static String param(Map<String, String> p, String name) {
        return s(p.get(name));
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private static boolean sexMatches(String wanted, String sex) {
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals(sex);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
