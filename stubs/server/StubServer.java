/*
 * Stand-in server for the addresses that the app calls (updates.example, login.example,
 * admin.service.example, lesson-server.example), which can't be had here. It computes every answer
 * from the request and the data files beside it: users.txt (id, password, name, type), notices.txt
 * (number, user type, title), version.txt (the content version) and content/ (the content folder
 * that it zips). It keeps the finished lectures that are sent to it and logs them.
 *
 * Run: java stubs/server/StubServer.java <port> [data folder], then start the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>: the app reaches it under the names it calls.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    private final Path data;
    private final List<Map<String, String>> lessons = new CopyOnWriteArrayList<>();
    private HttpServer http;

    public StubServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("stand-in server on 127.0.0.1:" + server.start(port));
    }

    /** Starts on the given port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The finished lectures sent to jindo_insert.php, oldest first. */
    public List<Map<String, String>> lessons() {
        return lessons;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> posted = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        switch (exchange.getRequestURI().getPath()) {
            case "/main/check_version.php":
                send(exchange, 200, checkVersion(query));
                break;
            case "/mobile/uploads/1/zipfile.zip":
                if (Files.isDirectory(data.resolve("content")))
                    send(exchange, 200, zipContent());
                else
                    send(exchange, 404, "not found");
                break;
            case "/main/check_login.php":
                send(exchange, 200, checkLogin(posted));
                break;
            case "/admin/newNotice.php":
                send(exchange, 200, newestNotice(posted.getOrDefault("utype", "")));
                break;
            case "/admin/jindo_insert.php":
                lessons.add(posted);
                System.out.println("stored finished lecture " + posted);
                send(exchange, 200, "1");
                break;
            default:
                send(exchange, 404, "not found");
        }
    }

    private String checkVersion(Map<String, String> query) throws IOException {
        Path file = data.resolve("version.txt");
        if (!"1".equals(query.get("cate")) || !Files.exists(file))
            return "{\"result\":\"0\",\"version\":\"\"}";
        return "{\"result\":\"1\",\"version\":" + quote(Files.readString(file).trim()) + "}";
    }

    /** From the posted form, result 1: id and password match; 0: wrong password; 2: no such id. */
    private String checkLogin(Map<String, String> form) throws IOException {
        String result = "2", name = "", type = "";
        for (String[] user : rows("users.txt")) {
            if (user[0].equals(form.get("id"))) {
                result = user[1].equals(form.get("password")) ? "1" : "0";
                if (result.equals("1")) {
                    name = user[2];
                    type = user[3];
                }
            }
        }
        return "{\"result\":" + quote(result) + ",\"usernm\":" + quote(name) + ",\"usertype\":" + quote(type) + "}";
    }

    /** The newest notice number for that user type, 0 when it has none. */
    private String newestNotice(String userType) throws IOException {
        int newest = 0;
        for (String[] notice : rows("notices.txt")) {
            if (notice[1].equals(userType))
                newest = Math.max(newest, Integer.parseInt(notice[0]));
        }
        return Integer.toString(newest);
    }

    /** The content folder as a zip, each folder's entry before its files. */
    private byte[] zipContent() throws IOException {
        Path root = data.resolve("content");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
                if (path.equals(root))
                    continue;
                String name = root.relativize(path).toString().replace('\\', '/');
                zip.putNextEntry(new ZipEntry(Files.isDirectory(path) ? name + "/" : name));
                if (!Files.isDirectory(path))
                    Files.copy(path, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        Path path = data.resolve(file);
        if (Files.exists(path)) {
            for (String line : Files.readAllLines(path)) {
                if (!line.isBlank())
                    rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
            return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
