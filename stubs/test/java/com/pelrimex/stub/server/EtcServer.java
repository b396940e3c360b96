/*
 * Stand-in for the app's backend, the "estation" server MyHttpManager.BASE_URL names: an HTTP
 * server on 127.0.0.1 that speaks the app's protocol (form fields key = RSA/ECB/PKCS1Padding of a
 * 24-char 3DES key with this server's own key pair, business = Base64 of the DESede/ECB/PKCS5Padding
 * JSON, version; the answer is Base64 of the 3DES-encrypted JSON {code, desc, data} with the same
 * key). It keeps users, SMS codes (through SmsGateway), tokens, OBU records and uploaded files, seeded
 * from stubs/test/resources/etc-server, and offers a back-office review call.
 * Runs and tests start it and give the app getUrl() as etc.server.url and getPublicKeyBase64() as
 * etc.server.key.
 */
package com.pelrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrimex.sdk.common.utils.NewDES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * handle routes each request: GET file/ paths go to serveFile, while POSTs to known endpoints have
 * their 3DES key RSA-decrypted, their business field decrypted to JSON and passed to dispatch.
 * dispatch serves login, register, msgCode and resetPass without a token and looks up the token
 * for every other endpoint. State sits in the user, token, SMS code and record maps, which are
 * changed inside synchronized methods; review and the damage, lose and break hooks alter it
 * between requests. After each upload or partial review, itemStatus rebuilds a record's status
 * from its received set. exec answers only for status 666, and notice then sets 999.
 */
public class EtcServer {

    public static final String CONTEXT_PATH = "/SmartMobile/estation/";

    public static final String CODE_OK = "0000";
    public static final String CODE_BAD_REQUEST = "0001";
    public static final String CODE_TOKEN_EXPIRED = "0003";
    public static final String CODE_LOGIN_FAILED = "1001";
    public static final String CODE_MOBILE_REGISTERED = "1002";
    public static final String CODE_MSG_CODE_WRONG = "1003";
    public static final String CODE_MOBILE_UNKNOWN = "1004";
    public static final String CODE_OLD_PASSWORD_WRONG = "1005";
    public static final String CODE_MSG_TYPE_UNKNOWN = "1006";
    public static final String CODE_OBU_UNKNOWN = "2001";
    public static final String CODE_OBU_LOCKED = "2002";
    public static final String CODE_FILE_MAC_WRONG = "2003";
    public static final String CODE_NOT_PASSED = "2004";
    public static final String CODE_ALREADY_ACTIVATED = "2005";
    public static final String CODE_NOT_ACTIVATABLE = "2006";
    public static final String CODE_FILE_TYPE_UNKNOWN = "2007";
    public static final String CODE_RANDOM_WRONG = "2008";

    /**
     * Header + data of the activation write sent to the ESAM; the server appends the MAC.
     */
    public static final String ACTIVATION_COMMAND = "04D6811B05" + "01";

    private static final String[] FILE_TYPES = {"01", "02", "03", "04"};

    static class UserAccount {
        String mobile;
        String password;
        String userId;
        String nickname;
        String realname;
        String certNo;
        String sex;
        String area;
        String headImage;
        String isReal;
        String lastDate;
        String lastLocation;
        String token;
    }

    static class ObuRecord {
        String serialNo;
        String obuId;
        String obuKey;
        String plateNo;
        String plateColo;
        String carModel;
        String inFlashCount;
        String outFlashCount;
        String status;
        String owner;
        String auditDesc;
        long putDate;
        /**
         * File types stored with a matching MAC in the current round of submission.
         */
        final Set<String> received = new HashSet<>();
        final Map<String, Path> files = new HashMap<>();
    }

    private final SmsGateway mSmsGateway = new SmsGateway();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, UserAccount> mUsers = new LinkedHashMap<>();
    private final Map<String, UserAccount> mTokens = new HashMap<>();
    private final Map<String, ObuRecord> mRecords = new LinkedHashMap<>();
    /**
     * Pending SMS codes, keyed by type + ":" + mobile.
     */
    private final Map<String, String> mMsgCodes = new HashMap<>();
    private int mNextUserId = 20001;
    /**
     * File types whose next upload arrives damaged (see damageNextUpload).
     */
    private final Set<String> mDamageNext = new HashSet<>();
    /**
     * File types whose next upload is lost (see loseNextUpload); whether the next download breaks off.
     */
    private final Set<String> mLoseNext = new HashSet<>();
    private boolean mBreakNextDownload;

