// Replacement for the Google Drive v3 REST service, for the real Drive client
// (google-api-services-drive) once its root URL points here (the server.url setting). It keeps
// the files in memory and serves the calls the app makes: files.list with q, files.create of a
// folder (metadata only), resumable uploads (the client's default), files.get with alt=media,
// files.delete. Requests need an OAuth2 bearer token.
// register() adds its routes to a given HttpServer; start() runs it alone (tests).
package replacement.drive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    private static final String FILES = "/drive/v3/files", UPLOAD = "/upload/drive/v3/files";

    static final class DriveFile {
        String id, name, mimeType;
        List<String> parents = new ArrayList<>();
        byte[] content = new byte[0];
    }

    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, DriveFile> pendingUploads = new HashMap<>();
    private int nextId = 1;
    private HttpServer ownServer;

    /** Adds the Drive routes to a server that serves other paths too. */
    public void register(HttpServer server) {
        server.createContext(FILES, this::handle);
        server.createContext(UPLOAD, this::handle);
    }

    /** Runs on its own on 127.0.0.1 (a free port); returns its base URL, e.g. http://127.0.0.1:4321 */
    public String start() throws IOException {
        ownServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        register(ownServer);
        ownServer.start();
        return "http://127.0.0.1:" + ownServer.getAddress().getPort();
    }

    public void stop() {
        if (ownServer != null) ownServer.stop(0);
    }

    /** Names of the stored files that have the given parent (for tests and the start run). */
    public synchronized List<String> namesIn(String parentId) {
        List<String> names = new ArrayList<>();
        for (DriveFile f : files.values()) if (f.parents.contains(parentId)) names.add(f.name);
        return names;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any bearer string is accepted here; the Drive API rejects an invalid or expired
            // token with 401.
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(ex, 401, error(401, "Login Required"));
                return;
            }
            synchronized (this) {
                route(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(400, String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body = body(ex);
        if (path.startsWith(UPLOAD)) {
            String type = query.getOrDefault("uploadType", "");
            if (type.equals("resumable") && method.equals("POST")) {
                DriveFile file = newFile(parse(body));
                String uploadId = "u" + nextId++;
                pendingUploads.put(uploadId, file);
                String host = ex.getRequestHeaders().getFirst("Host");
                ex.getResponseHeaders().set("Location", "http://" + host + UPLOAD + "?uploadType=resumable&upload_id=" + uploadId);
                send(ex, 200, "");
            } else if (type.equals("resumable") && method.equals("PUT")) {
                DriveFile file = pendingUploads.remove(query.get("upload_id"));
                if (file == null) {
                    send(ex, 404, error(404, "Upload not found"));
                    return;
                }
                file.content = body;
                store(ex, file);
            } else {
                // Only resumable uploads are served; the Drive API also accepts uploadType=media
                // and multipart.
                send(ex, 400, error(400, "Unsupported upload: " + type));
            }
            return;
        }
        String id = path.length() > FILES.length() + 1 ? path.substring(FILES.length() + 1) : null;
        if (id == null && method.equals("GET")) {
            list(ex, query.get("q"));
        } else if (id == null && method.equals("POST")) {
            store(ex, newFile(parse(body)));
        } else if (id != null && files.containsKey(id)) {
            DriveFile file = files.get(id);
            if (method.equals("DELETE")) {
                // Only this entry is removed; in the Drive API, deleting a folder also deletes the
                // descendants the user owns.
                files.remove(id);
                ex.sendResponseHeaders(204, -1);
            } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                ex.getResponseHeaders().set("Content-Type", file.mimeType);
                ex.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
                if (file.content.length > 0) ex.getResponseBody().write(file.content);
            } else {
                // A GET without alt=media returns the file's metadata in the Drive API, but gives
                // 405 here.
                send(ex, 405, error(405, "Method not allowed"));
            }
        } else {
            send(ex, 404, error(404, "File not found: " + id));
        }
    }

    private DriveFile newFile(JsonObject meta) {
        DriveFile file = new DriveFile();
        file.id = "1d" + Integer.toString(nextId++, 36) + Long.toString(System.nanoTime() % 1000000, 36);
        file.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
        file.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream";
        if (meta.has("parents")) meta.getAsJsonArray("parents").forEach(p -> file.parents.add(p.getAsString()));
        else file.parents.add("root");
        return file;
    }

    private void store(HttpExchange ex, DriveFile file) throws IOException {
        files.put(file.id, file);
        send(ex, 200, json(file));
    }

    private static final Pattern FIELD = Pattern.compile("(\\w+)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");

    private void list(HttpExchange ex, String q) throws IOException {
        List<DriveFile> result = new ArrayList<>(files.values());
        if (q != null && !q.trim().isEmpty()) {
            for (String term : q.trim().split("(?i)\\s+and\\s+")) {
                Matcher f = FIELD.matcher(term.trim()), p = IN_PARENTS.matcher(term.trim());
                if (f.matches() && (f.group(1).equals("mimeType") || f.group(1).equals("name"))) {
                    String value = f.group(3).replace("\\'", "'"), op = f.group(2), field = f.group(1);
                    result.removeIf(d -> (field.equals("name") ? d.name : d.mimeType).equals(value) != op.equals("="));
                } else if (p.matches()) {
                    String parent = p.group(1);
                    result.removeIf(d -> !d.parents.contains(parent));
                } else {
                    send(ex, 400, error(400, "Invalid Value: q " + term));
                    return;
                }
            }
        }
        // All matches come in one response with no nextPageToken, and pageSize and fields are
        // ignored; the Drive API pages its results.
        StringBuilder sb = new StringBuilder("{\"kind\":\"drive#fileList\",\"incompleteSearch\":false,\"files\":[");
        for (int i = 0; i < result.size(); i++) sb.append(i > 0 ? "," : "").append(json(result.get(i)));
        send(ex, 200, sb.append("]}").toString());
    }

    private static String json(DriveFile f) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("kind", "drive#file");
        map.put("id", f.id);
        map.put("name", f.name);
        map.put("mimeType", f.mimeType);
        map.put("parents", f.parents);
        return new Gson().toJson(map);
    }

    private static String error(int code, String message) {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("code", code);
        err.put("message", message);
        return new Gson().toJson(Collections.singletonMap("error", err));
    }

    private static JsonObject parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
        }
    }
}
