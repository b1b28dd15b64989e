// Stand-in for the app's backend service (the server behind BaseModel.BASE_URL), which can't be
// had here: a small server on the loopback address that answers the endpoints the app's models
// call from its own data files (stubs/backend/data) and serves the files it links (ad and station
// pictures, the web package zip, the app package).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The backend replacement. One server per JVM:
 * <pre>
 *   String base = Backend.start();          // data from stubs/backend/data (relative to the repo root)
 *   String base = Backend.start(dataDir);   // data from another folder with the same files
 *   System.setProperty("ykc.baseUrl", base); // before the app's model classes load
 *   Backend.setLatestAppVersion("9.0.0", true);
 *   Backend.setH5Version("23.12.01.01");
 *   Backend.stop();
 * </pre>
 * Calling start again while it runs keeps the port (the app's models keep the url they copied)
 * and reloads the data files, forgetting issued tokens and version settings.
 */
public final class Backend {
    /** The data folder used when none is given; the tests and the start run from the repo root. */
    public static final File DEFAULT_DATA_DIR = new File("stubs/backend/data");

    /** Login type the app uses for its automatic login with the stored temporary credentials. */
    private static final String LOGIN_TYPE_TEMP_CREDENTIALS = "8";

    private static Backend running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService pool;
    private final String baseUrl;

    private volatile Data data;
    /** Tokens issued at login, each to the user it belongs to. */
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    /** Served files by path (pictures, the web package, the app package). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------------------------------
    // Public API

    /** Starts the server with the data in {@link #DEFAULT_DATA_DIR}; returns its base url. */
    public static synchronized String start() throws IOException {
        return start(null);
    }

    /**
     * Starts the server on 127.0.0.1 with a free port, reading its data from dataDir (or
     * {@link #DEFAULT_DATA_DIR} when null), and returns its base url, e.g. http://127.0.0.1:40123.
     * When it already runs, its data is reloaded and the same base url is returned.
     */
    public static synchronized String start(File dataDir) throws IOException {
        File dir = dataDir != null ? dataDir : DEFAULT_DATA_DIR;
        if (running != null) {
            running.load(dir);
            return running.baseUrl;
        }
        running = new Backend(dir);
        return running.baseUrl;
    }

    /** Stops the server; does nothing when it doesn't run. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The running server's base url. */
    public static synchronized String baseUrl() {
        return get().baseUrl;
    }

    /**
     * Sets the latest app version offered to android clients; a client with an older versionNo is
     * told to update (forced when forceUpdate), one with the same or a newer version is not.
     */
    public static synchronized void setLatestAppVersion(String versionNo, boolean forceUpdate) {
        Backend b = get();
        AppVersion app = b.data.apps.computeIfAbsent("android", k -> new AppVersion());
        app.versionNo = versionNo;
        app.isForceUpdateFlag = forceUpdate ? "1" : "0";
        b.buildApk(app);
    }

    /**
     * Sets the version of the web package the upgrade answer names (h5VersionNo, e.g.
     * "23.12.01.01"), and builds that package. Null or empty offers no web package.
     */
    public static synchronized void setH5Version(String h5VersionNo) {
        Backend b = get();
        b.data.h5VersionNo = h5VersionNo;
        b.buildH5Package(h5VersionNo);
    }

    // ---------------------------------------------------------------------------------------
    // Server

    private static Backend get() {
        if (running == null) {
            throw new IllegalStateException("backend not started");
        }
        return running;
    }

    private Backend(File dir) throws IOException {
        load(dir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private interface Endpoint {
        JsonObject answer(JsonObject params, String authorization);
    }

    private Map<String, Endpoint> endpoints() {
        Map<String, Endpoint> m = new HashMap<>();
        m.put("/mt/security/login", this::login);
        m.put("/mt/route/user/app/charging/user/chargeUserInfo", this::userInfo);
        m.put("/mt/route/support/app/sys/upgrade/queryUpgradeInfo", this::upgradeInfo);
        m.put("/mt/route/marketing/app/advertisement/queryAdvertisementList", this::advertisements);
        m.put("/api/omp/mt/powerStation/queryStationListForLXGH", this::stationsAlongRoute);
        m.put("/api/omp/mt/powerStation/queryStationInfoForShare", (p, a) -> stationDetail(p, false));
        m.put("/api/omp/mt/powerStation/queryNewStationInfoForShare", (p, a) -> stationDetail(p, true));
        m.put("/api/omp/mt/pile/getGunNoByGunName", this::gunNo);
        return m;
    }

    private final Map<String, Endpoint> endpoints = endpoints();

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] file = files.get(path);
            if (file != null && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, contentType(path), file);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject params;
            try (InputStream in = ex.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonElement e = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                params = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                params = null;
            }
            JsonObject answer = params == null
                    ? fail("400", "请求参数格式错误")
                    : endpoint.answer(params, ex.getRequestHeaders().getFirst("Authorization"));
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------
    // Endpoints

    /** account + credentials: the user's temporary credentials (loginType 8) or password. */
    private JsonObject login(JsonObject p, String authorization) {
        String account = str(p, "account");
        String credentials = str(p, "credentials");
        if (account.isEmpty() || credentials.isEmpty()) {
            return fail("00100001", "账号或密码不能为空");
        }
        User user = findUser(account);
        if (user == null) {
            return fail("00100002", "账号不存在");
        }
        boolean tempLogin = LOGIN_TYPE_TEMP_CREDENTIALS.equals(str(p, "loginType"));
        boolean valid = tempLogin
                ? credentials.equals(user.tempCredentials)
                : md5(credentials).equalsIgnoreCase(user.passwordMd5);
        if (!valid) {
            return fail("00100008", tempLogin ? "登录凭证已失效，请重新登录" : "账号或密码错误");
        }
        String token = newToken();
        tokens.put(token, user);
        JsonObject info = new JsonObject();
        info.addProperty("token", token);
        info.addProperty("accountId", user.accountId);
        info.addProperty("accountNo", user.accountNo);
        info.addProperty("phoneNo", user.phoneNo);
        info.addProperty("tempCredentials", user.tempCredentials);
        info.addProperty("userType", user.userType);
        JsonObject answer = ok();
        answer.add("data", info);
        return answer;
    }

    /** id (the account id) with the token from login as Authorization. */
    private JsonObject userInfo(JsonObject p, String authorization) {
        User user = authorization == null ? null : tokens.get(authorization);
        if (user == null) {
            return fail("00100008", "登录已过期，请重新登录");
        }
        String id = str(p, "id");
        if (!id.isEmpty() && !id.equals(user.accountId)) {
            return fail("00100010", "无权查看该用户信息");
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", user.accountId);
        info.addProperty("accountNo", user.accountNo);
        info.addProperty("phoneNo", user.phoneNo);
        info.addProperty("nickName", user.nickName);
        info.addProperty("userType", user.userType);
        JsonObject answer = ok();
        answer.add("data", info);
        return answer;
    }

    /** versionNo + terminalType: whether a newer app exists, and the current web package. */
    private JsonObject upgradeInfo(JsonObject p, String authorization) {
        AppVersion app = data.apps.get(str(p, "terminalType"));
        if (app == null) {
            return fail("00200001", "不支持的终端类型");
        }
        boolean newer = compareVersions(app.versionNo, str(p, "versionNo")) > 0;
        JsonObject info = new JsonObject();
        info.addProperty("isUpdate", newer ? "1" : "0");
        info.addProperty("versionNo", app.versionNo);
        info.addProperty("isForceUpdateFlag", newer ? app.isForceUpdateFlag : "0");
        info.addProperty("versionDesc", app.versionDesc);
        info.addProperty("releaseUrl", baseUrl + apkPath(app.versionNo));
        String h5 = data.h5VersionNo;
        if (h5 != null && !h5.isEmpty()) {
            info.addProperty("h5VersionNo", h5);
            info.addProperty("h5ReleaseUrl", baseUrl + h5Path(h5));
        }
        JsonObject answer = ok();
        answer.add("data", info);
        return answer;
    }

    /** launchType + launchTerminalType + adNum: up to adNum matching ads with picture links. */
    private JsonObject advertisements(JsonObject p, String authorization) {
        String launchType = str(p, "launchType");
        String terminalType = str(p, "launchTerminalType");
        int adNum = p.has("adNum") ? toInt(str(p, "adNum")) : Integer.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (Ad ad : data.ads) {
            if (list.size() >= adNum) break;
            if (!launchType.isEmpty() && !launchType.equals(ad.launchType)) continue;
            if (!terminalType.isEmpty() && !terminalType.equals(ad.launchTerminalType)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", ad.id);
            item.addProperty("title", ad.title);
            item.addProperty("image", baseUrl + adPicturePath(ad));
            item.addProperty("linkUrl", ad.linkUrl);
            list.add(item);
        }
        JsonObject answer = ok();
        answer.add("data", list);
        return answer;
    }

    /**
     * steps (a JSON string of {startLat, startLng, endLat, endLng, distance}): the stations inside
     * the box any step spans.
     */
    private JsonObject stationsAlongRoute(JsonObject p, String authorization) {
        List<double[]> boxes = new ArrayList<>();
        try {
            JsonElement steps = JsonParser.parseString(str(p, "steps"));
            if (steps.isJsonArray()) {
                for (JsonElement e : steps.getAsJsonArray()) {
                    JsonObject s = e.getAsJsonObject();
                    double lat1 = Double.parseDouble(str(s, "startLat"));
                    double lng1 = Double.parseDouble(str(s, "startLng"));
                    double lat2 = Double.parseDouble(str(s, "endLat"));
                    double lng2 = Double.parseDouble(str(s, "endLng"));
                    boxes.add(new double[]{Math.min(lat1, lat2), Math.min(lng1, lng2),
                            Math.max(lat1, lat2), Math.max(lng1, lng2)});
                }
            }
        } catch (RuntimeException e) {
            return fail("400", "途经路段格式错误");
        }
        JsonArray list = new JsonArray();
        for (Station st : data.stations) {
            double lat = Double.parseDouble(st.latitude);
            double lng = Double.parseDouble(st.longitude);
            for (double[] b : boxes) {
                if (lat >= b[0] && lng >= b[1] && lat <= b[2] && lng <= b[3]) {
                    JsonObject item = new JsonObject();
                    item.addProperty("stationId", st.stationId);
                    item.addProperty("stationName", st.stationName);
                    item.addProperty("latitude", st.latitude);
                    item.addProperty("longitude", st.longitude);
                    item.addProperty("gunCount", st.guns == null || st.guns.isEmpty() ? "" : String.valueOf(st.guns.size()));
                    list.add(item);
                    break;
                }
            }
        }
        JsonObject answer = ok();
        answer.add("data", list);
        return answer;
    }

    /**
     * stationId: the station's detail at the top level of the answer. The newer endpoint adds its
     * price table (priceData); both give the current price (discountPrice), the struck-through one
     * (normalPrice) and whether it is discounted (favourable).
     */
    private JsonObject stationDetail(JsonObject p, boolean withPriceTable) {
        Station st = findStation(str(p, "stationId"));
        if (st == null) {
            return fail("00300001", "电站不存在");
        }
        JsonObject answer = ok();
        answer.addProperty("stationId", st.stationId);
        answer.addProperty("stationName", st.stationName);
        answer.addProperty("latitude", st.latitude);
        answer.addProperty("longitude", st.longitude);
        answer.addProperty("picUrl", baseUrl + stationPicturePath(st));
        answer.addProperty("stationParingFee", st.stationParingFee);
        answer.addProperty("directSum", st.directSum);
        answer.addProperty("directIdleNum", st.directIdleNum);
        answer.addProperty("interSum", st.interSum);
        answer.addProperty("interIdleNum", st.interIdleNum);
        if (st.label != null) {
            answer.add("label", gson.toJsonTree(st.label));
        }
        Map<String, Map<String, Object>> prices = st.priceData == null ? Map.of() : st.priceData;
        Map<String, Object> current = prices.getOrDefault("ykcPrice", prices.get("stationPrice"));
        if (current != null) {
            String clearing = (String) current.get("clearingPrice");
            String normal = (String) current.get("normalPrice");
            String scribing = (String) current.get("scribingPrice");
            answer.addProperty("discountPrice", clearing == null || clearing.isEmpty() ? normal : clearing);
            answer.addProperty("normalPrice", scribing);
            answer.addProperty("favourable", scribing != null && !scribing.isEmpty());
        }
        if (withPriceTable && st.priceData != null) {
            answer.add("priceData", gson.toJsonTree(st.priceData));
        }
        return answer;
    }

    /** pileName: the number of the gun with that name, or resultDesc when there is none. */
    private JsonObject gunNo(JsonObject p, String authorization) {
        String pileName = str(p, "pileName");
        if (pileName.isEmpty()) {
            return fail("00400001", "请输入终端编号");
        }
        for (Station st : data.stations) {
            if (st.guns == null) continue;
            for (Gun gun : st.guns) {
                if (pileName.equalsIgnoreCase(gun.pileName)) {
                    JsonObject answer = ok();
                    answer.addProperty("gunNo", gun.gunNo);
                    answer.addProperty("stationId", st.stationId);
                    return answer;
                }
            }
        }
        return fail("00400002", "终端编号不存在，请核对后重试");
    }

    // ---------------------------------------------------------------------------------------
    // Answers and helpers

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "0");
        o.addProperty("resultDesc", "成功");
        return o;
    }

    private static JsonObject fail(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultDesc", desc);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Compares dotted versions part by part as numbers; a missing or bad part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\D+");
        String[] pb = b == null ? new String[0] : b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (x != y) return Long.compare(x, y);
        }
        return 0;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private User findUser(String account) {
        for (User u : data.users) {
            if (account.equals(u.accountNo) || account.equals(u.phoneNo)) return u;
        }
        return null;
    }

    private Station findStation(String stationId) {
        for (Station st : data.stations) {
            if (st.stationId.equals(stationId)) return st;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Data and the files built from it

    private static class User {
        String accountId, accountNo, phoneNo, nickName, userType, passwordMd5, tempCredentials;
    }

    private static class AppVersion {
        String versionNo, isForceUpdateFlag, versionDesc;
    }

    private static class Ad {
        String id, title, launchType, launchTerminalType, color, linkUrl;
    }

    private static class Gun {
        String pileName, gunNo;
    }

    private static class Station {
        String stationId, stationName, latitude, longitude, color, stationParingFee;
        String directSum, directIdleNum, interSum, interIdleNum;
        List<Map<String, String>> label;
        Map<String, Map<String, Object>> priceData;
        List<Gun> guns;
    }

    private static class UpgradeFile {
        Map<String, AppVersion> apps;
        String h5VersionNo;
    }

    private static class Data {
        File dir;
        List<User> users;
        List<Ad> ads;
        List<Station> stations;
        Map<String, AppVersion> apps;
        volatile String h5VersionNo;
    }

    private synchronized void load(File dir) throws IOException {
        Data d = new Data();
        d.dir = dir;
        d.users = read(dir, "users.json", new TypeToken<List<User>>() {});
        d.ads = read(dir, "ads.json", new TypeToken<List<Ad>>() {});
        d.stations = read(dir, "stations.json", new TypeToken<List<Station>>() {});
        UpgradeFile upgrade = read(dir, "upgrade.json", new TypeToken<UpgradeFile>() {});
        d.apps = new ConcurrentHashMap<>(upgrade.apps);
        d.h5VersionNo = upgrade.h5VersionNo;
        files.clear();
        tokens.clear();
        data = d;
        for (Ad ad : d.ads) {
            files.put(adPicturePath(ad), picture(ad.color, 720, 1280));
        }
        for (Station st : d.stations) {
            files.put(stationPicturePath(st), picture(st.color, 320, 240));
        }
        for (AppVersion app : d.apps.values()) {
            buildApk(app);
        }
        buildH5Package(d.h5VersionNo);
    }

    private <T> T read(File dir, String name, TypeToken<T> type) throws IOException {
        String text = Files.readString(new File(dir, name).toPath(), StandardCharsets.UTF_8);
        return gson.fromJson(text, type.getType());
    }

    private static String adPicturePath(Ad ad) {
        return "/files/ad/" + ad.id + ".png";
    }

    private static String stationPicturePath(Station st) {
        return "/files/station/" + st.stationId + ".png";
    }

    private static String apkPath(String versionNo) {
        return "/files/apk/app-" + versionNo + ".apk";
    }

    private static String h5Path(String h5VersionNo) {
        return "/files/h5/" + h5VersionNo + ".zip";
    }

    /** A plain picture in the given colour, with a lighter band across its middle. */
    private static byte[] picture(String color, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.decode(color);
        g.setColor(c);
        g.fillRect(0, 0, width, height);
        g.setColor(c.brighter());
        g.fillRect(0, height / 3, width, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The app package: a zip naming its version, served at its download link. */
    private void buildApk(AppVersion app) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("assets/version.txt", app.versionNo.getBytes(StandardCharsets.UTF_8));
        files.put(apkPath(app.versionNo), zip(entries));
    }

    /**
     * The web package: every file under the data folder's h5/ (VUE-APP/index.html ...), with
     * {{h5VersionNo}} in its html files replaced by the version.
     */
    private void buildH5Package(String h5VersionNo) {
        if (h5VersionNo == null || h5VersionNo.isEmpty()) {
            return;
        }
        Path root = new File(data.dir, "h5").toPath();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                byte[] bytes = Files.readAllBytes(f);
                String name = root.relativize(f).toString().replace(File.separatorChar, '/');
                // Folder entries come before their files, for unpackers that don't make folders.
                for (int i = name.indexOf('/'); i >= 0; i = name.indexOf('/', i + 1)) {
                    entries.putIfAbsent(name.substring(0, i + 1), new byte[0]);
                }
                if (name.endsWith(".html")) {
                    bytes = new String(bytes, StandardCharsets.UTF_8).replace("{{h5VersionNo}}", h5VersionNo)
                            .getBytes(StandardCharsets.UTF_8);
                }
                entries.put(name, bytes);
            }
        } catch (IOException e) {
            throw new IllegalStateException("web package: " + e, e);
        }
        files.put(h5Path(h5VersionNo), zip(entries));
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
