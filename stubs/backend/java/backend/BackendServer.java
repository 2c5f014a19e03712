/*
 * A small stand-in for the app's server, written from the app's calls (its *Service interfaces and
 * the parse methods that read the answers). A JDK HttpServer on 127.0.0.1; every call answers
 * {"code", "text", "target"} as JSON, worked out from the in-memory state that BackendState loads
 * from the seed. It also serves the uploaded files (files/<id>) and the small HTML pages the app
 * opens in a WebView (template/good and the template/.../info pages).
 *
 * In a test: BackendServer server = BackendServer.start(0); ... server.baseUrl() ...; server.stop();
 * By hand: java -cp <classes>:<gson jar> backend.BackendServer [port], port 8080 by default.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendState.Account;
import backend.BackendState.Announce;
import backend.BackendState.Chat;
import backend.BackendState.Course;
import backend.BackendState.Message;
import backend.BackendState.Mind;
import backend.BackendState.Module;
import backend.BackendState.News;
import backend.BackendState.Reply;
import backend.BackendState.Score;
import backend.BackendState.StoredFile;
import backend.BackendState.Task;

public class BackendServer {

    private static final Gson GSON = new Gson();
    private static final int DEFAULT_SIZE = 15;
    private static final int NEWS_PAGE_SIZE = 10;

    private final HttpServer mServer;
    private final BackendState mState;

    private BackendServer(HttpServer server, BackendState state) {
        mServer = server;
        mState = state;
    }

    /** Starts a server with a fresh state from the seed; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final BackendServer server = new BackendServer(http, BackendState.load());
        http.createContext("/", exchange -> server.handle(exchange));
        http.start();
        return server;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last code api/message sent for this phone (or account number), as a phone would show it. */
    public String messageCode(String phone) {
        synchronized (mState) {
            return mState.lastCodes.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        // HttpServer 的线程不是守护线程，进程会一直服务到被结束
        System.out.println(server.baseUrl());
    }

    /*******  HTTP */

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> params = new HashMap<>();
            Map<String, StoredFile> parts = new HashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type, params, parts);
            } else if (body.length > 0) {
                readForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (mState) {
                answer = route(path, params, parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = answer(500, "服务器内部错误", null);
        }

        int status = 200;
        byte[] bytes;
        String contentType;
        if (answer instanceof StoredFile) {
            bytes = ((StoredFile) answer).data;
            contentType = ((StoredFile) answer).type;
        } else if (answer instanceof String) {
            bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
            contentType = "text/html; charset=utf-8";
        } else if (answer == null) {
            status = 404;
            bytes = "Not Found".getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain; charset=utf-8";
        } else {
            bytes = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Gives a JsonObject for the API calls, a String for the HTML pages, a StoredFile for
     * files/<id>, null for an unknown file.
     */
    private Object route(String path, Map<String, String> p, Map<String, StoredFile> parts) {
        if (path.startsWith("files/")) {
            return mState.file(Long.parseLong(path.substring(6)));
        }
        switch (path) {
            case "login": return login(p);
            case "api/message": return message(p);
            case "api/forget": return forget(p);
            case "template/good": return goodPage();
            case "template/good/info": return goodInfoPage(p);
            case "template/news/info": return newsInfoPage(p);
            case "template/task/info": return taskInfoPage(p);
            case "template/announce/info": return announceInfoPage(p);
        }

        Account user = mState.accountByToken(p.get("tokenId"));
        if (user == null) {
            return answer(5, "未登录，请先登录", null);
        }
        switch (path) {
            case "api/modules": return modules();
            case "api/change": return change(user, p);
            case "api/headshot": return headshot(user, p);
            case "api/chats": return chats(user, p);
            case "api/chat/add": return addChat(user, p);
            case "api/chat/delete": return deleteChat(user, p);
            case "api/reply": return reply(user, p);
            case "api/unread": return unread(p);
            case "api/userlist": return userList();
            case "template/news": return newsList(p);
            case "api/tasks": return tasks(user, p);
            case "api/task/score": return scores(user, p);
            case "api/task/content/upload": return uploadMind(user, p);
            case "api/announces": return announces(p);
            case "api/announce/add": return addAnnounce(user, p);
            case "api/announce/delete": return deleteAnnounce(user, p);
            case "file/upload": return uploadFile(parts);
            case "file/video/upload": return uploadVideo(parts);
        }
        return answer(404, "请求的资源不存在", null);
    }

    /*******  登录与账号 */

    private JsonObject login(Map<String, String> p) {
        String token = p.get("tokenId");
        Account account;
        if (!isEmpty(token)) {
            account = mState.accountByToken(token);
            if (account == null) {
                return answer(3, "登录已过期，请重新登录", null);
            }
        } else {
            account = mState.accountByNo(nonNull(p.get("account")));
            if (account == null || !account.password.equalsIgnoreCase(nonNull(p.get("password")))) {
                return answer(4, "账号或密码错误", null);
            }
        }
        if (account.locked) {
            return answer(2, "账号已被冻结", null);
        }
        if (isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            mState.tokens.put(token, account.account_id);
        }
        return answer(0, "登录成功", obj("tokenId", token,
                "account_id", account.account_id,
                "account_no", account.account_no,
                "name", account.name,
                "total", mState.total(account.account_id, Long.MAX_VALUE),
                "picture_url", pictureUrl(account)));
    }

    private JsonObject modules() {
        JsonArray array = new JsonArray();
        for (Module m : mState.modules) {
            JsonObject item = GSON.toJsonTree(m).getAsJsonObject();
            item.addProperty("url", absolute(m.url));
            array.add(item);
        }
        return answer(0, "成功", array);
    }

    private JsonObject message(Map<String, String> p) {
        String phone = nonNull(p.get("account"));
        Account account = null;
        for (Account a : mState.accounts) {
            if (phone.equals(a.phone) || phone.equals(a.account_no)) account = a;
        }
        if (account == null) {
            return answer(1, "该手机号未注册", null);
        }
        Message message = new Message();
        message.account_id = account.account_id;
        message.code = String.format("%06d", new Random().nextInt(1000000));
        String token = UUID.randomUUID().toString().replace("-", "");
        mState.messages.put(token, message);
        mState.lastCodes.put(phone, message.code);
        System.out.println("验证码 " + phone + ": " + message.code);
        return answer(0, "验证码已发送", obj("tokenId", token));
    }

    private JsonObject forget(Map<String, String> p) {
        Message message = mState.messages.get(nonNull(p.get("tokenId")));
        if (message == null || !message.code.equals(p.get("code"))) {
            return answer(1, "验证码错误", null);
        }
        String pwd1 = nonNull(p.get("pwd1"));
        if (isEmpty(pwd1) || !pwd1.equals(p.get("pwd2"))) {
            return answer(1, "两次输入的密码不一致", null);
        }
        mState.account(message.account_id).password = md5(pwd1);
        mState.messages.remove(p.get("tokenId"));
        return answer(0, "密码修改成功", null);
    }

    private JsonObject change(Account user, Map<String, String> p) {
        if (!user.password.equalsIgnoreCase(nonNull(p.get("old")))) {
            return answer(1, "原密码错误", null);
        }
        String pwd1 = nonNull(p.get("pwd1"));
        if (isEmpty(pwd1) || !pwd1.equalsIgnoreCase(p.get("pwd2"))) {
            return answer(1, "两次输入的新密码不一致", null);
        }
        user.password = pwd1.toLowerCase();
        return answer(0, "修改成功", null);
    }

    private JsonObject headshot(Account user, Map<String, String> p) {
        StoredFile file = mState.file(num(p, "headshot", 0));
        if (file == null) {
            return answer(1, "头像文件不存在", null);
        }
        user.headshot = file.fileId;
        return answer(0, "修改成功", obj("picture_url", pictureUrl(user)));
    }

    private JsonObject userList() {
        JsonArray array = new JsonArray();
        for (Account a : mState.accounts) {
            array.add(obj("name", a.name, "phone", a.phone, "headshot", pictureUrl(a)));
        }
        return answer(0, "成功", array);
    }

    /*******  帖子 */

    private JsonObject chats(Account user, Map<String, String> p) {
        List<Chat> list = new ArrayList<>();
        boolean self = "true".equals(p.get("self"));
        for (Chat c : mState.chats) {
            if (!self || c.creatorId == user.account_id) list.add(c);
        }
        JsonArray array = new JsonArray();
        for (Chat c : page(list, c -> c.chatId, p)) {
            array.add(chatJson(c));
        }
        return answer(0, "成功", array);
    }

    private JsonObject chatJson(Chat c) {
        Account creator = mState.account(c.creatorId);
        JsonArray images = new JsonArray();
        String video = null;
        for (long id : c.files) {
            StoredFile f = mState.file(id);
            if (f == null) continue;
            if (f.coverId != 0) {
                video = fileUrl(f.fileId);
                images.add(fileUrl(f.coverId));
            } else {
                images.add(fileUrl(f.fileId));
            }
        }
        JsonArray replies = new JsonArray();
        for (Reply r : mState.replies) {
            if (r.chatId != c.chatId) continue;
            Account sender = mState.account(r.senderId);
            JsonObject item = obj("type", r.type, "createTime", r.createTime, "replyId", r.replyId,
                    "headshot", pictureUrl(sender), "senderId", sender.account_id, "sender", sender.name);
            if (r.type == 2) {
                item.addProperty("content", r.content);
                Account receiver = mState.account(r.receiverId);
                if (receiver != null) {
                    item.addProperty("receiverId", receiver.account_id);
                    item.addProperty("receiver", receiver.name);
                }
            }
            replies.add(item);
        }
        JsonObject json = obj("chatId", c.chatId, "creatorId", c.creatorId, "creator", creator.name,
                "content", c.content, "createTime", c.createTime, "headshot", pictureUrl(creator),
                "image", images, "replies", replies);
        if (video != null) {
            json.addProperty("video", video);
        }
        return json;
    }

    private JsonObject addChat(Account user, Map<String, String> p) {
        Chat chat = new Chat();
        for (String id : nonNull(p.get("file")).split(",")) {
            if (isEmpty(id.trim())) continue;
            StoredFile f = mState.file(Long.parseLong(id.trim()));
            if (f == null) {
                return answer(1, "文件不存在", null);
            }
            chat.files.add(f.fileId);
        }
        String content = nonNull(p.get("content"));
        if (isEmpty(content) && chat.files.isEmpty()) {
            return answer(1, "内容不能为空", null);
        }
        chat.chatId = ++mState.nextChatId;
        chat.creatorId = user.account_id;
        chat.content = content;
        chat.createTime = now();
        mState.chats.add(chat);
        return answer(0, "发布成功", obj("chatId", chat.chatId));
    }

    private JsonObject deleteChat(Account user, Map<String, String> p) {
        Chat chat = mState.chat(num(p, "chatId", 0));
        if (chat == null) {
            return answer(1, "帖子不存在", null);
        }
        if (chat.creatorId != user.account_id) {
            return answer(403, "只能删除自己的帖子", null);
        }
        mState.chats.remove(chat);
        mState.replies.removeIf(r -> r.chatId == chat.chatId);
        return answer(0, "删除成功", null);
    }

    private JsonObject reply(Account user, Map<String, String> p) {
        Chat chat = mState.chat(num(p, "chatId", 0));
        if (chat == null) {
            return answer(1, "帖子不存在", null);
        }
        Reply reply = new Reply();
        reply.type = (int) num(p, "type", 0);
        if (reply.type == 1) {
            for (Reply r : mState.replies) {
                if (r.chatId == chat.chatId && r.type == 1 && r.senderId == user.account_id) {
                    return answer(1, "已经赞过了", null);
                }
            }
            reply.content = "";
        } else if (reply.type == 2) {
            reply.content = nonNull(p.get("content"));
            if (isEmpty(reply.content)) {
                return answer(1, "回复内容不能为空", null);
            }
            Account receiver = mState.account(num(p, "receiver", 0));
            reply.receiverId = receiver == null ? 0 : receiver.account_id;
        } else {
            return answer(1, "未知的回复类型", null);
        }
        reply.replyId = ++mState.nextReplyId;
        reply.chatId = chat.chatId;
        reply.senderId = user.account_id;
        reply.createTime = now();
        mState.replies.add(reply);
        return answer(0, reply.type == 1 ? "点赞成功" : "回复成功", obj("replyId", reply.replyId));
    }

    private JsonObject unread(Map<String, String> p) {
        long announceMax = num(p, "announce_max", 0);
        long newsMax = num(p, "news_max", 0);
        boolean announce = false;
        boolean news = false;
        for (Announce a : mState.announces) announce |= a.announceId > announceMax;
        for (News n : mState.news) news |= n.newsId > newsMax;
        return answer(0, "成功", obj("announce", announce, "news", news));
    }

    /*******  文件 */

    private JsonObject uploadFile(Map<String, StoredFile> parts) {
        StoredFile file = parts.get("file");
        if (file == null) {
            return answer(1, "没有收到文件", null);
        }
        store(file);
        return answer(0, "上传成功", obj("fileId", file.fileId, "fileUrl", fileUrl(file.fileId)));
    }

    private JsonObject uploadVideo(Map<String, StoredFile> parts) {
        StoredFile video = parts.get("video");
        StoredFile cover = parts.get("cover");
        if (video == null || cover == null) {
            return answer(1, "视频或封面缺失", null);
        }
        store(cover);
        video.coverId = cover.fileId;
        store(video);
        return answer(0, "上传成功", obj("fileId", video.fileId, "fileUrl", fileUrl(video.fileId)));
    }

    private void store(StoredFile file) {
        file.fileId = ++mState.nextFileId;
        mState.files.add(file);
    }

    /*******  新闻、任务、积分、公告 */

    private JsonObject newsList(Map<String, String> p) {
        List<News> list = new ArrayList<>(mState.news);
        list.sort((a, b) -> Long.compare(b.newsId, a.newsId));
        int pn = (int) Math.max(1, num(p, "pn", 1));
        JsonArray array = new JsonArray();
        for (int i = (pn - 1) * NEWS_PAGE_SIZE; i < list.size() && i < pn * NEWS_PAGE_SIZE; i++) {
            News n = list.get(i);
            array.add(obj("newsId", n.newsId, "title", n.title, "ref", absolute(n.ref),
                    "createDate", n.createDate));
        }
        return answer(0, "成功", array);
    }

    private JsonObject tasks(Account user, Map<String, String> p) {
        JsonArray array = new JsonArray();
        for (Task t : page(mState.tasks, t -> t.taskId, p)) {
            Account creator = mState.account(t.creatorId);
            int completion = mState.mind(t.taskId, user.account_id) == null ? 0 : t.standard;
            array.add(obj("taskId", t.taskId, "title", t.title, "creator", creator.name,
                    "creatorId", t.creatorId, "createDate", t.createDate, "standard", t.standard,
                    "completion", completion, "number", t.number));
        }
        return answer(0, "成功", array);
    }

    private JsonObject scores(Account user, Map<String, String> p) {
        List<Score> own = new ArrayList<>();
        for (Score s : mState.scores) {
            if (s.account_id == user.account_id) own.add(s);
        }
        JsonArray array = new JsonArray();
        for (Score s : page(own, s -> s.scoreId, p)) {
            array.add(obj("scoreId", s.scoreId, "place", s.place, "task", s.task, "point", s.point,
                    "total", mState.total(user.account_id, s.scoreId), "insertTime", s.insertTime));
        }
        return answer(0, "成功", array);
    }

    /** A mind long enough completes the task once: the task's points go to the user's score. */
    private JsonObject uploadMind(Account user, Map<String, String> p) {
        Task task = mState.task(num(p, "taskId", 0));
        if (task == null) {
            return answer(1, "任务不存在", null);
        }
        String content = nonNull(p.get("content"));
        if (content.trim().length() < task.number) {
            return answer(1, "心得字数不能少于" + task.number, null);
        }
        if (mState.mind(task.taskId, user.account_id) == null) {
            Score score = new Score();
            score.scoreId = ++mState.nextScoreId;
            score.account_id = user.account_id;
            score.place = "线上任务";
            score.task = task.title;
            score.point = task.standard;
            score.insertTime = now();
            mState.scores.add(score);
        }
        Mind mind = new Mind();
        mind.taskId = task.taskId;
        mind.account_id = user.account_id;
        mind.content = content;
        mind.createTime = now();
        mState.minds.add(mind);
        return answer(0, "上传成功", null);
    }

    private JsonObject announces(Map<String, String> p) {
        JsonArray array = new JsonArray();
        for (Announce a : page(mState.announces, a -> a.announceId, p)) {
            array.add(obj("announceId", a.announceId, "title", a.title,
                    "creator", mState.account(a.creatorId).name, "creatorId", a.creatorId,
                    "createTime", a.createTime));
        }
        return answer(0, "成功", array);
    }

    private JsonObject addAnnounce(Account user, Map<String, String> p) {
        String title = nonNull(p.get("title")).trim();
        String content = nonNull(p.get("content")).trim();
        if (isEmpty(title) || isEmpty(content)) {
            return answer(1, "标题和内容不能为空", null);
        }
        Announce announce = new Announce();
        announce.announceId = ++mState.nextAnnounceId;
        announce.title = title;
        announce.content = content;
        announce.creatorId = user.account_id;
        announce.createTime = now();
        mState.announces.add(announce);
        return answer(0, "发布成功", obj("announceId", announce.announceId));
    }

    private JsonObject deleteAnnounce(Account user, Map<String, String> p) {
        Announce announce = mState.announce(num(p, "announceId", 0));
        if (announce == null) {
            return answer(1, "公告不存在", null);
        }
        if (announce.creatorId != user.account_id) {
            return answer(403, "只能删除自己发布的公告", null);
        }
        mState.announces.remove(announce);
        return answer(0, "删除成功", null);
    }

    /*******  网页 */

    private String goodPage() {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Course c : mState.courses) {
            sb.append("<li><a href=\"/template/good/info?id=").append(c.id).append("\">")
                    .append(html(c.title)).append("</a></li>");
        }
        return htmlPage("精品课程", sb.append("</ul>").toString());
    }

    private String goodInfoPage(Map<String, String> p) {
        for (Course c : mState.courses) {
            if (c.id == num(p, "id", 0)) return htmlPage(c.title, "<p>" + html(c.content) + "</p>");
        }
        return htmlPage("课程不存在", "");
    }

    private String newsInfoPage(Map<String, String> p) {
        News n = mState.newsItem(num(p, "id", 0));
        if (n == null) return htmlPage("新闻不存在", "");
        return htmlPage(n.title, "<p>" + html(n.createDate) + "</p><p>" + html(n.content) + "</p>");
    }

    private String announceInfoPage(Map<String, String> p) {
        Announce a = mState.announce(num(p, "id", 0));
        if (a == null) return htmlPage("公告不存在", "");
        return htmlPage(a.title, "<p>" + html(mState.account(a.creatorId).name) + " " + html(a.createTime)
                + "</p><p>" + html(a.content) + "</p>");
    }

    private String taskInfoPage(Map<String, String> p) {
        Task t = mState.task(num(p, "id", 0));
        if (t == null) return htmlPage("任务不存在", "");
        StringBuilder sb = new StringBuilder();
        sb.append("<p>").append(html(mState.account(t.creatorId).name)).append(" ")
                .append(html(t.createDate)).append("</p><p>").append(html(t.content)).append("</p>")
                .append("<p>积分：").append(t.standard).append("，心得不少于").append(t.number)
                .append("字</p>");
        Account user = mState.accountByToken(p.get("tokenId"));
        if (user != null) {
            for (Mind m : mState.minds) {
                if (m.taskId == t.taskId && m.account_id == user.account_id) {
                    sb.append("<p>我的心得（").append(html(m.createTime)).append("）：")
                            .append(html(m.content)).append("</p>");
                }
            }
        }
        return htmlPage(t.title, sb.toString());
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title)
                + "</title></head><body><h3>" + html(title) + "</h3>" + body + "</body></html>";
    }

    private static String html(String s) {
        return nonNull(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\n", "<br>");
    }

    /*******  工具 */

    private static JsonObject answer(int code, String text, JsonElement target) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("text", text);
        if (target != null) json.add("target", target);
        return json;
    }

    /** A JSON object from name/value pairs; values are strings, numbers, booleans or JSON. */
    private static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return json;
    }

    /** Newest first; "max" keeps ids above it, "min" ids below it, "size" bounds the count. */
    private static <T> List<T> page(List<T> items, ToLongFunction<T> id, Map<String, String> p) {
        List<T> list = new ArrayList<>(items);
        list.sort((a, b) -> Long.compare(id.applyAsLong(b), id.applyAsLong(a)));
        if (p.containsKey("max")) {
            long max = num(p, "max", 0);
            list.removeIf(t -> id.applyAsLong(t) <= max);
        }
        if (p.containsKey("min")) {
            long min = num(p, "min", 0);
            list.removeIf(t -> id.applyAsLong(t) >= min);
        }
        int size = (int) num(p, "size", DEFAULT_SIZE);
        return list.size() > size ? list.subList(0, size) : list;
    }

    private String fileUrl(long id) {
        return baseUrl() + "files/" + id;
    }

    private String pictureUrl(Account account) {
        return account.headshot == 0 ? "" : fileUrl(account.headshot);
    }

    /** Seed links without a scheme are paths on this server. */
    private String absolute(String url) {
        if (isEmpty(url) || url.startsWith("http")) return nonNull(url);
        return baseUrl() + url;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long num(Map<String, String> p, String key, long def) {
        String value = p.get(key);
        return isEmpty(value) ? def : Long.parseLong(value.trim());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** name=value pairs of a query string or a form-encoded body, URL-decoded as UTF-8. */
    private static void readForm(String form, Map<String, String> params) {
        if (isEmpty(form)) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    /** Parts with a file name go to files (as StoredFile without an id), the others to params. */
    private static void readMultipart(byte[] body, String contentType, Map<String, String> params,
                                      Map<String, StoredFile> files) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // 跳过 "\r\n"，或结尾的 "--"
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int dataStart = indexOf(body, headEnd, start) + headEnd.length;
            String head = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart, next - 2);
            Matcher name = PART_NAME.matcher(head);
            Matcher filename = PART_FILENAME.matcher(head);
            if (name.find()) {
                if (filename.find()) {
                    Matcher type = PART_TYPE.matcher(head);
                    StoredFile file = new StoredFile();
                    file.name = filename.group(1);
                    file.type = type.find() ? type.group(1) : "application/octet-stream";
                    file.data = data;
                    files.put(name.group(1), file);
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
