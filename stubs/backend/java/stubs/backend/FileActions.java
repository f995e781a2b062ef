// Part of the stand-in for the app's backend server (see BackendServer): the file work on the linked
// accounts' folders. An entry's id is its path relative to its account folder ("" = the account root).
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

final class FileActions {
    /** Groups a Dropbox Business team offers (getDropboxGroups). */
    static final String[][] TEAM_GROUPS = {{"everyone", "Everyone"}, {"admins", "Admins"}};
    /** Comment on a zip entry whose data is salt|iv|AES-GCM(bytes) under the zip password. */
    static final String ENCRYPTED_ENTRY = "aes-256-gcm/pbkdf2";
    static final Pattern SHARD = Pattern.compile("(.+)\\.shard(\\d+)of(\\d+)");

    final BackendServer server;

    FileActions(BackendServer server) {
        this.server = server;
    }

    /** A failure whose message goes back as the reply's error text. */
    static final class Fail extends Exception {
        Fail(String message) { super(message); }
    }

    interface ItemWork {
        void run(JSONObject account, File file) throws Exception;
    }

    // ---------------------------------------------------------------- POST actions

    JSONObject action(JSONObject user, JSONObject b) throws Exception {
        String action = b.optString("action");
        try {
            switch (action) {
                case "list": return list(user, b);
                case "createFolder": return createFolder(user, b);
                case "rename": return rename(user, b);
                case "remove": return remove(user, b);
                case "move": return moveOrCopy(user, b, true);
                case "copy": return moveOrCopy(user, b, false);
                case "compress": return compress(user, b);
                case "extract": return extract(user, b);
                case "encrypt": return crypt(user, b, true);
                case "decrypt": return crypt(user, b, false);
                case "checksum": return checksum(user, b);
                case "getContent": return getContent(user, b);
                case "edit": return edit(user, b);
                case "getPermissions": return getPermissions(user, b);
                case "changePermissions": return changePermissions(user, b);
                case "addPermissions": return addPermissions(user, b);
                case "getSharingLink": return sharingLink(user, b);
                case "shard": return shard(user, b);
                case "unshard": return unshard(user, b);
                case "convert": case "shrink": case "export": return media(user, b, action);
                default: throw new Fail("Unknown action " + action);
            }
        } catch (Fail f) {
            // getContent and getPermissions read "result" as a string / array: a failure leaves it out.
            if (action.equals("getContent") || action.equals("getPermissions")) {
                return new JSONObject().put("success", false).put("error", f.getMessage());
            }
            return BackendServer.fail(f.getMessage());
        }
    }

    static JSONObject success() throws Exception {
        return new JSONObject().put("result", new JSONObject().put("success", true));
    }

    JSONObject list(JSONObject user, JSONObject b) throws Exception {
        String name = str(b, "accountName");
        String view = str(b, "view");
        String fileId = b.optString("fileId");
        JSONArray result = new JSONArray();
        if (name == null && BackendServer.AGGREGATES.containsKey(view) && fileId.isEmpty()) {
            for (JSONObject account : server.aggregate(user, view)) {
                for (File child : children(server.folder(account))) result.put(entry(account, child, false));
            }
        } else {
            JSONObject account = account(user, name, view, fileId);
            File dir = file(account, fileId);
            if (!dir.isDirectory()) throw new Fail("Folder not found.");
            for (File child : children(dir)) result.put(entry(account, child, false));
        }
        return new JSONObject().put("result", result);
    }

    JSONObject search(JSONObject user, JSONObject b) throws Exception {
        String query = b.optString("query").toLowerCase();
        JSONArray result = new JSONArray();
        for (JSONObject account : server.aggregate(user, "allDrives")) {
            searchIn(account, server.folder(account), query, result);
        }
        return new JSONObject().put("success", true).put("result", result);
    }

    void searchIn(JSONObject account, File dir, String query, JSONArray result) throws Exception {
        for (File child : children(dir)) {
            if (result.length() >= 1000) return;
            if (child.getName().toLowerCase().contains(query)) result.put(entry(account, child, true));
            if (child.isDirectory()) searchIn(account, child, query, result);
        }
    }

