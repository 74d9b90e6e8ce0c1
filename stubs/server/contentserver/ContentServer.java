// A small stand-in for the app's content server, written for this project: it serves the
// categories, step pictures and idea pictures from the files it finds in a content folder.
// Every reply is computed from that folder (paging from the request); nothing is canned.
//
// Run:   java stubs/server/contentserver/ContentServer.java [contentDir] [port]
//        (defaults: stubs/content and 8080; bound to 127.0.0.1)
// Tests: HttpServer s = ContentServer.start(dir, 0); int port = s.getAddress().getPort(); ... s.stop(0);
//
// Requests (JDK only, no libraries):
//   GET /categories?category=<main>
//       {"status":1,"data":{"categories":[{"rawName":"<folder>","subDir":{"path":"<thumb file>"},
//        "stepData":{"steps":["<file>",...]}},...]}}   from <content>/howtodraw/<main>/*/
//       {"status":0} when <content>/howtodraw/<main>/ does not exist.
//   GET /howtodraw/<main>/<rawName>/<file>   the file's bytes (404 if missing, 403 for "..").
//   GET /images?page=<start>&size=<n>
//       {"statusCode":S,"totalCount":"<count>","data":[{"wallpaperId":"<name w/o ext>",
//        "wallpaperName":"<file>"},...]}   items [start, start+size) of <content>/ideas/ sorted by name;
//       S = 3 if <content>/ideas/NO_SERVICE exists (data empty), 0 if nothing at start (data empty),
//       2 if the page reaches the last picture, else 1. Bad or missing page/size: 400.
//   GET /ideas/<file>[?size=...]   the file's bytes (404 if missing).
//   Anything else: 404.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContentServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private ContentServer() {
    }

    public static void main(String[] args) throws IOException {
        File contentDir = new File(args.length > 0 ? args[0] : "stubs/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        if (!contentDir.isDirectory()) {
            System.err.println("Content folder not found: " + contentDir.getAbsolutePath());
            System.exit(1);
        }
        HttpServer server = start(contentDir, port);
        System.out.println("Serving " + contentDir.getAbsolutePath() + " on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port) serving from contentDir and returns it
     * already started. Call stop(0) on it when done.
     */
    public static HttpServer start(File contentDir, int port) throws IOException {
        final File root = contentDir.getAbsoluteFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(root, exchange);
            } catch (Exception e) {
                try {
                    sendText(exchange, 500, "Internal error\n");
                } catch (IOException ignored) {
                    // the client went away
                }
            } finally {
                exchange.close();
            }
        });
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server;
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(File root, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            sendText(exchange, 404, "Not found\n");
            return;
        }
        String rawPath = exchange.getRequestURI().getRawPath();
        String path = exchange.getRequestURI().getPath();
        if (path == null) {
            path = "";
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (rawPath != null && (rawPath.contains("..") || path.contains(".."))) {
            sendText(exchange, 403, "Forbidden\n");
            return;
        }

        if (path.equals("/categories")) {
            handleCategories(root, query, exchange);
        } else if (path.equals("/images")) {
            handleImages(root, query, exchange);
        } else if (path.startsWith("/howtodraw/")) {
            String[] parts = path.substring("/howtodraw/".length()).split("/", -1);
            if (parts.length != 3 || !safeName(parts[0]) || !safeName(parts[1]) || !safeName(parts[2])) {
                sendText(exchange, 404, "Not found\n");
                return;
            }
            File file = new File(new File(new File(new File(root, "howtodraw"), parts[0]), parts[1]), parts[2]);
            sendFile(root, exchange, file);
        } else if (path.startsWith("/ideas/")) {
            String name = path.substring("/ideas/".length());
            if (!safeName(name)) {
                sendText(exchange, 404, "Not found\n");
                return;
            }
            sendFile(root, exchange, new File(new File(root, "ideas"), name));
        } else {
            sendText(exchange, 404, "Not found\n");
        }
    }

    // ------------------------------------------------------------------ /categories

    private static void handleCategories(File root, Map<String, String> query, HttpExchange exchange)
            throws IOException {
        String main = query.get("category");
        File mainDir = (main != null && safeName(main))
                ? new File(new File(root, "howtodraw"), main) : null;
        if (mainDir == null || !mainDir.isDirectory()) {
            sendJson(exchange, "{\"status\":0}");
            return;
        }
        File[] subs = mainDir.listFiles(File::isDirectory);
        List<File> folders = subs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(subs));
        folders.sort((a, b) -> a.getName().compareTo(b.getName()));

        StringBuilder json = new StringBuilder();
        json.append("{\"status\":1,\"data\":{\"categories\":[");
        boolean firstFolder = true;
        for (File folder : folders) {
            List<String> pictures = pictureNames(folder);
            String thumb = "";
            List<String> steps = new ArrayList<>();
            for (String name : pictures) {
                if (thumb.isEmpty() && name.startsWith("thumb")) {
                    thumb = name;
                } else {
                    steps.add(name);
                }
            }
            if (!firstFolder) {
                json.append(',');
            }
            firstFolder = false;
            json.append("{\"rawName\":").append(quote(folder.getName()));
            json.append(",\"subDir\":{\"path\":").append(quote(thumb)).append('}');
            json.append(",\"stepData\":{\"steps\":[");
            for (int i = 0; i < steps.size(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                json.append(quote(steps.get(i)));
            }
            json.append("]}}");
        }
        json.append("]}}");
        sendJson(exchange, json.toString());
    }

    // ------------------------------------------------------------------ /images

    private static void handleImages(File root, Map<String, String> query, HttpExchange exchange)
            throws IOException {
        int start = parseNonNegative(query.get("page"));
        int size = parseNonNegative(query.get("size"));
        if (start < 0 || size < 1) {
            sendText(exchange, 400, "Bad page or size\n");
            return;
        }
        File ideasDir = new File(root, "ideas");
        List<String> pictures = ideasDir.isDirectory() ? pictureNames(ideasDir) : new ArrayList<>();
        int total = pictures.size();

        int status;
        List<String> page = new ArrayList<>();
        if (new File(ideasDir, "NO_SERVICE").exists()) {
            status = 3;
        } else if (start >= total) {
            status = 0;
        } else {
            long endLong = (long) start + size;
            int end = (int) Math.min(endLong, total);
            page.addAll(pictures.subList(start, end));
            status = end >= total ? 2 : 1;
        }

        StringBuilder json = new StringBuilder();
        json.append("{\"statusCode\":").append(status);
        json.append(",\"totalCount\":").append(quote(String.valueOf(total)));
        json.append(",\"data\":[");
        for (int i = 0; i < page.size(); i++) {
            String name = page.get(i);
            if (i > 0) {
                json.append(',');
            }
            int dot = name.lastIndexOf('.');
            String id = dot > 0 ? name.substring(0, dot) : name;
            json.append("{\"wallpaperId\":").append(quote(id));
            json.append(",\"wallpaperName\":").append(quote(name)).append('}');
        }
        json.append("]}");
        sendJson(exchange, json.toString());
    }

    // ------------------------------------------------------------------ helpers

    /** Picture files (jpg, jpeg, png) directly inside dir, sorted by name. */
    private static List<String> pictureNames(File dir) {
        File[] files = dir.listFiles(f -> f.isFile() && contentType(f.getName()).startsWith("image/"));
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                names.add(f.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    /** One path segment: not empty, no separators, no "..". */
    private static boolean safeName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..")
                && !name.equals(".") && name.indexOf('\0') < 0;
    }

    /** Returns the value as a non-negative int, or -1 if missing or not such a number. */
    private static int parseNonNegative(String value) {
        if (value == null || value.isEmpty() || value.length() > 9) {
            return -1;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
        }
        return Integer.parseInt(value);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = decode(eq >= 0 ? pair.substring(eq + 1) : "");
            if (key != null && value != null && !map.containsKey(key)) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /** A JSON string literal for s, with quotes, backslashes and control characters escaped. */
    static String quote(String s) {
        StringBuilder out = new StringBuilder(s.length() + 2);
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
        return out.toString();
    }

    private static void sendFile(File root, HttpExchange exchange, File file) throws IOException {
        File canonicalRoot = root.getCanonicalFile();
        File canonical = file.getCanonicalFile();
        if (!canonical.getPath().startsWith(canonicalRoot.getPath() + File.separator) || !canonical.isFile()) {
            sendText(exchange, 404, "Not found\n");
            return;
        }
        byte[] bytes = Files.readAllBytes(canonical.toPath());
        send(exchange, 200, contentType(canonical.getName()), bytes);
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, JSON_TYPE, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
