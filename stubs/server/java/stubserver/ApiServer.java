// Stand-in for the app's API server (for tests and the README's start command), not the real
// service. It answers the paths of shared/api.md from the in-memory State, seeded from
// stubserver/seed.json at every start.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * A small HTTP server for the app's API. Requests are form posts (a "page" in the URL's query
 * counts too); only the path matters. Every reply is HTTP 200 with {"code", "msg", "data"}:
 * 1001 success, 1002 nothing there or refused, 1003 wrong parameters or password, 1004 banned,
 * 2001 unknown token. An unknown path gets 404 with a JSON body.
 *
 * <pre>
 *   ApiServer server = ApiServer.start(0);          // a free port on 127.0.0.1
 *   System.setProperty("api.server", server.url());
 *   server.state().version.version = "2.0";         // change what it answers
 *   server.stop();
 * </pre>
 */
public final class ApiServer {

    public static final int PAGE_SIZE = 10;
    public static final String PASSWORD_SALT = "qmdg";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private interface Handler {
        Reply handle(Map<String, String> p);
    }

    private static final class Reply {
        final String code;
        final String msg;
        final JsonElement data;

        Reply(String code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Thrown by a handler to answer with a code other than 1001. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();

    private ApiServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        routes.put("admin/login", this::login);
        routes.put("admin/site", this::site);
        routes.put("admin/finance", this::finance);
        routes.put("admin/version", this::version);
        routes.put("active/merchant", this::merchant);
        routes.put("active/show", this::show);
        routes.put("active/signs", this::signs);
        routes.put("active/select", this::select);
        routes.put("active/material", this::material);
        routes.put("active/materiallist", this::materialList);
        routes.put("active/materialover", this::materialOver);
        routes.put("active/assignlist", this::assignList);
        routes.put("active/startwork", this::startWork);
        routes.put("active/overwork", this::overWork);
        routes.put("active/cmtlist", this::commentList);
        routes.put("active/comment", this::comment);
        routes.put("feedback/complaint", this::complaint);
        routes.put("feedback/suggest", this::suggest);
        routes.put("sms/notice", this::notice);
        routes.put("sms/mark", this::mark);
        routes.put("sms/share", this::share);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 with a fresh state from the seed; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer server = new ApiServer(http, State.load());
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port);
        System.out.println("Stand-in API server listening at " + server.url());
    }

