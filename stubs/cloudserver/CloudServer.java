// Stand-in for the cloud servers the app talks to (the Dropbox, Google Drive, OneDrive, Microsoft
// token and Box APIs), which cannot be reached here. One small HTTP server on 127.0.0.1 that serves
// a folder of audio files, one sub-folder per cloud, through the requests the app makes. Point the
// app at it with the system property Config.SERVER_PROPERTY set to url().
package cloudserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers each request in handle by its path prefix. Downloads under /links/ and the Microsoft
 * token endpoint need no token; every other endpoint needs a bearer header and goes to the handler
 * for its cloud. Every id is the URL-safe, unpadded Base64 of a path relative to that cloud's
 * folder, and fileById turns it back into a file. Listings follow sorted file names. An
 * IllegalArgumentException from any handler becomes a JSON error answer before the exchange is
 * closed.
 */
public class CloudServer {

    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    private final File root;
    private final int drivePageSize;
    private final Gson gson = new Gson();
    private HttpServer server;

    /**
     * @param root          holds a folder per cloud: dropbox, googledrive, onedrive and box
     * @param drivePageSize the number of Google Drive files in one page of a listing
     */
    public CloudServer(File root, int drivePageSize) {
        this.root = root;
        this.drivePageSize = drivePageSize;
    }

