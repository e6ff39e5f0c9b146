/*
 * Stand-in for the SDK's server, the game's server that is not rebuilt here. The SDK pages
 * (src/main/assets/pnsdk/ui/pages) reach it at config.json's "server" address. It mints the
 * account JWT (HS256 with a secret made at start), numbers orders, answers every purchase check
 * unpaid (no billing service behind it), keeps bug reports in memory, answers the anti-addiction
 * status and serves a tiny notice page. JDK only; start with:
 *     java stubs/server/SdkServer.java [port] [anti-addiction status]
 * (defaults 8787 on 127.0.0.1 and "normal"). Requests are POSTs of flat JSON objects; every answer
 * is JSON with "code" 0 on success, and carries CORS headers (file:// pages send Origin "null").
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {

    private static final long TOKEN_SECONDS = 30L * 24 * 3600;

    private static final byte[] SECRET = new byte[32];
    private static final AtomicLong ORDERS = new AtomicLong();
    private static final List<Map<String, String>> REPORTS = new ArrayList<>();
    private static String antiAddictionStatus = "normal";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        if (args.length > 1) {
            antiAddictionStatus = args[1];
        }
        new SecureRandom().nextBytes(SECRET);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        System.out.println("SDK server stand-in on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
            exchange.getResponseHeaders().set("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
            exchange.getResponseHeaders().set("Access-Control-Allow-Headers", "Content-Type");
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("OPTIONS".equals(method)) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            if ("GET".equals(method) && "/notice".equals(path)) {
                send(exchange, "text/html; charset=utf-8", notice());
                return;
            }
            if (!"POST".equals(method)) {
                send(exchange, 405, "application/json", error(1, "use POST"));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> in;
            try {
                in = parse(body);
            } catch (RuntimeException e) {
                send(exchange, 400, "application/json", error(1, "bad json"));
                return;
            }
            String answer;
            switch (path) {
                case "/account": answer = account(in); break;
                case "/order": answer = order(in); break;
                case "/verify": answer = verify(in); break;
                case "/report": answer = report(in); break;
                case "/aastatus": answer = aaStatus(in, exchange); break;
                default:
                    send(exchange, 404, "application/json", error(1, "no such endpoint"));
                    return;
            }
            send(exchange, "application/json", answer);
        } finally {
            exchange.close();
        }
    }

    /** {provider, openid, guid, appid, extra}: guest is known by its guid, others by the open id. */
    private static String account(Map<String, String> in) {
        String provider = in.getOrDefault("provider", "");
        String identifier = "guest".equals(provider) ? in.getOrDefault("guid", "") : in.getOrDefault("openid", "");
        if (provider.isEmpty() || identifier.isEmpty()) {
            return error(1, "provider and open id (guid for guest) needed");
        }
        String uid = uid(provider, identifier);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("uid", uid);
        payload.put("guid", in.getOrDefault("guid", ""));
        payload.put("appid", in.getOrDefault("appid", ""));
        payload.put("iat", now);
        payload.put("exp", now + TOKEN_SECONDS);
        payload.put("provider", provider);
        payload.put("identifier", identifier);
        // No real-name check here: age unknown (0), no id digest.
        payload.put("age", 0);
        payload.put("idmd5", "");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        out.put("uid", uid);
        out.put("jwt", jwt(payload));
        out.put("aastatus", antiAddictionStatus);
        return json(out);
    }

    /** {jwt, product, srvid, nonce, extra, paytype}: numbers the order. */
    private static String order(Map<String, String> in) {
        Map<String, String> claims = claims(in.get("jwt"));
        if (claims == null) {
            return error(2, "not signed in");
        }
        String product = in.getOrDefault("product", "");
        if (product.isEmpty()) {
            return error(1, "product needed");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        out.put("orderid", String.format("%08d", ORDERS.incrementAndGet()));
        out.put("product", product);
        return json(out);
    }

    /** {jwt, orderid, productid, transactionid, purchasetoken, receipt}: no billing behind it, so unpaid. */
    private static String verify(Map<String, String> in) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 1);
        out.put("paid", false);
        out.put("msg", "unpaid");
        return json(out);
    }

    /** {jwt, srvid, nickname, version, extra, text}: kept in memory. */
    private static String report(Map<String, String> in) {
        if (in.getOrDefault("text", "").isEmpty()) {
            return error(1, "text needed");
        }
        int id;
        synchronized (REPORTS) {
            REPORTS.add(in);
            id = REPORTS.size();
        }
        System.out.println("bug report " + id + ": " + in);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        out.put("id", id);
        return json(out);
    }

    /** {jwt}: the status, and the notice page's address. */
    private static String aaStatus(Map<String, String> in, HttpExchange exchange) {
        Map<String, String> claims = claims(in.get("jwt"));
        if (claims == null) {
            return error(2, "not signed in");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        out.put("status", antiAddictionStatus);
        out.put("notice", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/notice");
        return json(out);
    }

    private static String notice() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>notice</title></head><body><h1>Notice</h1>"
                + "<p>Your play time is limited right now (status: " + antiAddictionStatus + ").</p>"
                + "</body></html>";
    }

    /** Same provider and open id give the same 10-digit uid. */
    private static String uid(String provider, String identifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((provider + ":" + identifier).getBytes(StandardCharsets.UTF_8));
            long n = ByteBuffer.wrap(hash).getLong() & Long.MAX_VALUE;
            return Long.toString(1_000_000_000L + n % 9_000_000_000L);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jwt(Map<String, Object> payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(json(payload).getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64.encodeToString(sign(head + "." + body));
    }

    /** The payload of a token this server signed and that has not expired, else null. */
    private static Map<String, String> claims(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] given = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), given)) {
                return null;
            }
            Map<String, String> claims = parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            long exp = Long.parseLong(claims.getOrDefault("exp", "0"));
            return exp > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        return json(out);
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, 200, type, text);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Strings are quoted; numbers and booleans are written as they are. */
    private static String json(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, ?> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(sb, e.getKey());
            sb.append(':');
            Object v = e.getValue();
            if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, String.valueOf(v));
            }
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /**
     * Parses a flat JSON object: string values are unescaped, numbers, booleans and null are kept
     * as their text. Nested objects or arrays are not accepted.
     */
    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] at = {skip(text, 0)};
        expect(text, at, '{');
        if (peek(text, at) == '}') {
            return map;
        }
        while (true) {
            String key = string(text, at);
            expect(text, at, ':');
            String value;
            if (peek(text, at) == '"') {
                value = string(text, at);
            } else {
                int start = at[0];
                while (at[0] < text.length() && ",} \t\r\n".indexOf(text.charAt(at[0])) < 0) {
                    at[0]++;
                }
                value = text.substring(start, at[0]);
                if (value.isEmpty() || value.startsWith("{") || value.startsWith("[")) {
                    throw new IllegalArgumentException("flat values only");
                }
            }
            map.put(key, value);
            if (peek(text, at) == ',') {
                at[0]++;
                continue;
            }
            expect(text, at, '}');
            return map;
        }
    }

    private static char peek(String text, int[] at) {
        at[0] = skip(text, at[0]);
        if (at[0] >= text.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        return text.charAt(at[0]);
    }

    private static void expect(String text, int[] at, char c) {
        if (peek(text, at) != c) {
            throw new IllegalArgumentException("expected " + c);
        }
        at[0]++;
    }

    private static int skip(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static String string(String text, int[] at) {
        expect(text, at, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (at[0] >= text.length()) {
                throw new IllegalArgumentException("unterminated string");
            }
            char c = text.charAt(at[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = text.charAt(at[0]++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                    break;
                default: sb.append(e);
            }
        }
    }
}
