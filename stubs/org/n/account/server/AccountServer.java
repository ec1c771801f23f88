// Stand-in for the account server, a sign-in service that can't be had here: a small HTTP server
// on this machine that answers the SDK's user/* calls in the SDK's protocol. It keeps its users
// and sessions in memory and computes every answer from the request. Verification codes go to an
// outbox and are printed, as an SMS or mail gateway would deliver them.
package org.n.account.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

public class AccountServer {

    /** One player. */
    public static class User {
        public String supaNo;
        public int accountType;
        public boolean verified;
        public String email;
        public String password;
        public String mobile;
        public String facebookId;
        public String weChatCode;
        public final Map<String, String> info = new LinkedHashMap<>();
    }

    /** A signed-in (or, before its code is checked, pending) session. */
    public static class Session {
        public String psu;
        public String random;
        public User user;
        public String code;
    }

    /** What the SMS and mail gateway delivered: address and code. */
    public final List<String[]> outbox = new ArrayList<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final KeyPair keyPair;
    private final HttpServer server;
    private final Random random = new Random();
    private int nextSupaNo = 100001;

    /** Starts on the port of the setting {@code account.server.port} (0 picks a free one). */
    public static AccountServer start() throws Exception {
        return new AccountServer(Integer.getInteger("account.server.port", 0));
    }

