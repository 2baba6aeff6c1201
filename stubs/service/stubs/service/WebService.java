// Stand-in for the EasyTask web service (not the real service): a small in-memory HTTP server for tests.
package stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves /easytask/index.php?act=... (JSON) and the webxml.com.cn city list (XML) on
 * 127.0.0.1:80. Data comes from the JSON files in the directory named by the system property
 * easytask.stub.data (default stubs/data); everything the app changes is kept in memory.
 */
public final class WebService {

    static final String[] BIND_TYPES = {"phone", "renren", "douban", "qq", "email", "sina"};
    static final String[] SUBSCRIBE_KEYS =
            {"open", "gettime", "getperiod", "indus", "tag", "tasktype", "price", "location", "lang"};
    static final List<String> OAUTH_TYPES = Arrays.asList("renren", "douban", "qq", "sina");

    private static WebService instance;

    /** Per-cookie state. */
    static final class Session {
        final String id;
        String uid; // null when not logged in
        String regPhone, regCode; // pending SMS registration
        String bindPhone, bindCode; // pending phone binding
        Session(String id) { this.id = id; }
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    private List<JSONObject> users, tasks, tags, notices;
    private JSONObject cities;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> collections = new HashMap<>();
    private final Map<String, JSONObject> settings = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<String> accessLog = new ArrayList<>();

    private WebService() {}

