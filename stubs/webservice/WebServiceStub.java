// Stand-in for the app's real web service (webservice/process.php?action=...), which can't be had
// here: a small working server on the JDK's own HTTP server that keeps users, their issues and the
// issues' image bytes in memory. Run it alone with a port, then start the app with
// -Dhealthsafety.base_url=http://127.0.0.1:<port>/health_safty/
//   java stubs/webservice/WebServiceStub.java 8080
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub {

    public static final String NOT_ACTIVE = "You are not active user, please contact to Admin";
    public static final String EMAIL_TAKEN = "This email is already registered";

    /** Each user: id, email, password, number_of_safty_tour_to_becompleted, dates. */
    public final List<Map<String, String>> users = new CopyOnWriteArrayList<>();
    /** Each issue: id, user_id and the text parts of add_issue, with "image" the file's name. */
    public final List<Map<String, String>> issues = new CopyOnWriteArrayList<>();
    /** The uploaded image bytes, by issue id. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final HttpServer server;

    public WebServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WebServiceStub stub = new WebServiceStub(Integer.parseInt(args[0]));
        System.out.println("Web-service stand-in at " + stub.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/health_safty/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> files = new LinkedHashMap<>();
            Map<String, String> in = type.startsWith("multipart/form-data")
                    ? multipart(body, type.substring(type.indexOf("boundary=") + 9), files)
                    : form(new String(body, StandardCharsets.UTF_8));
            String action = String.valueOf(query.get("action"));
            if (action.equals("signup")) {
                reply = signup(in);
            } else if (action.equals("show_user")) {
                reply = showUser(in.get("user_id"));
            } else if (action.equals("show_issues")) {
                reply = showIssues(in.get("user_id"));
            } else if (action.equals("add_issue")) {
                reply = addIssue(in, files);
            } else {
                status = 404;
                reply = object("result", "Unknown action " + action);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = object("result", String.valueOf(e.getMessage()));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private String signup(Map<String, String> in) {
        for (Map<String, String> user : users) {
            if (user.get("email").equalsIgnoreCase(in.get("email"))) {
                return object("result", EMAIL_TAKEN);
            }
        }
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(users.size() + 1));
        for (String key : new String[]{"email", "password", "number_of_safty_tour_to_becompleted", "dates"}) {
            user.put(key, in.getOrDefault(key, ""));
        }
        users.add(user);
        return object("result", "successfully", "id", user.get("id"),
                "number_of_safty_tour_to_becompleted", user.get("number_of_safty_tour_to_becompleted"));
    }

    private String showUser(String userId) {
        Map<String, String> user = user(userId);
        if (user == null) {
            return "[]";
        }
        Map<String, String> row = new LinkedHashMap<>(user);
        row.remove("password");
        row.put("remain_tour", String.valueOf(remaining(user)));
        return "[" + json(row) + "]";
    }

    private String showIssues(String userId) {
        Map<String, String> user = user(userId);
        List<String> rows = new ArrayList<>();
        for (Map<String, String> issue : issues) {
            if (issue.get("user_id").equals(userId)) {
                rows.add(json(issue));
            }
        }
        String status = user == null ? object("total_count", "0", "added_count", "0", "remaining_count", "0")
                : object("total_count", String.valueOf(tours(user)), "added_count", String.valueOf(rows.size()),
                "remaining_count", String.valueOf(remaining(user)));
        return "{\"userstatus\":" + status + ",\"issues\":[" + String.join(",", rows) + "]}";
    }

    private String addIssue(Map<String, String> in, Map<String, byte[]> files) {
        Map<String, String> user = user(in.get("user_id"));
        if (user == null) {
            return object("result", NOT_ACTIVE);
        }
        Map<String, String> issue = new LinkedHashMap<>();
        issue.put("id", String.valueOf(issues.size() + 1));
        issue.putAll(in);
        if (files.containsKey("image")) {
            images.put(issue.get("id"), files.get("image"));
        }
        issues.add(issue);
        return object("result", "successfully", "remain_tour", String.valueOf(remaining(user)), "id", issue.get("id"));
    }

    private Map<String, String> user(String id) {
        for (Map<String, String> user : users) {
            if (user.get("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private int tours(Map<String, String> user) {
        return Integer.parseInt(user.get("number_of_safty_tour_to_becompleted").trim());
    }

    /** Tours the user registered for, less the issues added so far, never below 0. */
    private int remaining(Map<String, String> user) {
        int added = 0;
        for (Map<String, String> issue : issues) {
            if (issue.get("user_id").equals(user.get("id"))) {
                added++;
            }
        }
        return Math.max(0, tours(user) - added);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go into the returned map; a file part's bytes go into files, its name into the map. */
    private static Map<String, String> multipart(byte[] body, String boundary, Map<String, byte[]> files) {
        Map<String, String> values = new LinkedHashMap<>();
        // ISO-8859-1 maps each byte to one char, so a file's bytes survive the split unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find()) {
                files.put(name.group(1), value);
                values.put(name.group(1), filename.group(1));
            } else {
                values.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String object(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json(map);
    }

    private static String json(Map<String, String> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
