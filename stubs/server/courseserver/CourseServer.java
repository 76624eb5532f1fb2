/*
 * Stand-in for the course server, which is not here: a small working replacement on the JDK's own
 * HTTP server. It serves the course lists of stubs/server/courses.txt, keeps uploaded covers and
 * saves courses in memory. Run it from the project's root: java stubs/server/courseserver/CourseServer.java
 */
package courseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CourseServer {
    private final HttpServer server;
    private final List<String[]> items;
    private final Path files = Files.createTempDirectory("covers");
    private final Map<String, Map<String, String>> courses = new ConcurrentHashMap<>();

    public CourseServer(int port, Path data) throws IOException {
        items = Files.readAllLines(data).stream().filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .map(line -> line.split("\\|")).collect(Collectors.toList());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/classifications", ex -> list(ex, "classification", q(ex).get("business")));
        server.createContext("/levels", ex -> list(ex, "level", q(ex).get("business") + "/" + q(ex).get("classification")));
        server.createContext("/labels", ex -> list(ex, "label", q(ex).get("level")));
        server.createContext("/posts", ex -> list(ex, "post", q(ex).get("business")));
        server.createContext("/upload", this::upload);
        server.createContext("/files/", ex -> answer(ex, 200, Files.readAllBytes(files.resolve(
                Paths.get(ex.getRequestURI().getPath()).getFileName().toString()))));
        server.createContext("/course", this::save);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new CourseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, Paths.get("stubs/server/courses.txt"));
        System.out.println("course server on 127.0.0.1:" + (args.length > 0 ? args[0] : "8090"));
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A saved course's fields, or null.
     */
    public Map<String, String> course(String id) {
        return courses.get(id);
    }

    private void list(HttpExchange ex, String kind, String parent) throws IOException {
        String json = items.stream().filter(item -> item[0].equals(kind) && item[1].equals(parent))
                .map(item -> "{\"id\":" + quote(item[2]) + ",\"name\":" + quote(item[3]) + "}")
                .collect(Collectors.joining(",", "[", "]"));
        answer(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex) throws IOException {
        Path file = Files.createTempFile(files, "cover", ".jpg");
        Files.write(file, ex.getRequestBody().readAllBytes());
        String address = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + file.getFileName();
        answer(ex, 200, ("{\"file\":" + quote(address) + "}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates a course when no id is sent, else updates that course; answers its id.
     */
    private synchronized void save(HttpExchange ex) throws IOException {
        Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String id = form.getOrDefault("id", "");
        if (form.getOrDefault("coursename", "").isEmpty()) {
            answer(ex, 400, "课程名称必填".getBytes(StandardCharsets.UTF_8));
        } else if (!id.isEmpty() && !courses.containsKey(id)) {
            answer(ex, 404, ("没有课程 " + id).getBytes(StandardCharsets.UTF_8));
        } else {
            if (id.isEmpty()) {
                id = String.valueOf(courses.size() + 1);
                form.put("id", id);
                courses.put(id, new HashMap<>());
            }
            courses.get(id).putAll(form);
            answer(ex, 200, ("{\"id\":" + quote(id) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> q(HttpExchange ex) {
        return decode(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
