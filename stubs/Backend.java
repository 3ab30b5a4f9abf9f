// Stand-in for ClinkIt's backend, which can't be had here: serves backend.example and server.example
// over http on 127.0.0.1:80 and api.example over https on 127.0.0.1:443 (TLS from stubs/backend.p12,
// made by stubs/with-backend). Data lives in memory, loaded at start from a tab-separated file
// (stubs/backend.tsv unless another is named); images come from stubs/images/ and from uploads.
// Run: java stubs/Backend.java [data file]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    // Column names of each kind of row, as the data file holds them after the kind.
    static final String[] OFFER = {"pid", "pname", "price", "discription", "image"};
    static final String[] USER = {"id", "name", "email", "password", "mobile", "noty"};
    static final String[] RECEIPT = {"id", "userid", "productid", "productprice", "date", "status", "rimage", "pname"};
    static final String[] NOTICE = {"uid", "title", "message", "date"};

    static final List<Map<String, String>> offers = new ArrayList<>(), users = new ArrayList<>(),
            receipts = new ArrayList<>(), notices = new ArrayList<>();
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    static final Path here = Path.of(System.getProperty("stubs", "stubs"));

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(args.length > 0 ? Path.of(args[0]) : here.resolve("backend.tsv"))) {
            String[] cells = line.split("\t", -1);
            switch (cells[0]) {
                case "offer": offers.add(row(OFFER, cells)); break;
                case "user": users.add(row(USER, cells)); break;
                case "receipt": receipts.add(row(RECEIPT, cells)); break;
                case "notice": notices.add(row(NOTICE, cells)); break;
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "backend".toCharArray();
        try (FileInputStream in = new FileInputStream(here.resolve("backend.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", Backend::handle);
            server.start();
        }
        System.out.println("backend up on 127.0.0.1:80 and :443");
    }

    static Map<String, String> row(String[] names, String[] cells) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], i + 1 < cells.length ? cells[i + 1] : "");
        }
        return row;
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.contains("/images/")) {
            byte[] image = uploads.get(file);
            Path stored = here.resolve("images").resolve(file).normalize();
            if (image == null && stored.startsWith(here.resolve("images")) && Files.isRegularFile(stored)) {
                image = Files.readAllBytes(stored);
            }
            send(exchange, image == null ? 404 : 200, "image/" + (file.endsWith(".png") ? "png" : "jpeg"),
                    image == null ? "not found".getBytes(StandardCharsets.UTF_8) : image);
            return;
        }
        String answer;
        switch (file) {
            case "register.php": answer = register(q); break;
            case "login.php": answer = login(q); break;
            case "productlist.php": answer = list("No offer found", offers, o -> true, OFFER); break;
            case "getEarnings.php":
                answer = list("No earnings yet", receipts, r -> r.get("userid").equals(q.get("uid")) && r.get("status").equals("1"), RECEIPT);
                break;
            case "userrecept.php":
                answer = list("No receipt found", receipts, r -> r.get("userid").equals(q.get("uid")) && r.get("status").equals(q.get("status")), RECEIPT);
                break;
            case "fileUpload.php": answer = upload(q, exchange.getRequestHeaders().getFirst("Content-Type"), body); break;
            case "notification.php": answer = notifications(q.get("uid")); break;
            default:
                send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    static String register(Map<String, String> q) {
        if (find(users, "email", q.get("email")) != null) {
            return json("response", "0", "message", "This email is already registered");
        }
        Map<String, String> user = new HashMap<>(q);
        user.put("id", nextId(users));
        user.put("noty", "");
        users.add(user);
        return json("response", "1", "message", "Registered successfully", "id", user.get("id"));
    }

    static String login(Map<String, String> q) {
        Map<String, String> user = find(users, "email", q.get("email"));
        if (user == null || !user.get("password").equals(q.get("password"))) {
            return json("response", "0", "message", "Wrong email or password");
        }
        if (q.containsKey("noty")) {
            user.put("noty", q.get("noty"));
        }
        return json("response", "1", "message", "Welcome " + user.get("name"), "id", user.get("id"),
                "name", user.get("name"), "email", user.get("email"), "mobile", user.get("mobile"));
    }

    static String upload(Map<String, String> q, String contentType, byte[] body) {
        byte[] image = contentType == null || !contentType.contains("boundary=") ? null
                : filePart(body, contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), "image");
        if (image == null) {
            return "{\"error\":true,\"message\":\"No file was uploaded\"}";
        }
        uploads.put(q.get("img"), image);
        Map<String, String> offer = find(offers, "pid", q.get("pid"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        receipts.add(row(RECEIPT, new String[]{"receipt", nextId(receipts), q.get("uid"), q.get("pid"),
                q.get("price"), now.substring(0, 10), "0", q.get("img"), offer == null ? "" : offer.get("pname")}));
        notices.add(row(NOTICE, new String[]{"notice", q.get("uid"), "Receipt received",
                "Your receipt" + (offer == null ? "" : " for " + offer.get("pname")) + " will be checked soon", now}));
        return "{\"error\":false,\"message\":\"File uploaded successfully\"}";
    }

    static String notifications(String uid) {
        List<Map<String, String>> mine = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).get("uid").equals("0") || notices.get(i).get("uid").equals(uid)) {
                mine.add(notices.get(i));
            }
        }
        mine.sort(Comparator.comparing((Map<String, String> n) -> n.get("date")).reversed());
        return list("No notification yet", mine, n -> true, new String[]{"title", "message", "date"});
    }

    /** The rows that match, as {"success":"1","message",...,"result":[...]}, or success "0" with the message when none. */
    static String list(String none, List<Map<String, String>> rows, Predicate<Map<String, String>> match, String[] names) {
        StringBuilder result = new StringBuilder();
        for (Map<String, String> row : rows) {
            if (match.test(row)) {
                String[] pairs = new String[names.length * 2];
                for (int i = 0; i < names.length; i++) {
                    pairs[2 * i] = names[i];
                    pairs[2 * i + 1] = row.get(names[i]);
                }
                result.append(result.length() == 0 ? "" : ",").append(json(pairs));
            }
        }
        if (result.length() == 0) {
            return json("success", "0", "message", none);
        }
        String head = json("success", "1", "message", "Found");
        return head.substring(0, head.length() - 1) + ",\"result\":[" + result + "]}";
    }

    static String nextId(List<Map<String, String>> rows) {
        return String.valueOf(rows.stream().mapToInt(r -> Integer.parseInt(r.get("id"))).max().orElse(0) + 1);
    }

    static Map<String, String> find(List<Map<String, String>> rows, String name, String value) {
        return rows.stream().filter(r -> r.get(name).equalsIgnoreCase(String.valueOf(value))).findFirst().orElse(null);
    }

    /** The content of the multipart part with that name, or null. */
    static byte[] filePart(byte[] body, String boundary, String name) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                if (headers.contains("name=\"" + name + "\"")) {
                    return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                }
            }
            start = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static String json(String... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return out.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }
}
