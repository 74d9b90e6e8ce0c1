// A small stand-in for the app's content server, written for this project: it answers the app's
// requests from the files of a content folder, computing each reply from them.
//
// Run:   java stubs/server/contentserver/ContentServer.java [contentDir] [port]
//        (defaults: stubs/content and 8080; bound to 127.0.0.1)
// Tests: HttpServer server = ContentServer.start(dir, 0); ... server.stop(0);
//
//   GET /categories?category=<main>   the sub-folders of <content>/howtodraw/<main>/:
//       {"status":1,"data":{"categories":[{"rawName":"<folder>","subDir":{"path":"<thumb...>"},
//        "stepData":{"steps":["<other pictures>",...]}},...]}}, or {"status":0} without that folder
//   GET /images?page=<start>&size=<n>   items [start, start+size) of the pictures of <content>/ideas/:
//       {"statusCode":S,"totalCount":"<count>","data":[{"wallpaperId":"<name>","wallpaperName":"<file>"},...]}
//       S = 3 when <content>/ideas/NO_SERVICE exists, 0 when nothing is at start, 2 on the last page, else 1
//   GET /howtodraw/<main>/<rawName>/<file> and GET /ideas/<file>   the picture's bytes
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers every request through one handler that handle dispatches by path: the two JSON routes
 * build their text by hand through categories, images, pictures and quote, and any other path
 * under the two picture folders is sent as raw bytes. A RuntimeException while handling a request,
 * such as a missing or non-numeric page or size reaching parseInt, becomes a 400 reply carrying
 * the exception text. The exchange is closed in every case. Requests run on a cached pool of
 * daemon threads, and the code keeps no state between them.
 */
public final class ContentServer {

    public static void main(String[] args) throws IOException {
        File contentDir = new File(args.length > 0 ? args[0] : "stubs/content");
        HttpServer server = start(contentDir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + contentDir + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts serving contentDir on 127.0.0.1:port (0: a free port). */
    public static HttpServer start(File contentDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(contentDir, exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static void handle(File root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        File file = new File(root, path);
        if (path.equals("/categories")) {
            sendJson(exchange, categories(new File(root, "howtodraw/" + query.get("category"))));
        } else if (path.equals("/images")) {
            sendJson(exchange, images(new File(root, "ideas"), Integer.parseInt(query.get("page")), Integer.parseInt(query.get("size"))));
        } else if ((path.startsWith("/howtodraw/") || path.startsWith("/ideas/")) && !path.contains("..") && file.isFile()) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String categories(File mainDir) {
        File[] folders = mainDir.listFiles(File::isDirectory);
        if (folders == null) {
            return "{\"status\":0}";
        }
        Arrays.sort(folders);
        List<String> categories = new ArrayList<>();
        for (File folder : folders) {
            String thumb = "";
            List<String> steps = new ArrayList<>();
            for (String name : pictures(folder)) {
                if (thumb.isEmpty() && name.startsWith("thumb")) {
                    thumb = name;
                } else {
                    steps.add(quote(name));
                }
            }
            categories.add("{\"rawName\":" + quote(folder.getName()) + ",\"subDir\":{\"path\":" + quote(thumb)
                    + "},\"stepData\":{\"steps\":[" + String.join(",", steps) + "]}}");
        }
        return "{\"status\":1,\"data\":{\"categories\":[" + String.join(",", categories) + "]}}";
    }

    private static String images(File ideasDir, int start, int size) {
        List<String> pictures = pictures(ideasDir);
        int end = Math.min(start + size, pictures.size());
        List<String> items = new ArrayList<>();
        int status;
        if (new File(ideasDir, "NO_SERVICE").exists()) {
            status = 3;
        } else if (start >= pictures.size()) {
            status = 0;
        } else {
            for (String name : pictures.subList(start, end)) {
                items.add("{\"wallpaperId\":" + quote(name.substring(0, name.lastIndexOf('.')))
                        + ",\"wallpaperName\":" + quote(name) + "}");
            }
            status = end == pictures.size() ? 2 : 1;
        }
        return "{\"statusCode\":" + status + ",\"totalCount\":\"" + pictures.size() + "\",\"data\":["
                + String.join(",", items) + "]}";
    }

    /** The jpg and png files of dir, sorted by name. */
    private static List<String> pictures(File dir) {
        List<String> names = new ArrayList<>();
        String[] all = dir.list();
        for (String name : all == null ? new String[0] : all) {
            if (name.endsWith(".jpg") || name.endsWith(".png")) {
                names.add(name);
            }
        }
        names.sort(null);
        return names;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
