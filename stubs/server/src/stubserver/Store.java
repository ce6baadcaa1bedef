// API server replacement (stand-in for the app's real backend): the in-memory state. Seed data comes from
// data/seed.json; users, tokens, likes, bookmarks, poll answers, follows, reset codes and uploaded pictures live here,
// and the JSON shapes of pies, polls, tags and profiles are built from them as the app's response classes read them.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class Store {
    static final class Version { String title, changeLog, appUrl, updateImage; }
    static final class Author { String id, name, about, image; }
    static final class Tag { String id, name, description, image; }
    static final class Choice { String value, text; int votes; }
    static final class Poll { String text; List<Choice> choices; }
    /** A feed entry: a pie, an image-only pie (onlyImage) or a "news of the day" row (news = its images). */
    static final class Pie {
        String id, title, shortContent = "", content = "", image, authorId;
        int minutesAgo, likes;
        boolean onlyImage;
        List<String> tags = new ArrayList<>(), related = new ArrayList<>(), news;
        Poll poll;
        transient long created;
    }
    static final class User {
        String email, password, username, firstName = "", lastName = "", phoneNumber = "", dateOfBirth = "", gender = "";
        String image, socialMediaSite, firebaseToken, deviceId;
        boolean anonymous, notifications = true;
        Set<String> likes = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
        Map<String, String> polls = new LinkedHashMap<>();
        transient String salt, hash;
        transient long created = System.currentTimeMillis();
    }
    static final class Token { String access, refresh; User user; long accessExp, refreshExp; }
    static final class Seed { Version version; List<Author> authors; List<Tag> tags; List<Pie> pies; List<User> users; }

    final Path dataDir;
    final Version version;
    final Map<String, Author> authors = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Pie> pies = new LinkedHashMap<>();   // newest first
    final List<User> users = new ArrayList<>();
    final Map<String, Token> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>(); // lower-case e-mail -> code
    final Map<String, byte[]> uploads = new HashMap<>();    // image name -> bytes
    private final SecureRandom random = new SecureRandom();

    Store(Path dataDir) {
        this.dataDir = dataDir;
        Seed seed;
        try {
            seed = new Gson().fromJson(Files.readString(dataDir.resolve("seed.json")), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataDir.resolve("seed.json"), e);
        }
        version = seed.version;
        seed.authors.forEach(a -> authors.put(a.id, a));
        seed.tags.forEach(t -> tags.put(t.id, t));
        long now = System.currentTimeMillis();
        seed.pies.forEach(p -> p.created = now - p.minutesAgo * 60_000L);
        seed.pies.stream().sorted(Comparator.comparingLong((Pie p) -> -p.created)).forEach(p -> pies.put(p.id, p));
        for (User u : seed.users) {
            if (u.password != null) setPassword(u, u.password);
            u.password = null;
            if (u.username == null) u.username = u.email;
            users.add(u);
        }
    }

    /** The data directory: -Dstubserver.data, else stubs/server/data above the working directory or this class. */
    static Path findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return Path.of(prop);
        List<Path> starts = new ArrayList<>(List.of(Path.of("").toAbsolutePath()));
        try {
            starts.add(Path.of(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory alone is searched
        }
        for (Path start : starts)
            for (Path d = start; d != null; d = d.getParent())
                if (Files.isRegularFile(d.resolve("stubs/server/data/seed.json"))) return d.resolve("stubs/server/data");
        throw new IllegalStateException("stubs/server/data/seed.json not found; set -Dstubserver.data=DIR");
    }

    // ---- users, passwords, tokens ----

    User byEmail(String email) {
        if (email == null) return null;
        for (User u : users) if (!u.anonymous && email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    /** A registered user by e-mail, or an anonymous user by device id. */
    User byKey(String key) {
        User u = byEmail(key);
        if (u != null || key == null) return u;
        for (User x : users) if (x.anonymous && key.equals(x.deviceId)) return x;
        return null;
    }

    User addUser(String email, String deviceId) {
        User u = new User();
        u.email = email;
        u.username = email;
        u.deviceId = deviceId;
        u.anonymous = email == null;
        users.add(u);
        return u;
    }

    void setPassword(User u, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        u.salt = HexFormat.of().formatHex(salt);
        u.hash = hash(u.salt, password);
    }

    boolean checkPassword(User u, String password) {
        return u != null && u.hash != null && password != null && u.hash.equals(hash(u.salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Token issue(User u, long accessTtlSeconds, long refreshTtlSeconds) {
        Token t = new Token();
        t.user = u;
        t.access = randomHex();
        t.refresh = randomHex();
        long now = System.currentTimeMillis();
        t.accessExp = now + accessTtlSeconds * 1000;
        t.refreshExp = now + refreshTtlSeconds * 1000;
        byAccess.put(t.access, t);
        byRefresh.put(t.refresh, t);
        return t;
    }

    /** The e-mail's reset code: the one not yet used, so asking again re-sends it, or a new one. */
    String resetCode(String email) {
        return resetCodes.computeIfAbsent(email.trim().toLowerCase(), k -> String.format("%06d", random.nextInt(1_000_000)));
    }

    private String randomHex() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static int secondsLeft(long expiry) {
        long ms = expiry - System.currentTimeMillis();
        return ms <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, (ms + 999) / 1000);
    }

    // ---- JSON shapes (maps serialised by Gson; null values are left out) ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Absolute URL of an image served under images/, or the URL itself when it is already absolute. */
    static String url(String base, String image) {
        if (image == null || image.isEmpty()) return "";
        return image.startsWith("http://") || image.startsWith("https://") ? image : base + "images/" + image;
    }

    int likeCount(Pie p) {
        int n = p.likes;
        for (User u : users) if (u.likes.contains(p.id)) n++;
        return n;
    }

    Map<String, Object> pie(Pie p, User u, String base, boolean detail) {
        Author a = authors.get(p.authorId);
        List<String> tagNames = p.tags.stream().map(id -> tags.containsKey(id) ? tags.get(id).name : "").toList();
        Map<String, Object> m = map("id", p.id, "dbId", p.id, "title", p.title, "shortContent", p.shortContent,
                "fullImageUrl", url(base, p.image), "thumbnailImageUrl", url(base, p.image),
                "onlyImagePie", p.onlyImage, "liked", u.likes.contains(p.id), "hasPoll", p.poll != null,
                "titleStatus", !p.onlyImage && p.news == null, "bookmarked", u.bookmarks.contains(p.id),
                "createDate", iso(p.created),
                "readableTime", readableTime(p.created), "authorId", p.authorId,
                "authorName", a == null ? null : a.name, "authorProfileImage", a == null ? null : url(base, a.image),
                "likeCount", likeCount(p), "tagIDs", p.tags, "tagNames", tagNames);
        if (p.news != null)
            m.put("newsOfTheDay", p.news.stream().map(n -> map("fullImageUrlVo", url(base, n), "thumbnailImageUrlVo", url(base, n))).toList());
        if (p.poll != null) m.put("poll", poll(p, u));
        if (detail) {
            m.put("content", Objects.toString(p.content, "").replace("{images}", base + "images/"));
            m.put("relatedPies", p.related.stream().map(pies::get).filter(Objects::nonNull).map(r -> pie(r, u, base, false)).toList());
        }
        return m;
    }

    Map<String, Object> poll(Pie p, User u) {
        int[] counts = new int[p.poll.choices.size()];
        int total = 0;
        for (int i = 0; i < counts.length; i++) {
            Choice c = p.poll.choices.get(i);
            counts[i] = c.votes;
            for (User x : users) if (c.value.equals(x.polls.get(p.id))) counts[i]++;
            total += counts[i];
        }
        List<Object> choices = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            Choice c = p.poll.choices.get(i);
            choices.add(map("choiceValue", c.value, "choiceText", c.text, "percentage", total == 0 ? 0 : Math.round(counts[i] * 100f / total)));
        }
        return map("pieId", p.id, "hasUserSubmittedPoll", u.polls.containsKey(p.id), "pollText", p.poll.text, "pollChoices", choices);
    }

    Map<String, Object> tag(Tag t, User u, String base) {
        return map("id", t.id, "tagName", t.name, "description", t.description, "fullImageUrl", url(base, t.image),
                "thumbnailImageUrl", url(base, t.image), "subscribed", u.tags.contains(t.id));
    }

    Map<String, Object> profile(User u, String base) {
        return map("fullImageUrl", url(base, u.image), "thumbnailImageUrl", url(base, u.image), "phoneNumber", u.phoneNumber,
                "createDate", iso(u.created),
                "lastName", u.lastName, "firstName", u.firstName, "emailId", u.email, "username", u.username,
                "dateOfBirth", u.dateOfBirth, "gender", u.gender);
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String readableTime(long created) {
        long min = Math.max(0, (System.currentTimeMillis() - created) / 60_000);
        if (min < 1) return "Just now";
        long[] steps = {min, min / 60, min / 1440, min / 43200, min / 525600};
        String[] units = {"minute", "hour", "day", "month", "year"};
        int i = min < 60 ? 0 : min < 1440 ? 1 : min < 43200 ? 2 : min < 525600 ? 3 : 4;
        return steps[i] + " " + units[i] + (steps[i] == 1 ? "" : "s") + " ago";
    }
}
