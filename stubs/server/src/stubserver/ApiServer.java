// API server replacement (stand-in for the app's real backend): an HTTP server on 127.0.0.1 (JDK HttpServer + Gson)
// that answers every endpoint the app calls, computing each reply from the in-memory Store, and serves images/.
// It also offers tests a small plain-Java API: start/stop, settings, token issuing and read-only state checks.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static stubserver.Store.map;

public final class ApiServer {
    /** Newest version code; a client below it gets updateAvailable. */
    public volatile int latestVersion = 13;
    /** Oldest supported version code; a client below it gets forceUpdate. */
    public volatile int minVersion = 0;
    public volatile long accessTtlSeconds = 3600;
    public volatile long refreshTtlSeconds = 30L * 24 * 3600;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> PROFILE_CALLS = List.of("GET app/v1/user/profile", "POST app/v1/user/profile",
            "POST app/v1/user/uploadImage", "POST app/v1/user/changePassword");
    private final int requestedPort;
    private final Store store;
    private HttpServer http;
    private int boundPort;
    private ExecutorService pool;
    private int uploadCount;

    public ApiServer(int port) {
        this.requestedPort = port;
        this.store = new Store(Store.findDataDir());
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        Integer latest = null, min = null;
        Long access = null, refresh = null;
        for (int i = 0; i < args.length; i++) {
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(v);
                case "--latest-version" -> latest = Integer.parseInt(v);
                case "--min-version" -> min = Integer.parseInt(v);
                case "--access-ttl" -> access = Long.parseLong(v);
                case "--refresh-ttl" -> refresh = Long.parseLong(v);
                default -> {
                    System.err.println("usage: ApiServer [--port N] [--latest-version N] [--min-version N] [--access-ttl S] [--refresh-ttl S]");
                    System.exit(2);
                }
            }
            i++;
        }
        ApiServer s = new ApiServer(port);
        if (latest != null) s.latestVersion = latest;
        if (min != null) s.minVersion = min;
        if (access != null) s.accessTtlSeconds = access;
        if (refresh != null) s.refreshTtlSeconds = refresh;
        s.start();
        System.out.println("API server replacement listening on " + s.baseUrl());
    }

    public synchronized void start() throws IOException {
        if (http != null) return;
        // A restart binds the port of the first start again, so clients keep their base URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", boundPort != 0 ? boundPort : requestedPort), 0);
        boundPort = http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public int port() { return boundPort; }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    // ---- test API ----

    /**
     * Issues tokens as sign-in would. user: a registered e-mail, or null for a new anonymous user. A TTL of 0 gives a
     * token that is already expired. Returns {accessToken, refreshToken, userKey}; userKey is the e-mail, or the
     * anonymous user's device id, and is what the accessors below take as "user".
     */
    public String[] issueTokens(String user, long accessTtlSeconds, long refreshTtlSeconds) {
        synchronized (store) {
            Store.User u = user == null ? store.addUser(null, "test-device-" + store.users.size()) : store.byEmail(user);
            if (u == null) throw new IllegalArgumentException("no registered user " + user);
            Store.Token t = store.issue(u, accessTtlSeconds, refreshTtlSeconds);
            return new String[]{t.access, t.refresh, u.anonymous ? u.deviceId : u.email};
        }
    }

    public int likeCount(String pieId) {
        synchronized (store) { return store.likeCount(Objects.requireNonNull(store.pies.get(pieId), pieId)); }
    }

    public boolean hasLiked(String user, String pieId) {
        synchronized (store) { return known(user).likes.contains(pieId); }
    }

    public boolean hasBookmarked(String user, String pieId) {
        synchronized (store) { return known(user).bookmarks.contains(pieId); }
    }

    /** Ids of the tags the user follows, in the order followed. */
    public List<String> followedTags(String user) {
        synchronized (store) { return new ArrayList<>(known(user).tags); }
    }

    /** The choiceValue the user answered on the pie's poll, or null. */
    public String pollAnswer(String user, String pieId) {
        synchronized (store) { return known(user).polls.get(pieId); }
    }

    /** The last password reset code issued for the e-mail and not yet used, or null. */
    public String lastResetCode(String email) {
        synchronized (store) { return store.resetCodes.get(email.trim().toLowerCase()); }
    }

    /** The site name the user's last social sign-in reported, or null. */
    public String socialMediaSite(String user) {
        synchronized (store) { return known(user).socialMediaSite; }
    }

    public String firebaseToken(String user) {
        synchronized (store) { return known(user).firebaseToken; }
    }

    public boolean notificationEnabled(String user) {
        synchronized (store) { return known(user).notifications; }
    }

    public boolean passwordMatches(String email, String password) {
        synchronized (store) { return store.checkPassword(store.byEmail(email), password); }
    }

    /** The profile as GET app/v1/user/profile reports it (image URLs relative to this server's base URL). */
    public Map<String, String> profile(String user) {
        synchronized (store) {
            Map<String, String> m = new HashMap<>();
            store.profile(known(user), baseUrl()).forEach((k, v) -> m.put(k, v == null ? null : v.toString()));
            return m;
        }
    }

    private Store.User known(String user) {
        Store.User u = store.byKey(user);
        if (u == null) throw new IllegalArgumentException("no user " + user);
        return u;
    }

    // ---- HTTP plumbing ----

    private record Req(String method, String path, Map<String, String> p, byte[] body, String type, String base,
                       String bearer, Store.User user) {
        String get(String k) { return p.getOrDefault(k, "").trim(); }
        Req as(Store.User u) { return new Req(method, path, p, body, type, base, bearer, u); }
    }

    private record Res(int code, Object json) {}

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("images/")) {
                serveImage(ex, path.substring(7));
                return;
            }
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
            String bearer = auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
            String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port());
            Req r = new Req(method, path, p, body, type, "http://" + host + "/", bearer, null);
            Res res;
            synchronized (store) {
                res = route(r);
            }
            send(ex, res.code, "application/json; charset=utf-8", GSON.toJson(res.json).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", GSON.toJson(map("status", map("code", 500, "message", String.valueOf(e)))).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.uploads.get(name);
        }
        Path file = name.matches("[A-Za-z0-9._-]+") ? store.dataDir.resolve("images").resolve(name) : null;
        if (bytes == null && file != null && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
        if (bytes == null) {
            send(ex, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8 ? "image/jpeg" : "image/png", bytes);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The bytes of the multipart/form-data part named field, or null. */
    private static byte[] filePart(byte[] body, String type, String field) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) return null;
            String head = new String(body, start, headEnd - start, ISO_8859_1);
            if (head.matches("(?is).*content-disposition:[^\r\n]*;\\s*name=\"" + field + "\".*")) return Arrays.copyOfRange(body, headEnd + 4, next);
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Res reply(Req r, int code, String message, Object response) {
        Map<String, Object> m = map("status", map("code", code, "message", message, "method", r.method));
        if (response != null) m.put("response", response);
        return new Res(code, m);
    }

    private static Res ok(Req r, String message, Object response) { return reply(r, 200, message, response); }

    private static Res err(Req r, int code, String message) { return reply(r, code, message, null); }

    // ---- routing ----

    private Res route(Req r) {
        String key = r.method + " " + r.path;
        Res open = switch (key) {
            case "GET version" -> version(r);
            case "POST oauth/token/anonymous" -> anonymous(r);
            case "GET oauth/token" -> tokenDetail(r);
            case "PUT oauth/token" -> refresh(r);
            case "POST oauth/token" -> signIn(r);
            case "POST user/signup" -> signUp(r);
            case "POST user/signupSocial" -> signUpSocial(r);
            case "POST user/sendResetPasswordCode" -> sendResetCode(r);
            case "POST user/resetPassword" -> resetPassword(r);
            default -> null;
        };
        if (open != null) return open;
        if (!r.path.startsWith("app/v1/")) return err(r, 404, "No endpoint " + key);
        Store.Token t = store.byAccess.get(r.bearer);
        if (t == null || Store.secondsLeft(t.accessExp) == 0) return err(r, 401, "Access token is missing, unknown or expired");
        Req a = r.as(t.user);
        Store.User u = t.user;
        Res res = switch (key) {
            case "GET app/v1/pie/feedsWithNews" -> page(a, new ArrayList<>(store.pies.values()));
            case "GET app/v1/pie/trendingFeeds" -> page(a, pies(p -> true).stream().sorted(Comparator.comparingInt(p -> -store.likeCount(p))).toList());
            case "GET app/v1/pie/details" -> withPie(a, p -> ok(a, "Pie details", store.pie(p, u, a.base, true)));
            case "POST app/v1/pie/like", "DELETE app/v1/pie/like" -> withPie(a, p -> toggle(a, u.likes, p.id, "Pie liked", "Like removed"));
            case "POST app/v1/user/bookmark", "DELETE app/v1/user/bookmark" -> withPie(a, p -> toggle(a, u.bookmarks, p.id, "Pie bookmarked", "Bookmark removed"));
            case "GET app/v1/user/bookmark/all" -> {
                List<Object> list = new ArrayList<>();
                u.bookmarks.stream().map(store.pies::get).filter(Objects::nonNull).forEach(p -> list.add(0, store.pie(p, u, a.base, false)));
                yield ok(a, "Bookmarked pies", list);
            }
            case "POST app/v1/pie/poll" -> withPie(a, p -> poll(a, p));
            case "GET app/v1/pie/search" -> {
                String q = a.get("q").toLowerCase(Locale.ROOT);
                yield page(a, q.isEmpty() ? List.of() : pies(p -> (p.title + "\n" + p.shortContent).toLowerCase(Locale.ROOT).contains(q)));
            }
            case "GET app/v1/pie/categoryFeeds" -> withTag(a, tag -> page(a, pies(p -> p.tags.contains(tag.id))));
            case "GET app/v1/pie/authorPies" -> withAuthor(a, au -> page(a, pies(p -> au.id.equals(p.authorId))));
            case "GET app/v1/author/details" -> withAuthor(a, au -> ok(a, "Author details", map("updateDate",
                    pies(p -> au.id.equals(p.authorId)).stream().findFirst().map(p -> Store.iso(p.created)).orElse(null),
                    "thumbnailImageUrl", Store.url(a.base, au.image), "fullImageUrl", Store.url(a.base, au.image),
                    "about", au.about, "name", au.name, "authorId", au.id)));
            case "GET app/v1/tag/all" -> ok(a, "Tags", store.tags.values().stream().map(tg -> store.tag(tg, u, a.base)).toList());
            case "GET app/v1/tag/info" -> withTag(a, tg -> ok(a, "Tag details", store.tag(tg, u, a.base)));
            case "POST app/v1/user/tag", "DELETE app/v1/user/tag" -> withTag(a, tg -> toggle(a, u.tags, tg.id, "Tag followed", "Tag unfollowed"));
            case "GET app/v1/user/notificationEnabledStatus" -> ok(a, "Notification status", map("enableNotification", u.notifications));
            case "POST app/v1/user/switchNotificationEnabledFlag" -> {
                String v = a.get("enableNotification");
                if (!v.equals("true") && !v.equals("false")) yield err(a, 400, "enableNotification must be true or false");
                u.notifications = v.equals("true");
                yield ok(a, "Notifications " + (u.notifications ? "enabled" : "disabled"), map("enableNotification", u.notifications));
            }
            case "POST app/v1/user/firebaseToken" -> {
                if (a.get("firebaseToken").isEmpty()) yield err(a, 400, "firebaseToken is required");
                u.firebaseToken = a.get("firebaseToken");
                yield ok(a, "Firebase token saved", null);
            }
            default -> null;
        };
        if (res != null) return res;
        if (!PROFILE_CALLS.contains(key)) return err(a, 404, "No endpoint " + key);
        if (u.anonymous) return err(a, 403, "Sign in to use your profile");
        return switch (key) {
            case "GET app/v1/user/profile" -> ok(a, "User profile", store.profile(u, a.base));
            case "POST app/v1/user/profile" -> {
                for (String f : List.of("firstName", "lastName", "phoneNumber", "dateOfBirth", "gender")) {
                    if (!a.p.containsKey(f)) continue;
                    switch (f) {
                        case "firstName" -> u.firstName = a.get(f);
                        case "lastName" -> u.lastName = a.get(f);
                        case "phoneNumber" -> u.phoneNumber = a.get(f);
                        case "dateOfBirth" -> u.dateOfBirth = a.get(f);
                        default -> u.gender = a.get(f);
                    }
                }
                yield ok(a, "Profile updated successfully", store.profile(u, a.base));
            }
            case "POST app/v1/user/uploadImage" -> {
                byte[] img = filePart(a.body, a.type, "profileImage");
                if (img == null || img.length == 0) yield err(a, 400, "profileImage file is missing");
                String name = "upload-" + (++uploadCount) + (img.length > 2 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8 ? ".jpg" : ".png");
                store.uploads.put(name, img);
                u.image = name;
                yield ok(a, "Profile image uploaded", map("fullImageUrl", Store.url(a.base, name), "thumbnailImageUrl", Store.url(a.base, name)));
            }
            case "POST app/v1/user/changePassword" -> {
                if (u.hash == null) yield err(a, 400, "This account signs in with " + Objects.toString(u.socialMediaSite, "a social account") + " and has no password");
                if (!store.checkPassword(u, a.p.get("oldPassword"))) yield err(a, 400, "Old password is incorrect");
                if (a.get("newPassword").isEmpty()) yield err(a, 400, "New password is required");
                store.setPassword(u, a.p.get("newPassword"));
                yield ok(a, "Password changed successfully", null);
            }
            default -> throw new IllegalStateException(key);
        };
    }

    private List<Store.Pie> pies(Predicate<Store.Pie> filter) {
        return store.pies.values().stream().filter(p -> p.news == null).filter(filter).toList();
    }

    private Res page(Req r, List<Store.Pie> all) {
        int page, size;
        try {
            page = Integer.parseInt(r.p.getOrDefault("page", "0").trim());
            size = Integer.parseInt(r.p.getOrDefault("pageSize", "20").trim());
        } catch (NumberFormatException e) {
            return err(r, 400, "page and pageSize must be whole numbers");
        }
        if (page < 0 || size < 1) return err(r, 400, "page must be 0 or more and pageSize 1 or more");
        int from = (int) Math.min(all.size(), (long) page * size), to = Math.min(all.size(), from + size);
        return ok(r, "Pies", map("page", page, "pageSize", size, "totalPages", (all.size() + size - 1) / size,
                "totalSearchCount", all.size(), "pies", all.subList(from, to).stream().map(p -> store.pie(p, r.user, r.base, false)).toList()));
    }

    private Res withPie(Req r, Function<Store.Pie, Res> f) {
        Store.Pie p = store.pies.get(r.get("pieId"));
        return p == null ? err(r, 404, "No pie with id " + r.get("pieId")) : f.apply(p);
    }

    private Res withTag(Req r, Function<Store.Tag, Res> f) {
        Store.Tag t = store.tags.get(r.get("tagId"));
        return t == null ? err(r, 404, "No tag with id " + r.get("tagId")) : f.apply(t);
    }

    private Res withAuthor(Req r, Function<Store.Author, Res> f) {
        Store.Author au = store.authors.get(r.get("authorId"));
        return au == null ? err(r, 404, "No author with id " + r.get("authorId")) : f.apply(au);
    }

    /** POST adds the id to the user's set, DELETE removes it; both are idempotent. */
    private static Res toggle(Req r, Set<String> set, String id, String added, String removed) {
        boolean add = r.method.equals("POST");
        if (add) set.add(id); else set.remove(id);
        return ok(r, add ? added : removed, null);
    }

    private Res poll(Req r, Store.Pie p) {
        if (p.poll == null) return err(r, 400, "Pie " + p.id + " has no poll");
        String choice = r.get("choiceValue");
        if (p.poll.choices.stream().noneMatch(c -> c.value.equals(choice))) return err(r, 400, "No poll choice " + choice);
        r.user.polls.put(p.id, choice);
        return reply(r, 201, "Poll answer saved", store.poll(p, r.user));
    }

    // ---- open endpoints: version, tokens, accounts ----

    private Res version(Req r) {
        int code;
        try {
            code = Integer.parseInt(r.get("versionCode"));
        } catch (NumberFormatException e) {
            return err(r, 400, "versionCode must be a whole number");
        }
        boolean force = code < minVersion, update = force || latestVersion > code;
        Store.Version v = store.version;
        return ok(r, update ? "Update available" : "App is up to date", map("forceUpdate", force, "updateAvailable", update,
                "updateImage", Store.url(r.base, v.updateImage), "changeLog", v.changeLog,
                "title", update ? v.title : "You have the latest version", "appUrl", v.appUrl));
    }

    private Res tokens(Req r, String message, Store.User u, Boolean newUser) {
        Store.Token t = store.issue(u, accessTtlSeconds, refreshTtlSeconds);
        Map<String, Object> m = tokenJson(r, t);
        if (newUser != null) {
            m.put("newUser", newUser);
            m.put("roles", List.of("USER"));
        }
        return ok(r, message, m);
    }

    private static Map<String, Object> tokenJson(Req r, Store.Token t) {
        return map("refreshTokenExpiresIn", Store.secondsLeft(t.refreshExp), "accessTokenExpiresIn", Store.secondsLeft(t.accessExp),
                "grantType", r.get("grantType").isEmpty() ? "password" : r.get("grantType"), "refreshToken", t.refresh,
                "tokenType", "bearer", "accessToken", t.access);
    }

    private Res anonymous(Req r) {
        String device = r.get("deviceId");
        Store.User u = store.users.stream().filter(x -> x.anonymous && device.equals(x.deviceId)).findFirst()
                .orElseGet(() -> store.addUser(null, device));
        return tokens(r, "Anonymous token issued", u, null);
    }

    /** Reports the seconds left on a known token pair, expired or not, so the app can decide to refresh. */
    private Res tokenDetail(Req r) {
        Store.Token t = store.byAccess.get(r.get("accessToken").isEmpty() ? r.bearer : r.get("accessToken"));
        return t == null ? err(r, 401, "Unknown access token") : ok(r, "Token details", tokenJson(r, t));
    }

    private Res refresh(Req r) {
        Store.Token old = store.byRefresh.get(r.get("refreshToken"));
        if (old == null || Store.secondsLeft(old.refreshExp) == 0) return err(r, 401, "Refresh token is unknown or expired");
        // The refresh token stays valid until it expires: the app's screens refresh at once with the same one.
        return tokens(r, "Token refreshed", old.user, null);
    }

    private Res signIn(Req r) {
        String id = r.get("usernameOrEmail");
        Store.User u = store.byEmail(id);
        if (u == null) u = store.users.stream().filter(x -> !x.anonymous && id.equals(x.username)).findFirst().orElse(null);
        if (u == null) return err(r, 404, "No account found for " + id);
        if (!store.checkPassword(u, r.p.get("password"))) return err(r, 401, "Incorrect e-mail or password");
        keepFirebaseToken(r, u);
        return tokens(r, "Signed in", u, null);
    }

    private Res signUp(Req r) {
        String email = r.get("emailId");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return err(r, 400, "Enter a valid e-mail address");
        if (r.get("password").isEmpty()) return err(r, 400, "Password is required");
        if (store.byEmail(email) != null) return err(r, 409, "An account with this e-mail already exists");
        Store.User u = store.addUser(email, null);
        store.setPassword(u, r.p.get("password"));
        keepFirebaseToken(r, u);
        return tokens(r, "Signed up", u, true);
    }

    /** Finds the user by e-mail or creates one without a password; newUser tells which. */
    private Res signUpSocial(Req r) {
        String email = r.get("emailId");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return err(r, 400, "Enter a valid e-mail address");
        Store.User u = store.byEmail(email);
        boolean created = u == null;
        if (created) {
            u = store.addUser(email, null);
            u.username = r.get("username").isEmpty() ? email : r.get("username");
            u.firstName = r.get("firstName");
            u.lastName = r.get("lastName");
            u.image = r.get("image").startsWith("http") ? r.get("image") : null;
        }
        u.socialMediaSite = r.get("socialMediaSite");
        keepFirebaseToken(r, u);
        return tokens(r, created ? "Signed up" : "Signed in", u, created);
    }

    private static void keepFirebaseToken(Req r, Store.User u) {
        String t = r.get("firebaseToken");
        if (!t.isEmpty() && !t.equals("null")) u.firebaseToken = t;
    }

    /** Issues a 6-digit code (the same one until it is used) and prints it: the console stands in for the mail. */
    private Res sendResetCode(Req r) {
        String email = r.get("emailId");
        if (store.byEmail(email) == null) return err(r, 404, "No account is registered with " + email);
        String code = store.resetCode(email);
        System.out.println("API server replacement: password reset code for " + email + " is " + code);
        return ok(r, "Reset password code sent", "A reset code has been sent to " + email);
    }

    private Res resetPassword(Req r) {
        String email = r.get("emailId");
        Store.User u = store.byEmail(email);
        if (u == null) return err(r, 404, "No account is registered with " + email);
        String code = store.resetCodes.get(email.toLowerCase());
        if (code == null || !code.equals(r.get("resetPasswordCode"))) return err(r, 400, "The reset code is not valid");
        if (r.get("newPassword").isEmpty()) return err(r, 400, "New password is required");
        store.setPassword(u, r.p.get("newPassword"));
        store.resetCodes.remove(email.toLowerCase());
        return ok(r, "Password changed", "Your password has been reset");
    }
}
