/*
 * The data of the backend stand-in: accounts, files, news, tasks and their minds, score rows,
 * announcements, posts with their likes and replies, the module list and the courses of the web
 * module. It is read from the seed (classpath resource /backend/seed.json), changed by the calls
 * and kept in memory only. Field names follow the app's JSON names where the app reads them.
 */
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BackendState {

    static class Account {
        long account_id;
        String account_no;
        String password;     // 小写十六进制 MD5
        String name;
        String phone;
        long headshot;       // 头像文件 id，0 为无
        boolean locked;
    }

    static class StoredFile {
        long fileId;
        String name;
        String type;
        long coverId;        // 视频的封面文件 id，图片为 0
        String base64;       // 只在种子里用
        transient byte[] data;
    }

    static class News {
        long newsId;
        String title;
        String ref;
        String createDate;
        String content;
    }

    static class Task {
        long taskId;
        String title;
        String content;
        long creatorId;
        int standard;        // 完成任务所得积分
        int number;          // 心得的最少字数
        String createDate;
    }

    static class Mind {
        long taskId;
        long account_id;
        String content;
        String createTime;
    }

    static class Score {
        long scoreId;
        long account_id;
        String place;
        String task;
        int point;
        String insertTime;
    }

    static class Announce {
        long announceId;
        String title;
        String content;
        long creatorId;
        String createTime;
    }

    static class Chat {
        long chatId;
        long creatorId;
        String content;
        String createTime;
        List<Long> files = new ArrayList<>();
    }

    static class Reply {
        long replyId;
        long chatId;
        int type;            // 1 赞，2 评论
        long senderId;
        long receiverId;     // 0 为无
        String content;
        String createTime;
    }

    static class Module {
        String identify;
        int type;
        String name;
        String url;
        boolean visible;
        long sort;
        String icon;
    }

    static class Course {
        long id;
        String title;
        String content;
    }

    /** A code sent by api/message: whose password it lets reset. */
    static class Message {
        long account_id;
        String code;
    }

    List<Account> accounts = new ArrayList<>();
    List<StoredFile> files = new ArrayList<>();
    List<News> news = new ArrayList<>();
    List<Task> tasks = new ArrayList<>();
    List<Mind> minds = new ArrayList<>();
    List<Score> scores = new ArrayList<>();
    List<Announce> announces = new ArrayList<>();
    List<Chat> chats = new ArrayList<>();
    List<Reply> replies = new ArrayList<>();
    List<Module> modules = new ArrayList<>();
    List<Course> courses = new ArrayList<>();

    // 以下不在种子里
    transient Map<String, Long> tokens;            // 登录 token -> account_id
    transient Map<String, Message> messages;       // 验证码 token -> 验证码
    transient Map<String, String> lastCodes;       // 手机号(或账号) -> 最近一次的验证码
    transient long nextFileId, nextScoreId, nextAnnounceId, nextChatId, nextReplyId;

    static BackendState load() {
        Reader reader = new InputStreamReader(
                BackendState.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8);
        BackendState state = new Gson().fromJson(reader, BackendState.class);
        state.tokens = new HashMap<>();
        state.messages = new HashMap<>();
        state.lastCodes = new HashMap<>();
        for (StoredFile f : state.files) {
            f.data = Base64.getDecoder().decode(f.base64);
            state.nextFileId = Math.max(state.nextFileId, f.fileId);
        }
        for (Score s : state.scores) state.nextScoreId = Math.max(state.nextScoreId, s.scoreId);
        for (Announce a : state.announces) state.nextAnnounceId = Math.max(state.nextAnnounceId, a.announceId);
        for (Chat c : state.chats) state.nextChatId = Math.max(state.nextChatId, c.chatId);
        for (Reply r : state.replies) state.nextReplyId = Math.max(state.nextReplyId, r.replyId);
        return state;
    }

    Account account(long id) {
        for (Account a : accounts) if (a.account_id == id) return a;
        return null;
    }

    Account accountByNo(String no) {
        for (Account a : accounts) if (a.account_no.equals(no)) return a;
        return null;
    }

    Account accountByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : account(id);
    }

    StoredFile file(long id) {
        for (StoredFile f : files) if (f.fileId == id) return f;
        return null;
    }

    Task task(long id) {
        for (Task t : tasks) if (t.taskId == id) return t;
        return null;
    }

    Chat chat(long id) {
        for (Chat c : chats) if (c.chatId == id) return c;
        return null;
    }

    Announce announce(long id) {
        for (Announce a : announces) if (a.announceId == id) return a;
        return null;
    }

    News newsItem(long id) {
        for (News n : news) if (n.newsId == id) return n;
        return null;
    }

    Mind mind(long taskId, long accountId) {
        for (Mind m : minds) if (m.taskId == taskId && m.account_id == accountId) return m;
        return null;
    }

    /** Sum of the account's score points up to and including the given score id. */
    int total(long accountId, long upToScoreId) {
        int total = 0;
        for (Score s : scores) {
            if (s.account_id == accountId && s.scoreId <= upToScoreId) total += s.point;
        }
        return total;
    }
}
