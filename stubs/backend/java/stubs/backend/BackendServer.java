// Stands in for the app's own backend server, which is not available. A small working replacement
// (JDK com.sun.net.httpserver + org.json) that keeps users, sessions, linked accounts (each a folder
// under the data folder) and their files in a data folder. Every backend URL the app uses is
// http://127.0.0.1:<port>/api/<string resource name without a trailing _url>; /web/<name> serves the
// menu pages, /oauth/<provider> a plain provider sign-in page, /share/<token> the sharing links.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final String SESSION_EXPIRED = "Session Expired";
    static final String COOKIE = "sid";
    static final long DEFAULT_MAX = 16106127360L; // 15 GiB per account until a storage plan is validated

    /** Link endpoint → provider key stored with the account (the group the app's rows use). */
    static final Map<String, String> LINK_ENDPOINTS = new LinkedHashMap<>();
    static {
        LINK_ENDPOINTS.put("gdrive_service", "gdrive");
        LINK_ENDPOINTS.put("gsuite_service", "gsuite");
        LINK_ENDPOINTS.put("onedrive_service", "onedrive");
        LINK_ENDPOINTS.put("onedrive_business_service", "onedrivebusiness");
        LINK_ENDPOINTS.put("dropbox_service", "dropbox");
        LINK_ENDPOINTS.put("dropbox_business_service", "dropboxbusiness");
        LINK_ENDPOINTS.put("box_service", "box");
        LINK_ENDPOINTS.put("box_business_service", "boxbusiness");
        LINK_ENDPOINTS.put("s3drive_service", "s3drive");
        LINK_ENDPOINTS.put("unix_service", "unix");
    }

    final File dataDir;
    final int port;
    final HttpServer http;
    final ExecutorService pool;
    final Object lock = new Object();
    final SecureRandom random = new SecureRandom();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Set<String> paidTokens = ConcurrentHashMap.newKeySet();
    final FileActions files = new FileActions(this);
    /** users{}, resetCodes{code: username}, links{token: {...}}, nextAccount, nextId. */
    JSONObject state;
    volatile long replyDelay;

    static final class Session {
        final String username;
        int editingFilter = -1; // row_id of the filter last loaded with updateFilter (updateFilterData has none)
        Session(String username) { this.username = username; }
    }

    /** A reply with a status other than 200 (the settings call expects an HTTP error for a wrong password). */
    static final class Status extends RuntimeException {
        final int code;
        final JSONObject body;
        Status(int code, JSONObject body) { super("HTTP " + code); this.code = code; this.body = body; }
    }

    BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        this.dataDir.mkdirs();
        File stateFile = new File(this.dataDir, "state.json");
        try {
            state = stateFile.exists() ? new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
            for (String key : new String[] {"users", "resetCodes", "links"}) {
                if (!state.has(key)) state.put(key, new JSONObject());
            }
        } catch (org.json.JSONException e) {
            throw new IOException("Unreadable " + stateFile, e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        this.port = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- start, stop, test hooks

    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer server = new BackendServer(port, dataDir);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dataDir = new File(args.length > 1 ? args[1] : "./backend-data");
        BackendServer server = start(port, dataDir);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port + "/ (data: " + server.dataDir + ")");
        Thread.currentThread().join();
    }

    /** Delays the answers to file-manager JSON actions by this many ms (0: none), as a slow server does. */
    public void setReplyDelay(long ms) {
        replyDelay = ms;
    }

    /** Marks a purchase token paid; the two validation calls refuse every token not marked here. */
    public void markPaid(String purchaseToken) {
        paidTokens.add(purchaseToken);
    }

    /** The code of the last reset mail sent to this user (from the outbox), or null. */
    public String lastResetCode(String username) {
        String code = null;
        try {
            for (String line : Files.readAllLines(new File(dataDir, "outbox.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(" ");
                if (parts.length == 3 && parts[0].equals(username)) code = parts[2];
            }
        } catch (IOException e) {
            return null;
        }
        return code;
    }

    /** The folder holding a linked account's files, or null when the user has no account of that name. */
    public File accountFolder(String username, String accountName) {
        synchronized (lock) {
            JSONObject user = user(username);
            JSONObject account = user == null ? null : account(user, accountName);
            return account == null ? null : folder(account);
        }
    }

    public void setRole(String username, String role) {
        synchronized (lock) {
            try {
                user(username).put("role", role);
                save();
            } catch (Exception e) {
                throw new IllegalArgumentException("No user " + username, e);
            }
        }
    }

    /** Links an account without a provider sign-in; returns its display name. */
    public String linkAccount(String username, String provider) {
        synchronized (lock) {
            try {
                String name = newAccount(user(username), provider).getString("name");
                save();
                return name;
            } catch (Exception e) {
                throw new IllegalArgumentException("No user " + username, e);
            }
        }
    }

    /** Marks a linked account expired (the app then offers re-authentication) or live again. */
    public void setExpired(String username, String accountName, boolean expired) {
        synchronized (lock) {
            try {
                account(user(username), accountName).put("expired", expired);
                save();
            } catch (Exception e) {
                throw new IllegalArgumentException("No account " + accountName, e);
            }
        }
    }

    /** Adds a support answer to the user's chat (a row the app shows as sent to the user). */
    public void supportReply(String username, String text) {
        synchronized (lock) {
            try {
                addChat(user(username), text, true);
                save();
            } catch (Exception e) {
                throw new IllegalArgumentException("No user " + username, e);
            }
        }
    }

    /** Adds a notification with one message. */
    public void addNotification(String username, String operation, String message) {
        synchronized (lock) {
            try {
                JSONObject n = notification(user(username), operation, 0);
                n.put("notificationMessage", message);
                save();
            } catch (Exception e) {
                throw new IllegalArgumentException("No user " + username, e);
            }
        }
    }

    /** The stored crash reports (each the JSON the app sent), oldest first. */
    public List<String> crashReports() {
        List<String> reports = new ArrayList<>();
        File[] list = new File(dataDir, "crash-reports").listFiles();
        if (list != null) {
            java.util.Arrays.sort(list);
            for (File f : list) {
                try {
                    reports.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
        }
        return reports;
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/web/")) {
                String name = path.substring(5);
                send(ex, 200, "text/html; charset=utf-8", page(name, "<p>Stand-in page for " + esc(name) + ".</p>"));
            } else if (path.equals("/oauth/redirect")) {
                send(ex, 200, "text/html; charset=utf-8", page("Signed in", "<p>You may close this page.</p>"));
            } else if (path.startsWith("/oauth/")) {
                oauth(ex, path.substring(7));
            } else if (path.startsWith("/share/")) {
                files.share(ex, path.substring(7));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t));
            } catch (Throwable ignored) {
            }
        } finally {
            ex.close();
        }
    }

    void api(HttpExchange ex, String name) throws Exception {
        String method = ex.getRequestMethod();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (name.equals("filemanager") && (method.equals("GET") || method.equals("HEAD"))) {
            files.download(ex, sessionUser(ex));
            return;
        }
        if (name.equals("filemanager") && contentType.startsWith("multipart/form-data")) {
            JSONObject reply;
            String username = sessionUser(ex);
            byte[] body = readAll(ex.getRequestBody());
            synchronized (lock) {
                reply = username == null ? expired() : files.upload(user(username), contentType, body);
                save();
            }
            sendJson(ex, 200, reply);
            return;
        }
        if (name.equals("edit_display_name")) {
            JSONObject reply;
            String username = sessionUser(ex);
            synchronized (lock) {
                reply = username == null ? expired() : renameAccount(user(username), query(ex));
                save();
            }
            sendJson(ex, 200, reply);
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            sendJson(ex, 400, fail("The request body is not a JSON object."));
            return;
        }
        if (name.equals("filemanager") && replyDelay > 0) Thread.sleep(replyDelay); // outside the lock: others go on
        JSONObject reply;
        int status = 200;
        synchronized (lock) {
            try {
                reply = dispatch(ex, name, body);
            } catch (Status s) {
                status = s.code;
                reply = s.body;
            }
            save();
        }
        if (reply == null) {
            sendJson(ex, 404, fail("Unknown endpoint " + name));
        } else {
            sendJson(ex, status, reply);
        }
    }

    JSONObject dispatch(HttpExchange ex, String name, JSONObject b) throws Exception {
        switch (name) {
            case "login_service": return login(ex, b);
            case "signup_service": return signup(ex, b);
            case "newpassword_service": return forgotPassword(b);
            case "resetpassword_service": return resetPassword(b);
            case "validate_arrangify_subscription": return validatePurchase(b, "titanium");
            case "validate_pro_subscription_upgrade": return validatePurchase(b, "gold");
            case "crash_report": return crashReport(b);
            default:
        }
        Session session = session(ex);
        JSONObject user = session == null ? null : user(session.username);
        if (user == null) {
            String action = b.optString("action");
            // getContent and getPermissions read "result" as a string / array: leave it out.
            if (name.equals("filemanager") && (action.equals("getContent") || action.equals("getPermissions"))) {
                return new JSONObject().put("success", false).put("error", SESSION_EXPIRED);
            }
            return expired();
        }
        switch (name) {
            case "dashboard_service": return dashboard(user, b);
            case "usage_dashboard": return usage(user, b);
            case "support_controller": return support(user, b);
            case "update_preferences": return preferences(user, b);
            case "update_settings": return settings(user, b);
            case "update_filters": return filters(session, user, b);
            case "notifications": return notifications(user, b);
            case "search": return files.search(user, b);
            case "filemanager": return files.action(user, b);
            default:
        }
        String provider = LINK_ENDPOINTS.get(name);
        return provider == null ? null : link(user, provider, b);
    }

    // ---------------------------------------------------------------- users and sessions

    JSONObject login(HttpExchange ex, JSONObject b) throws Exception {
        String username = b.optString("username");
        JSONObject user = user(username);
        if (user == null || !checkPassword(user, b.optString("password"))) {
            return new JSONObject().put("result", new JSONObject().put("success", false).put("error", "Invalid username or password."));
        }
        newSession(ex, username);
        return ok().put("result", ok().put("success", true).put("role", user.getString("role")));
    }

    JSONObject signup(HttpExchange ex, JSONObject b) throws Exception {
        String username = b.optString("username");
        String email = b.optString("email");
        String password = b.optString("password");
        String error = null;
        if (username.trim().isEmpty() || email.trim().isEmpty()) error = "Username and email are required.";
        else if (password.trim().length() < 7) error = "The password needs at least 7 characters.";
        else if (user(username) != null) error = "That username is taken.";
        if (error != null) return fail(error);
        JSONObject user = new JSONObject()
                .put("email", email)
                .put("name", username)
                .put("role", "basic")
                .put("max", DEFAULT_MAX)
                .put("prefs", new JSONObject())
                .put("filters", new JSONArray())
                .put("chats", new JSONArray())
                .put("notifications", new JSONArray())
                .put("accounts", new JSONArray())
                .put("permissions", new JSONObject());
        setPassword(user, password);
        state.getJSONObject("users").put(username, user);
        newSession(ex, username);
        return ok().put("result", ok().put("success", true).put("role", "basic"));
    }

    JSONObject forgotPassword(JSONObject b) throws Exception {
        String username = b.optString("username");
        JSONObject user = user(username);
        if (user == null || !user.getString("email").equalsIgnoreCase(b.optString("email").trim())) {
            return fail("No user with that username and email.");
        }
        JSONObject codes = state.getJSONObject("resetCodes");
        for (String code : keys(codes)) {
            if (codes.getString(code).equals(username)) codes.remove(code);
        }
        String code = token(4).toUpperCase();
        codes.put(code, username);
        Files.write(new File(dataDir, "outbox.txt").toPath(),
                (username + " " + user.getString("email") + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        return ok().put("result", ok().put("success", true));
    }

    JSONObject resetPassword(JSONObject b) throws Exception {
        JSONObject codes = state.getJSONObject("resetCodes");
        String code = b.optString("code").trim();
        String password = b.optString("newPassword");
        if (!codes.has(code)) return fail("Invalid reset code.");
        if (!password.equals(b.optString("confirmPassword"))) return fail("The passwords do not match.");
        if (password.trim().length() < 7) return fail("The password needs at least 7 characters.");
        JSONObject user = user(codes.getString(code));
        codes.remove(code);
        if (user == null) return fail("Invalid reset code.");
        setPassword(user, password);
        return ok().put("result", ok().put("success", true));
    }

    JSONObject validatePurchase(JSONObject b, String role) throws Exception {
        JSONObject user = user(b.optString("username"));
        if (user == null || !paidTokens.contains(b.optString("purchaseToken"))) {
            return fail("The purchase could not be validated.");
        }
        user.put("role", role);
        if (b.has("max")) user.put("max", Long.parseLong(b.getString("max")));
        return ok().put("result", ok().put("success", true));
    }

    JSONObject crashReport(JSONObject b) throws Exception {
        File dir = new File(dataDir, "crash-reports");
        dir.mkdirs();
        String name = String.format("%013d-%s.json", System.currentTimeMillis(), token(3));
        Files.write(new File(dir, name).toPath(), b.toString(2).getBytes(StandardCharsets.UTF_8));
        return ok().put("result", ok().put("success", true));
    }

    JSONObject settings(JSONObject user, JSONObject b) throws Exception {
        if (b.optString("action").equals("getDetails")) {
            return ok().put("result", ok().put("success", true).put("name", user.getString("name")).put("email", user.getString("email")));
        }
        if (!checkPassword(user, b.optString("oldPassword"))) {
            // The app takes any HTTP error of this call as "incorrect password".
            throw new Status(403, fail("Incorrect password."));
        }
        String name = b.optString("name").trim();
        String email = b.optString("email").trim();
        String newPassword = b.optString("newPassword");
        if (name.isEmpty() || email.isEmpty()) return fail("Name and email are required.");
        if (!newPassword.isEmpty() && newPassword.trim().length() < 7) return fail("The password needs at least 7 characters.");
        user.put("name", name).put("email", email);
        if (!newPassword.isEmpty()) setPassword(user, newPassword);
        return ok().put("result", ok().put("success", true));
    }

    static final String[] PREFERENCES = {"date_format", "compress_extension", "encrypt_extension", "overwrite_file",
            "dark_theme", "shared_drives", "smart_view", "custom_view"};

    JSONObject preferences(JSONObject user, JSONObject b) throws Exception {
        JSONObject prefs = user.getJSONObject("prefs");
        JSONObject result = ok().put("success", true);
        if (b.optString("action").equals("getDetails")) {
            for (String key : PREFERENCES) {
                if (prefs.has(key)) result.put(key, prefs.getString(key));
            }
        } else {
            for (String key : PREFERENCES) {
                if (b.has(key)) prefs.put(key, b.getString(key));
            }
        }
        return ok().put("result", result);
    }

    static final String[] FILTER_FIELDS = {"filter_name", "source", "name", "extension", "size_condition", "size_value",
            "size_unit", "date", "drive", "target_name"};

    JSONObject filters(Session session, JSONObject user, JSONObject b) throws Exception {
        JSONArray filters = user.getJSONArray("filters");
        String action = b.optString("action");
        switch (action) {
            case "getFilter": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < filters.length(); i++) {
                    JSONObject f = filters.getJSONObject(i);
                    list.put(new JSONObject().put("row_id", f.getInt("id")).put("id", f.getInt("id")).put("filter_name", f.getString("filter_name")));
                }
                return ok().put("result", ok().put("success", true).put("filter_array", list));
            }
            case "updateFilter": {
                int index = filterIndex(filters, b.optInt("row_id", -1));
                if (index < 0) return fail("No such filter.");
                JSONObject f = filters.getJSONObject(index);
                JSONObject copy = new JSONObject();
                for (String key : FILTER_FIELDS) copy.put(key, f.optString(key));
                session.editingFilter = f.getInt("id");
                return ok().put("result", ok().put("success", true).put("filter", copy));
            }
            case "updateFilterData": {
                // The request names no filter: it is the one this session last loaded.
                int index = filterIndex(filters, session.editingFilter);
                if (index < 0) return fail("No filter is being edited.");
                if (b.optString("update_filter_name").trim().isEmpty()) return fail("The filter needs a name.");
                JSONObject f = filters.getJSONObject(index);
                for (String key : FILTER_FIELDS) f.put(key, b.optString("update_" + key));
                return ok().put("result", ok().put("success", true));
            }
            case "deleteFilter": {
                int index = filterIndex(filters, b.optInt("row_id", -1));
                if (index < 0) return fail("No such filter.");
                filters.remove(index);
                return ok().put("result", ok().put("success", true));
            }
            case "": {
                if (b.optString("filter_name").trim().isEmpty()) return fail("The filter needs a name.");
                int id = nextId();
                JSONObject f = new JSONObject().put("id", id);
                for (String key : FILTER_FIELDS) f.put(key, b.optString(key.equals("name") ? "filename" : key));
                filters.put(f);
                return ok().put("result", ok().put("success", true));
            }
            default:
                return fail("Unknown action " + action);
        }
    }

    static int filterIndex(JSONArray filters, int id) throws Exception {
        for (int i = 0; i < filters.length(); i++) {
            if (filters.getJSONObject(i).getInt("id") == id) return i;
        }
        return -1;
    }

    JSONObject support(JSONObject user, JSONObject b) throws Exception {
        if (b.optString("action").equals("addChat")) {
            addChat(user, b.optString("chatText"), false);
            return ok().put("result", ok().put("success", true));
        }
        return ok().put("result", ok().put("success", true).put("supportChats", user.getJSONArray("chats")));
    }

    void addChat(JSONObject user, String text, boolean toUser) throws Exception {
        user.getJSONArray("chats").put(new JSONObject()
                .put("supportChatId", nextId())
                .put("chatText", text)
                .put("entryTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("sendToUser", toUser));
    }

    JSONObject notifications(JSONObject user, JSONObject b) throws Exception {
        JSONArray list = user.getJSONArray("notifications");
        switch (b.optString("action")) {
            case "getNotifications":
                return ok().put("result", ok().put("success", true).put("data", list));
            case "clearAll":
                user.put("notifications", new JSONArray());
                return ok().put("result", ok().put("success", true));
            case "clear":
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("notificationId").equals(b.optString("notificationId"))) {
                        list.remove(i);
                        return ok().put("result", ok().put("success", true));
                    }
                }
                return fail("No such notification.");
            default:
                return fail("Unknown action " + b.optString("action"));
        }
    }

    JSONObject notification(JSONObject user, String operation, int failures) throws Exception {
        JSONObject n = new JSONObject()
                .put("notificationId", String.valueOf(nextId()))
                .put("operation", operation)
                .put("numberOfFailures", failures);
        user.getJSONArray("notifications").put(n);
        return n;
    }

    // ---------------------------------------------------------------- dashboard, usage, linked accounts

    JSONObject dashboard(JSONObject user, JSONObject b) throws Exception {
        JSONArray accounts = user.getJSONArray("accounts");
        switch (b.optString("action")) {
            case "getAllAccounts": {
                JSONArray data = new JSONArray();
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject a = accounts.getJSONObject(i);
                    data.put(new JSONObject()
                            .put("type", a.optBoolean("expired") ? "expiredAccount" : "account")
                            .put("provider", a.getString("provider"))
                            .put("email", a.getString("name")));
                }
                return ok().put("success", true).put("data", data);
            }
            case "getActiveAccountsByProvider": {
                String provider = b.optString("provider", "all");
                JSONArray data = new JSONArray();
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject a = accounts.getJSONObject(i);
                    if (!a.optBoolean("expired") && (provider.equals("all") || provider.equals(a.getString("provider")))) {
                        data.put(new JSONObject().put("type", "account").put("provider", a.getString("provider")).put("driveName", a.getString("name")));
                    }
                }
                return ok().put("success", true).put("data", data);
            }
            case "getDashboardMessage": {
                String base = "http://127.0.0.1:" + port + "/web/";
                return ok().put("success", true).put("data", new JSONObject()
                        .put("version_update", new JSONObject().put("app_version", "0")
                                .put("message", "A new version is available: <a href=\"%s\">update</a>").put("url", base + "update"))
                        .put("upgrade_to_pro", new JSONObject()
                                .put("message", "More storage and features: <a href=\"%s\">upgrade</a>").put("url", base + "upgrade")));
            }
            case "removeAccount": {
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject a = accounts.getJSONObject(i);
                    if (a.getString("name").equals(b.optString("accountName"))) {
                        accounts.remove(i);
                        FileActions.deleteTree(folder(a));
                        return ok().put("success", true);
                    }
                }
                return ok().put("success", false).put("error", "No such account.");
            }
            case "getDropboxGroups": {
                JSONObject a = account(user, b.optString("accountName"));
                if (a == null || !a.getString("provider").equals("dropboxbusiness")) {
                    return ok().put("success", false).put("error", "Not a Dropbox Business account.");
                }
                JSONArray data = new JSONArray();
                for (String[] g : FileActions.TEAM_GROUPS) data.put(new JSONObject().put("groupId", g[0]).put("groupName", g[1]));
                return ok().put("success", true).put("data", data);
            }
            case "grantAccessToDropboxTeamFolder":
                return files.grantTeamFolder(user, b);
            default:
                return ok().put("success", false).put("error", "Unknown action " + b.optString("action"));
        }
    }

    static final Map<String, List<String>> AGGREGATES = new HashMap<>();
    static {
        AGGREGATES.put("allGdrive", java.util.Arrays.asList("gdrive", "gsuite", "gdrivebusiness"));
        AGGREGATES.put("allOnedrive", java.util.Arrays.asList("onedrive", "onedrivebusiness"));
        AGGREGATES.put("allDropbox", java.util.Arrays.asList("dropbox", "dropboxbusiness"));
        AGGREGATES.put("allBox", java.util.Arrays.asList("box", "boxbusiness"));
        AGGREGATES.put("allS3drive", java.util.Arrays.asList("s3drive"));
        AGGREGATES.put("allDrives", null);
    }

    /** Live accounts of an aggregate view ("allX"). */
    List<JSONObject> aggregate(JSONObject user, String view) throws Exception {
        List<String> providers = AGGREGATES.get(view);
        List<JSONObject> list = new ArrayList<>();
        JSONArray accounts = user.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (!a.optBoolean("expired") && (providers == null || providers.contains(a.getString("provider")))) list.add(a);
        }
        return list;
    }

    JSONObject usage(JSONObject user, JSONObject b) throws Exception {
        String driveName = b.optString("driveName");
        List<JSONObject> accounts;
        String provider;
        if (AGGREGATES.containsKey(driveName)) {
            accounts = aggregate(user, driveName);
            provider = AGGREGATES.get(driveName) == null ? "all" : AGGREGATES.get(driveName).get(0);
        } else {
            JSONObject a = account(user, driveName);
            if (a == null) return ok().put("success", false).put("error", "No such account.");
            accounts = java.util.Collections.singletonList(a);
            provider = a.getString("provider");
        }
        long used = 0;
        long total = 0;
        for (JSONObject a : accounts) {
            used += FileActions.size(folder(a));
            total += user.getLong("max");
        }
        return ok().put("success", true).put("data", new JSONObject()
                .put("driveName", driveName).put("provider", provider)
                .put("used", used).put("remaining", Math.max(0, total - used)).put("total", total));
    }

    JSONObject link(JSONObject user, String provider, JSONObject b) throws Exception {
        boolean reauthenticate = b.optBoolean("reauthenticate");
        String credential;
        switch (provider) {
            case "dropbox": credential = b.optString("accessToken"); break;
            case "box": case "boxbusiness":
                credential = b.optString("refreshToken").isEmpty() ? "" : b.optString("accessToken");
                break;
            case "s3drive":
                credential = b.optString("secretAccessKey").isEmpty() ? "" : b.optString("accessKey");
                break;
            case "unix": credential = b.optString("username"); break;
            default: credential = b.optString("authCode");
        }
        // The stand-in sign-ins (the /oauth pages, the Box SDK stand-in, the tests' Google and Dropbox answers)
        // hand out codes and tokens that are the name of the account signed in to; S3 is named by its access
        // key, Unix by the user. Linking a name already linked makes that account live again.
        if (credential.trim().isEmpty()) return fail("The provider did not authorise the account.");
        JSONObject account;
        if (reauthenticate && !b.optString("accountName").isEmpty()) {
            account = account(user, b.optString("accountName"));
            if (account == null) return fail("No such account.");
            account.put("expired", false);
        } else {
            account = account(user, credential);
            if (account == null) account = newAccount(user, provider, credential);
            account.put("expired", false);
        }
        return ok().put("result", ok().put("success", true).put("displayName", account.getString("name")));
    }

    JSONObject newAccount(JSONObject user, String provider) throws Exception {
        int n = 1;
        while (account(user, provider + "-" + n) != null) n++;
        return newAccount(user, provider, provider + "-" + n);
    }

    JSONObject newAccount(JSONObject user, String provider, String name) throws Exception {
        int folder = state.optInt("nextAccount", 1);
        state.put("nextAccount", folder + 1);
        JSONObject account = new JSONObject()
                .put("name", name)
                .put("provider", provider)
                .put("folder", folder + "-" + provider)
                .put("expired", false);
        folder(account).mkdirs();
        user.getJSONArray("accounts").put(account);
        return account;
    }

    JSONObject renameAccount(JSONObject user, Map<String, List<String>> q) throws Exception {
        String oldName = first(q, "name");
        String newName = first(q, "value");
        JSONObject account = oldName == null ? null : account(user, oldName);
        if (account == null) return ok().put("success", false).put("errorMessage", "No such account.");
        if (newName == null || newName.trim().isEmpty()) return ok().put("success", false).put("errorMessage", "The name cannot be blank.");
        if (!newName.equals(oldName) && account(user, newName) != null) {
            return ok().put("success", false).put("errorMessage", "Name already used.");
        }
        account.put("name", newName);
        return ok().put("success", true);
    }

    // ---------------------------------------------------------------- oauth stand-in page

    void oauth(HttpExchange ex, String provider) throws IOException {
        Map<String, List<String>> q = query(ex);
        String redirect = first(q, "redirect_uri");
        if (redirect == null) redirect = "http://127.0.0.1:" + port + "/oauth/redirect";
        String login = first(q, "login");
        if (login != null && !login.trim().isEmpty()) {
            // Signed in and allowed: back to the app's redirect with a code naming the account (see link).
            ex.getResponseHeaders().set("Location", redirect + "?code=" + login.trim());
            send(ex, 302, "text/html; charset=utf-8", "");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", page("Sign in to " + provider,
                "<p>Stand-in sign-in page for " + esc(provider) + ".</p>"
                        + "<form method=\"get\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(redirect) + "\">"
                        + "<p><input name=\"login\" placeholder=\"Account\"> <button id=\"allow\">Allow</button></p></form>"
                        + "<p><a id=\"deny\" href=\"" + esc(redirect) + "?error=access_denied\">Deny</a></p>"));
    }

    // ---------------------------------------------------------------- state helpers

    JSONObject user(String username) {
        return username == null ? null : state.optJSONObject("users") == null ? null : state.optJSONObject("users").optJSONObject(username);
    }

    static JSONObject account(JSONObject user, String name) {
        JSONArray accounts = user.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a.optString("name").equals(name)) return a;
        }
        return null;
    }

    File folder(JSONObject account) {
        return new File(new File(dataDir, "accounts"), account.optString("folder"));
    }

    int nextId() throws Exception {
        int id = state.optInt("nextId", 1);
        state.put("nextId", id + 1);
        return id;
    }

    void save() {
        try {
            File tmp = new File(dataDir, "state.json.tmp");
            Files.write(tmp.toPath(), state.toString(1).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(dataDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot save the state", e);
        }
    }

    void newSession(HttpExchange ex, String username) {
        String sid = token(16);
        sessions.put(sid, new Session(username));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
    }

    Session session(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    Session s = sessions.get(kv[1].replace("\"", ""));
                    if (s != null) return s;
                }
            }
        }
        return null;
    }

    String sessionUser(HttpExchange ex) {
        Session s = session(ex);
        return s == null ? null : s.username;
    }

    void setPassword(JSONObject user, String password) throws Exception {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.put("password", Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash(password, salt)));
    }

    static boolean checkPassword(JSONObject user, String password) {
        try {
            String[] parts = user.getString("password").split(":");
            return MessageDigest.isEqual(Base64.getDecoder().decode(parts[1]), hash(password, Base64.getDecoder().decode(parts[0])));
        } catch (Exception e) {
            return false;
        }
    }

    static byte[] hash(String password, byte[] salt) throws Exception {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) list.add(it.next());
        return list;
    }

    // ---------------------------------------------------------------- replies

    static JSONObject ok() {
        return new JSONObject();
    }

    /** Failure in the result envelope: {"result":{"success":false,"error":E}}. */
    static JSONObject fail(String error) {
        try {
            return new JSONObject().put("result", new JSONObject().put("success", false).put("error", error));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Session expired, in both envelopes: the result-style and the top-level readers each find theirs. */
    static JSONObject expired() throws Exception {
        return fail(SESSION_EXPIRED).put("success", false).put("error", SESSION_EXPIRED);
    }

    static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString());
    }

    static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Query parameters in order, repeated keys kept. Values are percent-decoded only ('+' stays). */
    static Map<String, List<String>> query(HttpExchange ex) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String first(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