    /** The live state: read it, or change it inside synchronized (state) while the app runs. */
    public State state() {
        return state;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Handler handler = routes.get(path);
            int status = 200;
            Reply reply;
            if (handler == null) {
                status = 404;
                reply = new Reply("404", "unknown path: /" + path, JsonNull.INSTANCE);
            } else {
                Map<String, String> params = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                synchronized (state) {
                    try {
                        reply = handler.handle(params);
                    } catch (ApiError e) {
                        reply = new Reply(e.code, e.getMessage(), JsonNull.INSTANCE);
                    } catch (RuntimeException e) {
                        status = 500;
                        reply = new Reply("500", "stand-in server error: " + e, JsonNull.INSTANCE);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("code", reply.code);
            body.addProperty("msg", reply.msg);
            body.add("data", reply.data);
            byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---- helpers ----

    private static Reply ok(String msg, JsonElement data) {
        return new Reply("1001", msg, data);
    }

    private static ApiError fail(String code, String msg) {
        return new ApiError(code, msg);
    }

    private static String text(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value.trim();
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(text(p, name));
        } catch (NumberFormatException e) {
            throw fail("1003", "参数错误: " + name);
        }
    }

    private static int intParam(Map<String, String> p, String name, int missing) {
        return text(p, name).isEmpty() ? missing : intParam(p, name);
    }

    /** A comma list of ints; empty gives an empty set. */
    private static Set<Integer> idList(Map<String, String> p, String name) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : text(p, name).split(",")) {
            if (part.trim().isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw fail("1003", "参数错误: " + name);
            }
        }
        return ids;
    }

    /** The user the token names: 2001 for no such token, 1004 for a banned user. */
    private State.User auth(Map<String, String> p) {
        State.User user = state.userByToken(text(p, "token"));
        if (user == null) throw fail("2001", "登录已过期，请重新登录");
        if (user.banned) throw fail("1004", "您的帐号已被封禁");
        return user;
    }

    /** The task named by gid: 1003 without gid, 1002 when there is no such task. */
    private State.Task taskParam(Map<String, String> p) {
        if (text(p, "gid").isEmpty()) throw fail("1003", "参数错误: gid");
        State.Task task = state.task(intParam(p, "gid"));
        if (task == null) throw fail("1002", "任务不存在");
        return task;
    }

    /** {"list": [...], "page": {"page_count": n}}; page 0 and 1 are the first page. */
    private static <T> Reply paged(List<T> items, int page, Function<T, JsonElement> toJson) {
        return paged(items, page, PAGE_SIZE, toJson);
    }

    private static <T> Reply paged(List<T> items, int page, int size, Function<T, JsonElement> toJson) {
        int pageCount = (items.size() + size - 1) / size;
        int index = Math.max(page, 1) - 1;
        if (index >= pageCount) throw fail("1002", items.isEmpty() ? "暂无数据" : "没有更多数据了");
        JsonArray list = new JsonArray();
        for (int i = index * size; i < Math.min(items.size(), (index + 1) * size); i++) {
            list.add(toJson.apply(items.get(i)));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("page_count", pageCount);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("page", pageInfo);
        return ok("请求成功", data);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's Active: the task's fields with the company name and the sign-up count. */
    private JsonObject taskJson(State.Task t) {
        JsonObject o = GSON.toJsonTree(t).getAsJsonObject();
        o.remove("work_group");
        o.remove("material_group");
        o.addProperty("company", state.company.cname);
        o.addProperty("sign", state.signsOf(t.id).size());
        return o;
    }

    /** The app's Sign {uid, uname, avatar, credit, level, status}. */
    private static JsonObject signJson(State.Sign s) {
        JsonObject o = GSON.toJsonTree(s).getAsJsonObject();
        o.remove("gid");
        o.remove("took_material");
        return o;
    }

    private static JsonArray signArray(List<State.Sign> signs) {
        JsonArray a = new JsonArray();
        for (State.Sign s : signs) a.add(signJson(s));
        return a;
    }

    private static JsonArray employeeArray(List<State.Employee> employees, int status) {
        JsonArray a = new JsonArray();
        for (State.Employee e : employees) {
            if (status < 0 || e.status == status) a.add(GSON.toJsonTree(e));
        }
        return a;
    }

    private List<State.Sign> chosen(State.Task task) {
        List<State.Sign> out = new ArrayList<>();
        for (State.Sign s : state.signsOf(task.id)) {
            if (s.status == 3) out.add(s);
        }
        return out;
    }

    // ---- admin ----

    private Reply login(Map<String, String> p) {
        String username = text(p, "username");
        String password = text(p, "password");
        if (username.isEmpty() || password.isEmpty()) throw fail("1003", "请输入帐号和密码");
        State.User user = state.user(username);
        if (user == null) throw fail("1002", "帐号不存在");
        if (!md5(user.password + PASSWORD_SALT).equalsIgnoreCase(password)) throw fail("1003", "密码错误");
        if (user.banned) throw fail("1004", "您的帐号已被封禁");
        if (user.token == null || user.token.isEmpty()) user.token = UUID.randomUUID().toString();
        JsonObject data = new JsonObject();
        data.addProperty("uname", user.uname);
        data.addProperty("upass", password);
        data.addProperty("token", user.token);
        return ok("登录成功", data);
    }

    private Reply site(Map<String, String> p) {
        auth(p);
        State.Company c = state.company;
        JsonObject data = new JsonObject();
        data.addProperty("icon", c.icon);
        data.addProperty("logo", c.logo);
        data.addProperty("cname", c.cname);
        data.addProperty("scope", c.scope);
        data.addProperty("address", c.address);
        data.addProperty("phone", c.phone);
        data.addProperty("all", state.tasks.size());
        data.addProperty("working", state.tasksWithStatus(7).size());
        data.addProperty("account", c.account);
        return ok("请求成功", data);
    }

    private Reply finance(Map<String, String> p) {
        auth(p);
        return paged(state.finance, intParam(p, "page", 0), GSON::toJsonTree);
    }

    private Reply version(Map<String, String> p) {
        return ok("请求成功", GSON.toJsonTree(state.version));
    }

    // ---- tasks ----

    /** type 0: all tasks, else those in that status; newest (add_time) first; without a page, all in one page. */
    private Reply merchant(Map<String, String> p) {
        auth(p);
        int type = intParam(p, "type");
        if (type != 0 && type != 4 && type != 6 && type != 7 && type != 8 && type != 11) {
            throw fail("1003", "参数错误: type");
        }
        List<State.Task> tasks = type == 0 ? new ArrayList<>(state.tasks) : state.tasksWithStatus(type);
        tasks.sort(Comparator.comparingInt((State.Task t) -> t.add_time).thenComparingInt(t -> t.id).reversed());
        if (text(p, "page").isEmpty()) return paged(tasks, 1, Math.max(tasks.size(), 1), this::taskJson);
        return paged(tasks, intParam(p, "page"), PAGE_SIZE, this::taskJson);
    }

    private Reply show(Map<String, String> p) {
        auth(p);
        State.Task task = taskParam(p);
        JsonObject data = taskJson(task);
        data.add("work_group", GSON.toJsonTree(task.work_group));
        data.add("material_group", GSON.toJsonTree(task.material_group));
        return ok("请求成功", data);
    }

    private Reply signs(Map<String, String> p) {
        auth(p);
        List<State.Sign> signs = state.signsOf(taskParam(p).id);
        if (signs.isEmpty()) throw fail("1002", "暂无报名");
        return ok("请求成功", signArray(signs));
    }

    private Reply select(Map<String, String> p) {
        auth(p);
        State.Task task = taskParam(p);
        if (task.status != 4) throw fail("1002", "任务不在招募中");
        Set<Integer> uids = idList(p, "uids");
        if (uids.isEmpty()) throw fail("1003", "请先选人");
        List<State.Sign> picked = new ArrayList<>();
        for (int uid : uids) {
            State.Sign found = null;
            for (State.Sign s : state.signsOf(task.id)) {
                if (s.uid == uid) found = s;
            }
            if (found == null) throw fail("1003", "uid " + uid + " 没有报名该任务");
            picked.add(found);
        }
        for (State.Sign s : picked) s.status = 3;
        task.status = 6;
        return ok("选人成功", new JsonObject());
    }

    /** code is the worker's QR code text "gid,uid". */
    private Reply material(Map<String, String> p) {
        auth(p);
        String[] parts = text(p, "code").split(",");
        State.Task task = null;
        int uid = -1;
        if (parts.length == 2) {
            try {
                task = state.task(Integer.parseInt(parts[0].trim()));
                uid = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                task = null;
            }
        }
        if (task == null || task.status != 6) throw fail("1002", "无效的二维码");
        List<State.Sign> chosen = chosen(task);
        State.Sign person = null;
        for (State.Sign s : chosen) {
            if (s.uid == uid) person = s;
        }
        if (person == null) throw fail("1002", "该人员未被选中");
        person.took_material = true;
        boolean allTook = true;
        for (State.Sign s : chosen) allTook &= s.took_material;
        if (allTook) endPickUp(task);
        JsonObject data = new JsonObject();
        data.addProperty("max_signCount", chosen.size());
        return ok("领取成功", data);
    }

    private Reply materialList(Map<String, String> p) {
        auth(p);
        List<State.Sign> took = new ArrayList<>();
        for (State.Sign s : chosen(taskParam(p))) {
            if (s.took_material) took.add(s);
        }
        return ok("请求成功", signArray(took));
    }

    /** Ends the pick-up by hand. */
    private Reply materialOver(Map<String, String> p) {
        auth(p);
        State.Task task = taskParam(p);
        if (task.status != 6) throw fail("1002", "任务不在领物料阶段");
        endPickUp(task);
        return ok("操作成功", new JsonObject());
    }

    /** The task 6 -> 7; each chosen person becomes an employee in status 4 (not arrived). */
    private void endPickUp(State.Task task) {
        task.status = 7;
        String workAddress = task.work_group.isEmpty() ? "" : task.work_group.get(0).address;
        for (State.Sign s : chosen(task)) {
            boolean known = false;
            for (State.Employee e : state.employeesOf(task.id)) {
                if (e.uid == s.uid) known = true;
            }
            if (known) continue;
            State.Employee e = new State.Employee();
            e.gid = task.id;
            e.uid = s.uid;
            e.uname = s.uname;
            e.avatar = s.avatar;
            e.credit = s.credit;
            e.level = s.level;
            e.status = 4;
            e.work_address = workAddress;
            state.employees.add(e);
        }
    }

    private Reply assignList(Map<String, String> p) {
        auth(p);
        List<State.Employee> employees = state.employeesOf(taskParam(p).id);
        JsonObject data = new JsonObject();
        data.add("noarrive", employeeArray(employees, 4));
        data.add("applywork", employeeArray(employees, 5));
        data.add("working", employeeArray(employees, 7));
        data.add("applyover", employeeArray(employees, 8));
        data.add("paying", employeeArray(employees, 10));
        return ok("请求成功", data);
    }

    /** Moves the named employees of the task from status `from` to agreeTo / declineTo. */
    private int answerRequests(Map<String, String> p, State.Task task, int from, int agreeTo, int declineTo) {
        int type = intParam(p, "type");
        if (type != 1 && type != 2) throw fail("1003", "参数错误: type");
        Set<Integer> uids = idList(p, "uids");
        if (uids.isEmpty()) throw fail("1003", "参数错误: uids");
        int changed = 0;
        for (State.Employee e : state.employeesOf(task.id)) {
            if (e.status == from && uids.contains(e.uid)) {
                e.status = type == 1 ? agreeTo : declineTo;
                changed++;
            }
        }
        if (changed == 0) throw fail("1002", "没有待处理的员工");
        return changed;
    }

    private Reply startWork(Map<String, String> p) {
        auth(p);
        answerRequests(p, taskParam(p), 5, 7, 4);
        return ok("操作成功", new JsonObject());
    }

    /** When every employee of the task has ended (10), the task goes 7 -> 8. */
    private Reply overWork(Map<String, String> p) {
        auth(p);
        State.Task task = taskParam(p);
        answerRequests(p, task, 8, 10, 7);
        boolean allEnded = true;
        for (State.Employee e : state.employeesOf(task.id)) {
            if (e.status != 10) allEnded = false;
        }
        if (allEnded && task.status == 7) task.status = 8;
        return ok("操作成功", new JsonObject());
    }

    private Reply commentList(Map<String, String> p) {
        auth(p);
        return ok("请求成功", employeeArray(state.employeesOf(taskParam(p).id), -1));
    }

    /** No token here (the app sends none). uids are those not rewarded; the task 8 -> 11. */
    private Reply comment(Map<String, String> p) {
        State.Task task = taskParam(p);
        int point = intParam(p, "point");
        if (point < 1 || point > 5) throw fail("1003", "评分应为1到5分");
        Set<Integer> uids = idList(p, "uids");
        if (task.status != 8) throw fail("1002", "任务不在待评价状态");
        State.Comment c = new State.Comment();
        c.gid = task.id;
        c.point = point;
        c.uids.addAll(uids);
        state.comments.add(c);
        task.status = 11;
        return ok("评价成功", new JsonObject());
    }

    // ---- feedback ----

    private Reply complaint(Map<String, String> p) {
        State.User user = auth(p);
        State.Task task = taskParam(p);
        int uid = intParam(p, "uid");
        String content = text(p, "content");
        if (content.isEmpty()) throw fail("1003", "请填写投诉内容");
        State.Complaint c = new State.Complaint();
        c.uname = user.uname;
        c.gid = task.id;
        c.uid = uid;
        c.content = content;
        state.complaints.add(c);
        return ok("提交成功", new JsonObject());
    }

    private Reply suggest(Map<String, String> p) {
        State.User user = auth(p);
        String content = text(p, "content");
        if (content.isEmpty()) throw fail("1003", "请填写反馈内容");
        State.Suggestion s = new State.Suggestion();
        s.uname = user.uname;
        s.content = content;
        state.suggestions.add(s);
        return ok("提交成功", new JsonObject());
    }

    // ---- messages and sharing ----

    /** Newest (ctime) first. */
    private Reply notice(Map<String, String> p) {
        auth(p);
        List<State.Message> messages = new ArrayList<>(state.messages);
        messages.sort(Comparator.comparingInt((State.Message m) -> m.ctime).thenComparingInt(m -> m.id).reversed());
        return paged(messages, intParam(p, "page", 0), GSON::toJsonTree);
    }

    /** operator 1 marks the messages read, 2 deletes them. */
    private Reply mark(Map<String, String> p) {
        auth(p);
        Set<Integer> ids = idList(p, "id");
        int operator = intParam(p, "operator");
        if (ids.isEmpty() || (operator != 1 && operator != 2)) throw fail("1003", "参数错误");
        int changed = 0;
        for (Iterator<State.Message> it = state.messages.iterator(); it.hasNext(); ) {
            State.Message m = it.next();
            if (!ids.contains(m.id)) continue;
            if (operator == 1) {
                m.status = 1;
            } else {
                it.remove();
            }
            changed++;
        }
        if (changed == 0) throw fail("1002", "消息不存在");
        return ok("操作成功", new JsonObject());
    }

    /** type 1: the task named by id (the task share text with {id} and {title}); type 2: the app. */
    private Reply share(Map<String, String> p) {
        int type = intParam(p, "type");
        if (type == 2) return ok("请求成功", GSON.toJsonTree(state.app_share));
        if (type != 1) throw fail("1003", "参数错误: type");
        State.Task task = state.task(intParam(p, "id"));
        if (task == null) throw fail("1002", "任务不存在");
        State.Share s = state.task_share;
        JsonObject data = new JsonObject();
        data.addProperty("url", fill(s.url, task));
        data.addProperty("title", fill(s.title, task));
        data.addProperty("content", fill(s.content, task));
        return ok("请求成功", data);
    }

    private static String fill(String template, State.Task task) {
        return template == null ? "" : template.replace("{id}", String.valueOf(task.id)).replace("{title}", task.title);
    }
}
