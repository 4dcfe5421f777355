package com.teldera.apistub;

// Stand-in for the sales API backend the app talks to, together with the SMS gateway behind it and
// the UpYun form-upload host its upload credentials are for. A small HTTP server on loopback that
// keeps its state (users, malls/stores, SMS codes, passwords, tokens, uploads) in memory, seeded
// from a JSON data file, and answers {code, message, data} computed from that state.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SalesApiServer {

    private static final int CODE_OK = 200;
    private static final int CODE_FAIL = 400;
    private static final int CODE_NOT_FOUND = 404;
    private static final int CODE_TOKEN_INVALID = 501000;
    private static final int CODE_UPGRADING = 501001;

    // Calls answered without a logged-in user.
    private static final Set<String> PUBLIC_PATHS = new HashSet<String>(Arrays.asList(
            "/sms/send-sms", "/sms/check-code", "/sale-api/site/login", "/version/check-version", "/site/logout"));
    // Calls that need the bearer token of a logged-in user ("" is the bare base path).
    private static final Set<String> USER_PATHS = new HashSet<String>(Arrays.asList(
            "", "/user/get-user-mall-data", "/user/save-base-user-login-log", "/sale-api/user/get-base-user-info",
            "/site/home", "/home/census", "/user/save-channel-id", "/user/set-password", "/user/edit-user-name",
            "/user/change-mobile", "/user/set-avatar", "/pub/get-upyun-opts", "/setting/push-info",
            "/setting/save-push-info"));

    private static final String UPLOAD_OPERATOR = "sales-uploader";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final File mSeedFile;
    private final JsonObject mSeed;
    private final String mEnvTag;
    private long mSeedModified;
    private boolean mUpgrading;

    private final Map<String, JsonObject> mTokens = new HashMap<String, JsonObject>();
    private final Map<String, String> mValidCodes = new HashMap<String, String>();
    private final Map<String, String> mSentCodes = new HashMap<String, String>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final SecureRandom mRandom = new SecureRandom();
    private final String mUploadSecret;

    // A failed call: answered with code 400 and the (Chinese) message.
    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private SalesApiServer(int port, File seedFile) throws IOException {
        mSeedFile = seedFile;
        mSeed = readJson(seedFile);
        mEnvTag = str(mSeed, "env_tag");
        mUploadSecret = randomHex(16);
        for (JsonElement e : mSeed.getAsJsonArray("users")) {
            prepareUser(e.getAsJsonObject());
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sales-api-stub");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static SalesApiServer start(int port, File seedFile) {
        try {
            return new SalesApiServer(port, seedFile);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in failed to start: " + e, e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // The last SMS code "sent" to the number, or null.
    public synchronized String lastSmsCode(String mobile) {
        return mSentCodes.get(mobile);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/sales-api-seed.json");
        SalesApiServer server = start(port, seed);
        System.out.println("Sales API stand-in at " + server.getUrl() + "/" + server.mEnvTag
                + " (seed " + seed.getPath() + ")");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            if (path.startsWith("/upyun/")) {
                upload(ex, path.substring("/upyun/".length()));
            } else if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                String prefix = "/" + mEnvTag;
                JsonObject answer;
                if (!path.equals(prefix) && !path.startsWith(prefix + "/")) {
                    answer = answer(CODE_NOT_FOUND, "接口不存在", null);
                } else {
                    Map<String, String> params = formParams(ex);
                    synchronized (this) {
                        answer = api(path.substring(prefix.length()), params, ex.getRequestHeaders());
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = answer(500, "服务器内部错误", null).toString().getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "application/json; charset=utf-8", body);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // Query parameters, then form-encoded body parameters (a body value wins).
    private static Map<String, String> formParams(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- API ----

    private JsonObject api(String path, Map<String, String> p, Headers headers) {
        if (upgrading()) {
            return answer(CODE_UPGRADING, "系统升级中，请稍后再试", null);
        }
        boolean needsUser = USER_PATHS.contains(path);
        if (!needsUser && !PUBLIC_PATHS.contains(path)) {
            return answer(CODE_NOT_FOUND, "接口不存在", null);
        }
        String token = bearer(headers);
        JsonObject user = token == null ? null : mTokens.get(token);
        if (needsUser && user == null) {
            return answer(CODE_TOKEN_INVALID, "登录已失效，请重新登录", null);
        }
        try {
            switch (path) {
                case "/sms/send-sms":
                    return ok("验证码已发送", sendSms(p));
                case "/sms/check-code":
                    checkCode(mobile(p), p.get("code"), false);
                    return ok("验证成功", new JsonObject());
                case "/sale-api/site/login":
                    return ok("登录成功", login(p));
                case "/version/check-version":
                    return ok("", checkVersion(p));
                case "/site/logout":
                    mTokens.remove(token);
                    return ok("已退出登录", new JsonObject());
                case "":
                    return ok("", identity(user, token));
                case "/user/get-user-mall-data":
                    return ok("", mallAndStoreData(user));
                case "/user/save-base-user-login-log":
                    return ok("", saveLoginLog(user, p));
                case "/sale-api/user/get-base-user-info":
                    return ok("", baseUserInfo(user, token, headers));
                case "/site/home":
                    return ok("", home(user, headers));
                case "/home/census":
                    return ok("", census(user, headers));
                case "/user/save-channel-id":
                    user.addProperty("channel_id", need(p, "channel_id", "推送ID不能为空"));
                    user.addProperty("device_type", str(p, "device_type"));
                    return ok("保存成功", new JsonObject());
                case "/user/set-password":
                    return setPassword(user, p);
                case "/user/edit-user-name":
                    return ok("修改成功", editUserName(user, p));
                case "/user/change-mobile":
                    return ok("手机号修改成功", changeMobile(user, p));
                case "/user/set-avatar":
                    return ok("头像设置成功", setAvatar(user, p));
                case "/pub/get-upyun-opts":
                    return ok("", uploadOptions(user, p));
                case "/setting/push-info":
                    return ok("", user.getAsJsonArray("push_settings"));
                default: // "/setting/save-push-info"
                    return ok("保存成功", savePushSetting(user, p));
            }
        } catch (Fail f) {
            return answer(CODE_FAIL, f.getMessage(), null);
        }
    }

    private JsonObject sendSms(Map<String, String> p) {
        String mobile = mobile(p);
        // A login code (no type) goes only to a registered number.
        if (str(p, "type").isEmpty() && findUser(mobile) == null) {
            throw new Fail("该手机号未注册");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mValidCodes.put(mobile, code);
        mSentCodes.put(mobile, code);
        // Prints the code on the console instead of texting it as an SMS gateway would;
        // lastSmsCode hands the same code to callers in-process.
        System.out.println("SMS to " + mobile + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        return data;
    }

    // Checks the code last sent to the number; a used code is spent when consume is set.
    private void checkCode(String mobile, String code, boolean consume) {
        String valid = mValidCodes.get(mobile);
        if (valid == null || !valid.equals(code)) {
            throw new Fail("验证码错误或已失效");
        }
        if (consume) {
            mValidCodes.remove(mobile);
        }
    }

    private JsonObject login(Map<String, String> p) {
        String mobile = mobile(p);
        JsonObject user = findUser(mobile);
        String type = str(p, "type");
        String code = need(p, "code", "2".equals(type) ? "请输入验证码" : "请输入密码");
        if ("2".equals(type)) {
            if (user == null) {
                throw new Fail("该手机号未注册");
            }
            checkCode(mobile, code, true);
        } else if ("1".equals(type)) {
            if (user != null && int0(user, "has_password") != 1) {
                throw new Fail("该账号未设置密码，请使用验证码登录");
            }
            if (user == null || !code.equalsIgnoreCase(str(user, "password"))) {
                throw new Fail("账号或密码错误");
            }
        } else {
            throw new Fail("登录方式错误");
        }
        if (p.containsKey("channel_id")) {
            user.addProperty("channel_id", p.get("channel_id"));
        }
        user.addProperty("device_type", str(p, "device_type"));
        String token = randomHex(16);
        mTokens.put(token, user);
        return identity(user, token);
    }

    private JsonObject checkVersion(Map<String, String> p) {
        int release;
        try {
            release = Integer.parseInt(str(p, "release_version"));
        } catch (NumberFormatException e) {
            throw new Fail("版本号错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("env_tag", mEnvTag);
        JsonObject latest = mSeed.getAsJsonObject("latest_version");
        if (latest != null && int0(latest, "version_code") > release) {
            copy(latest, data, "force_update", "title", "release_info");
            data.addProperty("url", absolute(str(latest, "url")));
        }
        return data;
    }

    private JsonObject identity(JsonObject user, String token) {
        JsonObject data = mallAndStoreData(user);
        data.add("userInfo", userInfo(user, token));
        return data;
    }

    private JsonObject userInfo(JsonObject user, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("id", str(user, "id"));
        info.addProperty("unique_id", str(user, "unique_id"));
        info.addProperty("user_type", int0(user, "type"));
        info.addProperty("user_name", str(user, "name"));
        info.addProperty("avatar", str(user, "avatar"));
        info.addProperty("mobile", str(user, "mobile"));
        info.addProperty("mobile_str", maskMobile(str(user, "mobile")));
        info.addProperty("has_password", int0(user, "has_password"));
        info.addProperty("token", token);
        info.addProperty("wework_enable", int0(user, "wework_enable"));
        info.addProperty("wework_bind", int0(user, "wework_bind"));
        return info;
    }

    // mallData for mall users, storeData for brand users; the other list is empty.
    private JsonObject mallAndStoreData(JsonObject user) {
        JsonArray malls = new JsonArray();
        JsonArray stores = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("malls")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = copy(m, new JsonObject(), "org_id", "mall_name");
            o.addProperty("user_type", int0(user, "type"));
            o.addProperty("unique_id", str(user, "unique_id") + "-" + str(m, "org_id"));
            copy(m, o, "group_id");
            o.addProperty("last_login", int0(m, "last_login"));
            malls.add(o);
        }
        for (JsonElement e : user.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = copy(s, new JsonObject(), "store_id", "group_id", "org_id");
            o.addProperty("unique_id", str(user, "unique_id") + "-" + str(s, "store_id"));
            o.addProperty("user_name", str(user, "name"));
            o.addProperty("mobile", str(user, "mobile"));
            o.addProperty("user_type", int0(user, "type"));
            copy(s, o, "mall_name");
            o.addProperty("last_login", int0(s, "last_login"));
            stores.add(copy(s, o, "store_name", "store_alias_name"));
        }
        JsonObject data = new JsonObject();
        data.add("mallData", malls);
        data.add("storeData", stores);
        return data;
    }

    // The chosen mall (by mall_id) or store (by store_id) becomes the one last logged into.
    private JsonObject saveLoginLog(JsonObject user, Map<String, String> p) {
        boolean brand = isBrand(user);
        String key = brand ? "store_id" : "org_id";
        String id = str(p, brand ? "store_id" : "mall_id");
        JsonObject chosen = null;
        for (JsonElement e : entries(user)) {
            if (str(e.getAsJsonObject(), key).equals(id)) {
                chosen = e.getAsJsonObject();
            }
        }
        if (chosen == null) {
            throw new Fail(brand ? "门店不存在" : "商场不存在");
        }
        for (JsonElement e : entries(user)) {
            e.getAsJsonObject().addProperty("last_login", e == chosen ? 1 : 0);
        }
        JsonObject data = new JsonObject();
        data.addProperty(key, id);
        return data;
    }

    private JsonObject baseUserInfo(JsonObject user, String token, Headers headers) {
        JsonObject current = currentEntry(user, headers);
        JsonArray roles = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject();
            if (current == null || str(r, "org_id").equals(str(current, "org_id"))) {
                roles.add(copy(r, new JsonObject(), "role_id", "role_name", "mall_name"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", userInfo(user, token));
        data.add("currRoleData", roles);
        data.add("dataPrivilege", user.has("data_privilege") ? user.get("data_privilege") : new JsonObject());
        return data;
    }

    private JsonObject home(JsonObject user, Headers headers) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("user_type") || int0(m, "user_type") == int0(user, "type")) {
                JsonObject o = copy(m, new JsonObject(), "unique_id", "name");
                o.addProperty("logo", absolute(str(m, "logo")));
                o.addProperty("badge", int0(m, "badge"));
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("staff_qrcode", str(user, "staff_qrcode"));
        JsonObject current = currentEntry(user, headers);
        if (isBrand(user) && current != null) {
            data.addProperty("brand_user_store_id", str(current, "store_id"));
        }
        data.add("rule_list", user.has("rule_list") ? user.get("rule_list") : new JsonArray());
        return data;
    }

    // Categories with the messages meant for the current mall (org_id) or store (store_id), or for all.
    private JsonObject census(JsonObject user, Headers headers) {
        JsonObject current = currentEntry(user, headers);
        String key = isBrand(user) ? "store_id" : "org_id";
        JsonArray list = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("message_categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray messages = new JsonArray();
            for (JsonElement me : c.getAsJsonArray("messages")) {
                JsonObject m = me.getAsJsonObject();
                boolean forAll = !m.has("org_id") && !m.has("store_id");
                if (forAll || (current != null && m.has(key) && str(m, key).equals(str(current, key)))) {
                    messages.add(m);
                }
            }
            if (messages.size() > 0) {
                JsonObject o = copy(c, new JsonObject(), "category_id", "category_name");
                o.addProperty("icon", absolute(str(c, "icon")));
                o.add("messages", messages);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("greeting", str(mSeed, "greeting"));
        JsonObject notice = mSeed.getAsJsonObject("notice");
        if (notice != null && !str(notice, "content").isEmpty()) {
            data.add("wtm_notice", notice);
        }
        return data;
    }

    // Without a code: the first password after login (only while none is set); with type 3 and the
    // SMS code sent to the user's mobile: a change of password.
    private JsonObject setPassword(JsonObject user, Map<String, String> p) {
        boolean bySms = "3".equals(str(p, "type"));
        String password = need(p, "password", "密码不能为空").toLowerCase();
        if (!password.matches("[0-9a-f]{32}")) {
            throw new Fail("密码格式错误");
        }
        int level;
        try {
            level = Integer.parseInt(str(p, "passwd_level"));
        } catch (NumberFormatException e) {
            level = 0;
        }
        if (level < 1) {
            throw new Fail("密码无效，请重新输入");
        }
        if (bySms) {
            checkCode(str(user, "mobile"), str(p, "code"), true);
        } else if (int0(user, "has_password") == 1) {
            throw new Fail("已设置过密码，请通过短信验证修改");
        }
        user.addProperty("password", password);
        user.addProperty("has_password", 1);
        user.addProperty("passwd_level", level);
        return ok(bySms ? "密码修改成功" : "密码设置成功", new JsonObject());
    }

    private JsonObject editUserName(JsonObject user, Map<String, String> p) {
        String name = need(p, "user_name", "姓名不能为空");
        if (name.length() > 20) {
            throw new Fail("姓名不能超过20个字");
        }
        user.addProperty("name", name);
        JsonObject data = new JsonObject();
        data.addProperty("user_name", name);
        return data;
    }

    private JsonObject changeMobile(JsonObject user, Map<String, String> p) {
        String mobile = mobile(p);
        if (mobile.equals(str(user, "mobile"))) {
            throw new Fail("新手机号不能与原手机号相同");
        }
        if (findUser(mobile) != null) {
            throw new Fail("该手机号已被其他账号使用");
        }
        checkCode(mobile, str(p, "code"), true);
        user.addProperty("mobile", mobile);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("mobile_str", maskMobile(mobile));
        return data;
    }

    private JsonObject setAvatar(JsonObject user, Map<String, String> p) {
        String url = need(p, "img_url", "图片地址不能为空");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new Fail("图片地址无效");
        }
        user.addProperty("avatar", url);
        JsonObject data = new JsonObject();
        data.addProperty("avatar_url", url);
        return data;
    }

    // Form-upload credentials: a Base64 policy (bucket, save-key, expiration) signed with our secret.
    private JsonObject uploadOptions(JsonObject user, Map<String, String> p) {
        if (!"user_avatar".equals(str(p, "type"))) {
            throw new Fail("不支持的上传类型");
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("bucket", "sales-avatar");
        policy.addProperty("save-key", "/avatar/" + str(user, "unique_id") + "/" + randomHex(8) + "{.suffix}");
        policy.addProperty("expiration", System.currentTimeMillis() / 1000 + 1800);
        String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("policy", encoded);
        data.addProperty("operator", UPLOAD_OPERATOR);
        data.addProperty("signature", sign(encoded));
        return data;
    }

    private JsonObject savePushSetting(JsonObject user, Map<String, String> p) {
        String id = str(p, "id");
        String value = str(p, "value");
        if (!"0".equals(value) && !"1".equals(value)) {
            throw new Fail("参数错误");
        }
        for (JsonElement e : user.getAsJsonArray("push_settings")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "id").equals(id) && int0(s, "is_title") != 1) {
                s.addProperty("value", Integer.parseInt(value));
                return s;
            }
        }
        throw new Fail("设置项不存在");
    }

    // ---- UpYun form upload and the files it stores ----

    // UpYun form upload: the policy must be signed here, for this bucket and unexpired; keeps the file.
    private void upload(HttpExchange ex, String bucket) throws IOException {
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();
        parseMultipart(ex, fields, fileNames);
        String policy = fields.containsKey("policy") ? new String(fields.get("policy"), StandardCharsets.UTF_8) : "";
        String signature = fields.containsKey("signature")
                ? new String(fields.get("signature"), StandardCharsets.UTF_8) : "";
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        String message = "ok";
        String url = null;
        JsonObject decoded = null;
        try {
            decoded = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            // stays null: an unreadable policy
        }
        if (decoded == null || !sign(policy).equals(signature)
                || (auth != null && !auth.equals("UPYUN " + UPLOAD_OPERATOR + ":" + signature))) {
            status = 401;
            message = "签名错误";
        } else if (!bucket.equals(str(decoded, "bucket"))) {
            status = 403;
            message = "空间名不匹配";
        } else if (decoded.get("expiration").getAsLong() < System.currentTimeMillis() / 1000) {
            status = 403;
            message = "上传授权已过期";
        } else if (!fields.containsKey("file") || fields.get("file").length == 0) {
            status = 400;
            message = "未上传文件";
        } else {
            String fileName = fileNames.get("file");
            int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
            String key = str(decoded, "save-key").replace("{.suffix}", dot < 0 ? "" : fileName.substring(dot));
            String name = key.substring(key.lastIndexOf('/') + 1);
            synchronized (this) {
                mFiles.put(name, fields.get("file"));
            }
            url = getUrl() + "/files/" + name;
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("message", message);
        if (url != null) {
            body.addProperty("url", url);
        }
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = mFiles.get(name);
        }
        // Pictures the seed names (logos, icons) ship in files/ beside the seed file.
        File shipped = new File(mSeedFile.getAbsoluteFile().getParentFile(), "files/" + name);
        if (bytes == null && shipped.isFile()) {
            bytes = Files.readAllBytes(shipped.toPath());
        }
        String type = URLConnection.guessContentTypeFromName(name);
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
        }
    }

    // Splits a multipart/form-data body into its fields (and the file names of file parts).
    private static void parseMultipart(HttpExchange ex, Map<String, byte[]> fields, Map<String, String> names)
            throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String delimiter = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so text offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length() + 2; // past the delimiter and its CRLF
            int next = text.indexOf(delimiter, start);
            int headerEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(partHeaders, "name");
            if (name != null) {
                fields.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2)); // less the CRLF before next
                String fileName = headerParam(partHeaders, "filename");
                if (fileName != null) {
                    names.put(name, fileName);
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        int i = headers.indexOf("; " + param + "=\"");
        if (i < 0) {
            return null;
        }
        int start = i + param.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    // ---- state helpers ----

    // Gives every user the lists and settings the calls read and write.
    private void prepareUser(JsonObject user) {
        for (String list : new String[]{"malls", "stores", "roles"}) {
            if (!user.has(list)) {
                user.add(list, new JsonArray());
            }
        }
        user.add("push_settings", mSeed.getAsJsonArray("push_settings").deepCopy());
    }

    private JsonObject findUser(String mobile) {
        for (JsonElement e : mSeed.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "mobile").equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isBrand(JsonObject user) {
        return int0(user, "type") == 2;
    }

    private static JsonArray entries(JsonObject user) {
        return user.getAsJsonArray(isBrand(user) ? "stores" : "malls");
    }

    // The mall (x-org-id) or store (x-store-id) the app says it works in, else the last one logged
    // into, else the first; null when the user has none.
    private static JsonObject currentEntry(JsonObject user, Headers headers) {
        String key = isBrand(user) ? "store_id" : "org_id";
        String wanted = headers.getFirst(isBrand(user) ? "x-store-id" : "x-org-id");
        JsonObject last = null;
        for (JsonElement e : entries(user)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, key).equals(wanted)) {
                return o;
            }
            if (last == null && int0(o, "last_login") == 1) {
                last = o;
            }
        }
        if (last == null && entries(user).size() > 0) {
            last = entries(user).get(0).getAsJsonObject();
        }
        return last;
    }

    // The backend counts as upgrading while the data file says so (re-read when the file changes).
    private boolean upgrading() {
        long modified = mSeedFile.lastModified();
        if (modified != mSeedModified) {
            mSeedModified = modified;
            try {
                JsonObject seed = readJson(mSeedFile);
                mUpgrading = seed.has("upgrading") && seed.get("upgrading").getAsBoolean();
            } catch (IOException | RuntimeException e) {
                // a file caught half-written: keep the last flag
            }
        }
        return mUpgrading;
    }

    private static String bearer(Headers headers) {
        String auth = headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String token = auth.substring("Bearer ".length()).trim();
        return token.isEmpty() ? null : token;
    }

    private static String mobile(Map<String, String> p) {
        String mobile = str(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        return mobile;
    }

    private static String maskMobile(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private String absolute(String url) {
        return url.startsWith("/") ? getUrl() + url : url;
    }

    private String sign(String policy) {
        return md5(policy + "&" + mUploadSecret);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        return hex(b);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String need(Map<String, String> p, String key, String message) {
        String value = str(p, key).trim();
        if (value.isEmpty()) {
            throw new Fail(message);
        }
        return value;
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int int0(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? 1 : 0;
        }
        return e.getAsInt();
    }

    // Copies the named fields (those present) from one object to another; gives back the target.
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    private static JsonObject ok(String message, JsonElement data) {
        return answer(CODE_OK, message, data);
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data == null ? new JsonObject() : data);
        return answer;
    }

    private static JsonObject readJson(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
