/*
 * Requests enter through serve, which dispatches by method and path; an /api form goes to the
 * synchronized api method, whose perform switch hands each action to one handler. A Failure thrown
 * by a handler becomes a reply carrying its code, still sent with HTTP status 200, while any other
 * runtime exception gives 500. Most actions call login first, so the client must send the uid and
 * token from a register or login reply. Uploads need a token from common/uploadtoken, and avatar
 * and mood image keys become /files URLs. Construction fails when the habit list resource is
 * missing.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which can't be had. An in-memory HTTP server on 127.0.0.1:
 * every app call is a form POST to /api with an "action" field, answered as
 * {"code":..,"msg":..,"data":..} (0 success, 40001 rule failure, 40002 missing field, 40003 bad
 * uid/token). It also takes uploads (POST /upload?key=..&token=..), serves them back
 * (GET /files/<key>), and serves a supervision page per habit (GET /supervisor/<habit_id>) and a
 * discussion page (GET /discuss). SMS codes are printed to System.out and readable by smsCode.
 */
public class StandInServer {

    private static final int RULE = 40001;
    private static final int MISSING = 40002;
    private static final int BAD_TOKEN = 40003;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** How many of the most created habit names lead the habit/recommend answer. */
    private static final int POPULAR = 10;

    private final int requestedPort;
    private final SecureRandom random = new SecureRandom();
    private final List<String> commonHabits = loadCommonHabits();
    private HttpServer server;
    private ExecutorService executor;

    // All state below is guarded by this.
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByPlatform = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Habit> habits = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUid = 1;
    private int nextHabitId = 1;
    private int nextMoodId = 1;

    private static class User {
        String uid, token, expireAt, phone, password;
        String nickname = "", avatar = "", intro = "";
        final List<Habit> habits = new ArrayList<>(); // in the user's order
    }

    private static class Habit {
        String id, name, problem = "", obtain = "";
        User owner;
        LocalDate start;
        int targetDay;
        final TreeSet<LocalDate> signs = new TreeSet<>();
        final List<Mood> moods = new ArrayList<>(); // oldest first
    }

    private static class Mood {
        int id, num;
        LocalDateTime createdAt;
        String content;
        List<String> imgs;
    }

    /** A failed action: its code, message and the data the reply carries. */
    private static class Failure extends RuntimeException {
        final int code;
        final Object data;

        Failure(int code, String msg) {
            this(code, null, msg);
        }

        Failure(int code, Object data, String msg) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public StandInServer(int port) {
        requestedPort = port;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandInServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/api";
    }