    JSONObject createFolder(JSONObject user, JSONObject b) throws Exception {
        String parentId = b.optString("parentId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "provider"), parentId);
        File parent = directory(account, parentId);
        File folder = new File(parent, checkName(lastSegment(b.optString("newPath"))));
        if (folder.exists()) throw new Fail("A file or folder with that name already exists.");
        if (!folder.mkdir()) throw new Fail("The folder could not be created.");
        return success().put("result", new JSONObject().put("success", true).put("createdFolderId", id(account, folder)));
    }

    JSONObject rename(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "view"), fileId);
        File file = existing(account, fileId);
        if (fileId.isEmpty()) throw new Fail("The account root cannot be renamed.");
        // newItemPath is built from the client's breadcrumbs: only its last segment, the new name, is used.
        File target = new File(file.getParentFile(), checkName(lastSegment(b.optString("newItemPath"))));
        if (target.equals(file)) return success();
        if (target.exists() && !target.getName().equalsIgnoreCase(file.getName())) {
            throw new Fail("A file or folder with that name already exists.");
        }
        if (!file.renameTo(target)) throw new Fail("The item could not be renamed.");
        return success();
    }

    JSONObject remove(JSONObject user, JSONObject b) throws Exception {
        return eachItem(user, b, "remove", "accounts", (account, file) -> {
            if (file.equals(server.folder(account))) throw new Fail("The account root cannot be deleted.");
            deleteTree(file);
        });
    }

    JSONObject moveOrCopy(JSONObject user, JSONObject b, boolean move) throws Exception {
        String destId = b.optString("destinationFolderId");
        JSONObject destAccount = account(user, str(b, "destinationAccount"), str(b, "destinationProvider"), destId);
        File destDir = directory(destAccount, destId);
        return eachItem(user, b, move ? "move" : "copy", "accounts", (account, file) -> {
            File target = new File(destDir, file.getName());
            if (target.equals(file)) throw new Fail("The item is already in that folder.");
            if (file.isDirectory() && (destDir.toPath().startsWith(file.toPath()))) {
                throw new Fail("A folder cannot go into itself.");
            }
            if (file.equals(server.folder(account))) throw new Fail("The account root cannot be moved.");
            if (file.toPath().startsWith(target.toPath())) throw new Fail("The item cannot replace a folder it is in.");
            target = output(user, destDir, file.getName());
            copyTree(file, target);
            if (move) deleteTree(file);
        });
    }

    JSONObject compress(JSONObject user, JSONObject b) throws Exception {
        String destId = b.optString("destinationFolderId");
        JSONObject destAccount = account(user, str(b, "destinationAccount"), str(b, "destinationProvider"), destId);
        File destDir = directory(destAccount, destId);
        List<File> sources = new ArrayList<>();
        JSONArray ids = array(b, "fileIds");
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            sources.add(existing(account(user, str(array(b, "accounts"), i), str(array(b, "providers"), i), id), id));
        }
        if (sources.isEmpty()) throw new Fail("Nothing to compress.");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        writeZip(zip, sources, b.optString("zipPassword"));
        Files.write(output(user, destDir, b.optString("compressedFilename")).toPath(), zip.toByteArray());
        return success();
    }

    JSONObject extract(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        File zip = existing(account(user, str(b, "accountName"), str(b, "provider"), fileId), fileId);
        String destId = b.optString("destinationFolderId");
        JSONObject destAccount = account(user, str(b, "destinationAccount"), str(b, "destinationProvider"), destId);
        File target = new File(directory(destAccount, destId), checkName(b.optString("folderName").trim()));
        String password = b.optString("zipPassword");
        File temp = Files.createTempDirectory(server.dataDir.toPath(), "extract").toFile();
        try (ZipFile zf = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName().replace('\\', '/');
                for (String segment : name.split("/")) {
                    if (segment.equals("..")) throw new Fail("The archive holds an unsafe path: " + name);
                }
                File out = new File(temp, name);
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                byte[] data;
                try (InputStream in = zf.getInputStream(entry)) {
                    data = BackendServer.readAll(in);
                }
                if (ENCRYPTED_ENTRY.equals(entry.getComment())) {
                    if (password.isEmpty()) throw new Fail("This archive needs a password.");
                    try {
                        data = decrypt(data, password);
                    } catch (AEADBadTagException bad) {
                        throw new Fail("Incorrect password.");
                    }
                }
                Files.write(out.toPath(), data);
            }
            if (target.exists() && !target.isDirectory()) target = output(user, target.getParentFile(), target.getName());
            copyTree(temp, target);
        } catch (ZipException z) {
            throw new Fail("Not a zip archive.");
        } finally {
            deleteTree(temp);
        }
        return success();
    }

    JSONObject crypt(JSONObject user, JSONObject b, boolean encrypt) throws Exception {
        String fileId = b.optString("fileId");
        File source = existing(account(user, str(b, "accountName"), str(b, "provider"), fileId), fileId);
        if (source.isDirectory()) throw new Fail("Only files can be " + (encrypt ? "encrypted." : "decrypted."));
        String key = b.optString("encryptionKey");
        if (key.isEmpty()) throw new Fail("The key cannot be blank.");
        String name = b.optString(encrypt ? "encryptedFilename" : "decryptedFilename", b.optString("singleFileName"));
        String destId = b.optString("destinationFolderId");
        File destDir = directory(account(user, str(b, "destinationAccount"), str(b, "destinationProvider"), destId), destId);
        byte[] data = Files.readAllBytes(source.toPath());
        if (encrypt) {
            data = encrypt(data, key);
        } else {
            try {
                data = decrypt(data, key);
            } catch (AEADBadTagException | IllegalArgumentException bad) {
                throw new Fail("Incorrect key, or the file is not encrypted.");
            }
        }
        Files.write(output(user, destDir, name).toPath(), data);
        return success();
    }

    JSONObject checksum(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        File file = existing(account(user, str(b, "accountName"), str(b, "provider"), fileId), fileId);
        if (file.isDirectory()) throw new Fail("A folder has no checksum.");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte x : digest.digest()) hex.append(String.format("%02x", x));
        return success().put("result", new JSONObject().put("success", true).put("checksum", hex.toString()));
    }

    JSONObject getContent(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        File file = existing(account(user, str(b, "accountName"), str(b, "view"), fileId), fileId);
        if (file.isDirectory()) throw new Fail("A folder has no text.");
        return new JSONObject().put("result", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    JSONObject edit(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        File file = existing(account(user, str(b, "accountName"), str(b, "view"), fileId), fileId);
        if (file.isDirectory()) throw new Fail("A folder cannot be edited.");
        Files.write(file.toPath(), b.optString("content").getBytes(StandardCharsets.UTF_8));
        return success();
    }

    // ---------------------------------------------------------------- permissions and sharing links

    JSONArray permissions(JSONObject user, JSONObject account, String id) throws Exception {
        JSONObject all = user.getJSONObject("permissions");
        String key = account.getString("folder") + ":" + id;
        if (!all.has(key)) all.put(key, new JSONArray());
        return all.getJSONArray(key);
    }

    JSONObject getPermissions(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "view"), fileId);
        existing(account, fileId);
        return new JSONObject().put("result", permissions(user, account, fileId));
    }

    JSONObject changePermissions(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "view"), fileId);
        existing(account, fileId);
        JSONArray records = permissions(user, account, fileId);
        JSONArray ids = array(b, "permissionIds");
        JSONArray levels = array(b, "permissions");
        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; j < records.length(); j++) {
                JSONObject record = records.getJSONObject(j);
                if (!record.getString("permissionId").equals(ids.optString(i))) continue;
                String level = levels.optString(i);
                if (level.equals("none")) {
                    records.remove(j);
                } else {
                    record.put("readAccess", "Y").put("editAccess", level.equals("edit") ? "Y" : "N");
                }
                break;
            }
        }
        return success();
    }

    JSONObject addPermissions(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "view"), fileId);
        existing(account, fileId);
        String level = b.optString("permissions");
        if (!level.equals("readOnly") && !level.equals("edit")) throw new Fail("No permission selected.");
        JSONArray userIds = array(b, "userIds");
        if (userIds.length() == 0) throw new Fail("No user ids added.");
        for (int i = 0; i < userIds.length(); i++) addPermission(permissions(user, account, fileId), userIds.optString(i), level.equals("edit"));
        return success();
    }

    void addPermission(JSONArray records, String userId, boolean edit) throws Exception {
        for (int j = 0; j < records.length(); j++) {
            if (records.getJSONObject(j).getString("userId").equals(userId)) {
                records.getJSONObject(j).put("readAccess", "Y").put("editAccess", edit ? "Y" : "N");
                return;
            }
        }
        records.put(new JSONObject().put("userId", userId).put("permissionId", "p" + server.nextId())
                .put("readAccess", "Y").put("editAccess", edit ? "Y" : "N"));
    }

    JSONObject grantTeamFolder(JSONObject user, JSONObject b) throws Exception {
        try {
            String folderId = b.optString("teamFolderId");
            JSONObject account = account(user, str(b, "accountName"), "dropboxbusiness", folderId);
            existing(account, folderId);
            JSONArray groupIds = array(b, "groupIds");
            if (groupIds.length() == 0) throw new Fail("No groups selected.");
            for (int i = 0; i < groupIds.length(); i++) {
                String label = null;
                for (String[] g : TEAM_GROUPS) if (g[0].equals(groupIds.optString(i))) label = g[1];
                if (label == null) throw new Fail("No such group: " + groupIds.optString(i));
                addPermission(permissions(user, account, folderId), label, true);
            }
            return success();
        } catch (Fail f) {
            return BackendServer.fail(f.getMessage());
        }
    }

    JSONObject sharingLink(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "view"), fileId);
        File file = existing(account, fileId);
        if (file.isDirectory()) throw new Fail("Folders have no sharing link here.");
        String access = b.optString("access", "view");
        JSONObject links = server.state.getJSONObject("links");
        String token = null;
        for (String t : BackendServer.keys(links)) {
            JSONObject l = links.getJSONObject(t);
            if (l.getString("folder").equals(account.getString("folder")) && l.getString("id").equals(fileId) && l.getString("access").equals(access)) token = t;
        }
        if (token == null) {
            token = server.token(12);
            links.put(token, new JSONObject().put("folder", account.getString("folder")).put("id", fileId).put("access", access));
        }
        String link = "http://127.0.0.1:" + server.port + "/share/" + token;
        return success().put("result", new JSONObject().put("success", true).put("sharingLink", link));
    }

    /** GET /share/<token>: the shared file's bytes, no session needed. */
    void share(HttpExchange ex, String token) throws Exception {
        File file = null;
        synchronized (server.lock) {
            JSONObject link = server.state.getJSONObject("links").optJSONObject(token);
            if (link != null) {
                File candidate = new File(new File(new File(server.dataDir, "accounts"), link.getString("folder")), link.getString("id"));
                if (candidate.isFile()) file = candidate;
            }
        }
        if (file == null) {
            BackendServer.send(ex, 404, "text/plain; charset=utf-8", "No such link.");
        } else {
            serveFile(ex, file);
        }
    }

    // ---------------------------------------------------------------- shard, unshard, media stand-ins

    JSONObject shard(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "provider"), fileId);
        File source = existing(account, fileId);
        if (source.isDirectory()) throw new Fail("Only files can be sharded.");
        JSONArray names = array(b, "destinationAccounts");
        if (names.length() == 0) throw new Fail("No accounts to shard across.");
        String base = checkName(b.optString("singleFilename").trim());
        String dir = parentId(fileId);
        byte[] data = Files.readAllBytes(source.toPath());
        int n = names.length();
        for (int i = 0; i < n; i++) {
            JSONObject target = account(user, names.optString(i), str(array(b, "destinationProviders"), i), dir);
            File targetDir = file(target, dir);
            targetDir.mkdirs();
            int from = (int) ((long) data.length * i / n);
            int to = (int) ((long) data.length * (i + 1) / n);
            Files.write(output(user, targetDir, base + ".shard" + (i + 1) + "of" + n).toPath(), Arrays.copyOfRange(data, from, to));
        }
        return success();
    }

    JSONObject unshard(JSONObject user, JSONObject b) throws Exception {
        String fileId = b.optString("fileId");
        JSONObject account = account(user, str(b, "accountName"), str(b, "provider"), fileId);
        File clicked = existing(account, fileId);
        Matcher m = SHARD.matcher(clicked.getName());
        if (!m.matches()) throw new Fail("Not a shard: " + clicked.getName());
        int n = Integer.parseInt(m.group(3));
        String dir = parentId(fileId);
        List<JSONObject> accounts = new ArrayList<>();
        accounts.add(account);
        JSONArray names = array(b, "destinationAccounts");
        for (int i = 0; i < names.length(); i++) {
            JSONObject a = BackendServer.account(user, names.optString(i));
            if (a != null) accounts.add(a);
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int k = 1; k <= n; k++) {
            File piece = null;
            for (JSONObject a : accounts) {
                File candidate = new File(file(a, dir), m.group(1) + ".shard" + k + "of" + n);
                if (candidate.isFile()) {
                    piece = candidate;
                    break;
                }
            }
            if (piece == null) throw new Fail("Shard " + k + " of " + n + " is missing.");
            joined.write(Files.readAllBytes(piece.toPath()));
        }
        String destId = b.optString("destinationFolderId");
        Files.write(output(user, directory(account, destId), b.optString("unshardedFilename").trim()).toPath(), joined.toByteArray());
        return success();
    }

    /** convert / shrink / export: no transcoding here; the bytes are copied under the requested name and format. */
    JSONObject media(JSONObject user, JSONObject b, String action) throws Exception {
        String format = b.optString("format");
        String destId = b.optString("destinationFolderId");
        File destDir = directory(account(user, str(b, "destinationAccount"), str(b, "destinationProvider"), destId), destId);
        boolean single = array(b, "fileIds").length() == 1;
        return eachItem(user, b, action, "accounts", (account, file) -> {
            if (file.isDirectory()) throw new Fail("Only files can be processed.");
            String name = single ? b.optString("singleFilename").trim() : file.getName();
            int dot = name.lastIndexOf('.');
            String stem = dot > 0 ? name.substring(0, dot) : name;
            if (action.equals("export") && format.matches("[A-Za-z0-9]+")) {
                name = stem + "." + format.toLowerCase();
            } else if (!single) {
                name = stem + "-" + format.replaceAll("[^A-Za-z0-9]", "") + (dot > 0 ? name.substring(dot) : "");
            }
            // The output taking the source's own place leaves the source as it is.
            if (!new File(destDir, name).equals(file)) Files.copy(file.toPath(), output(user, destDir, name).toPath());
        });
    }

    // ---------------------------------------------------------------- GET downloads and the upload

    void download(HttpExchange ex, String username) throws Exception {
        Map<String, List<String>> q = BackendServer.query(ex);
        List<File> files = new ArrayList<>();
        String zipName = null;
        try {
            synchronized (server.lock) {
                JSONObject user = server.user(username);
                if (user == null) throw new Fail(BackendServer.SESSION_EXPIRED);
                String view = BackendServer.first(q, "view");
                if ("downloadMultiple".equals(BackendServer.first(q, "action"))) {
                    List<String> ids = q.getOrDefault("fileIds", new ArrayList<>());
                    List<String> accounts = q.getOrDefault("accounts", new ArrayList<>());
                    List<String> providers = q.getOrDefault("providers", new ArrayList<>());
                    for (int i = 0; i < ids.size(); i++) {
                        String id = ids.get(i);
                        files.add(existing(account(user, i < accounts.size() ? accounts.get(i) : null,
                                i < providers.size() ? providers.get(i) : view, id), id));
                    }
                    zipName = BackendServer.first(q, "toFilename");
                    if (zipName == null) zipName = "files.zip";
                } else {
                    String id = BackendServer.first(q, "fileId");
                    if (id == null) id = "";
                    files.add(existing(account(user, BackendServer.first(q, "accountName"), view, id), id));
                    if (files.get(0).isDirectory()) zipName = files.get(0).getName() + ".zip";
                }
            }
        } catch (Fail f) {
            BackendServer.send(ex, f.getMessage().equals(BackendServer.SESSION_EXPIRED) ? 401 : 404, "text/plain; charset=utf-8", f.getMessage());
            return;
        }
        if (zipName == null) {
            serveFile(ex, files.get(0));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + zipName + "\"");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            writeZip(out, files, "");
        }
    }

    /** Sends a file, honouring a single "Range: bytes=a-b" (also "a-" and "-n"). */
    static void serveFile(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", 2);
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(se[1]));
                } else {
                    start = Long.parseLong(se[0]);
                    if (se.length > 1 && !se[1].isEmpty()) end = Math.min(end, Long.parseLong(se[1]));
                }
                if (start >= length || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            } catch (NumberFormatException ignored) {
                start = 0;
                end = length - 1;
            }
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getName().replace("\"", "") + "\"");
        long count = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD") || count <= 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(Math.max(count, 0)));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[65536];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) break;
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    /** Multipart upload: parentId, destination, _totalSize, _startByte, _endByte, account, view, file. */
    JSONObject upload(JSONObject user, String contentType, byte[] body) throws Exception {
        try {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!bm.find()) throw new Fail("No multipart boundary.");
            byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, String> fields = new java.util.HashMap<>();
            String fileName = null;
            byte[] fileData = null;
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int headerStart = pos + boundary.length + 2; // past the boundary and its CRLF
                if (headerStart > body.length || body[pos + boundary.length] == '-') break; // closing boundary
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
                if (headerEnd < 0 || next < 0) break;
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] value = Arrays.copyOfRange(body, headerEnd + 4, next);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    fileName = file.group(1);
                    fileData = value;
                } else if (name.find()) {
                    fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
            if (fileName == null) throw new Fail("No file in the upload.");
            String parentId = fields.getOrDefault("parentId", "");
            JSONObject account = account(user, fields.get("account"), fields.get("view"), parentId);
            File dir = directory(account, parentId);
            String name = checkName(lastSegment(fileName.replace('\\', '/')));
            long startByte = Long.parseLong(fields.getOrDefault("_startByte", "0").trim());
            File target = startByte == 0 ? output(user, dir, name) : new File(dir, name);
            try (RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                if (startByte == 0) out.setLength(0);
                out.seek(startByte);
                out.write(fileData);
            }
            return success();
        } catch (Fail f) {
            return BackendServer.fail(f.getMessage());
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- zip and cipher

    static void writeZip(OutputStream out, List<File> files, String password) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (File f : files) addToZip(zip, f, f.getName(), password);
        zip.finish();
    }

    static void addToZip(ZipOutputStream zip, File file, String name, String password) throws Exception {
        if (file.isDirectory()) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            for (File child : children(file)) addToZip(zip, child, name + "/" + child.getName(), password);
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        if (password.isEmpty()) {
            zip.putNextEntry(entry);
            Files.copy(file.toPath(), zip);
        } else {
            entry.setComment(ENCRYPTED_ENTRY);
            zip.putNextEntry(entry);
            zip.write(encrypt(Files.readAllBytes(file.toPath()), password));
        }
        zip.closeEntry();
    }

    /** salt(16) | iv(12) | AES-256-GCM ciphertext and tag, the key from PBKDF2-HMAC-SHA256. */
    static byte[] encrypt(byte[] data, String password) throws GeneralSecurityException {
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        java.security.SecureRandom random = new java.security.SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[28 + sealed.length];
        System.arraycopy(salt, 0, out, 0, 16);
        System.arraycopy(iv, 0, out, 16, 12);
        System.arraycopy(sealed, 0, out, 28, sealed.length);
        return out;
    }

    static byte[] decrypt(byte[] data, String password) throws GeneralSecurityException {
        if (data.length < 28 + 16) throw new IllegalArgumentException("Too short to be encrypted");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(password, Arrays.copyOfRange(data, 0, 16)), new GCMParameterSpec(128, data, 16, 12));
        return cipher.doFinal(data, 28, data.length - 28);
    }

    static SecretKeySpec key(String password, byte[] salt) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    // ---------------------------------------------------------------- ids, accounts, files

    /**
     * The account a request names. Some calls name none (preview/play URLs, the download after the
     * permission prompt, items whose account field the client never set): then the first live account
     * of that provider group holding the id is taken.
     */
    JSONObject account(JSONObject user, String name, String view, String id) throws Exception {
        if (name != null && (name.isEmpty() || name.equals("null"))) name = null;
        if (view != null && (view.isEmpty() || view.equals("null"))) view = null;
        if (name != null) {
            JSONObject account = BackendServer.account(user, name);
            if (account == null) throw new Fail("No account named " + name + ".");
            if (account.optBoolean("expired")) throw new Fail("The account " + name + " needs re-authentication.");
            return account;
        }
        List<String> group = BackendServer.AGGREGATES.containsKey(view) ? BackendServer.AGGREGATES.get(view)
                : view == null ? null : Arrays.asList(view);
        JSONArray accounts = user.getJSONArray("accounts");
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                boolean inGroup = pass == 1 || group == null || group.contains(a.getString("provider"));
                if (inGroup && !a.optBoolean("expired") && file(a, id).exists()) return a;
            }
        }
        throw new Fail("File not found.");
    }

    File file(JSONObject account, String id) throws Fail {
        String rel = id == null ? "" : id.replace('\\', '/');
        while (rel.startsWith("/")) rel = rel.substring(1);
        for (String segment : rel.split("/")) {
            if (segment.equals("..")) throw new Fail("Invalid id.");
        }
        File root = server.folder(account);
        return rel.isEmpty() ? root : new File(root, rel);
    }

    File existing(JSONObject account, String id) throws Fail {
        File f = file(account, id);
        if (!f.exists()) throw new Fail("File not found.");
        return f;
    }

    File directory(JSONObject account, String id) throws Fail {
        File f = file(account, id);
        if (!f.isDirectory()) throw new Fail("Destination folder not found.");
        return f;
    }

    String id(JSONObject account, File f) {
        String rel = server.folder(account).toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return rel;
    }

    static String parentId(String id) {
        int slash = id.lastIndexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    /** A new file to write in dir: an existing one is replaced only when the user's overwrite_file preference allows. */
    File output(JSONObject user, File dir, String name) throws Exception {
        File target = new File(dir, checkName(name));
        if (target.exists()) {
            JSONObject prefs = user.optJSONObject("prefs");
            if (prefs != null && "false".equalsIgnoreCase(prefs.optString("overwrite_file", "true"))) {
                throw new Fail("A file or folder named " + name + " already exists.");
            }
            deleteTree(target);
        }
        return target;
    }

    JSONObject entry(JSONObject account, File f, boolean search) throws Exception {
        String id = id(account, f);
        JSONObject e = new JSONObject()
                .put("id", id)
                .put("name", f.getName())
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())));
        if (f.isFile()) e.put("size", String.valueOf(f.length()));
        e.put("parentId", parentId(id))
                .put("type", f.isDirectory() ? "dir" : "file")
                .put("account", account.getString("name"))
                .put("provider", account.getString("provider"));
        if (search) e.put("pathInDrive", "/" + id);
        return e;
    }

    /** Runs work on each item of fileIds[] (with accounts[]/providers[]); failures of a multi-item job become a notification. */
    JSONObject eachItem(JSONObject user, JSONObject b, String operation, String accountsKey, ItemWork work) throws Exception {
        JSONArray ids = array(b, "fileIds");
        JSONArray accounts = array(b, accountsKey);
        JSONArray providers = array(b, "providers");
        JSONArray failures = new JSONArray();
        String firstError = null;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            try {
                JSONObject account = account(user, str(accounts, i), str(providers, i), id);
                work.run(account, existing(account, id));
            } catch (Fail f) {
                if (firstError == null) firstError = f.getMessage();
                failures.put(new JSONObject().put("fileName", lastSegment(id)).put("errorMessage", f.getMessage()));
            }
        }
        if (ids.length() == 0) throw new Fail("No items selected.");
        if (firstError == null) return success();
        if (ids.length() > 1) {
            server.notification(user, operation, failures.length()).put("failedFileDetails", failures);
        }
        throw new Fail(firstError);
    }

    static List<File> children(File dir) {
        File[] list = dir.listFiles();
        List<File> children = new ArrayList<>(list == null ? new ArrayList<>() : Arrays.asList(list));
        children.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        return children;
    }

    static long size(File f) {
        if (f.isFile()) return f.length();
        long total = 0;
        for (File child : children(f)) total += size(child);
        return total;
    }

    static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : children(from)) copyTree(child, new File(to, child.getName()));
        } else {
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(File f) {
        if (f.isDirectory()) for (File child : children(f)) deleteTree(child);
        f.delete();
    }

    static String checkName(String name) throws Fail {
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
            throw new Fail("Invalid file name.");
        }
        return name;
    }

    static String lastSegment(String path) {
        String p = path == null ? "" : path;
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** A string field, or null when missing, JSON null, "null" (fields the client never set) or empty. */
    static String str(JSONObject b, String key) {
        String v = b.isNull(key) ? null : b.optString(key);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    static String str(JSONArray a, int i) {
        String v = a.isNull(i) ? null : a.optString(i);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    static JSONArray array(JSONObject b, String key) {
        JSONArray a = b.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }
}
