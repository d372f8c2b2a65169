// Stand-in for the WhatsUp Gold server, which cannot be had here: a small working replacement of the part of
// its REST API that the app calls (token, device-groups/0/status, device-groups/0/devices, devices/{id},
// devices/{id}/config/maintenance), serving the devices of a plain data file. Only the JDK, started with
// java stubs/wugstub/WugServer.java [--port 8080] [--user admin] [--password admin] [--token-seconds 600]
//      [--page-size 100] [--data stubs/devices.txt]
package wugstub;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WugServer {

    static final String BASE_PATH = "/api/v1/";
    static final String[] SUMMARY_STATES = {"Up", "Down", "Maintenance", "Unknown"};

    private final HttpServer server;
    private final String user;
    private final String password;
    private final long tokenLifetimeMillis;
    private final int pageSize;
    private final Map<String, StubDevice> devices = new LinkedHashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();

    public WugServer(int port, String user, String password, double tokenSeconds, int pageSize, Path data) throws IOException {
        this.user = user;
        this.password = password;
        this.tokenLifetimeMillis = (long) (tokenSeconds * 1000);
        this.pageSize = pageSize;
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                StubDevice device = new StubDevice(line.split("\\|"));
                devices.put(device.id, device);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
    }

    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("token") && method.equals("POST")) {
            token(exchange, form(body));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Long expiry = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
        if (expiry == null) {
            send(exchange, 401, error("InvalidToken"));
            return;
        }
        if (System.currentTimeMillis() >= expiry) {
            send(exchange, 401, error("TokenExpired"));
            return;
        }
        Matcher device = Pattern.compile("devices/([^/]+)(/config/maintenance)?").matcher(path);
        if (path.equals("device-groups/0/status") && method.equals("GET")) {
            send(exchange, 200, Map.of("data", status()));
        } else if (path.equals("device-groups/0/devices") && method.equals("GET")) {
            deviceList(exchange, query);
        } else if (device.matches() && devices.containsKey(device.group(1))) {
            StubDevice found = devices.get(device.group(1));
            if (device.group(2) == null && method.equals("GET")) {
                send(exchange, 200, Map.of("data", found.toJson(true)));
            } else if (device.group(2) != null && method.equals("PUT")) {
                // The app sends { enabled: true } with the key unquoted
                Matcher enabled = Pattern.compile("enabled\"?\\s*:\\s*(true|false)").matcher(body);
                if (!enabled.find()) {
                    send(exchange, 400, error("InvalidBody"));
                    return;
                }
                found.maintenance = Boolean.parseBoolean(enabled.group(1));
                send(exchange, 200, Map.of("data", Map.of("success", true)));
            } else {
                send(exchange, 405, error("MethodNotAllowed"));
            }
        } else {
            send(exchange, 404, error("NotFound"));
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        boolean granted;
        if ("password".equals(form.get("grant_type"))) {
            granted = user.equals(form.get("username")) && password.equals(form.get("password"));
        } else {
            granted = "refresh_token".equals(form.get("grant_type")) && refreshTokens.remove(form.get("refresh_token"));
        }
        if (!granted) {
            send(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, System.currentTimeMillis() + tokenLifetimeMillis);
        refreshTokens.add(refreshToken);
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("access_token", accessToken);
        tokens.put("refresh_token", refreshToken);
        tokens.put("token_type", "bearer");
        tokens.put("expires_in", tokenLifetimeMillis / 1000);
        send(exchange, 200, tokens);
    }

    private Map<String, Object> status() {
        List<Object> summaries = new ArrayList<>();
        for (String state : SUMMARY_STATES) {
            long count = devices.values().stream().filter(d -> d.bestState().equals(state)).count();
            summaries.add(Map.of("bestState", state, "deviceCount", count));
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("totalDevices", devices.size());
        status.put("stateSummaries", summaries);
        return status;
    }

    private void deviceList(HttpExchange exchange, Map<String, String> query) throws IOException {
        String state = query.get("state");
        String search = query.getOrDefault("search", "").toLowerCase();
        List<StubDevice> found = new ArrayList<>();
        for (StubDevice device : devices.values()) {
            if ((state == null || device.bestState().equalsIgnoreCase(state))
                    && (device.name + "\n" + device.hostName + "\n" + device.networkAddress).toLowerCase().contains(search)) {
                found.add(device);
            }
        }
        int from = Integer.parseInt(query.getOrDefault("pageId", "0"));
        int to = Math.min(found.size(), from + Math.min(pageSize, Integer.parseInt(query.getOrDefault("limit", "" + pageSize))));
        List<Object> page = new ArrayList<>();
        for (StubDevice device : found.subList(Math.min(from, to), to)) {
            page.add(device.toJson(false));
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("data", Map.of("devices", page));
        if (to < found.size()) {
            response.put("paging", Map.of("nextPageId", String.valueOf(to)));
        }
        send(exchange, 200, response);
    }

    private static Map<String, Object> error(String code) {
        return Map.of("error", Map.of("code", code));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(toJson(String.valueOf(entry.getKey()))).append(':').append(toJson(entry.getValue()));
            }
            return json.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder json = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                json.append(json.length() > 1 ? "," : "").append(toJson(item));
            }
            return json.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder json = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return json.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** One device of the data file; in maintenance its states read Maintenance. */
    static class StubDevice {
        final String id, name, hostName, networkAddress, bestState, worstState, role, brand, notes;
        final int totalActiveMonitors;
        final List<String[]> downMonitors = new ArrayList<>();
        boolean maintenance;

        StubDevice(String[] fields) {
            id = fields[0];
            name = fields[1];
            hostName = fields[2];
            networkAddress = fields[3];
            bestState = fields[4];
            worstState = fields[5];
            role = fields[6];
            brand = fields[7];
            notes = fields[8];
            totalActiveMonitors = Integer.parseInt(fields[9]);
            for (int i = 10; i < fields.length; i++) {
                downMonitors.add(fields[i].split(";", 3));
            }
        }

        String bestState() {
            return maintenance ? "Maintenance" : bestState;
        }

        Map<String, Object> toJson(boolean details) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("name", name);
            json.put("hostName", hostName);
            json.put("networkAddress", networkAddress);
            json.put("bestState", bestState());
            json.put("worstState", maintenance ? "Maintenance" : worstState);
            if (details) {
                json.put("role", role);
                json.put("brand", brand);
                json.put("notes", notes);
                json.put("totalActiveMonitors", totalActiveMonitors);
                List<Object> monitors = new ArrayList<>();
                for (String[] monitor : downMonitors) {
                    Map<String, Object> down = new LinkedHashMap<>();
                    down.put("monitorTypeName", monitor[0]);
                    down.put("state", "Down");
                    down.put("reason", monitor[1]);
                    down.put("lastChangeUtc", monitor[2]);
                    down.put("enabled", true);
                    monitors.add(down);
                }
                json.put("downActiveMonitors", monitors);
            }
            return json;
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        WugServer server = new WugServer(Integer.parseInt(options.getOrDefault("--port", "8080")),
                options.getOrDefault("--user", "admin"), options.getOrDefault("--password", "admin"),
                Double.parseDouble(options.getOrDefault("--token-seconds", "600")),
                Integer.parseInt(options.getOrDefault("--page-size", "100")),
                Path.of(options.getOrDefault("--data", "stubs/devices.txt")));
        System.out.println("WhatsUp Gold stand-in serving at " + server.start());
    }
}