    /** First call binds 127.0.0.1:80 and loads the data; later calls return the same instance. */
    public static synchronized WebService start() {
        if (instance != null) return instance;
        WebService ws = new WebService();
        ws.reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            s.createContext("/", ws::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-web-service");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts the
            // server, so start it from a daemon thread: the server must not keep the JVM alive.
            Thread starter = new Thread(s::start, "stub-web-service-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            ws.server = s;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stub web service", e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:80 for the stub web service", e);
        }
        instance = ws;
        return ws;
    }

    /** Reloads all data files and forgets everything the app changed. */
    public synchronized void reset() {
        Path dir = Paths.get(System.getProperty("easytask.stub.data", "stubs/data"));
        try {
            users = objects(new JSONArray(read(dir.resolve("users.json"))));
            tasks = objects(new JSONArray(read(dir.resolve("tasks.json"))));
            tags = objects(new JSONArray(read(dir.resolve("tags.json"))));
            notices = objects(new JSONArray(read(dir.resolve("notices.json"))));
            cities = new JSONObject(read(dir.resolve("cities.json")));
        } catch (JSONException e) {
            throw new IllegalStateException("bad stub data in " + dir.toAbsolutePath(), e);
        }
        sessions.clear();
        lastSms.clear();
        likes.clear();
        comments.clear();
        collections.clear();
        settings.clear();
        feedback.clear();
        accessLog.clear();
    }

    /** The address of every request to index.php since the last reset, as a server's access log keeps it. */
    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    /** The last SMS code "sent" to that phone, or null. */
    public synchronized String smsCode(String phone) {
        return lastSms.get(phone);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/easytask/index.php".equals(path)) {
                Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    String ct = ex.getRequestHeaders().getFirst("Content-Type");
                    String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                    // Multipart fields are dropped here, whereas PHP fills $_POST from
                    // multipart/form-data bodies too.
                    if (ct == null || !ct.toLowerCase().startsWith("multipart/")) p.putAll(parseForm(body));
                }
                String json;
                synchronized (this) {
                    accessLog.add(ex.getRequestURI().toString());
                    Session s = session(ex);
                    json = dispatch(s, p).toString();
                }
                send(ex, 200, "application/json; charset=utf-8", json);
            } else if ("/WebServices/WeatherWS.asmx/getSupportCityString".equals(path)) {
                String code = parseForm(ex.getRequestURI().getRawQuery()).getOrDefault("theRegionCode", "");
                send(ex, 200, "text/xml; charset=utf-8", cityXml(code.trim()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Finds the session of the PHPSESSID cookie, or creates one and sets the cookie. */
    private Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1].trim())) {
                        return sessions.get(kv[1].trim());
                    }
                }
            }
        }
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 26; i++) id.append("0123456789abcdefghijklmnopqrstuv".charAt(random.nextInt(32)));
        Session s = new Session(id.toString());
        sessions.put(s.id, s);
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + s.id + "; path=/");
        return s;
    }

    private String cityXml(String code) throws JSONException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<ArrayOfString xmlns=\"http://WebXml.com.cn/\">");
        JSONArray list;
        synchronized (this) {
            list = cities.optJSONArray(code);
        }
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                sb.append("<string>").append(xml(str(c, "name"))).append(',').append(xml(str(c, "id")))
                        .append("</string>");
            }
        }
        return sb.append("</ArrayOfString>").toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- actions

    private JSONObject dispatch(Session s, Map<String, String> p) throws JSONException {
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "tasklist": return taskList(s, p);
            case "taskinfo": return taskInfo(p);
            case "taskdigg": return taskDigg(s, p);
            case "taskpoint": return taskPoint(s, p);
            case "taskcollect": return taskCollect(s, p);
            case "taglist": return tagList(p);
            case "noticelist": return ok().put("list", new JSONArray(notices));
            case "login": return login(s, p);
            case "register": return register(s, p);
            case "newsmsreg": return newSmsReg(s, p);
            case "smsregvalid": return smsRegValid(s, p);
            case "changepassword": return changePassword(s, p);
            case "changenickname": return changeNickname(s, p);
            case "feedback": return feedback(s, p);
            case "logout": s.uid = null; return ok();
            case "getsubscribeconfig": return getSubscribe(s);
            case "setsubscribeconfig": return setSubscribe(s, p);
            case "oauthbind": return oauthBind(s, p);
            case "phonebind_sms": return phoneBindSms(s, p);
            case "phonebind_valid": return phoneBindValid(s, p);
            default: return ret("-1");
        }
    }

    private JSONObject taskList(Session s, Map<String, String> p) throws JSONException {
        int page = Math.max(1, num(p.get("page"), 1));
        int perpage = num(p.get("perpage"), 20);
        if (perpage < 1) perpage = 20;
        String source = p.getOrDefault("source", ""), lang = p.getOrDefault("lang", "");
        String tag = p.getOrDefault("tag", "").trim();
        String word = p.getOrDefault("searchword", "").trim().toLowerCase();
        boolean fave = "true".equalsIgnoreCase(p.get("userFave")) || "1".equals(p.get("userFave"));
        if (fave && s.uid == null) return ret("-101").put("list", new JSONArray());
        Set<String> faves = fave ? collections.getOrDefault(s.uid, Set.of()) : null;

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : tasks) {
            if (!source.isEmpty() && !source.equals(str(t, "source"))) continue;
            if (!lang.isEmpty() && !lang.equals(str(t, "lang"))) continue;
            if (!tag.isEmpty() && !taskHasTag(t, tag)) continue;
            if (!word.isEmpty() && !str(t, "tasktitle").toLowerCase().contains(word)) continue;
            if (faves != null && !faves.contains(str(t, "taskid"))) continue;
            found.add(t);
        }
        Comparator<JSONObject> byId = Comparator.comparingLong(t -> lng(t, "taskid"));
        Comparator<JSONObject> c;
        switch (num(p.get("order"), 4)) {
            case 1: c = Comparator.comparingLong(t -> lng(t, "endtime")); break;
            case 2: c = Comparator.comparingLong((JSONObject t) -> lng(t, "laudnum")).reversed(); break;
            case 3: c = Comparator.comparingLong((JSONObject t) -> lng(t, "realcash")).reversed(); break;
            default: c = Comparator.comparingLong((JSONObject t) -> lng(t, "pubtime")).reversed();
        }
        found.sort(c.thenComparing(byId));

        JSONArray list = new JSONArray();
        long from = (long) (page - 1) * perpage;
        for (long i = from; i < found.size() && i < from + perpage; i++) {
            JSONObject t = found.get((int) i);
            list.put(pick(t, "taskid", "tasktitle", "taskdesc", "realcash", "source", "endtime", "laudnum"));
        }
        return ok().put("list", list);
    }

    private boolean taskHasTag(JSONObject t, String tag) throws JSONException {
        for (String id : str(t, "tasktag").split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            if (id.equals(tag)) return true;
            JSONObject tg = find(tags, "tagid", id);
            if (tg != null && tag.equals(str(tg, "parentid"))) return true;
        }
        return false;
    }

    private JSONObject taskInfo(Map<String, String> p) throws JSONException {
        JSONObject t = find(tasks, "taskid", p.get("taskid"));
        if (t == null) return ret("1");
        JSONObject info = pick(t, "taskid", "tasktitle", "taskdesc", "realcash", "source", "lang", "pubtime",
                "endtime", "tasktag", "laudnum", "hadattach", "url");
        return ok().put("info", info);
    }

    private JSONObject taskDigg(Session s, Map<String, String> p) throws JSONException {
        JSONObject t = find(tasks, "taskid", p.get("taskid"));
        if (t == null) return ret("1");
        String key = str(t, "taskid") + (s.uid != null ? "|u" + s.uid : "|s" + s.id);
        if (!likes.add(key)) return ret("102");
        t.put("laudnum", String.valueOf(lng(t, "laudnum") + 1));
        return ret(s.uid != null ? "0" : "-101");
    }

    private JSONObject taskPoint(Session s, Map<String, String> p) throws JSONException {
        JSONObject t = find(tasks, "taskid", p.get("taskid"));
        String text = p.getOrDefault("newcomment", "");
        if (!text.isEmpty()) {
            if (s.uid == null) return ret("-101");
            if (t == null) return ret("1");
            comments.computeIfAbsent(str(t, "taskid"), k -> new ArrayList<>())
                    .add(new JSONObject().put("content", text).put("uid", s.uid).put("addtime", now()));
            return ok();
        }
        if (t == null) return ret("1");
        return ok().put("list", new JSONArray(comments.getOrDefault(str(t, "taskid"), List.of())));
    }

    private JSONObject taskCollect(Session s, Map<String, String> p) throws JSONException {
        if (s.uid == null) return ret("-101");
        JSONObject t = find(tasks, "taskid", p.get("taskid"));
        if (t == null) return ret("1");
        if (!collections.computeIfAbsent(s.uid, k -> new LinkedHashSet<>()).add(str(t, "taskid"))) return ret("101");
        return ok();
    }

    private JSONObject tagList(Map<String, String> p) throws JSONException {
        String parent = p.get("parentid");
        JSONArray list = new JSONArray();
        for (JSONObject t : tags) {
            if (parent == null || parent.equals(str(t, "parentid"))) list.put(t);
        }
        return ok().put("list", list);
    }

    private JSONObject login(Session s, Map<String, String> p) throws JSONException {
        String username = p.getOrDefault("username", "");
        String token = p.getOrDefault("token", "");
        if (username.isEmpty() && !token.isEmpty() && p.containsKey("logintype")) {
            String type = p.get("logintype");
            for (JSONObject u : users) {
                if (type.equals(str(u, "logintype")) && token.equals(str(u, "logintoken"))) {
                    s.uid = str(u, "uid");
                    return ok().put("info", info(u));
                }
            }
            return ret("3");
        }
        String password = p.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) return ret("-100");
        JSONObject u = find(users, "username", username);
        if (u == null) u = find(users, "phone", username);
        if (u == null) u = find(users, "email", username);
        if (u == null) return ret("3");
        if (!password.equals(str(u, "password"))) return ret("4");
        if ("0".equals(str(u, "status"))) return ret("5");
        s.uid = str(u, "uid");
        return ok().put("info", info(u));
    }

    private JSONObject register(Session s, Map<String, String> p) throws JSONException {
        String regfrom = p.getOrDefault("regfrom", "");
        if (!regfrom.isEmpty()) { // third-party sign-in
            String account = p.getOrDefault("account", "");
            JSONObject u = boundUser(regfrom, account);
            if (u == null) {
                String nickname = p.getOrDefault("nickname", "");
                u = newUser(regfrom + "_" + account, "", nickname, "", "");
                u.put("logintype", regfrom).put("logintoken", p.getOrDefault("token", ""));
                bindings(u).put(binding(regfrom, account));
            }
            s.uid = str(u, "uid");
            return ok().put("info", info(u));
        }
        String username = p.getOrDefault("username", "").trim();
        if (username.isEmpty()) return ret("-100");
        if (find(users, "username", username) != null) return ret("1");
        String password = p.getOrDefault("password", "");
        if (password.length() < 6) return ret("2");
        String phone = p.getOrDefault("phone", "").trim();
        JSONObject u = newUser(username, password, username, p.getOrDefault("email", ""), phone);
        if (p.containsKey("addtime") && !p.get("addtime").isEmpty()) u.put("addtime", p.get("addtime"));
        if (p.containsKey("addip")) u.put("addip", p.get("addip"));
        if (p.containsKey("status") && !p.get("status").isEmpty()) u.put("status", p.get("status"));
        if (!phone.isEmpty()) bindings(u).put(binding("phone", phone));
        return ok();
    }

    private JSONObject newSmsReg(Session s, Map<String, String> p) throws JSONException {
        String phone = p.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) return ret("-100");
        if (find(users, "phone", phone) != null || boundUser("phone", phone) != null) return ret("10");
        s.regPhone = phone;
        s.regCode = sendSms(phone);
        return ok();
    }

    private JSONObject smsRegValid(Session s, Map<String, String> p) throws JSONException {
        if (s.regPhone == null) return ret("35");
        if (!s.regCode.equals(p.getOrDefault("code", "").trim())) return ret("34");
        String phone = s.regPhone;
        JSONObject u = newUser(phone, "", phone, "", phone);
        u.put("logintype", "phone").put("logintoken", hex(16));
        bindings(u).put(binding("phone", phone));
        s.uid = str(u, "uid");
        s.regPhone = null;
        s.regCode = null;
        return ok().put("info", info(u));
    }

    private JSONObject changePassword(Session s, Map<String, String> p) throws JSONException {
        JSONObject u = current(s);
        if (u == null) return ret("-101");
        String newpwd = p.getOrDefault("newpwd", "");
        if (newpwd.isEmpty()) return ret("-100");
        String old = str(u, "password");
        if (!old.isEmpty() && !old.equals(p.getOrDefault("oldpwd", ""))) return ret("4");
        u.put("password", newpwd);
        return ok();
    }

    private JSONObject changeNickname(Session s, Map<String, String> p) throws JSONException {
        JSONObject u = current(s);
        if (u == null) return ret("-101");
        String nickname = p.getOrDefault("nickname", "").trim();
        if (nickname.isEmpty()) return ret("-100");
        u.put("nickname", nickname);
        return ok();
    }

    private JSONObject feedback(Session s, Map<String, String> p) throws JSONException {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) return ret("-100");
        feedback.add(new JSONObject().put("content", content).put("uid", s.uid == null ? "" : s.uid)
                .put("addtime", now()));
        return ok();
    }

    private JSONObject getSubscribe(Session s) throws JSONException {
        if (current(s) == null) return ret("-101");
        JSONObject stored = settings.getOrDefault(s.uid, new JSONObject());
        JSONObject info = new JSONObject();
        for (String k : SUBSCRIBE_KEYS) info.put(k, stored.has(k) ? stored.get(k) : JSONObject.NULL);
        return ok().put("info", info);
    }

    private JSONObject setSubscribe(Session s, Map<String, String> p) throws JSONException {
        if (current(s) == null) return ret("-101");
        JSONObject stored = settings.computeIfAbsent(s.uid, k -> new JSONObject());
        for (String k : SUBSCRIBE_KEYS) {
            if (p.containsKey(k)) stored.put(k, p.get(k));
        }
        return ok();
    }

    private JSONObject oauthBind(Session s, Map<String, String> p) throws JSONException {
        JSONObject u = current(s);
        if (u == null) return ret("-101");
        String type = p.getOrDefault("type", ""), account = p.getOrDefault("account", "");
        if (!OAUTH_TYPES.contains(type) || account.isEmpty()) return ret("-100").put("info", info(u));
        JSONObject other = boundUser(type, account);
        if (other != null && other != u) return ret("57").put("info", info(u));
        replaceBinding(u, binding(type, account));
        return ok().put("info", info(u));
    }

    private JSONObject phoneBindSms(Session s, Map<String, String> p) throws JSONException {
        JSONObject u = current(s);
        if (u == null) return ret("-101");
        String phone = p.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) return ret("-100");
        JSONObject other = boundUser("phone", phone);
        if (other == null) other = find(users, "phone", phone);
        if (other != null && other != u) return ret("56");
        s.bindPhone = phone;
        s.bindCode = sendSms(phone);
        return ok();
    }

    private JSONObject phoneBindValid(Session s, Map<String, String> p) throws JSONException {
        JSONObject u = current(s);
        if (u == null) return ret("-101");
        if (s.bindPhone == null || !s.bindCode.equals(p.getOrDefault("code", "").trim())) return ret("56");
        replaceBinding(u, binding("phone", s.bindPhone));
        u.put("phone", s.bindPhone);
        s.bindPhone = null;
        s.bindCode = null;
        return ok();
    }

    // ---------------------------------------------------------------- users and bindings

    private JSONObject current(Session s) {
        return s.uid == null ? null : find(users, "uid", s.uid);
    }

    private JSONObject newUser(String username, String password, String nickname, String email, String phone) throws JSONException {
        long uid = 0;
        for (JSONObject u : users) uid = Math.max(uid, lng(u, "uid"));
        JSONObject u = new JSONObject().put("uid", String.valueOf(uid + 1)).put("username", username)
                .put("password", password).put("nickname", nickname).put("email", email).put("phone", phone)
                .put("addtime", now()).put("addip", "127.0.0.1").put("status", "1").put("usertag", "")
                .put("logintype", "").put("logintoken", "").put("bindings", new JSONArray());
        users.add(u);
        return u;
    }

    private static JSONArray bindings(JSONObject u) throws JSONException {
        JSONArray b = u.optJSONArray("bindings");
        if (b == null) {
            b = new JSONArray();
            u.put("bindings", b);
        }
        return b;
    }

    private JSONObject binding(String type, String account) throws JSONException {
        long bid = 0;
        for (JSONObject u : users) {
            JSONArray b = bindings(u);
            for (int i = 0; i < b.length(); i++) bid = Math.max(bid, lng(b.getJSONObject(i), "bid"));
        }
        return new JSONObject().put("bid", String.valueOf(bid + 1)).put("b_type", type).put("b_state", "1")
                .put("verify", "1").put("account", account).put("bidtime", now());
    }

    /** Drops the user's binding(s) of the same type, then adds b. */
    private static void replaceBinding(JSONObject u, JSONObject b) throws JSONException {
        JSONArray old = bindings(u), kept = new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            JSONObject x = old.getJSONObject(i);
            if (!str(x, "b_type").equals(str(b, "b_type"))) kept.put(x);
        }
        kept.put(b);
        u.put("bindings", kept);
    }

    private JSONObject boundUser(String type, String account) throws JSONException {
        for (JSONObject u : users) {
            JSONArray b = bindings(u);
            for (int i = 0; i < b.length(); i++) {
                JSONObject x = b.getJSONObject(i);
                if (type.equals(str(x, "b_type")) && account.equals(str(x, "account"))) return u;
            }
        }
        return null;
    }

    /** The user info object the app parses. */
    private static JSONObject info(JSONObject u) throws JSONException {
        JSONObject info = new JSONObject();
        for (String k : new String[] {"uid", "nickname", "email", "phone", "addtime", "addip", "status", "usertag",
                "logintype", "logintoken"}) {
            info.put(k, str(u, k));
        }
        JSONObject bidlist = new JSONObject();
        for (String type : BIND_TYPES) bidlist.put(type, new JSONArray());
        JSONArray b = bindings(u);
        for (int i = 0; i < b.length(); i++) {
            JSONObject x = b.getJSONObject(i);
            String type = str(x, "b_type");
            if (!bidlist.has(type)) continue;
            bidlist.put(type, new JSONObject().put("bid", str(x, "bid")).put("uid", str(u, "uid"))
                    .put("b_type", type).put("b_state", str(x, "b_state")).put("verify", str(x, "verify"))
                    .put("account", str(x, "account")).put("bidtime", str(x, "bidtime")));
        }
        return info.put("bidlist", bidlist);
    }

    private String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastSms.put(phone, code);
        System.out.println("[sms] " + phone + " code " + code);
        return code;
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject ok() throws JSONException {
        return ret("0");
    }

    private static JSONObject ret(String code) throws JSONException {
        return new JSONObject().put("ret", code);
    }

    /** A copy of the named fields; a missing or null field becomes JSON null. */
    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            Object v = src.opt(k);
            o.put(k, v == null ? JSONObject.NULL : v);
        }
        return o;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : list) {
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }

    /** The field as a string; "" when missing or JSON null. */
    static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    private static long lng(JSONObject o, String key) {
        return num(str(o, key), 0L);
    }

    /** Leading digits (with an optional minus) of s, or def when there are none. */
    static int num(String s, int def) {
        long v = num(s, (long) def);
        return v > Integer.MAX_VALUE || v < Integer.MIN_VALUE ? def : (int) v;
    }

    static long num(String s, long def) {
        if (s == null) return def;
        s = s.trim();
        int i = s.startsWith("-") ? 1 : 0, j = i;
        while (j < s.length() && j - i < 18 && Character.isDigit(s.charAt(j))) j++;
        return j == i ? def : Long.parseLong(s.substring(0, j));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static String read(Path p) {
        try {
            return Files.readString(p, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stub data " + p.toAbsolutePath(), e);
        }
    }
}