    private HttpServer mHttpServer;
    private ExecutorService mExecutor;
    // One key pair for every server in this class loader: the app caches the first public key it is given.
    private static KeyPair sKeyPair;
    private KeyPair mKeyPair;
    private Path mFileDir;

    public EtcServer() {
        loadUsers();
        loadRecords();
    }

    public SmsGateway getSmsGateway() {
        return mSmsGateway;
    }

    /**
     * Makes the RSA key pair (once) and listens on 127.0.0.1, port from the system property
     * etc.server.port (0 or unset = any free port).
     */
    public synchronized void start() throws IOException {
        try {
            synchronized (EtcServer.class) {
                if (sKeyPair == null) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(1024, mRandom);
                    sKeyPair = generator.generateKeyPair();
                }
            }
            mKeyPair = sKeyPair;
        } catch (Exception e) {
            throw new IOException("RSA key pair: " + e.getMessage(), e);
        }
        mFileDir = Files.createTempDirectory("etc-server-files");
        seedFiles();
        int port = Integer.getInteger("etc.server.port", 0);
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        mHttpServer.setExecutor(mExecutor);
        mHttpServer.start();
    }

    /**
     * Starts a server and points the app at it: the settings EtcApplication reads at its start.
     */
    public static EtcServer startForApp() throws IOException {
        EtcServer server = new EtcServer();
        server.start();
        System.setProperty("etc.server.url", server.getUrl());
        System.setProperty("etc.server.key", server.getPublicKeyBase64());
        return server;
    }

    public synchronized void stop() {
        if (mHttpServer != null) {
            mHttpServer.stop(0);
            mHttpServer = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        if (mFileDir != null) {
            deleteTree(mFileDir);
            mFileDir = null;
        }
    }

    /**
     * Base URL in the shape of MyHttpManager's, e.g. http://127.0.0.1:PORT/SmartMobile/estation/
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort() + CONTEXT_PATH;
    }

    /**
     * The public key, X.509 encoded, Base64: what the app is given as etc.server.key.
     */
    public String getPublicKeyBase64() {
        return Base64.getEncoder().encodeToString(mKeyPair.getPublic().getEncoded());
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * Back office
     * ----------------------------------------------------------------------------------------------
     */

    /**
     * Reviews a submission in status "000", or reviews a passed one ("666") again. Passed: "666". Not passed with no items: "333", every
     * item must be sent again. Not passed with items (file types "01", "02", "03" or "04"; 03 and 04
     * are the one video item): those items are marked '1' in the 3-char status, e.g. "100".
     *
     * @return the new status
     */
    public synchronized String review(String serialNo, boolean passed, String auditDesc, String... itemsToRedo) {
        ObuRecord record = mRecords.get(serialNo);
        if (record == null) {
            throw new IllegalArgumentException("no OBU record " + serialNo);
        }
        if (!"000".equals(record.status) && !"666".equals(record.status)) {
            throw new IllegalStateException("record " + serialNo + " is not waiting for review: " + record.status);
        }
        record.auditDesc = auditDesc == null ? "" : auditDesc;
        if (passed) {
            record.status = "666";
        } else if (itemsToRedo == null || itemsToRedo.length == 0) {
            record.received.clear();
            record.status = "333";
        } else {
            for (String item : itemsToRedo) {
                if ("03".equals(item) || "04".equals(item)) {
                    record.received.remove("03");
                    record.received.remove("04");
                } else {
                    record.received.remove(item);
                }
            }
            record.status = itemStatus(record);
        }
        return record.status;
    }

    /**
     * The next upload of this file type arrives damaged, as after a broken transfer: one byte changed, so it no
     * longer matches its "mac".
     */
    public synchronized void damageNextUpload(String fileType) {
        mDamageNext.add(fileType);
    }

    /**
     * The next upload of this file type is lost on the way, as when the network drops: it gets an HTTP error, no answer.
     */
    public synchronized void loseNextUpload(String fileType) {
        mLoseNext.add(fileType);
    }

    /**
     * The next file download breaks off midway, as when the network drops: half the file comes, then the connection
     * closes.
     */
    public synchronized void breakNextDownload() {
        mBreakNextDownload = true;
    }

    public synchronized String getStatus(String serialNo) {
        ObuRecord record = mRecords.get(serialNo);
        return record == null ? null : record.status;
    }

    public synchronized String getSerialNo(String obuId) {
        ObuRecord record = findByObuId(obuId);
        return record == null ? null : record.serialNo;
    }

    public synchronized String getObuKey(String obuId) {
        ObuRecord record = findByObuId(obuId);
        return record == null ? null : record.obuKey;
    }

    /**
     * The stored upload of this record and file type, or null.
     */
    public synchronized Path getStoredFile(String serialNo, String fileType) {
        ObuRecord record = mRecords.get(serialNo);
        return record == null ? null : record.files.get(fileType);
    }

    public synchronized String getPassword(String mobile) {
        UserAccount user = mUsers.get(mobile);
        return user == null ? null : user.password;
    }

    public synchronized boolean isLoggedIn(String mobile) {
        UserAccount user = mUsers.get(mobile);
        return user != null && user.token != null;
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * HTTP
     * ----------------------------------------------------------------------------------------------
     */

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (!path.startsWith(CONTEXT_PATH)) {
                sendPlain(exchange, 404, "not found");
                return;
            }
            String modUrl = path.substring(CONTEXT_PATH.length());
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && modUrl.startsWith("file/")) {
                serveFile(exchange, modUrl.substring("file/".length()));
                return;
            }
            if (!"POST".equals(method) || !isEndpoint(modUrl)) {
                sendPlain(exchange, 404, "not found");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            RequestForm form = RequestForm.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] desKey;
            try {
                desKey = rsaDecrypt(form.field("key"));
            } catch (Exception e) {
                sendPlain(exchange, 400, "bad key");
                return;
            }
            JsonObject request;
            try {
                String business = new String(desDecrypt(form.field("business"), desKey), StandardCharsets.UTF_8);
                request = JsonParser.parseString(business).getAsJsonObject();
            } catch (Exception e) {
                sendEncrypted(exchange, answer(CODE_BAD_REQUEST, "请求参数错误"), desKey);
                return;
            }
            if ("obu/activate/put".equals(modUrl) && takeLostUpload(str(request, "file_type"))) {
                sendPlain(exchange, 503, "connection lost");
                return;
            }
            JsonObject reply = dispatch(modUrl, request, form);
            System.out.println("EtcServer " + modUrl + " -> " + reply.get("code").getAsString() + " " + reply.get("desc").getAsString());
            sendEncrypted(exchange, reply, desKey);
        } catch (Exception e) {
            e.printStackTrace();
            sendPlain(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static boolean isEndpoint(String modUrl) {
        switch (modUrl) {
            case "user/login":
            case "user/register":
            case "base/msgCode":
            case "user/resetPass":
            case "user/alterPass":
            case "user/logout":
            case "obu/activate/chkobu":
            case "obu/activate/put":
            case "obu/activate/list":
            case "obu/activate/exec":
            case "obu/activate/notice":
                return true;
            default:
                return false;
        }
    }

    private synchronized boolean takeLostUpload(String fileType) {
        return mLoseNext.remove(fileType);
    }

    private synchronized boolean takeBrokenDownload() {
        boolean broken = mBreakNextDownload;
        mBreakNextDownload = false;
        return broken;
    }

    private synchronized JsonObject dispatch(String modUrl, JsonObject request, RequestForm form) throws IOException {
        switch (modUrl) {
            case "user/login":
                return login(request);
            case "user/register":
                return register(request);
            case "base/msgCode":
                return msgCode(request);
            case "user/resetPass":
                return resetPass(request);
            default:
                break;
        }
        UserAccount user = mTokens.get(str(request, "token"));
        if (user == null) {
            return answer(CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        switch (modUrl) {
            case "user/alterPass":
                return alterPass(user, request);
            case "user/logout":
                return logout(user);
            case "obu/activate/chkobu":
                return checkObu(request);
            case "obu/activate/put":
                return put(user, request, form.file("headImg"));
            case "obu/activate/list":
                return list(user, request);
            case "obu/activate/exec":
                return exec(request);
            default:
                return notice(request);
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path dir;
        synchronized (this) {
            dir = mFileDir;
        }
        Path file = dir == null ? null : dir.resolve(name).normalize();
        if (file == null || !file.startsWith(dir) || !Files.isRegularFile(file)) {
            sendPlain(exchange, 404, "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        exchange.sendResponseHeaders(200, data.length);
        if (takeBrokenDownload()) {
            // half the file; the exchange then closes short of its length, which drops the connection
            exchange.getResponseBody().write(data, 0, data.length / 2);
            exchange.getResponseBody().flush();
            return;
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private void sendEncrypted(HttpExchange exchange, JsonObject answer, byte[] desKey) throws IOException {
        byte[] encrypted;
        try {
            encrypted = desEncrypt(answer.toString().getBytes(StandardCharsets.UTF_8), desKey);
        } catch (Exception e) {
            sendPlain(exchange, 500, "encrypt: " + e);
            return;
        }
        byte[] data = Base64.getEncoder().encode(encrypted);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void sendPlain(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * Crypto, as MyHttpManager / RSAUtils / EncryptUtils do it on the other side
     * ----------------------------------------------------------------------------------------------
     */

    private byte[] rsaDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKeyPair.getPrivate());
        byte[] key = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
        if (key.length != 24) {
            throw new IllegalArgumentException("3DES key of " + key.length + " bytes");
        }
        return key;
    }

    private static byte[] desDecrypt(String base64, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
    }

    private static byte[] desEncrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * user/ and base/
     * ----------------------------------------------------------------------------------------------
     */

    private JsonObject login(JsonObject request) {
        UserAccount user = mUsers.get(str(request, "username"));
        if (user == null || !user.password.equals(str(request, "password"))) {
            return answer(CODE_LOGIN_FAILED, "用户名或密码错误");
        }
        newToken(user);
        user.lastDate = now();
        return answer(CODE_OK, "登录成功", userJson(user));
    }

    private JsonObject register(JsonObject request) {
        String mobile = str(request, "mobile");
        String password = str(request, "password");
        if (mobile.isEmpty() || password.isEmpty()) {
            return answer(CODE_BAD_REQUEST, "手机号和密码不能为空");
        }
        if (mUsers.containsKey(mobile)) {
            return answer(CODE_MOBILE_REGISTERED, "该手机号已注册");
        }
        if (!takeMsgCode("01", mobile, str(request, "msg_code"))) {
            return answer(CODE_MSG_CODE_WRONG, "验证码错误");
        }
        UserAccount user = new UserAccount();
        user.mobile = mobile;
        user.password = password;
        user.userId = String.valueOf(mNextUserId++);
        user.lastDate = now();
        mUsers.put(mobile, user);
        newToken(user);
        return answer(CODE_OK, "注册成功", userJson(user));
    }

    private JsonObject msgCode(JsonObject request) {
        String mobile = str(request, "mobile");
        String type = str(request, "type");
        if (mobile.isEmpty()) {
            return answer(CODE_BAD_REQUEST, "手机号不能为空");
        }
        if ("01".equals(type)) {
            if (mUsers.containsKey(mobile)) {
                return answer(CODE_MOBILE_REGISTERED, "该手机号已注册");
            }
        } else if ("02".equals(type)) {
            if (!mUsers.containsKey(mobile)) {
                return answer(CODE_MOBILE_UNKNOWN, "该手机号未注册");
            }
        } else {
            return answer(CODE_MSG_TYPE_UNKNOWN, "短信类型错误");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mMsgCodes.put(type + ":" + mobile, code);
        mSmsGateway.send(mobile, code);
        return answer(CODE_OK, "验证码已发送");
    }

    private JsonObject resetPass(JsonObject request) {
        String mobile = str(request, "mobile");
        String password = str(request, "password");
        UserAccount user = mUsers.get(mobile);
        if (user == null) {
            return answer(CODE_MOBILE_UNKNOWN, "该手机号未注册");
        }
        if (password.isEmpty()) {
            return answer(CODE_BAD_REQUEST, "密码不能为空");
        }
        if (!takeMsgCode("02", mobile, str(request, "msg_code"))) {
            return answer(CODE_MSG_CODE_WRONG, "验证码错误");
        }
        user.password = password;
        return answer(CODE_OK, "密码重置成功");
    }

    private JsonObject alterPass(UserAccount user, JsonObject request) {
        String newPassword = str(request, "new_pass");
        if (!user.password.equals(str(request, "old_pass"))) {
            return answer(CODE_OLD_PASSWORD_WRONG, "原密码错误");
        }
        if (newPassword.isEmpty()) {
            return answer(CODE_BAD_REQUEST, "新密码不能为空");
        }
        user.password = newPassword;
        return answer(CODE_OK, "密码修改成功");
    }

    private JsonObject logout(UserAccount user) {
        mTokens.remove(user.token);
        user.token = null;
        return answer(CODE_OK, "退出成功");
    }

    private boolean takeMsgCode(String type, String mobile, String code) {
        String key = type + ":" + mobile;
        String sent = mMsgCodes.get(key);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        mMsgCodes.remove(key);
        return true;
    }

    private void newToken(UserAccount user) {
        if (user.token != null) {
            mTokens.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(user.token, user);
    }

    private static JsonObject userJson(UserAccount user) {
        JsonObject data = new JsonObject();
        data.addProperty("username", user.mobile);
        data.addProperty("realname", nonNull(user.realname));
        data.addProperty("cert_no", nonNull(user.certNo));
        data.addProperty("sex", nonNull(user.sex));
        data.addProperty("area", nonNull(user.area));
        data.addProperty("head_image", nonNull(user.headImage));
        data.addProperty("nickname", nonNull(user.nickname));
        data.addProperty("token", user.token);
        data.addProperty("is_real", user.isReal == null ? "0" : user.isReal);
        data.addProperty("last_date", nonNull(user.lastDate));
        data.addProperty("user_id", user.userId);
        data.addProperty("last_location", nonNull(user.lastLocation));
        return data;
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * obu/activate/
     * ----------------------------------------------------------------------------------------------
     */

    private JsonObject checkObu(JsonObject request) {
        ObuRecord record = findByObuId(str(request, "obu_id"));
        if (record == null) {
            return answer(CODE_OBU_UNKNOWN, "OBU未登记，请核对后重试");
        }
        JsonObject data = new JsonObject();
        data.addProperty("serial_no", record.serialNo);
        data.addProperty("obu_key", record.obuKey);
        data.addProperty("plate_no", record.plateNo);
        data.addProperty("plate_colo", record.plateColo);
        data.addProperty("car_model", record.carModel);
        data.addProperty("in_flash_count", record.inFlashCount);
        data.addProperty("out_flash_count", record.outFlashCount);
        data.addProperty("status", record.status);
        return answer(CODE_OK, "查询成功", data);
    }

    private JsonObject put(UserAccount user, JsonObject request, byte[] file) throws IOException {
        ObuRecord record = mRecords.get(str(request, "serial_no"));
        if (record == null) {
            return answer(CODE_OBU_UNKNOWN, "OBU未登记，请核对后重试");
        }
        if ("-1".equals(record.status)) {
            return answer(CODE_OBU_LOCKED, "该OBU已被锁定");
        }
        if ("999".equals(record.status)) {
            return answer(CODE_ALREADY_ACTIVATED, "该OBU已激活");
        }
        String fileType = str(request, "file_type");
        if (!List.of(FILE_TYPES).contains(fileType)) {
            return answer(CODE_FILE_TYPE_UNKNOWN, "文件类型错误");
        }
        if (file == null) {
            return answer(CODE_BAD_REQUEST, "没有上传文件");
        }
        // a finished round (under review, failed, passed) is started again by a new upload
        if ("000".equals(record.status) || "333".equals(record.status) || "666".equals(record.status)) {
            record.received.clear();
            record.auditDesc = "";
        }
        byte[] received = file.clone();
        if (mDamageNext.remove(fileType) && received.length > 0) {
            received[received.length / 2] ^= 0x01;
        }
        Path dir = mFileDir.resolve(record.serialNo);
        Files.createDirectories(dir);
        Path stored = dir.resolve(fileType + ("03".equals(fileType) ? ".mp4" : ".jpg"));
        Files.write(stored, received);
        record.files.put(fileType, stored);
        record.owner = user.mobile;
        record.putDate = System.currentTimeMillis();
        boolean macOkay = md5Hex(received).equalsIgnoreCase(str(request, "mac"));
        if (macOkay) {
            record.received.add(fileType);
        } else {
            record.received.remove(fileType);
        }
        record.status = itemStatus(record);
        if (!macOkay) {
            return answer(CODE_FILE_MAC_WRONG, "文件校验失败，请重新上传");
        }
        JsonObject data = new JsonObject();
        data.addProperty("serial_no", record.serialNo);
        data.addProperty("file_type", fileType);
        data.addProperty("status", record.status);
        return answer(CODE_OK, "上传成功", data);
    }

    private JsonObject list(UserAccount user, JsonObject request) {
        String obuId = str(request, "obu_id");
        String status = str(request, "status");
        int page = Math.max(1, integer(request, "page", 1));
        int count = Math.max(1, integer(request, "count", 10));
        List<ObuRecord> found = new ArrayList<>();
        for (ObuRecord record : mRecords.values()) {
            if (user.mobile.equals(record.owner)
                    && (obuId.isEmpty() || obuId.equals(record.obuId))
                    && statusMatches(status, record.status)) {
                found.add(record);
            }
        }
        found.sort(Comparator.comparingLong((ObuRecord record) -> record.putDate).reversed());
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
            ObuRecord record = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("serial_no", record.serialNo);
            item.addProperty("obu_id", record.obuId);
            item.addProperty("plate_no", record.plateNo);
            item.addProperty("in_img", fileUrl(record, "01"));
            item.addProperty("out_img", fileUrl(record, "02"));
            item.addProperty("out_video", fileUrl(record, "03"));
            item.addProperty("out_thumb", fileUrl(record, "04"));
            item.addProperty("status", record.status);
            item.addProperty("audit_desc", nonNull(record.auditDesc));
            item.addProperty("put_date", record.putDate);
            data.add(item);
        }
        if (data.size() == 0) {
            // no "data": the app's no-data answer
            return answer(CODE_OK, "没有查询到相关数据");
        }
        return answer(CODE_OK, "查询成功", data);
    }

    /**
     * Filters of the records tabs: none = all, "000" under review, "555" reviewed and not activated
     * (passed "666", failed "333", or items to send again), "999" activated; any other value is
     * matched as it is.
     */
    private static boolean statusMatches(String filter, String status) {
        if (filter.isEmpty()) {
            return true;
        }
        if ("555".equals(filter)) {
            return "666".equals(status) || "333".equals(status) || (status.length() == 3 && status.contains("1"));
        }
        return filter.equals(status);
    }

    private JsonObject exec(JsonObject request) {
        ObuRecord record = mRecords.get(str(request, "serial_no"));
        if (record == null) {
            return answer(CODE_OBU_UNKNOWN, "OBU未登记，请核对后重试");
        }
        if ("999".equals(record.status)) {
            return answer(CODE_ALREADY_ACTIVATED, "该OBU已激活");
        }
        if (!"666".equals(record.status)) {
            return answer(CODE_NOT_PASSED, "审核未通过，不能激活");
        }
        String random = str(request, "random");
        if (!random.matches("[0-9A-Fa-f]{16}")) {
            return answer(CODE_RANDOM_WRONG, "随机数错误");
        }
        String mac;
        try {
            mac = NewDES.PBOC_3DES_MAC(random.toUpperCase() + ACTIVATION_COMMAND, record.obuKey);
        } catch (Exception e) {
            return answer(CODE_BAD_REQUEST, "计算激活指令失败");
        }
        JsonObject data = new JsonObject();
        data.addProperty("apdu", ACTIVATION_COMMAND + mac);
        return answer(CODE_OK, "获取激活指令成功", data);
    }

    private JsonObject notice(JsonObject request) {
        ObuRecord record = mRecords.get(str(request, "serial_no"));
        if (record == null) {
            return answer(CODE_OBU_UNKNOWN, "OBU未登记，请核对后重试");
        }
        if (!"666".equals(record.status) && !"999".equals(record.status)) {
            return answer(CODE_NOT_ACTIVATABLE, "审核未通过，不能激活");
        }
        record.status = "999";
        return answer(CODE_OK, "激活成功");
    }

    /**
     * One char per item (in-car photo 01, out-car photo 02, video 03 with its cover 04): '0' stored
     * with a matching MAC, '1' to be sent (again). All three in: "000", under review.
     */
    private static String itemStatus(ObuRecord record) {
        return (record.received.contains("01") ? "0" : "1")
                + (record.received.contains("02") ? "0" : "1")
                + (record.received.contains("03") && record.received.contains("04") ? "0" : "1");
    }

    private String fileUrl(ObuRecord record, String fileType) {
        Path file = record.files.get(fileType);
        if (file == null) {
            return "";
        }
        return getUrl() + "file/" + record.serialNo + "/" + file.getFileName();
    }

    private ObuRecord findByObuId(String obuId) {
        for (ObuRecord record : mRecords.values()) {
            if (record.obuId.equals(obuId)) {
                return record;
            }
        }
        return null;
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * Seed data
     * ----------------------------------------------------------------------------------------------
     */

    private void loadUsers() {
        for (JsonElement element : readSeed("users.json")) {
            JsonObject object = element.getAsJsonObject();
            UserAccount user = new UserAccount();
            user.mobile = str(object, "mobile");
            user.password = str(object, "password");
            user.userId = str(object, "user_id");
            user.nickname = str(object, "nickname");
            user.realname = str(object, "realname");
            user.certNo = str(object, "cert_no");
            user.sex = str(object, "sex");
            user.area = str(object, "area");
            user.headImage = str(object, "head_image");
            user.isReal = str(object, "is_real");
            mUsers.put(user.mobile, user);
        }
    }

    private void loadRecords() {
        for (JsonElement element : readSeed("obu-records.json")) {
            JsonObject object = element.getAsJsonObject();
            ObuRecord record = new ObuRecord();
            record.serialNo = str(object, "serial_no");
            record.obuId = str(object, "obu_id");
            record.obuKey = str(object, "obu_key");
            record.plateNo = str(object, "plate_no");
            record.plateColo = str(object, "plate_colo");
            record.carModel = str(object, "car_model");
            record.inFlashCount = str(object, "in_flash_count");
            record.outFlashCount = str(object, "out_flash_count");
            record.status = str(object, "status");
            record.owner = object.has("owner") ? str(object, "owner") : null;
            record.auditDesc = str(object, "audit_desc");
            record.putDate = object.has("put_date") ? object.get("put_date").getAsLong() : 0L;
            String status = record.status;
            if ("000".equals(status) || "666".equals(status) || "999".equals(status)) {
                record.received.addAll(List.of(FILE_TYPES));
            } else if (status.length() == 3 && !"333".equals(status)) {
                if (status.charAt(0) == '0') {
                    record.received.add("01");
                }
                if (status.charAt(1) == '0') {
                    record.received.add("02");
                }
                if (status.charAt(2) == '0') {
                    record.received.add("03");
                    record.received.add("04");
                }
            }
            mRecords.put(record.serialNo, record);
        }
    }

    /**
     * The uploads of the seed records already submitted (those with an owner): etc-server/files/01.jpg,
     * 02.jpg, 03.mp4 and 04.jpg, stored as put() stores them.
     */
    private void seedFiles() throws IOException {
        for (ObuRecord record : mRecords.values()) {
            if (record.owner == null) {
                continue;
            }
            Path dir = Files.createDirectories(mFileDir.resolve(record.serialNo));
            for (String fileType : FILE_TYPES) {
                String name = fileType + ("03".equals(fileType) ? ".mp4" : ".jpg");
                try (InputStream in = EtcServer.class.getClassLoader().getResourceAsStream("etc-server/files/" + name)) {
                    Path stored = dir.resolve(name);
                    Files.copy(in, stored);
                    record.files.put(fileType, stored);
                }
            }
        }
    }

    private static JsonArray readSeed(String name) {
        try (InputStream in = EtcServer.class.getClassLoader().getResourceAsStream("etc-server/" + name)) {
            if (in == null) {
                throw new IllegalStateException("seed etc-server/" + name + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("seed etc-server/" + name + ": " + e.getMessage(), e);
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * Helpers
     * ----------------------------------------------------------------------------------------------
     */

    private static JsonObject answer(String code, String desc) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("desc", desc);
        return answer;
    }

    private static JsonObject answer(String code, String desc, JsonElement data) {
        JsonObject answer = answer(code, desc);
        answer.add("data", data);
        return answer;
    }

    private static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int integer(JsonObject object, String name, int defaultValue) {
        try {
            return Integer.parseInt(str(object, name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteTree(Path root) {
        try (java.util.stream.Stream<Path> paths = Files.walk(root)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // left for the system's temp cleaning
        }
    }
}
