// Stand-in for the SDK's server (not the real one): an in-memory HTTP server on this machine that answers the paths the SDK uses.
// Every answer is computed from the requests received; all state is in memory and all answers are made under one lock.
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

public class SdkServer {
    private static class Device { String token; String lastPlayer = ""; String readVersion; Account guest; }
    private static class Account { String id; String loginType; String phone; String token; List<Player> players = new ArrayList<>(); }
    private static class Player { String id; Account account; boolean isNew = true; String token; }
    private static class Order { String id; Player player; Map<String, String> f; boolean confirmed; }

    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String type;
        Refusal(int code, String message, String type) { super(message); this.code = code; this.type = type; }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl = "";
    private boolean tokenLogin = true;
    private boolean skipLegalTerms = false;
    private String termsVersion = "1";
    private String debugKg = "0";
    private boolean noLocations = false;
    private String lastSms;
    private int accountSeq = 1, playerSeq = 10000001, orderSeq = 1, fileSeq = 1;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> phoneAccounts = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> issued = new HashSet<>();
    private final Map<String, String> tmpPasswords = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Map<String, List<Map<String, Object>>> archives = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> events = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    public SdkServer() {
    }

    public void start(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        URI uri = URI.create(this.baseUrl);
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (IOException e) {
            throw new RuntimeException("cannot bind " + baseUrl, e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized void setTokenLogin(boolean value) { tokenLogin = value; }
    public synchronized void setSkipLegalTerms(boolean value) { skipLegalTerms = value; }
    public synchronized void setTermsVersion(String value) { termsVersion = value; }
    public synchronized void setNoLocations(boolean value) { noLocations = value; }
    public synchronized String lastSmsCode() { return lastSms; }

    public synchronized String addPlayer(String prefix, String phone) {
        return newPlayer(phoneAccount(prefix + phone)).id;
    }

    public synchronized void addEvent(String playerId, String eventName, Map<String, Object> fields) {
        Map<String, Object> event = map("eventName", eventName, "playerId", playerId);
        if (fields != null) {
            event.putAll(fields);
        }
        events.computeIfAbsent(playerId, k -> new ArrayList<>()).add(event);
    }

    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    public synchronized boolean isPaid(String playerId) {
        for (Order o : orders.values()) {
            if (o.confirmed && o.player.id.equals(playerId)) {
                return true;
            }
        }
        return false;
    }

    // The body is read before taking the lock, so a request that never ends holds up no other.
    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            respond(ex, body);
        }
    }

    private void respond(HttpExchange ex, byte[] body) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> f = new LinkedHashMap<>();
            byte[] upload = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), f);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), f);
            }
            Map<String, Object> out;
            try {
                Object result = answer(path, f, upload);
                if (result == null) {
                    send(ex, 404, new byte[0], "text/plain");
                    return;
                }
                out = map("code", 0, "message", "", "messageType", "", "result", result);
            } catch (Refusal r) {
                out = map("code", r.code, "message", r.getMessage(), "messageType", r.type);
            }
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(Collections.unmodifiableMap(f));
            send(ex, 200, gson.toJson(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    // Returns the result object, or null for an unknown path.
    private Object answer(String path, Map<String, String> f, byte[] upload) {
        Device device = devices.computeIfAbsent(get(f, "deviceId"), k -> new Device());
        switch (path) {
            case "/api/v6.0/getConfig":
                return map("times", System.currentTimeMillis(), "skipLegalTerms", skipLegalTerms,
                        "tokenLogin", tokenLogin, "termsVersion", termsVersion);
            case "/api/v6.0/debug/kg":
                return map("kg", debugKg);
            case "/api/v6.0/login/getToken":
                if (device.token == null) {
                    device.token = newToken();
                }
                return map("token", device.token);
            case "/api/v6.0/login/quick":
                refuseIf(!issued.contains(get(f, "token")), 1001, "token invalid", "toast");
                return map("playerId", device.lastPlayer);
            case "/api/v6.0/device/privacy/status": {
                List<Object> contract = new ArrayList<>();
                String[] titles = {"用戶協議", "隱私政策", "兒童隱私"};
                for (int i = 0; i < titles.length; i++) {
                    contract.add(map("title", titles[i], "url", baseUrl + "/terms/" + (i + 1)));
                }
                return map("privacyContract", contract, "haveRead", termsVersion.equals(device.readVersion));
            }
            case "/api/v6.0/device/privacy/read":
                device.readVersion = termsVersion;
                return map();
            case "/api/v6.0/login/guest":
                if (device.guest == null) {
                    device.guest = newAccount("ge", null);
                }
                return loginBean(device.guest);
            case "/api/v6.0/locationsList":
                return map("locationList", noLocations ? List.of() : List.of(map("name", "台灣", "num", "886"), map("name", "香港", "num", "852"),
                        map("name", "澳門", "num", "853"), map("name", "中國大陸", "num", "86")));
            case "/api/v6.0/login/getSmsTmp": {
                String key = phoneKey(f, 1006, "toast");
                tmpPasswords.put(key, sms(key));
                return map("premium", phoneAccounts.containsKey(key));
            }
            case "/api/v6.0/login/phone": {
                String key = get(f, "prefix") + get(f, "phone");
                refuseIf(!matches(tmpPasswords, key, f.get("password")), 1003, "wrong password", "toast");
                tmpPasswords.remove(key);
                return loginBean(phoneAccount(key));
            }
            case "/api/v6.0/login/playerLogin": {
                Account account = accounts.get(get(f, "loginId"));
                Player player = players.get(get(f, "playerId"));
                refuseIf(account == null || account.token == null || !account.token.equals(f.get("token"))
                        || player == null || player.account != account, 1002, "login expired", "toast");
                device.lastPlayer = player.id;
                player.isNew = false;
                player.token = UUID.randomUUID().toString();
                return map("playerId", player.id, "token", player.token);
            }
            case "/api/v6.0/login/setInfo":
            case "/api/v6.0/login/record":
            case "/api/v6.0/event/track":
                return map();
            case "/api/v6.0/user/getEventLogs": {
                Player player = checkPlayer(f, 1002, "toast");
                String logged = get(f, "logged");
                List<String> names = logged.isEmpty() ? List.of() : Arrays.asList(gson.fromJson(logged, String[].class));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> e : events.getOrDefault(player.id, List.of())) {
                    if (!names.contains(e.get("eventName"))) {
                        list.add(e);
                    }
                }
                return map("eventsUnLogged", list);
            }
            case "/api/v6.0/user/getVerificationCode": {
                String key = phoneKey(f, 1006, "toast");
                verifyCodes.put(key, sms(key));
                return map();
            }
            case "/api/v6.0/user/updateMobile": {
                Player player = checkPlayer(f, 1004, "alert");
                String oldKey = get(f, "oldPrefix") + get(f, "oldPhone");
                String newKey = phoneKey(f, 1004, "alert");
                refuseIf(phoneAccounts.get(oldKey) != player.account, 1004, "the old phone number does not match this account", "alert");
                refuseIf(!matches(verifyCodes, oldKey, f.get("oldCode")) || !matches(verifyCodes, newKey, f.get("code")),
                        1004, "wrong verification code", "alert");
                refuseIf(phoneAccounts.containsKey(newKey), 1004, "this phone number already has an account", "alert");
                verifyCodes.remove(oldKey);
                verifyCodes.remove(newKey);
                phoneAccounts.remove(oldKey);
                player.account.phone = newKey;
                phoneAccounts.put(newKey, player.account);
                return map();
            }
            case "/api/v6.2/order/getPurchaseInfo":
                return map("paid", isPaid(get(f, "playerId")));
            case "/api/v6.0/order/googleplay/init": {
                Order order = new Order();
                order.player = checkPlayer(f, 1002, "toast");
                order.id = "GP" + orderSeq++;
                order.f = f;
                orders.put(order.id, order);
                return map("orderId", order.id);
            }
            case "/api/v6.0/order/googleplay/confirm": {
                Order order = orders.get(get(f, "orderId"));
                String purchaseToken = get(f, "purchaseToken");
                refuseIf(order == null || order.confirmed || purchaseToken.isEmpty() || usedPurchaseTokens.contains(purchaseToken),
                        1005, "purchase not verified", "toast");
                boolean first = !isPaid(order.player.id);
                order.confirmed = true;
                usedPurchaseTokens.add(purchaseToken);
                Map<String, Object> value = map("revenue", get(order.f, "price"), "uid", order.player.id,
                        "roleId", get(order.f, "roleId"), "serverId", get(order.f, "serverId"), "currency", "TWD",
                        "contentId", get(order.f, "productId"), "firstConfirm", first ? 1 : 0);
                return map("logData", List.of(map("isLog", 1, "logValue", value)));
            }
            case "/api/v6.3/archive/upload": {
                checkPlayer(f, 1002, "toast");
                byte[] data = upload == null ? new byte[0] : upload;
                String id = String.valueOf(fileSeq++);
                files.put(id, data);
                return map("url", baseUrl + "/files/" + id, "md5", md5(data));
            }
            case "/api/v6.3/archive/save": {
                Player player = checkPlayer(f, 1002, "toast");
                archives.computeIfAbsent(player.id + "\n" + get(f, "game"), k -> new ArrayList<>())
                        .add(0, map("url", get(f, "url"), "md5", get(f, "md5")));
                return map();
            }
            case "/api/v6.3/archive/get": {
                Player player = checkPlayer(f, 1002, "toast");
                return map("archives", archives.getOrDefault(player.id + "\n" + get(f, "game"), List.of()));
            }
            default:
                return null;
        }
    }

    private static void refuseIf(boolean refused, int code, String message, String type) {
        if (refused) {
            throw new Refusal(code, message, type);
        }
    }

    private Player checkPlayer(Map<String, String> f, int code, String type) {
        Player player = players.get(get(f, "playerId"));
        refuseIf(player == null || player.token == null || !player.token.equals(f.get("token")), code, "login expired", type);
        return player;
    }

    private String phoneKey(Map<String, String> f, int code, String type) {
        refuseIf(get(f, "phone").isEmpty(), code, "phone error", type);
        return get(f, "prefix") + get(f, "phone");
    }

    private static boolean matches(Map<String, String> codes, String key, String given) {
        return codes.get(key) != null && codes.get(key).equals(given);
    }

    private String sms(String key) {
        lastSms = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS +" + key + " " + lastSms);
        return lastSms;
    }

    private String newToken() {
        String token = UUID.randomUUID().toString();
        issued.add(token);
        return token;
    }

    // The phone account of key, created (with its first player) if there is none.
    private Account phoneAccount(String key) {
        return phoneAccounts.computeIfAbsent(key, k -> newAccount("au", k));
    }

    private Account newAccount(String loginType, String phone) {
        Account account = new Account();
        account.id = "A" + accountSeq++;
        account.loginType = loginType;
        account.phone = phone;
        accounts.put(account.id, account);
        newPlayer(account);
        return account;
    }

    private Player newPlayer(Account account) {
        Player player = new Player();
        player.id = String.valueOf(playerSeq++);
        player.account = account;
        account.players.add(player);
        players.put(player.id, player);
        addEvent(player.id, "register", map("eventValue", map("playerId", player.id)));
        return player;
    }

    private Map<String, Object> loginBean(Account account) {
        account.token = newToken();
        List<Object> list = new ArrayList<>();
        for (Player p : account.players) {
            list.add(map("playerId", p.id, "isNewUser", p.isNew ? "1" : "0"));
        }
        return map("token", account.token, "loginType", account.loginType, "loginId", account.id, "playerList", list);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String get(Map<String, String> f, String name) {
        String value = f.get(name);
        return value == null ? "" : value;
    }

    private static void parseForm(String body, Map<String, String> f) {
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                f.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    // Puts the text parts into f and returns the bytes of the part named "file" (null if none).
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> f) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] partEnd = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 1 < body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headersEnd < 0 ? -1 : indexOf(body, partEnd, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            String name = n < 0 ? "" : headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (name.equals("file")) {
                file = content;
            } else {
                f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
