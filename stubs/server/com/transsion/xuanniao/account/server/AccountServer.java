// Stand-in for the account server: a loopback HTTP server holding its state in memory (package com.transsion.xuanniao.account.server).
package com.transsion.xuanniao.account.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers every endpoint the app calls, in plain JSON or in the "-crypt" envelope (requestKey = RSA of
 * key||iv with this server's key, data = AES/CBC; the answer is {responseData, responseSign}). Errors
 * are HTTP 400 {code, message, errorExtend}; a missing or dead access token is HTTP 401. Codes and
 * captchas are printed and kept for tests (lastCode, lastCaptcha): there is no SMS or mail service.
 */
public class AccountServer {
    static final long MINUTE = 60_000L, DAY = 1440 * MINUTE;
    // Answers the client decrypts (ResponseCallback.ENCRYPTED_PATHS, matched as prefixes)
    static final String[] SEALED = {"/sdk/login/login-by-password-with-captcha", "/sdk/account/get-profile-crypt",
            "/sdk/account/update-profile-crypt", "/sdk/account/bind-phone-email-crypt", "/app/address/list-crypt",
            "/app/address/new-crypt", "/app/address/update-crypt", "/sdk/login/login-by-third-crypt",
            "/sdk/password/new-crypt", "/sdk/password/reset-crypt", "/sdk/password/change-crypt",
            "/sdk/password/verify-crypt", "/sdk/verification/verify-code-crypt", "/client/token-crypt"};
    static final List<String> PROFILE_FIELDS = Arrays.asList("avatarUrl", "nickname", "fullName", "gender",
            "birthday", "signature", "country", "city", "state", "countryName", "countryCode", "profession");
    static AccountServer shared;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public final KeyPair keys;
    public final List<Account> accounts = new ArrayList<>();
    public JsonObject cloudConfig;
    // Rules, which a test may change
    public int dayLimit, monthLimit, captchaLimit, captchaAfter, lockAfter;
    public long lockTime, accessTtl, clockOffset;
    public boolean keyCheck;

    final Map<String, Session> tokens = new HashMap<>();     // access and refresh token -> session
    final Map<String, Issued> codes = new HashMap<>();       // "target|scene" -> verification code
    final Map<String, String> lastCodes = new HashMap<>();   // target -> last code sent
    final Map<String, Issued> captchas = new HashMap<>();    // ticket -> captcha
    final Map<String, List<Long>> sent = new HashMap<>();    // target or scene|device -> send times
    final Map<String, String> deviceKeys = new HashMap<>();  // keyId -> publicKey1061
    final Map<String, byte[]> avatars = new HashMap<>();     // file name -> bytes (null until PUT)
    final Map<String, Grant> grants = new HashMap<>();       // "req:" request id or "code:" auth code -> grant
    final Map<String, Set<Account>> devices = new HashMap<>(); // Device-ID header -> accounts logged in there
    final List<JsonObject> received = new ArrayList<>();
    String lastCaptcha;
    long lastId;
    HttpServer http;

    public static class Account {
        public final JsonObject profile = new JsonObject();  // AccountRes fields
        public String password, finger;                      // plain text password
        public final List<JsonObject> addresses = new ArrayList<>(), contacts = new ArrayList<>();
        public final Map<Integer, String> thirds = new TreeMap<>(); // thirdType -> token (its identity here)
        public final Set<String> scopes = new HashSet<>();   // "clientId scope" granted to other apps
        public int wrongPasswords;
        public long lockedUntil;

        public String get(String field) {
            JsonElement e = profile.get(field);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    public static class Session {
        public final Account account;
        public String accessToken, refreshToken;
        public long accessEnd, refreshEnd;

        Session(Account account) {
            this.account = account;
        }
    }

    static class Issued {
        String text, scene, ticket = uuid();
        long time;
    }

    static class Grant {
        Account account;
        String client, scope, state;
    }

    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static class Req {
        String method, path, keyId;
        JsonObject body = new JsonObject();
        Map<String, String> headers = new HashMap<>();
        byte[] key, iv;
        long signTime;
    }

    public AccountServer() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    /** The one server of this class loader; sets account.host and account.key for the app. */
    public static synchronized AccountServer shared() {
        if (shared == null) {
            shared = new AccountServer().start();
            System.setProperty("account.host", shared.host());
            System.setProperty("account.key", shared.publicKey());
        }
        return shared;
    }

    public AccountServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "account-server");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, so its dispatcher thread is a daemon too
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Base64 of the X.509 public key: the app's Key.PUBLIC_KEY. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Forgets accounts, tokens, codes, captchas, device keys and requests; restores the rules. */
    public synchronized void reset() {
        accounts.clear();
        for (Map<?, ?> m : Arrays.asList(tokens, codes, lastCodes, captchas, sent, deviceKeys, avatars, grants, devices)) m.clear();
        received.clear();
        lastId = 10000000L;
        dayLimit = 10;
        monthLimit = 30;
        captchaLimit = 20;
        captchaAfter = 3;
        lockAfter = 5;
        lockTime = 10 * MINUTE;
        accessTtl = 120 * MINUTE;
        clockOffset = 0;
        keyCheck = true;
        cloudConfig = obj("versionId", "1", "versionName", "1.0", "validPeriod", MINUTE, "cloudClientConfigs", new JsonArray());
        config(7, "capture-open", "false");
        config(8, "remainTime", "60");
        config(15, "privacyVersion", "1", "userAgreementVersion", "1");
    }

    /** Sets one cloudClientConfigs item (type 7, 8, 14, 15...); values are strings, as the app parses them. */
    public synchronized void config(int type, String... keyValues) {
        JsonArray items = cloudConfig.getAsJsonArray("cloudClientConfigs");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getAsJsonObject().get("type").getAsInt() == type) items.remove(i);
        }
        JsonObject map = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) map.addProperty(keyValues[i], keyValues[i + 1]);
        items.add(obj("configId", String.valueOf(type), "type", type, "configMap", map));
    }

    /** Seeds an account; phone as the app sends it ("cc-number"), any argument may be null. */
    public synchronized Account addAccount(String phone, String email, String password) {
        Account a = new Account();
        String id = String.valueOf(++lastId);
        a.profile.addProperty("xuanniaoId", id);
        a.profile.addProperty("username", "user" + id);
        a.profile.addProperty("phone", phone);
        a.profile.addProperty("email", email);
        a.profile.addProperty("usernameModifyRemainTimes", 1);
        a.password = password;
        accounts.add(a);
        return a;
    }

    /** The account with this phone, email, username or xuanniaoId. */
    public synchronized Account account(String key) {
        if (key == null || key.isEmpty()) return null;
        for (Account a : accounts) {
            for (String f : new String[]{"phone", "email", "username", "xuanniaoId"}) {
                if (key.equals(a.get(f))) return a;
            }
        }
        return null;
    }

    /** Opens a session as a login would (tests may store its tokens in the app). */
    public synchronized Session login(Account a) {
        Session s = new Session(a);
        s.accessToken = uuid();
        s.refreshToken = uuid();
        s.accessEnd = now() + accessTtl;
        s.refreshEnd = now() + 30 * DAY;
        tokens.put(s.accessToken, s);
        tokens.put(s.refreshToken, s);
        return s;
    }

    /** Makes every access token (and, if asked, every refresh token) dead. */
    public synchronized void expireTokens(boolean refreshToo) {
        for (Session s : tokens.values()) {
            s.accessEnd = 0;
            if (refreshToo) s.refreshEnd = 0;
        }
    }

    /** Last verification code sent to a phone or email (or to the phone/email of an account). */
    public synchronized String lastCode(String target) {
        Account a = lastCodes.containsKey(target) ? null : account(target);
        return a == null ? lastCodes.get(target) : lastCodes.getOrDefault(a.get("phone"), lastCodes.get(a.get("email")));
    }

    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** Body (decrypted) of the last request to path or to path + "-crypt", or null. */
    public synchronized JsonObject received(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            String p = received.get(i).get("path").getAsString();
            if (p.equals(path) || p.equals(path + "-crypt")) return received.get(i).getAsJsonObject("body");
        }
        return null;
    }

    /** Bytes uploaded for an avatarUrl this server handed out, or null. */
    public synchronized byte[] avatar(String avatarUrl) {
        return avatars.get(avatarUrl.substring(avatarUrl.lastIndexOf('/') + 1));
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/upload/") || path.startsWith("/avatar/")) {
                    file(ex, path.substring(8), raw);
                    return;
                }
                if (path.startsWith("/page/")) {
                    send(ex, 200, "text/html", ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes());
                    return;
                }
                Req r = read(ex, raw);
                JsonElement out = route(r);
                send(ex, 200, "application/json", GSON.toJson(seal(r, out)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            send(ex, f.status, "application/json", GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(obj("code", 500, "message", String.valueOf(e))).getBytes());
        }
    }

    void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    // PUT /upload/<name> stores a file handed out by generate-avatar-url; GET /avatar/<name> serves it
    void file(HttpExchange ex, String name, byte[] raw) throws IOException {
        boolean put = "PUT".equals(ex.getRequestMethod());
        if (!avatars.containsKey(name) || (!put && avatars.get(name) == null)) {
            send(ex, 404, "text/plain", "not found".getBytes());
        } else if (put) {
            avatars.put(name, raw);
            send(ex, 200, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "image/jpeg", avatars.get(name));
        }
    }

    Req read(HttpExchange ex, byte[] raw) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        form(ex.getRequestURI().getRawQuery(), r.body);
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (String.valueOf(r.headers.get("content-type")).contains("form-urlencoded")) {
            form(text, r.body);
        } else if (text.startsWith("{")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (json.has("requestKey") && json.has("data")) json = open(r, json);
            for (String k : json.keySet()) r.body.add(k, whole(json.get(k)));
        }
        r.body.remove("signTime");
        received.add(obj("method", r.method, "path", r.path, "body", r.body));
        if (r.key != null && keyCheck && !deviceKeys.containsKey(r.keyId)) throw fail(400301, "device key not applied");
        if (r.key != null && Math.abs(r.signTime - now()) > 5 * MINUTE) throw fail(400302, "clock offset");
        return r;
    }

    static void form(String query, JsonObject into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.addProperty(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // The envelope: requestKey = RSA(key||iv), iv the last 16 bytes; data = AES/CBC/PKCS5 (MIME Base64)
    JsonObject open(Req r, JsonObject env) {
        try {
            byte[] keyIv = rsa(env.get("requestKey").getAsString());
            r.key = Arrays.copyOf(keyIv, keyIv.length - 16);
            r.iv = Arrays.copyOfRange(keyIv, keyIv.length - 16, keyIv.length);
            byte[] plain = aes(Cipher.DECRYPT_MODE, r.key, r.iv, Base64.getMimeDecoder().decode(env.get("data").getAsString()));
            r.keyId = env.has("keyId") && !env.get("keyId").isJsonNull() ? env.get("keyId").getAsString() : "";
            r.signTime = env.has("signTime") ? env.get("signTime").getAsLong() : 0;
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw fail(400004, "envelope not made with this server's key");
        }
    }

    // Answer in the envelope when the client sent one and decrypts this path; echo its verifyId
    JsonElement seal(Req r, JsonElement out) throws Exception {
        if (out.isJsonObject() && r.body.has("verifyId")) out.getAsJsonObject().add("verifyId", r.body.get("verifyId"));
        boolean sealed = false;
        for (String p : SEALED) sealed |= r.path.startsWith(p);
        if (r.key == null || !sealed) return out;
        byte[] ct = aes(Cipher.ENCRYPT_MODE, r.key, r.iv, GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        Signature s = Signature.getInstance("MD5withRSA");
        s.initSign(keys.getPrivate());
        s.update(MessageDigest.getInstance("SHA-256").digest(ct));
        return obj("responseData", b64(ct), "responseSign", b64(s.sign()));
    }

    static byte[] aes(int mode, byte[] key, byte[] iv, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    byte[] rsa(String base64) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return c.doFinal(Base64.getMimeDecoder().decode(base64));
    }

    // ---- endpoints ----

    JsonElement route(Req r) throws Exception {
        JsonObject b = r.body;
        String p = r.path.endsWith("-crypt") ? r.path.substring(0, r.path.length() - 6) : r.path;
        switch (p) {
            case "/sdk/config/apply-key": return applyKey(b);
            case "/sdk/verification/acquire-captcha": return captcha(r);
            case "/sdk/verification/acquire-code": return acquireCode(r);
            case "/sdk/verification/verify-code":
                check(target(b), s(b, "sceneCode"), s(b, "verificationCode"), s(b, "ticket"));
                return new JsonObject();
            case "/sdk/login/login-by-verificationcode": return loginByCode(r);
            case "/sdk/login/login-by-password-with-captcha": {
                Account a = account(first(s(b, "phone"), s(b, "email"), s(b, "username")));
                if (a == null) throw fail(400000, "account does not exist");
                checkPassword(a, b, true);
                return loginRes(a, "LOGIN", r, true);
            }
            case "/sdk/login/login-by-third": return loginByThird(r);
            case "/sdk/login/refresh-token": return refresh(s(b, "refreshToken"));
            case "/sdk/login/logout": {
                Session s = tokens.get(bearer(r));
                if (s != null) {
                    tokens.remove(s.accessToken);
                    tokens.remove(s.refreshToken);
                }
                return new JsonObject();
            }
            case "/sdk/login/finger-bind": user(r).finger = s(b, "finger"); return new JsonObject();
            case "/sdk/login/finger-unbind": user(r).finger = null; return new JsonObject();
            case "/sdk/account/get-profile": return profile(user(r));
            case "/sdk/account/update-profile": return updateProfile(user(r), b);
            case "/sdk/account/generate-avatar-url": {
                user(r);
                String name = uuid() + "." + first(s(b, "extension"), "jpg");
                avatars.put(name, null);
                return obj("uploadUrl", host() + "/upload/" + name, "avatarUrl", host() + "/avatar/" + name);
            }
            case "/sdk/account/username-change": return changeUsername(user(r), s(b, "username"));
            case "/sdk/account/bind-phone-email": return bind(user(r), b);
            case "/sdk/password/verify": checkPassword(user(r), b, false); return new JsonObject();
            case "/sdk/password/new": newPassword(user(r), b); return new JsonObject();
            case "/sdk/password/reset": {
                Account a = account(target(b));
                if (a == null) throw fail(400000, "account does not exist");
                check(target(b), "RESET_PASSWORD", s(b, "verificationCode"), s(b, "ticket"));
                newPassword(a, b);
                codes.remove(target(b) + "|RESET_PASSWORD");
                a.wrongPasswords = 0;
                a.lockedUntil = 0;
                return new JsonObject();
            }
            case "/app/address/list": return obj("addresses", user(r).addresses);
            case "/app/address/new": case "/app/address/update": return saveAddress(user(r), b, p.endsWith("new"));
            case "/app/address/remove": remove(user(r).addresses, s(b, "id")); return new JsonObject();
            case "/app/contact/list": return obj("contacts", user(r).contacts);
            case "/app/contact/new": case "/app/contact/update": return saveContact(user(r), b, p.endsWith("new"));
            case "/app/account/third-list": {
                JsonArray list = new JsonArray();
                user(r).thirds.forEach((type, token) -> list.add(obj("username", token, "thirdType", type)));
                return obj("tripartite", list);
            }
            case "/app/account/third-bind": {
                Account a = user(r), other = third(i(b, "thirdType"), s(b, "token"));
                if (other != null && other != a) throw fail(400010, "bound to another account");
                a.thirds.put(i(b, "thirdType"), need(s(b, "token"), "token"));
                return new JsonObject();
            }
            case "/app/account/third-unbind": user(r).thirds.remove(i(b, "thirdType")); return new JsonObject();
            case "/app/policy/get": {
                String q = "?type=" + s(b, "type") + "&language=" + s(b, "language");
                return obj("privacyUrl", host() + "/page/privacy" + q, "usageUrl", host() + "/page/usage" + q,
                        "faqUrl", host() + "/page/faq" + q);
            }
            case "/app/cloud/config": {
                JsonObject c = cloudConfig.deepCopy();
                c.addProperty("sysTime", now());
                c.addProperty("timeStamp", now());
                return c;
            }
            case "/client/token": return token(b);
            case "/oauth/authorize": return authorize(r);
            case "/oauth/authorize_confirm": return confirm(r);
            default: throw new Fail(404, obj("code", 404, "message", "no such endpoint " + r.path));
        }
    }

    JsonObject applyKey(JsonObject b) throws Exception {
        String keyId = need(s(b, "keyId"), "keyId"), pub = need(s(b, "publicKey1061"), "publicKey1061");
        byte[] der = Base64.getMimeDecoder().decode(pub);
        if (!keyId.equals(hex(MessageDigest.getInstance("SHA-256").digest(der)))) throw fail(400004, "keyId does not match the key");
        deviceKeys.put(keyId, pub);
        return new JsonObject();
    }

    JsonObject captcha(Req r) throws Exception {
        String scene = s(r.body, "sceneCode");
        String key = scene + "|" + r.headers.get("device-id");
        List<Long> recent = sent(key, 60 * MINUTE);
        if (recent.size() >= captchaLimit) throw fail(400407, "too many captchas", false, recent.get(0) + 60 * MINUTE - now());
        sent.get(key).add(now());
        Issued c = issue(scene, 4);
        captchas.put(c.ticket, c);
        lastCaptcha = c.text;
        System.out.println("[account server] captcha " + c.text + " (" + scene + ")");
        JsonObject o = obj("captchaBase64", png(c.text), "captchaTicket", c.ticket);
        // the login scene hands the code back: the app fills it in itself when it shows no captcha
        if ("LOGIN".equals(scene)) o.addProperty("captchaCode", c.text);
        return o;
    }

    JsonObject acquireCode(Req r) {
        JsonObject b = r.body;
        String scene = s(b, "sceneCode"), target = target(b);
        Issued cap = captchas.get(String.valueOf(s(b, "captchaTicket")));
        if (cap == null || !cap.scene.equals(scene) || now() - cap.time > 10 * MINUTE
                || !cap.text.equalsIgnoreCase(s(b, "captchaCode"))) throw fail(400100, "wrong captcha");
        need(target, "phone or email");
        Account owner = account(target);
        Session caller = live(r);
        if ("BIND".equals(scene) && owner != null && (caller == null || caller.account != owner)) {
            throw fail(400001, "already bound to another account");
        }
        if (("VERIFY".equals(scene) || "RESET_PASSWORD".equals(scene)) && owner == null) throw fail(400000, "account does not exist");
        if (sent(target, DAY).size() >= dayLimit) throw fail(400408, "daily code limit reached");
        if (sent(target, 30 * DAY).size() >= monthLimit) throw fail(400409, "monthly code limit reached");
        sent.get(target).add(now());
        Issued c = issue(scene, 6);
        codes.put(target + "|" + scene, c);
        lastCodes.put(target, c.text);
        System.out.println("[account server] code " + c.text + " for " + target + " (" + scene + ")");
        return obj("ticket", c.ticket);
    }

    Issued issue(String scene, int digits) {
        Issued c = new Issued();
        c.scene = scene;
        c.time = now();
        c.text = String.format("%0" + digits + "d", new SecureRandom().nextInt((int) Math.pow(10, digits)));
        return c;
    }

    // Send times of a key (code target, or captcha scene|device) within the last window, oldest first
    List<Long> sent(String key, long window) {
        List<Long> times = sent.computeIfAbsent(key, k -> new ArrayList<>());
        times.removeIf(t -> t < now() - 30 * DAY);
        List<Long> recent = new ArrayList<>(times);
        recent.removeIf(t -> t < now() - window);
        return recent;
    }

    // A code is good only if it was sent to this target for this scene (and with this ticket, if given)
    Issued check(String target, String scene, String code, String ticket) {
        Issued c = codes.get(target + "|" + scene);
        if (c == null || !c.text.equals(code) || (ticket != null && !ticket.equals(c.ticket))) {
            throw fail(400100, "wrong verification code");
        }
        if (now() - c.time > 10 * MINUTE) throw fail(400410, "verification code expired");
        return c;
    }

    JsonObject loginByCode(Req r) {
        JsonObject b = r.body;
        String target = need(target(b), "phone or email");
        check(target, "LOGIN", s(b, "verificationCode"), null);
        codes.remove(target + "|LOGIN");
        Account a = account(target);
        if (a != null) return loginRes(a, "LOGIN", r, true);
        return loginRes(addAccount(s(b, "phone"), s(b, "email"), null), "REGISTER", r, true);
    }

    JsonObject loginByThird(Req r) {
        JsonObject b = r.body;
        int type = i(b, "thirdType");
        String token = need(s(b, "thirdToken"), "thirdToken");
        Account a = third(type, token);
        if (a != null) return loginRes(a, "LOGIN", r, false);
        a = addAccount(null, null, null);
        a.thirds.put(type, token);
        return loginRes(a, "REGISTER", r, false);
    }

    Account third(int type, String token) {
        for (Account a : accounts) if (token != null && token.equals(a.thirds.get(type))) return a;
        return null;
    }

    // Logs a in on the request's device. A phone or e-mail login takes over the accounts that only a third-party
    // login made and that logged in on this device: their links move to a, they are gone, loginedThird names them
    JsonObject loginRes(Account a, String event, Req r, boolean byPhoneOrEmail) {
        Set<Account> seen = devices.computeIfAbsent(String.valueOf(r.headers.get("device-id")), k -> new LinkedHashSet<>());
        JsonArray merged = new JsonArray();
        for (Account o : new ArrayList<>(seen)) {
            if (!byPhoneOrEmail || o == a || o.get("phone") != null || o.get("email") != null || o.thirds.isEmpty()
                    || !Collections.disjoint(o.thirds.keySet(), a.thirds.keySet())) continue;
            a.thirds.putAll(o.thirds);
            accounts.remove(o);
            devices.values().forEach(d -> d.remove(o));
            tokens.values().removeIf(old -> old.account == o);
            merged.add(obj("accountId", Long.parseLong(o.get("xuanniaoId")),
                    "displayName", first(o.get("nickname"), o.thirds.values().iterator().next())));
        }
        seen.add(a);
        Session s = login(a);
        JsonObject token = obj("accessToken", s.accessToken, "refreshToken", s.refreshToken, "authTicket", uuid(), "eventType", event);
        return obj("account", profile(a), "token", token, "loginedThird", merged);
    }

    JsonObject refresh(String refreshToken) {
        Session s = refreshToken == null ? null : tokens.get(refreshToken);
        if (s == null || !refreshToken.equals(s.refreshToken) || now() > s.refreshEnd) throw fail(400006, "login expired");
        tokens.remove(s.accessToken);
        s.accessToken = uuid();
        s.accessEnd = now() + accessTtl;
        tokens.put(s.accessToken, s);
        return obj("accessToken", s.accessToken, "refreshToken", s.refreshToken);
    }

    // Wrong passwords: 400003 (a captcha is asked after captchaAfter), 400411 locked after lockAfter
    void checkPassword(Account a, JsonObject b, boolean withCaptcha) {
        if (a.lockedUntil > now()) throw fail(400411, "too many wrong passwords", false, a.lockedUntil - now());
        if (withCaptcha && a.wrongPasswords >= captchaAfter) {
            Issued cap = captchas.get(String.valueOf(s(b, "captchaTicket")));
            if (cap == null || !cap.text.equalsIgnoreCase(s(b, "captchaCode"))) throw fail(400100, "wrong captcha", true, 0);
        }
        if (a.password == null || !a.password.equals(password(b))) {
            if (++a.wrongPasswords >= lockAfter) {
                a.wrongPasswords = 0;
                a.lockedUntil = now() + lockTime;
                throw fail(400411, "too many wrong passwords", false, lockTime);
            }
            throw fail(400003, "wrong password", withCaptcha && a.wrongPasswords >= captchaAfter, 0);
        }
        a.wrongPasswords = 0;
    }

    void newPassword(Account a, JsonObject b) {
        String p = need(password(b), "password");
        if (p.equals(a.password)) throw fail(400009, "same as the old password");
        a.password = p;
    }

    // Passwords travel RSA-encrypted with this server's public key
    String password(JsonObject b) {
        try {
            return new String(rsa(s(b, "password")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    JsonObject profile(Account a) {
        JsonObject p = a.profile.deepCopy();
        p.addProperty("existPassword", a.password != null);
        p.addProperty("haveAddress", !a.addresses.isEmpty());
        return p;
    }

    JsonObject updateProfile(Account a, JsonObject b) {
        if (b.has("birthday")) {
            try {
                if (LocalDate.parse(s(b, "birthday")).isAfter(LocalDate.now())) throw new IllegalArgumentException();
            } catch (Exception e) {
                throw fail(400012, "invalid birthday");
            }
        }
        for (String k : PROFILE_FIELDS) if (b.has(k)) a.profile.add(k, b.get(k));
        return new JsonObject();
    }

    JsonObject changeUsername(Account a, String name) {
        need(name, "username");
        if (a.profile.get("usernameModifyRemainTimes").getAsInt() <= 0) throw fail(400202, "username can no longer be changed");
        Account other = account(name);
        if (other != null && other != a) throw fail(400001, "username taken");
        a.profile.addProperty("username", name);
        a.profile.addProperty("usernameModifyRemainTimes", a.profile.get("usernameModifyRemainTimes").getAsInt() - 1);
        return new JsonObject();
    }

    JsonObject bind(Account a, JsonObject b) {
        String target = need(target(b), "phone or email");
        check(target, "BIND", s(b, "verificationCode"), null);
        Account owner = account(target);
        if (owner != null && owner != a) throw fail(400001, "already bound to another account");
        a.profile.addProperty(s(b, "phone") != null ? "phone" : "email", target);
        codes.remove(target + "|BIND");
        return new JsonObject();
    }

    JsonObject saveAddress(Account a, JsonObject b, boolean isNew) {
        JsonObject ad = isNew ? obj("id", uuid(), "createdAt", String.valueOf(now()), "deleteStatus", "0") : find(a.addresses, s(b, "id"));
        for (String k : b.keySet()) if (!k.equals("id") && !k.equals("sign")) ad.add(k, b.get(k));
        ad.addProperty("updatedAt", String.valueOf(now()));
        if (ad.has("defaultFlag") && ad.get("defaultFlag").getAsBoolean()) {
            for (JsonObject o : a.addresses) o.addProperty("defaultFlag", false);
            ad.addProperty("defaultFlag", true);
        }
        if (isNew) a.addresses.add(ad);
        return new JsonObject();
    }

    // One emergency contact per account (the app shows the first): "new" replaces it
    JsonObject saveContact(Account a, JsonObject b, boolean isNew) {
        JsonObject c = isNew ? obj("id", uuid()) : find(a.contacts, s(b, "id"));
        for (String k : new String[]{"phone", "email", "userName"}) if (b.has(k)) c.add(k, b.get(k));
        if (isNew) {
            a.contacts.clear();
            a.contacts.add(c);
        }
        return new JsonObject();
    }

    JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (o.get("id").getAsString().equals(id)) return o;
        throw fail(400004, "no such item " + id);
    }

    void remove(List<JsonObject> list, String id) {
        list.remove(find(list, id));
    }

    // ---- authorization of other apps ----

    Account oauthUser(Req r) {
        Session s = live(r);
        if (s == null) throw new Fail(401, obj("code", 40055, "message", "access token expired"));
        return s.account;
    }

    static Fail oauthError(int code, String text) {
        return new Fail(400, obj("errorCode", code, "error_description", text));
    }

    // GET: the code at once if every scope was granted before, else the scopes to ask for
    JsonObject authorize(Req r) {
        Account a = oauthUser(r);
        Grant g = new Grant();
        g.account = a;
        g.client = s(r.body, "client_id");
        g.scope = first(s(r.body, "scope"), "");
        g.state = s(r.body, "state");
        if (g.client == null) throw oauthError(40001, "client_id missing");
        JsonArray asked = new JsonArray();
        for (String sc : g.scope.split("[ ,]+")) {
            if (!sc.isEmpty() && !a.scopes.contains(g.client + " " + sc)) asked.add(obj("title", sc, "scope", sc, "required", asked.isEmpty()));
        }
        if (asked.isEmpty()) return code(g);
        String id = uuid();
        grants.put("req:" + id, g);
        return obj("state", g.state, "scopes", asked, "authorization_request_id", id);
    }

    // Form POST: the scopes set to "true" are granted, then the code
    JsonObject confirm(Req r) {
        Account a = oauthUser(r);
        Grant g = grants.remove("req:" + s(r.body, "authorization_request_id"));
        if (g == null || g.account != a) throw oauthError(40002, "unknown authorization request");
        if (!"true".equals(s(r.body, "user_oauth_approval"))) throw oauthError(40003, "access denied");
        for (String sc : g.scope.split("[ ,]+")) if ("true".equals(s(r.body, sc))) a.scopes.add(g.client + " " + sc);
        return code(g);
    }

    JsonObject code(Grant g) {
        String code = uuid();
        grants.put("code:" + code, g);
        return obj("state", g.state, "code", code, "open_id", openId(g));
    }

    // /client/token-crypt: an auth code, once, for the app it was issued to
    JsonObject token(JsonObject b) {
        Grant g = grants.remove("code:" + s(b, "code"));
        if (g == null || !g.client.equals(s(b, "clientId"))) {
            throw fail(400100, "invalid authorization code");
        }
        Session s = login(g.account);
        return obj("accessToken", s.accessToken, "refreshToken", s.refreshToken, "tokenType", "Bearer",
                "openId", openId(g), "scope", g.scope, "expiresIn", (int) (accessTtl / 1000));
    }

    static String openId(Grant g) {
        return UUID.nameUUIDFromBytes((g.account.get("xuanniaoId") + " " + g.client).getBytes()).toString().replace("-", "");
    }

    // ---- helpers ----

    Account user(Req r) {
        Session s = live(r);
        if (s == null) throw new Fail(401, obj("code", 401, "message", "access token missing or expired"));
        return s.account;
    }

    // The session whose live access token the request carries, or null
    Session live(Req r) {
        Session s = tokens.get(bearer(r));
        return s != null && bearer(r).equals(s.accessToken) && now() <= s.accessEnd ? s : null;
    }

    static String bearer(Req r) {
        String h = r.headers.get("authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
    }

    Fail fail(int code, String message) {
        return fail(code, message, false, 0);
    }

    Fail fail(int code, String message, boolean needCaptcha, long remainingTime) {
        JsonObject extend = obj("needCaptcha", needCaptcha, "remainingTime", remainingTime, "currentTime", now());
        return new Fail(400, obj("code", code, "message", message, "errorExtend", extend));
    }

    String need(String value, String name) {
        if (value == null || value.isEmpty()) throw fail(400004, name + " missing");
        return value;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    static String target(JsonObject b) {
        return first(s(b, "phone"), s(b, "email"));
    }

    static String first(String... values) {
        for (String v : values) if (v != null && !v.isEmpty()) return v;
        return null;
    }

    // Numbers written as doubles (1.0) count as whole numbers
    static JsonElement whole(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return new JsonPrimitive((long) d);
        }
        return e;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // Captcha image: the digits drawn from a 3x5 pixel font, 4x scaled, no system fonts needed
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    static String png(String text) throws IOException {
        BufferedImage img = new BufferedImage(text.length() * 16 + 8, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xF0F0F0);
        for (int n = 0; n < text.length(); n++) {
            String glyph = DIGITS[text.charAt(n) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) != '1') continue;
                for (int dx = 0; dx < 4; dx++) for (int dy = 0; dy < 4; dy++) {
                    img.setRGB(4 + n * 16 + bit % 3 * 4 + dx, 4 + bit / 3 * 4 + dy, 0x202060);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return b64(out.toByteArray());
    }
}