    /** The last code sent to phone for type (1 register, 2 reset), used or not; null if none. */
    public synchronized String smsCode(String phone, int type) {
        return lastCodes.get(phone + "#" + type);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            boolean get = "GET".equals(ex.getRequestMethod());
            if (post && path.equals("/api")) {
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(api(form)));
            } else if (post && path.equals("/upload")) {
                upload(ex);
            } else if (get && path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path.substring("/files/".length()));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type != null ? type : "application/octet-stream", bytes);
                }
            } else if (get && path.startsWith("/supervisor/")) {
                String html = supervisorPage(path.substring("/supervisor/".length()));
                if (html == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html);
                }
            } else if (get && path.equals("/discuss")) {
                send(ex, 200, "text/html; charset=utf-8", page("讨论区",
                        "<h1>讨论区</h1>\n<p>欢迎在这里交流养成习惯的心得和使用中遇到的问题。</p>"));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error");
        } finally {
            ex.close();
        }
    }

    /** Stores the body under key when token is one this server issued (the Qiniu stand-in's call). */
    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String key = query.get("key");
        byte[] body = readAll(ex.getRequestBody());
        JSONObject answer = new JSONObject(true);
        int status;
        synchronized (this) {
            if (key == null || key.isEmpty()) {
                status = 400;
                answer.put("error", "missing key");
            } else if (!uploadTokens.contains(query.get("token"))) {
                status = 401;
                answer.put("error", "bad token");
            } else if (body.length == 0) {
                status = 400;
                answer.put("error", "empty body");
            } else {
                files.put(key, body);
                status = 200;
                answer.put("key", key);
            }
        }
        send(ex, status, "application/json; charset=utf-8", answer.toJSONString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses application/x-www-form-urlencoded UTF-8 text (also a raw query string). */
    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (text == null) {
            return form;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    // ---- API ----

    private synchronized JSONObject api(Map<String, String> f) {
        String action = f.get("action");
        JSONObject reply = new JSONObject(true);
        try {
            Object data = perform(action == null ? "" : action, f);
            reply.put("code", 0);
            reply.put("msg", "成功");
            reply.put("data", data);
        } catch (Failure e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
            reply.put("data", e.data != null ? e.data : failureData(action));
        }
        return reply;
    }

    /** The data of a failed reply: the shape the app reads before it looks at the code. */
    private static Object failureData(String action) {
        if ("habit/recommend".equals(action)) {
            return new JSONArray();
        }
        JSONObject data = new JSONObject(true);
        if ("habit/list".equals(action)) {
            data.put("cursor", 0);
        }
        if ("habit/list".equals(action) || "habit/moodlist".equals(action)) {
            data.put("list", new JSONArray());
        }
        return data;
    }

    private Object perform(String action, Map<String, String> f) {
        switch (action) {
            case "": throw new Failure(MISSING, "缺少参数action");
            case "user/sendcode": return sendCode(f);
            case "user/registerbyphone": return register(f);
            case "user/editpwd": return editPassword(f);
            case "user/loginbyphone": return loginByPhone(f);
            case "user/loginby3th": return loginByPlatform(f);
            case "user/perfect": return perfect(f);
            case "user/editinfo": return editInfo(f);
            case "user/infobymyself": return userJson(login(f));
            case "habit/create": return createHabit(f);
            case "habit/delete": return deleteHabit(f);
            case "habit/sort": return sortHabit(f);
            case "habit/edit": return editHabit(f);
            case "habit/list": return listHabits(f);
            case "habit/sign": return sign(f);
            case "habit/signcancel": return cancelSign(f);
            case "habit/recommend": return recommend(f);
            case "habit/moodlist": return listMoods(f);
            case "habit/addmood": return addMood(f);
            case "common/uploadtoken": return uploadToken(f);
            case "common/feedback_url": return feedbackUrl(f);
            default: throw new Failure(RULE, "不支持的操作");
        }
    }

    private Object sendCode(Map<String, String> f) {
        String phone = need(f, "phone");
        String type = need(f, "type");
        if (!type.equals("1") && !type.equals("2")) {
            throw new Failure(RULE, "验证码类型错误");
        }
        boolean registered = usersByPhone.containsKey(phone);
        if (type.equals("1") && registered) {
            throw new Failure(RULE, "手机号已注册");
        }
        if (type.equals("2") && !registered) {
            throw new Failure(RULE, "手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone + "#" + type, code);
        lastCodes.put(phone + "#" + type, code);
        System.out.println("[StandInServer] SMS code " + code + " to " + phone + " (type " + type + ")");
        return new JSONObject();
    }

    /** Fails unless code is the unused code last sent to phone for type; does not use it up. */
    private void checkCode(String phone, String type, String code) {
        if (!code.equals(pendingCodes.get(phone + "#" + type))) {
            throw new Failure(RULE, "验证码错误");
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 16) {
            throw new Failure(RULE, "密码长度应为6-16位");
        }
    }

    private Object register(Map<String, String> f) {
        String phone = need(f, "phone");
        String code = need(f, "code");
        String password = need(f, "password");
        if (usersByPhone.containsKey(phone)) {
            throw new Failure(RULE, "手机号已注册");
        }
        checkCode(phone, "1", code);
        checkPassword(password);
        pendingCodes.remove(phone + "#1");
        User user = newUser();
        user.phone = phone;
        user.password = password;
        usersByPhone.put(phone, user);
        return userJson(user);
    }

    private Object editPassword(Map<String, String> f) {
        String phone = need(f, "phone");
        String code = need(f, "code");
        String password = need(f, "password");
        User user = usersByPhone.get(phone);
        if (user == null) {
            throw new Failure(RULE, "手机号未注册");
        }
        checkCode(phone, "2", code);
        checkPassword(password);
        pendingCodes.remove(phone + "#2");
        user.password = password;
        return new JSONObject();
    }

    private Object loginByPhone(Map<String, String> f) {
        String phone = need(f, "phone");
        String password = need(f, "password");
        User user = usersByPhone.get(phone);
        if (user == null) {
            throw new Failure(RULE, "手机号未注册");
        }
        if (!user.password.equals(password)) {
            throw new Failure(RULE, "密码错误");
        }
        return userJson(user);
    }

    /** One account per platform and platform id, made on first login with the nickname and avatar given. */
    private Object loginByPlatform(Map<String, String> f) {
        String key = need(f, "login_type") + ":" + need(f, "th_uid");
        User user = usersByPlatform.get(key);
        if (user == null) {
            user = newUser();
            if (f.get("nickname") != null) {
                user.nickname = f.get("nickname").trim();
            }
            if (f.get("avatar") != null) {
                user.avatar = avatarUrl(f.get("avatar"));
            }
            usersByPlatform.put(key, user);
        }
        return userJson(user);
    }

    private Object perfect(Map<String, String> f) {
        User user = login(f);
        String nickname = f.get("nickname");
        if (nickname != null && nickname.trim().isEmpty()) {
            throw new Failure(RULE, "昵称不能为空");
        }
        if (nickname != null) {
            user.nickname = nickname.trim();
        }
        if (f.get("avatar") != null) {
            user.avatar = avatarUrl(f.get("avatar"));
        }
        if (f.get("intro") != null) {
            user.intro = f.get("intro");
        }
        return userJson(user);
    }

    private Object editInfo(Map<String, String> f) {
        User user = login(f);
        user.avatar = avatarUrl(need(f, "avatar"));
        return userJson(user);
    }

    private User newUser() {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.token = randomHex();
        user.expireAt = LocalDateTime.now().plusDays(30).format(TIME);
        users.put(user.uid, user);
        return user;
    }

    private JSONObject userJson(User user) {
        JSONObject o = new JSONObject(true);
        o.put("uid", user.uid);
        o.put("token", user.token);
        o.put("expire_at", user.expireAt);
        o.put("nickname", user.nickname);
        o.put("avatar", user.avatar);
        o.put("intro", user.intro);
        o.put("is_completed", !user.nickname.isEmpty());
        o.put("phone_state", user.phone != null);
        return o;
    }

    private Object createHabit(Map<String, String> f) {
        User user = login(f);
        String name = need(f, "name").trim();
        int targetDay = positive(f, "target_day", "目标天数不正确");
        LocalDate start;
        try {
            start = LocalDate.parse(need(f, "start_day"));
        } catch (DateTimeParseException e) {
            throw new Failure(RULE, "开始日期格式错误");
        }
        for (Habit other : user.habits) {
            if (other.name.equals(name)) {
                throw new Failure(RULE, "该习惯已存在");
            }
        }
        Habit habit = new Habit();
        habit.id = String.valueOf(nextHabitId++);
        habit.name = name;
        habit.owner = user;
        habit.start = start;
        habit.targetDay = targetDay;
        user.habits.add(habit);
        habits.put(habit.id, habit);
        return habitJson(habit);
    }

    private Object deleteHabit(Map<String, String> f) {
        Habit habit = ownHabit(login(f), f);
        habit.owner.habits.remove(habit);
        habits.remove(habit.id);
        return new JSONObject();
    }

    /** Moves the habit to index "sort" (0 first) among the user's habits, clamped to the list. */
    private Object sortHabit(Map<String, String> f) {
        User user = login(f);
        Habit habit = ownHabit(user, f);
        int position = integer(f, "sort", "排序位置不正确");
        user.habits.remove(habit);
        user.habits.add(Math.max(0, Math.min(position, user.habits.size())), habit);
        return new JSONObject();
    }

    private Object editHabit(Map<String, String> f) {
        Habit habit = ownHabit(login(f), f);
        int targetDay = positive(f, "target_day", "目标天数不正确");
        String problem = present(f, "problem");
        String obtain = present(f, "obtain");
        habit.targetDay = targetDay;
        habit.problem = problem;
        habit.obtain = obtain;
        return habitJson(habit);
    }

    /** The habits of publish_uid (else of uid) in their order, from index cursor; cursor 0 = no more. */
    private Object listHabits(Map<String, String> f) {
        User user = login(f);
        String publishUid = f.get("publish_uid");
        User owner = publishUid == null || publishUid.isEmpty() ? user : users.get(publishUid);
        if (owner == null) {
            throw new Failure(RULE, "用户不存在");
        }
        int cursor = f.get("cursor") == null || f.get("cursor").isEmpty() ? 0 : integer(f, "cursor", "cursor不正确");
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, cursor); i < owner.habits.size(); i++) {
            list.add(habitJson(owner.habits.get(i)));
        }
        JSONObject data = new JSONObject(true);
        data.put("cursor", 0);
        data.put("list", list);
        return data;
    }

    private Object sign(Map<String, String> f) {
        Habit habit = ownHabit(login(f), f);
        if (!habit.signs.add(LocalDate.now())) {
            throw new Failure(RULE, habitJson(habit), "今天已签到");
        }
        return habitJson(habit);
    }

    /** Removes today's sign and today's mood. */
    private Object cancelSign(Map<String, String> f) {
        Habit habit = ownHabit(login(f), f);
        LocalDate today = LocalDate.now();
        if (!habit.signs.remove(today)) {
            throw new Failure(RULE, habitJson(habit), "今天还未签到");
        }
        removeMoodOf(habit, today);
        return habitJson(habit);
    }

    private JSONObject habitJson(Habit habit) {
        LocalDate today = LocalDate.now();
        int month = 0;
        for (LocalDate day : habit.signs) {
            if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
                month++;
            }
        }
        // The run of signed days ending today, or ending yesterday while today is not signed yet.
        int continuity = 0;
        LocalDate day = habit.signs.contains(today) ? today : today.minusDays(1);
        while (habit.signs.contains(day)) {
            continuity++;
            day = day.minusDays(1);
        }
        JSONObject o = new JSONObject(true);
        o.put("habit_id", habit.id);
        o.put("name", habit.name);
        o.put("start_at", habit.start.toString());
        o.put("target_day", habit.targetDay);
        o.put("problem", habit.problem);
        o.put("obtain", habit.obtain);
        o.put("today_sign", habit.signs.contains(today));
        o.put("signed_count", habit.signs.size());
        o.put("month_signed_count", month);
        o.put("continuity_count", continuity);
        o.put("supervisor_url", baseUrl() + "/supervisor/" + habit.id);
        return o;
    }

    /** Names most created by users (most first), then the shipped common habits, without repeats. */
    private Object recommend(Map<String, String> f) {
        login(f);
        final Map<String, Integer> counts = new HashMap<>();
        for (Habit habit : habits.values()) {
            Integer count = counts.get(habit.name);
            counts.put(habit.name, count == null ? 1 : count + 1);
        }
        List<String> names = new ArrayList<>(counts.keySet());
        Collections.sort(names, (a, b) -> counts.get(a).equals(counts.get(b)) ? a.compareTo(b) : counts.get(b) - counts.get(a));
        Set<String> chosen = new LinkedHashSet<>(names.subList(0, Math.min(POPULAR, names.size())));
        chosen.addAll(commonHabits);
        JSONArray list = new JSONArray();
        for (String name : chosen) {
            JSONObject o = new JSONObject();
            o.put("name", name);
            list.add(o);
        }
        return list;
    }

    /** The habit's moods newest first; a lately_record_id other than 0 lists only older moods (smaller id). */
    private Object listMoods(Map<String, String> f) {
        Habit habit = ownHabit(login(f), f);
        int lately = f.get("lately_record_id") == null || f.get("lately_record_id").isEmpty()
                ? 0 : integer(f, "lately_record_id", "lately_record_id不正确");
        JSONArray list = new JSONArray();
        for (int i = habit.moods.size() - 1; i >= 0; i--) {
            Mood mood = habit.moods.get(i);
            if (lately <= 0 || mood.id < lately) {
                list.add(moodJson(mood));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    /** Today's mood (replacing an earlier one of today); the habit must be signed today. */
    private Object addMood(Map<String, String> f) {
        Habit habit = ownHabit(login(f), f);
        String content = present(f, "content");
        List<String> imgs = new ArrayList<>();
        if (f.get("imgs") != null && !f.get("imgs").isEmpty()) {
            try {
                JSONArray keys = JSON.parseArray(f.get("imgs"));
                for (int i = 0; keys != null && i < keys.size(); i++) {
                    imgs.add(keys.getString(i));
                }
            } catch (RuntimeException e) {
                throw new Failure(RULE, "图片参数错误");
            }
        }
        if (imgs.contains(null) || imgs.contains("")) {
            throw new Failure(RULE, "图片参数错误");
        }
        if (content.trim().isEmpty() && imgs.isEmpty()) {
            throw new Failure(RULE, "内容不能为空");
        }
        LocalDate today = LocalDate.now();
        if (!habit.signs.contains(today)) {
            throw new Failure(RULE, "今天还未签到");
        }
        removeMoodOf(habit, today);
        Mood mood = new Mood();
        mood.id = nextMoodId++;
        mood.num = habit.signs.size();
        mood.createdAt = LocalDateTime.now();
        mood.content = content;
        mood.imgs = imgs;
        habit.moods.add(mood);
        return moodJson(mood);
    }

    private static void removeMoodOf(Habit habit, LocalDate day) {
        for (int i = habit.moods.size() - 1; i >= 0; i--) {
            if (habit.moods.get(i).createdAt.toLocalDate().equals(day)) {
                habit.moods.remove(i);
            }
        }
    }

    private JSONObject moodJson(Mood mood) {
        JSONArray imgs = new JSONArray();
        for (String key : mood.imgs) {
            JSONObject img = new JSONObject();
            img.put("img", fileUrl(key));
            imgs.add(img);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", mood.id);
        o.put("num", mood.num);
        o.put("created_at", mood.createdAt.format(TIME));
        o.put("content", mood.content);
        o.put("has_img", !mood.imgs.isEmpty());
        o.put("imgs", imgs);
        return o;
    }

    private Object uploadToken(Map<String, String> f) {
        login(f);
        String token = randomHex() + ":" + baseUrl() + "/upload";
        uploadTokens.add(token);
        JSONObject data = new JSONObject();
        data.put("uploadtoken", token);
        return data;
    }

    private Object feedbackUrl(Map<String, String> f) {
        login(f);
        JSONObject data = new JSONObject();
        data.put("url", baseUrl() + "/discuss");
        return data;
    }

    // ---- helpers ----

    /** The user whose uid and token the form carries; 40003 otherwise. */
    private User login(Map<String, String> f) {
        User user = users.get(f.get("uid"));
        if (user == null || !user.token.equals(f.get("token"))) {
            throw new Failure(BAD_TOKEN, "token失效");
        }
        return user;
    }

    private Habit ownHabit(User user, Map<String, String> f) {
        Habit habit = habits.get(need(f, "habit_id"));
        if (habit == null || habit.owner != user) {
            throw new Failure(RULE, "习惯不存在");
        }
        return habit;
    }

    /** A field that must be given and not blank. */
    private static String need(Map<String, String> f, String name) {
        String value = f.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(MISSING, "缺少参数" + name);
        }
        return value;
    }

    /** A field that must be given but may be empty. */
    private static String present(Map<String, String> f, String name) {
        String value = f.get(name);
        if (value == null) {
            throw new Failure(MISSING, "缺少参数" + name);
        }
        return value;
    }

    private static int integer(Map<String, String> f, String name, String message) {
        try {
            return Integer.parseInt(need(f, name).trim());
        } catch (NumberFormatException e) {
            throw new Failure(RULE, message);
        }
    }

    private static int positive(Map<String, String> f, String name, String message) {
        int value = integer(f, name, message);
        if (value <= 0) {
            throw new Failure(RULE, message);
        }
        return value;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String fileUrl(String key) {
        try {
            return baseUrl() + "/files/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An avatar given as a URL stays; an upload key becomes its file URL. */
    private String avatarUrl(String avatar) {
        if (avatar.isEmpty() || avatar.startsWith("http://") || avatar.startsWith("https://")) {
            return avatar;
        }
        return fileUrl(avatar);
    }

    private synchronized String supervisorPage(String habitId) {
        Habit habit = habits.get(habitId);
        if (habit == null) {
            return null;
        }
        JSONObject h = habitJson(habit);
        String who = habit.owner.nickname.isEmpty() ? "TA" : escape(habit.owner.nickname);
        return page(habit.name + " - 监督",
                "<h1>" + escape(habit.name) + "</h1>\n"
                + "<p>" + who + " 从 " + habit.start + " 开始养成这个习惯</p>\n"
                + "<p>已坚持 " + h.getIntValue("signed_count") + " 天 / 目标 " + habit.targetDay + " 天</p>\n"
                + "<p>连续签到 " + h.getIntValue("continuity_count") + " 天,本月签到 "
                + h.getIntValue("month_signed_count") + " 天</p>\n"
                + "<p>" + (h.getBooleanValue("today_sign") ? "今天已签到" : "今天还未签到") + "</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + escape(title)
                + "</title>\n</head>\n<body>\n" + body + "\n</body>\n</html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<String> loadCommonHabits() {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/common_habits.txt");
        if (in == null) {
            throw new IllegalStateException("/standin/common_habits.txt is not on the class path");
        }
        List<String> names = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }
}