    /** Starts on the given port of 127.0.0.1, 0 for a free one. */
    public CloudServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Scheme, host and port of this server, for Config.SERVER_PROPERTY. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/links/")) {
                String[] parts = path.split("/", 4);
                sendFile(exchange, fileById(parts[2], parts[3]));
            } else if (path.equals("/oauth20_token.srf")) {
                refreshToken(exchange, query);
            } else if (!hasBearerToken(exchange)) {
                sendJson(exchange, 401, error("missing bearer token"));
            } else if (path.startsWith("/2/files/")) {
                dropbox(exchange, path.substring("/2/files/".length()));
            } else if (path.startsWith("/drive/v3/files")) {
                drive(exchange, path.substring("/drive/v3/files".length()), query);
            } else if (path.startsWith("/v1.0/drive/")) {
                oneDrive(exchange, path.substring("/v1.0/drive/".length()));
            } else if (path.startsWith("/2.0/")) {
                box(exchange, path.substring("/2.0/".length()));
            } else {
                sendJson(exchange, 404, error("no such endpoint"));
            }
        } catch (IllegalArgumentException e) {
            // Every failure answers 409, as Dropbox does, while the real Google Drive, OneDrive
            // and Box APIs answer a missing item with 404.
            sendJson(exchange, 409, error(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private boolean hasBearerToken(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any bearer token is accepted unless it is blank or ends in "null", where the real
        // services check the token itself.
        return authorization != null && authorization.toLowerCase().startsWith("bearer ")
                && !authorization.substring(7).trim().isEmpty() && !authorization.endsWith("null");
    }

    // Dropbox: list_folder, list_folder/continue, get_temporary_link and download.
    private void dropbox(HttpExchange exchange, String call) throws IOException {
        if (call.equals("download")) {
            JsonObject arg = gson.fromJson(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"), JsonObject.class);
            sendFile(exchange, dropboxFile(arg.get("path").getAsString()));
            return;
        }
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (call.equals("list_folder")) {
            File folder = dropboxFile(body.get("path").getAsString());
            List<Object> entries = new ArrayList<>();
            for (File child : children(folder)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                String display = "/" + relative("dropbox", child);
                entry.put(".tag", child.isDirectory() ? "folder" : "file");
                entry.put("name", child.getName());
                entry.put("path_lower", display.toLowerCase());
                entry.put("path_display", display);
                entry.put("id", "id:" + id("dropbox", child));
                entries.add(entry);
            }
            answer.put("entries", entries);
            answer.put("cursor", encode(relative("dropbox", folder)));
            // The whole folder comes in one answer, so has_more is always false and
            // list_folder/continue below returns no entries, where real Dropbox may split a large
            // folder into pages.
            answer.put("has_more", false);
        } else if (call.equals("list_folder/continue")) {
            dropboxFile("/" + decode(body.get("cursor").getAsString()));
            answer.put("entries", new ArrayList<>());
            answer.put("cursor", body.get("cursor").getAsString());
            answer.put("has_more", false);
        } else if (call.equals("get_temporary_link")) {
            File file = dropboxFile(body.get("path").getAsString());
            answer.put("link", url() + "/links/dropbox/" + id("dropbox", file));
        } else {
            throw new IllegalArgumentException("unknown call " + call);
        }
        sendJson(exchange, 200, answer);
    }

    /** A path such as "/Live/encore.mp3" in any case, "" for the root, or an "id:..." id. */
    private File dropboxFile(String path) {
        if (path.startsWith("id:")) {
            return fileById("dropbox", path.substring(3));
        }
        File file = new File(root, "dropbox");
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            File match = null;
            for (File child : children(file)) {
                if (child.getName().equalsIgnoreCase(name)) {
                    match = child;
                }
            }
            if (match == null) {
                throw new IllegalArgumentException("path/not_found/");
            }
            file = match;
        }
        return file;
    }

    // Google Drive: every file and folder of the drive in pages, and a file's bytes.
    private void drive(HttpExchange exchange, String rest, Map<String, String> query) throws IOException {
        if (rest.length() > 1) {
            sendFile(exchange, fileById("googledrive", rest.substring(1)));
            return;
        }
        List<File> all = new ArrayList<>();
        collect(new File(root, "googledrive"), all);
        String pageToken = query.get("pageToken");
        // The page token is the index of the next file, and the q and pageSize parameters are
        // ignored: every file and folder under the drive comes back, in pages of drivePageSize,
        // unlike the real files.list, which filters by q.
        int from = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(all.size(), from + drivePageSize);
        List<Object> files = new ArrayList<>();
        for (File file : all.subList(Math.min(from, to), to)) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", id("googledrive", file));
            entry.put("name", file.getName());
            entry.put("mimeType", file.isDirectory() ? FOLDER_MIME : mimeType(file));
            files.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (to < all.size()) {
            answer.put("nextPageToken", String.valueOf(to));
        }
        answer.put("files", files);
        sendJson(exchange, 200, answer);
    }

    // OneDrive: a folder's children, with the audio facet from each file's tags, and a file's bytes.
    private void oneDrive(HttpExchange exchange, String rest) throws IOException {
        File folder;
        if (rest.equals("root/children")) {
            folder = new File(root, "onedrive");
        } else if (rest.startsWith("items/") && rest.endsWith("/children")) {
            folder = fileById("onedrive", rest.substring(6, rest.length() - "/children".length()));
        } else if (rest.startsWith("items/") && rest.endsWith("/content")) {
            sendFile(exchange, fileById("onedrive", rest.substring(6, rest.length() - "/content".length())));
            return;
        } else {
            throw new IllegalArgumentException("unknown call " + rest);
        }
        List<Object> value = new ArrayList<>();
        for (File child : children(folder)) {
            Map<String, Object> item = new LinkedHashMap<>();
            String id = id("onedrive", child);
            item.put("id", id);
            item.put("name", child.getName());
            if (child.isDirectory()) {
                item.put("folder", Collections.singletonMap("childCount", children(child).size()));
            } else {
                item.put("file", Collections.singletonMap("mimeType", mimeType(child)));
                item.put("@content.downloadUrl", url() + "/links/onedrive/" + id);
                Map<String, String> tags = readTags(child);
                if (!tags.isEmpty()) {
                    item.put("audio", tags);
                }
            }
            value.add(item);
        }
        sendJson(exchange, 200, Collections.singletonMap("value", value));
    }

    // Microsoft token endpoint: a refresh token buys a new pair.
    private void refreshToken(HttpExchange exchange, Map<String, String> query) throws IOException {
        String refresh = query.get("refresh_token");
        // grant_type and refresh_token are read from the URL query only, not from a form body, and
        // any non-empty refresh token buys a new random pair, where the real endpoint checks the
        // token and the client.
        if (!"refresh_token".equals(query.get("grant_type")) || refresh == null || refresh.isEmpty()) {
            sendJson(exchange, 400, Collections.singletonMap("error", "invalid_request"));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("token_type", "bearer");
        answer.put("expires_in", 3600);
        answer.put("access_token", UUID.randomUUID().toString());
        answer.put("refresh_token", UUID.randomUUID().toString());
        sendJson(exchange, 200, answer);
    }

    // Box: a folder's items ("0" is the root) and a file's bytes.
    private void box(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length == 3 && parts[0].equals("files") && parts[2].equals("content")) {
            sendFile(exchange, fileById("box", parts[1]));
            return;
        }
        if (parts.length != 3 || !parts[0].equals("folders") || !parts[2].equals("items")) {
            throw new IllegalArgumentException("unknown call " + rest);
        }
        File folder = parts[1].equals("0") ? new File(root, "box") : fileById("box", parts[1]);
        List<Object> entries = new ArrayList<>();
        for (File child : children(folder)) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("type", child.isDirectory() ? "folder" : "file");
            entry.put("id", id("box", child));
            entry.put("name", child.getName());
            entries.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        // All items come in one answer, and Box's limit and offset paging is not applied.
        answer.put("total_count", entries.size());
        answer.put("entries", entries);
        sendJson(exchange, 200, answer);
    }

    private List<File> children(File folder) {
        File[] files = folder.listFiles();
        if (!folder.isDirectory() || files == null) {
            throw new IllegalArgumentException("not a folder");
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private void collect(File folder, List<File> all) {
        for (File child : children(folder)) {
            all.add(child);
            if (child.isDirectory()) {
                collect(child, all);
            }
        }
    }

    private String relative(String cloud, File file) {
        return new File(root, cloud).toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    private String id(String cloud, File file) {
        return encode(relative(cloud, file));
    }

    private File fileById(String cloud, String id) {
        File file = new File(new File(root, cloud), decode(id));
        if (!file.exists() || decode(id).contains("..")) {
            throw new IllegalArgumentException("not_found");
        }
        return file;
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String id) {
        return new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        Map<String, String> types = new HashMap<>();
        types.put("mp3", "audio/mpeg");
        types.put("m4a", "audio/mp4");
        types.put("wav", "audio/wav");
        types.put("caf", "audio/x-caf");
        types.put("txt", "text/plain");
        String type = types.get(extension);
        return type == null ? "application/octet-stream" : type;
    }

    /** Title, artist, album and genre from a file's ID3v2.3 or 2.4 tag; empty without one. */
    static Map<String, String> readTags(File file) throws IOException {
        Map<String, String> tags = new LinkedHashMap<>();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[10];
            if (in.read(header) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return tags;
            }
            int version = header[3];
            byte[] tag = new byte[syncsafe(header, 6)];
            in.readFully(tag);
            Map<String, String> names = new HashMap<>();
            names.put("TIT2", "title");
            names.put("TPE1", "artist");
            names.put("TALB", "album");
            names.put("TCON", "genre");
            for (int at = 0; at + 10 <= tag.length && tag[at] != 0; ) {
                String frame = new String(tag, at, 4, StandardCharsets.ISO_8859_1);
                int size = version >= 4 ? syncsafe(tag, at + 4)
                        : ((tag[at + 4] & 0xff) << 24) | ((tag[at + 5] & 0xff) << 16) | ((tag[at + 6] & 0xff) << 8) | (tag[at + 7] & 0xff);
                if (names.containsKey(frame) && size > 1) {
                    tags.put(names.get(frame), text(tag, at + 10, size));
                }
                at += 10 + size;
            }
        }
        return tags;
    }

    private static int syncsafe(byte[] bytes, int at) {
        return ((bytes[at] & 0x7f) << 21) | ((bytes[at + 1] & 0x7f) << 14) | ((bytes[at + 2] & 0x7f) << 7) | (bytes[at + 3] & 0x7f);
    }

    private static String text(byte[] bytes, int at, int size) {
        String[] charsets = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};
        String text = new String(bytes, at + 1, size - 1, java.nio.charset.Charset.forName(charsets[bytes[at] & 3]));
        return text.replace("\0", "").trim();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static Map<String, Object> error(String summary) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error_summary", summary);
        return error;
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, bytes);
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isDirectory()) {
            throw new IllegalArgumentException("path/not_file/");
        }
        exchange.getResponseHeaders().set("Content-Type", mimeType(file));
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