    public AccountServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to an address, or null. */
    public synchronized String lastCode(String address) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(address)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** Raised for an answer with a non-zero error_code. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring(7));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            exchange.close();
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> form = new LinkedHashMap<>();
            String signed = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body, form);
            synchronized (this) {
                reply.put("error_code", 0);
                reply.put("data", answer(path, form, signed, exchange));
            }
        } catch (Refused e) {
            put(reply, "error_code", e.code);
            put(reply, "error_msg", e.getMessage());
        } catch (Exception e) {
            put(reply, "error_code", 500);
            put(reply, "error_msg", String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String path, Map<String, String> form, String signed, HttpExchange exchange)
            throws Exception {
        int type = form.containsKey("account_type") ? Integer.parseInt(form.get("account_type")) : 0;
        switch (path) {
            case "/user/register":
                return register(type, form, exchange);
            case "/user/verifycode": {
                Session pending = session(exchange, signed);
                if (pending.code == null || !pending.code.equals(form.get("code"))) {
                    throw new Refused(20002, "wrong code");
                }
                sessions.remove(pending.psu);
                User user = pending.user;
                User existing = type == 8 ? find(u -> pending.user.mobile.equals(u.mobile))
                        : find(u -> pending.user.email.equals(u.email) && u.verified);
                boolean isNew = existing == null;
                if (isNew) {
                    user.verified = true;
                    users.put(user.supaNo, user);
                } else {
                    user = existing;
                }
                return signIn(user, pending.random, isNew, exchange);
            }
            case "/user/login": {
                User user = find(u -> u.verified && form.get("email").equals(u.email));
                if (user == null) {
                    throw new Refused(40020, "no such email");
                }
                if (!user.password.equals(form.get("password"))) {
                    throw new Refused(40001, "wrong password");
                }
                return signIn(user, form.get("cr"), false, exchange);
            }
            case "/user/logout":
                sessions.remove(session(exchange, signed).psu);
                return "";
            case "/user/retrive_cookie": {
                Session session = session(exchange, signed);
                String psf = "web-" + Long.toHexString(random.nextLong());
                exchange.getResponseHeaders().add("Set-Cookie", "psf=" + enc(psf) + "; Path=/");
                return new JSONObject().put("supa_no", session.user.supaNo);
            }
            case "/user/getinfo":
                return userJson(session(exchange, signed).user);
            case "/user/updateinfo": {
                User user = session(exchange, signed).user;
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (!BASIC_PARAMS.contains(e.getKey())) {
                        user.info.put(e.getKey(), e.getValue());
                    }
                }
                return new JSONObject();
            }
            case "/user/pic": {
                User user = session(exchange, signed).user;
                String name = Long.toHexString(random.nextLong()) + ".jpg";
                files.put(name, form.get("pic").getBytes(StandardCharsets.ISO_8859_1));
                String url = baseUrl() + "files/" + name;
                user.info.put("bpic".equals(form.get("pic_type")) ? "bg_pic" : "upic", url);
                return new JSONObject().put("upic", url).put("opic", url);
            }
            case "/user/bind": {
                User user = session(exchange, signed).user;
                String fbId = facebookUserId(form.get("access_token"));
                User other = find(u -> fbId.equals(u.facebookId));
                if (other != null && other != user) {
                    throw new Refused(40017, "bound to another account");
                }
                user.facebookId = fbId;
                return bindJson(user);
            }
            case "/user/unbind": {
                User user = session(exchange, signed).user;
                if (user.accountType == 3 || user.accountType == 11) {
                    // a Facebook account, or a guest whose only other sign-in is this device
                    throw new Refused(40019, "the only sign-in method");
                }
                user.facebookId = null;
                return bindJson(user);
            }
            default:
                throw new Refused(404, "no such call " + path);
        }
    }

    private Object register(int type, Map<String, String> form, HttpExchange exchange) throws Exception {
        String cr = form.get("cr");
        switch (type) {
            case 11:
                return signIn(newUser(11), cr, true, exchange);
            case 8:
            case 7: {
                String address = type == 8 ? form.get("mobile") : form.get("email");
                if (address == null || address.isEmpty()) {
                    throw new Refused(40001, "no address");
                }
                if (type == 7 && find(u -> u.verified && address.equals(u.email)) != null) {
                    throw new Refused(40004, "email already registered");
                }
                User user = newUser(type);
                if (type == 8) {
                    user.mobile = address;
                    user.info.put("mobile", address);
                } else {
                    user.email = address;
                    user.password = form.get("password");
                    user.info.put("email", address);
                }
                Session pending = newSession(user, cr, exchange);
                pending.code = String.format("%06d", random.nextInt(1000000));
                outbox.add(new String[] {address, pending.code});
                System.out.println("[account server] code for " + address + ": " + pending.code);
                return new JSONObject().put("key", publicKey());
            }
            case 9: {
                String code = form.get("code");
                if (code == null || code.isEmpty()) {
                    throw new Refused(40001, "no WeChat code");
                }
                User user = find(u -> code.equals(u.weChatCode));
                boolean isNew = user == null;
                if (isNew) {
                    user = newUser(9);
                    user.weChatCode = code;
                }
                return signIn(user, cr, isNew, exchange);
            }
            case 3: {
                String fbId = facebookUserId(form.get("access_token"));
                User user = find(u -> fbId.equals(u.facebookId));
                boolean isNew = user == null;
                if (isNew) {
                    user = newUser(3);
                    user.facebookId = fbId;
                }
                return signIn(user, cr, isNew, exchange);
            }
            default:
                throw new Refused(40001, "account type " + type + " not supported");
        }
    }

    /** The user id that the Facebook stand-in writes into its tokens: local-ID-RANDOM. */
    private static String facebookUserId(String token) throws Refused {
        String[] parts = token == null ? new String[0] : token.split("-");
        if (parts.length < 3 || !parts[0].equals("local")) {
            throw new Refused(40001, "bad access token");
        }
        return parts[1];
    }

    private User newUser(int type) {
        User user = new User();
        user.supaNo = String.valueOf(nextSupaNo++);
        user.accountType = type;
        user.verified = type != 7 && type != 8;
        user.info.put("nickname", "Player" + user.supaNo);
        user.info.put("sex", "0");
        if (user.verified) {
            users.put(user.supaNo, user);
        }
        return user;
    }

    private User find(java.util.function.Predicate<User> test) {
        for (User user : users.values()) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    private Session newSession(User user, String cr, HttpExchange exchange) throws Exception {
        Session session = new Session();
        session.psu = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        session.random = cr;
        session.user = user;
        sessions.put(session.psu, session);
        String pms = md5(session.psu) + "|" + System.currentTimeMillis() / 1000;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
        String sealed = Base64.getEncoder().encodeToString(cipher.doFinal(pms.getBytes(StandardCharsets.UTF_8)));
        exchange.getResponseHeaders().add("Set-Cookie", "psu=" + enc(session.psu) + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "pms=" + enc(sealed) + "; Path=/");
        return session;
    }

    private JSONObject signIn(User user, String cr, boolean isNew, HttpExchange exchange) throws Exception {
        newSession(user, cr, exchange);
        JSONObject data = userJson(user);
        data.put("uid", user.supaNo);
        data.put("key", publicKey());
        data.put("new_user", isNew ? 1 : 0);
        return data;
    }

    private JSONObject userJson(User user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("supa_no", user.supaNo);
        json.put("account_type", user.accountType);
        for (Map.Entry<String, String> e : user.info.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        json.put("bind", new JSONObject());
        if (user.facebookId != null) {
            json.getJSONObject("bind").put("3", bindJson(user));
        }
        return json;
    }

    private JSONObject bindJson(User user) throws JSONException {
        return new JSONObject().put("nickname", user.info.get("nickname")).put("sex", user.info.get("sex"));
    }

    /**
     * The session of the Cookie that HeaderStrategy signs: psu=...;pmc=... where pmc is
     * "1|crc32(body) ^ crc32(random)|md5(psu)" sealed with the session's public key.
     */
    private Session session(HttpExchange exchange, String signed) throws Refused {
        Map<String, String> cookie = new LinkedHashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String item : header == null ? new String[0] : header.split(";")) {
            String[] pair = item.trim().split("=", 2);
            if (pair.length == 2) {
                cookie.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        Session session = cookie.get("psu") == null ? null : sessions.get(cookie.get("psu"));
        if (session == null || cookie.get("pmc") == null) {
            throw new Refused(40005, "no session");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            String[] pmc = new String(cipher.doFinal(Base64.getMimeDecoder().decode(cookie.get("pmc"))),
                    StandardCharsets.UTF_8).split("\\|");
            long expected = crc(signed.getBytes(StandardCharsets.UTF_8)) ^ crc(session.random.getBytes(StandardCharsets.UTF_8));
            if (pmc.length == 3 && pmc[1].equals(String.valueOf(expected)) && pmc[2].equals(md5(session.psu))) {
                return session;
            }
        } catch (Exception ignored) {
        }
        throw new Refused(40005, "bad session cookie");
    }

    private static final List<String> BASIC_PARAMS = List.of("app_id", "client_type", "newClientId",
            "isEmulator", "m", "userAllowed", "p", "timestamp");

    /**
     * Fills the form's fields and gives the text the client signed: the URL-decoded form body, or
     * the text fields of a multipart body joined as a form.
     */
    private static String parseBody(String contentType, byte[] body, Map<String, String> form) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            StringBuilder signed = new StringBuilder();
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (split < 0 || nameAt < 0) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(split + 4, part.length() - 2);
                form.put(name, value);
                if (!part.substring(0, split).contains("filename=")) {
                    signed.append(signed.length() == 0 ? "" : "&").append(name).append('=')
                            .append(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return signed.toString();
        }
        String utf8 = new String(body, StandardCharsets.UTF_8);
        for (String pair : utf8.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return URLDecoder.decode(utf8, StandardCharsets.UTF_8);
    }

    private String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String md5(String text) throws Refused {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new Refused(500, "md5");
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
