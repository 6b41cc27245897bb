/*
 * Stand-in for the CMS and marketplace servers of the MEA app: the state and the handlers.
 * Serves every MeaApi and MarketplaceApi call, the CMS files, the SAML login pages and
 * /mea/information, and as crash-report and statistics server /sentry/api/<project>/store/ and
 * /piwik/piwik.php; /stub/... are the CMS editor's side (mails sent, leads captured, news, notifications,
 * revoking access, expiring sessions). State lives in memory and is seeded from stubs/data.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.arr;
import static stubserver.Json.map;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

public final class Cms {

    static final class Req {
        String method, host, path, language, contentType;
        Map<String, String> query;
        byte[] body;
        String[] seg;
        Map<String, String> form() { return StubServer.form(new String(body, StandardCharsets.UTF_8)); }
        Object json() {
            String t = new String(body, StandardCharsets.UTF_8).trim();
            if (t.isEmpty()) throw new Http(Res.error(400, "bad request", "empty body"));
            try { return Json.parse(t); } catch (RuntimeException e) { throw new Http(Res.error(400, "bad request", "malformed JSON")); }
        }
        Map<String, Object> body() {
            Map<String, Object> m = obj(json());
            if (m == null) throw new Http(Res.error(400, "bad request", "object expected"));
            return m;
        }
    }

    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8", location;
        byte[] bytes = new byte[0];
        static Res json(int status, Object v) {
            Res r = new Res();
            r.status = status;
            r.bytes = Json.write(v).getBytes(StandardCharsets.UTF_8);
            return r;
        }
        static Res ok(Object v) { return json(200, v); }
        static Res error(int status, String error, String message) { return json(status, map("error", error, "message", message)); }
        static Res raw(String type, byte[] b) { Res r = new Res(); r.type = type; r.bytes = b; return r; }
        static Res html(int status, String h) { Res r = raw("text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8)); r.status = status; return r; }
    }

    static final class Http extends RuntimeException {
        final Res res;
        Http(Res res) { super(null, null, false, false); this.res = res; }
    }

    static Http fail(int status, String message) { return new Http(Res.error(status, message.replace(' ', '_'), message)); }

    /** Per account and convention: what the user-data endpoint syncs. */
    static final class UserData {
        final Set<String> blocks = new LinkedHashSet<>(), bookings = new LinkedHashSet<>(), exhibitors = new LinkedHashSet<>(),
                persons = new LinkedHashSet<>(), readNews = new LinkedHashSet<>(), visits = new LinkedHashSet<>();
        final Set<Long> newsFavs = new LinkedHashSet<>();
        final Map<Long, Map<String, Object>> notes = new LinkedHashMap<>(), appointments = new LinkedHashMap<>(), reminders = new LinkedHashMap<>();
        final Map<Long, Long> ratings = new LinkedHashMap<>();
        long modifiedMs = System.currentTimeMillis();
    }

    private final File dataDir;
    private final ZoneId zone;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100000;

    private final Map<String, Object> global;
    private final Map<String, Object> localization;
    private final Map<String, Object> market;
    final Map<Long, Map<String, Object>> conventions = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> configs = new HashMap<>(), offline = new HashMap<>(), extra = new HashMap<>();
    private final Map<String, Object> eventCodes;
    final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();

    final Map<String, String> sessions = new HashMap<>();          // session id -> person id
    final Set<String> expiredSessions = new HashSet<>();
    final Map<String, String> refreshTokens = new HashMap<>();     // refresh token -> person id
    final Map<String, Map<String, Object>> tokens = new HashMap<>(); // mail token -> {type, person_id, email}
    final Map<String, Map<String, Object>> challenges = new HashMap<>(); // 2FA
    final List<Map<String, Object>> mails = new ArrayList<>();
    final Map<String, Map<String, Object>> pushRegistrations = new LinkedHashMap<>();
    final List<Map<String, Object>> pushOutbox = new ArrayList<>();
    final Map<String, Set<Long>> unlocked = new HashMap<>();       // session or uuid -> conventions opened by event code
    final Set<String> revoked = new HashSet<>();                   // "conv:person"
    final Map<String, Integer> failNext = new HashMap<>();         // API path prefix -> status of its next call
    final Map<String, Integer> versions = new HashMap<>();          // "config:c", "offline:c", "persons:c", "config:"
    final Map<String, UserData> userData = new HashMap<>();
    final Map<String, Map<String, Long>> points = new HashMap<>();  // "conv:person" -> reason -> points
    final List<Map<String, Object>> messages = new ArrayList<>();
    final Map<Long, List<Map<String, Object>>> wallPosts = new HashMap<>();
    final Map<Long, List<Map<String, Object>>> notifications = new HashMap<>();
    final Map<String, Set<Long>> notificationRead = new HashMap<>(); // "conv:person" -> ids
    final Map<String, Map<Long, String>> quizAnswers = new HashMap<>(); // "conv:quiz:who" -> question -> option
    final Map<String, Set<String>> votes = new HashMap<>();         // "conv:voting" -> voters (+":event")
    final List<Map<String, Object>> questions = new ArrayList<>(), leads = new ArrayList<>(), scans = new ArrayList<>(), beacons = new ArrayList<>();
    /** What the crash-report and statistics stand-ins (stubs/sentry, stubs/piwik) sent here: GET /stub/sentry, /stub/piwik. */
    final List<Map<String, Object>> sentryEvents = new ArrayList<>(), piwikHits = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Long> personTs = new HashMap<>();              // "conv:person" -> last change (s)
    final Map<Long, List<Map<String, Object>>> deletedPersons = new HashMap<>();

    Cms(File dataDir) throws IOException {
        this.dataDir = dataDir;
        global = obj(load("global.json"));
        zone = ZoneId.of(str(global.getOrDefault("timezone", "Europe/Berlin")));
        localization = obj(load("localization.json"));
        market = obj(load("market.json"));
        Map<String, Object> conv = obj(load("conventions.json"));
        eventCodes = obj(conv.get("event_codes"));
        for (Object o : arr(conv.get("conventions"))) {
            Map<String, Object> c = obj(o);
            long id = num(c.get("convention_id"), 0);
            conventions.put(id, c);
            configs.put(id, obj(load("conventions/" + id + "/config.json")));
            offline.put(id, obj(load("conventions/" + id + "/offline.json")));
            extra.put(id, obj(load("conventions/" + id + "/extra.json")));
            for (String k : new String[]{"config", "offline", "persons"}) versions.put(k + ":" + id, 1);
            Map<String, Object> x = extra.get(id);
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Object p : arr(x.get("wall_posts"))) posts.add(obj(p));
            for (Map<String, Object> p : posts) {
                wallPosts.computeIfAbsent(num(p.get("wall_id"), 0), k -> new ArrayList<>()).add(p);
                nextId = Math.max(nextId, num(p.get("post_id"), 0) + 1);
            }
            List<Map<String, Object>> nots = new ArrayList<>();
            for (Object n : arr(x.get("notifications"))) nots.add(obj(n));
            notifications.put(id, nots);
            for (Object m : arr(x.get("chat"))) {
                Map<String, Object> msg = obj(m);
                msg.put("convention_id", id);
                messages.add(msg);
            }
        }
        versions.put("config:", 1);
        for (Object o : arr(load("accounts.json"))) {
            Map<String, Object> account = obj(o);
            accounts.put(str(account.get("person_id")), account);
        }
    }

    // ------------------------------------------------------------------ loading and helpers

    private static final Pattern DATE = Pattern.compile("\\{\\{(date|unix|ms)([+-]\\d+)?(@(\\d\\d:\\d\\d))?\\}\\}");

    /** Reads a data file; {{date+N}}, {{unix+N@HH:mm}} and {{ms+N}} become dates relative to today. */
    private Object load(String name) throws IOException {
        String text = Files.readString(new File(dataDir, name).toPath()).replaceAll("\"(\\{\\{(unix|ms)[^}]*\\}\\})\"", "$1");
        Matcher m = DATE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            LocalDate day = LocalDate.now(zone).plusDays(m.group(2) == null ? 0 : Long.parseLong(m.group(2)));
            LocalTime t = m.group(4) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(4));
            long secs = ZonedDateTime.of(day, t, zone).toEpochSecond();
            String v = m.group(1).equals("date") ? day.toString() : m.group(1).equals("unix") ? String.valueOf(secs) : String.valueOf(secs * 1000);
            m.appendReplacement(out, v);
        }
        m.appendTail(out);
        return Json.parse(out.toString());
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    synchronized long newId() { return ++nextId; }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Picks the language the client asked for (X-LANGUAGE), else the configured default. */
    String language(Req req) {
        Map<String, Object> langs = obj(global.get("languages"));
        if (req.language != null && langs.containsKey(req.language.toLowerCase())) return req.language.toLowerCase();
        for (Map.Entry<String, Object> e : langs.entrySet()) if ("default".equals(e.getValue())) return e.getKey();
        return "en";
    }

    /** Deep copy with every {"@en": .., "@de": ..} text collapsed to the requested language. */
    static Object localize(Object v, String lang) {
        Map<String, Object> m = obj(v);
        if (m != null) {
            if (!m.isEmpty() && m.keySet().iterator().next().startsWith("@")) {
                Object t = m.containsKey("@" + lang) ? m.get("@" + lang) : m.values().iterator().next();
                return localize(t, lang);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), localize(e.getValue(), lang));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(localize(o, lang));
            return out;
        }
        return v;
    }

    /** The localization block in the shape util/localization/L reads, the requested language marked default. */
    Map<String, Object> localizationFor(String lang) {
        Map<String, Object> out = new LinkedHashMap<>();
        String def = null;
        for (Map.Entry<String, Object> e : obj(global.get("languages")).entrySet()) if ("default".equals(e.getValue())) def = e.getKey().toUpperCase();
        Map<String, Object> base = obj(obj(localization.get(def)).get("language_contents"));
        for (Map.Entry<String, Object> e : localization.entrySet()) {
            Map<String, Object> l = Json.copy(obj(e.getValue()));
            Map<String, Object> contents = Json.copy(base);
            merge(contents, obj(l.get("language_contents")));
            l.put("language_contents", contents);
            l.put("is_default", e.getKey().equalsIgnoreCase(lang));
            out.put(e.getKey(), l);
        }
        return out;
    }

    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        if (from == null) return;
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Map<String, Object> a = obj(into.get(e.getKey())), b = obj(e.getValue());
            if (a != null && b != null) merge(a, b); else into.put(e.getKey(), e.getValue());
        }
    }

    Map<String, Object> account(String personId) { return personId == null ? null : accounts.get(personId); }

    Map<String, Object> accountByLogin(String login) {
        if (login == null) return null;
        for (Map<String, Object> account : accounts.values()) {
            if (login.equalsIgnoreCase(str(account.get("username"))) || login.equalsIgnoreCase(str(account.get("person_email")))) return account;
        }
        return null;
    }

    /** The account behind a session segment; null for a guest (the app sends its install uuid). */
    Map<String, Object> user(String session) {
        if (expiredSessions.contains(session)) throw fail(401, "invalid session");
        return account(sessions.get(session));
    }

    Map<String, Object> needUser(String session) {
        Map<String, Object> account = user(session);
        if (account == null) throw fail(401, "invalid session");
        return account;
    }

    String newSession(Map<String, Object> account) {
        String s = token();
        sessions.put(s, str(account.get("person_id")));
        return s;
    }

    String newRefreshToken(Map<String, Object> account) {
        String t = token();
        refreshTokens.put(t, str(account.get("person_id")));
        return t;
    }

    long conventionId(String raw) {
        long id = num(raw, -1);
        if (!conventions.containsKey(id)) throw fail(404, "convention not found");
        return id;
    }

    /** Convention access: open conventions for all; group-bound ones for members or after an event code. */
    long convention(String raw, String session, Map<String, Object> account) {
        long id = conventionId(raw);
        if (account != null && Boolean.TRUE.equals(account.get("password_expired"))) throw new Http(Res.error(423, "password_expired", "password expired"));
        if (account != null && revoked.contains(id + ":" + account.get("person_id"))) throw fail(403, "no access to convention");
        Object group = conventions.get(id).get("group_id");
        if (group == null) return id;
        if (account != null && arr(account.get("groups")).contains(str(group))) return id;
        if (unlocked.getOrDefault(session, Set.of()).contains(id)) return id;
        throw fail(403, "no access to convention");
    }

    void bump(String kind, long conv) { if (conv >= 0) versions.merge(kind + ":" + conv, 1, Integer::sum); }

    boolean member(Map<String, Object> account, long conv) { return account != null && obj(account.get("conventions")) != null && obj(account.get("conventions")).containsKey(String.valueOf(conv)); }

    Map<String, Object> convProfile(Map<String, Object> account, long conv) {
        Map<String, Object> cs = obj(account.get("conventions"));
        if (cs == null) { cs = new LinkedHashMap<>(); account.put("conventions", cs); }
        Map<String, Object> p = obj(cs.get(String.valueOf(conv)));
        if (p == null) {
            p = map("person_chat", "no", "person_email_flag", "no", "visible", "no", "has_tags", new ArrayList<>(), "search_tags", new ArrayList<>());
            cs.put(String.valueOf(conv), p);
            bump("persons", conv);
        }
        return p;
    }

    void mail(String to, String subject, String text, String token, String link) {
        mails.add(map("to", to, "subject", subject, "text", text, "token", token, "link", link, "unix_ts", now()));
        System.out.println("[mail] to " + to + ": " + subject + (link != null ? " " + link : "") + (token != null ? " token=" + token : ""));
    }

    String issueToken(String type, Map<String, Object> account, String email) {
        String t = token();
        tokens.put(t, map("type", type, "person_id", account == null ? null : account.get("person_id"), "email", email, "unix_ts", now()));
        return t;
    }

    // ------------------------------------------------------------------ profiles

    static final String[] PUBLIC = {"person_title", "person_firstname", "person_lastname", "person_photo", "person_thumbnail",
            "person_email", "person_company", "person_position", "person_desc", "person_city", "person_xing", "person_linkedin"};

    Map<String, Object> profile(Map<String, Object> account, Long conv) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("person_id", account.get("person_id"));
        p.put("provider_id", account.get("saml_provider") == null ? null : str(account.get("saml_provider")));
        for (String k : PUBLIC) p.put(k, account.getOrDefault(k, ""));
        p.put("username", account.get("username"));
        p.put("mobile", account.getOrDefault("mobile", ""));
        p.put("person_unix_ts", account.getOrDefault("person_unix_ts", now()));
        p.put("setup_complete_unix_ts", account.get("setup_complete_unix_ts"));
        p.put("primary_group", account.getOrDefault("primary_group", 0));
        p.put("groups", arr(account.get("groups")));
        List<Object> meta = new ArrayList<>();
        for (Object m : arr(account.get("meta"))) {
            Map<String, Object> mm = obj(m);
            Object c = mm.get("convention_id");
            if (c == null || (conv != null && num(c, -1) == conv)) meta.add(map("person_id", account.get("person_id"), "convention_id", c,
                    "data_id", mm.get("data_id"), "field_id", mm.get("field_id"), "data_value", mm.get("data_value"), "options", arr(mm.get("options"))));
        }
        p.put("meta", meta);
        if (conv != null) {
            Map<String, Object> cp = Json.copy(convProfile(account, conv));
            cp.remove("checkin");
            p.put("person_ticket", cp.get("person_ticket"));
            p.put("profile", cp);
            Map<String, Object> r = ranking(str(account.get("person_id")), conv);
            p.put("person_score", r.get("person_score"));
            p.put("person_rank", r.get("person_rank"));
        }
        return p;
    }

    Map<String, Object> profileResponse(Map<String, Object> account, String session, String refresh, Long conv) {
        return map("status", "ok", "identifier", session, "refresh_token", refresh,
                "password_expired", Boolean.TRUE.equals(account.get("password_expired")) ? "yes" : "no", "profile", profile(account, conv));
    }

    /** Person entry as native-persons and event_persons carry it. */
    Map<String, Object> person(Map<String, Object> src, long conv, boolean withProfile) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("person_id", src.get("person_id"));
        for (String k : PUBLIC) p.put(k, src.getOrDefault(k, ""));
        p.put("person_deleted", "no");
        p.put("person_unix_ts", personTs.getOrDefault(conv + ":" + src.get("person_id"), num(src.get("person_unix_ts"), 0)));
        p.put("setup_complete_unix_ts", src.get("setup_complete_unix_ts"));
        p.put("groups", arr(src.get("groups")));
        if (withProfile) {
            Map<String, Object> cp = src.containsKey("conventions") ? Json.copy(convProfile(src, conv)) : Json.copy(obj(src.getOrDefault("profile", map())));
            p.put("person_ticket", cp.getOrDefault("person_ticket", ""));
            cp.putIfAbsent("visible", "yes");
            cp.putIfAbsent("person_chat", "no");
            cp.putIfAbsent("person_email_flag", "no");
            cp.putIfAbsent("checkin", "0");
            p.put("belongs_to_convention", true);
            p.put("profile", cp);
        }
        return p;
    }

    // ------------------------------------------------------------------ points and ranking

    boolean rankingOn(long conv) { return Boolean.TRUE.equals(obj(configs.get(conv).get("features")).get("ranking")); }

    long multiplier(long conv, String key) { return num(obj(configs.get(conv).getOrDefault("ranking", map())).get(key), 1); }

    /** Awards points once per reason; the first points of a person also leave a gamification notification. */
    void award(Map<String, Object> account, long conv, String reason, long pts) {
        if (account == null || !rankingOn(conv) || pts <= 0) return;
        Map<String, Long> mine = points.computeIfAbsent(conv + ":" + account.get("person_id"), k -> new LinkedHashMap<>());
        if (mine.containsKey(reason)) return;
        boolean first = mine.isEmpty();
        mine.put(reason, pts);
        if (first) notifications.get(conv).add(map("notification_id", newId(), "unix_ts", now(), "type", "system", "title", "",
                "message", "", "key", "gamification", "meta", String.valueOf(pts), "person_id", account.get("person_id"), "deleted", "no"));
    }

    long score(String person, long conv) {
        long s = 0;
        for (long v : points.getOrDefault(conv + ":" + person, Map.of()).values()) s += v;
        return s;
    }

    List<Map<String, Object>> leaderboard(long conv) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String key : points.keySet()) {
            if (!key.startsWith(conv + ":")) continue;
            String person = key.substring(key.indexOf(':') + 1);
            long s = score(person, conv);
            if (s > 0 && accounts.containsKey(person)) rows.add(map("person_id", person, "score", s));
        }
        rows.sort((x, y) -> Long.compare(num(y.get("score"), 0), num(x.get("score"), 0)));
        long rank = 0, last = -1;
        for (int k = 0; k < rows.size(); k++) {
            long s = num(rows.get(k).get("score"), 0);
            if (s != last) { rank = k + 1; last = s; }
            rows.get(k).put("rank", rank);
        }
        return rows;
    }

    Map<String, Object> ranking(String person, long conv) {
        long rank = 0;
        for (Map<String, Object> r : leaderboard(conv)) if (person.equals(r.get("person_id"))) rank = num(r.get("rank"), 0);
        return map("person_id", person, "convention_id", conv, "person_score", score(person, conv), "person_rank", rank,
                "gamification_notification", !points.getOrDefault(conv + ":" + person, Map.of()).isEmpty());
    }

    Map<String, Object> okWithProfile(Map<String, Object> account, long conv) {
        Map<String, Object> m = map("status", "ok");
        if (account != null) m.put("profile", ranking(str(account.get("person_id")), conv));
        return m;
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Res dispatch(Req req) {
        try {
            if (req.host.equals("market-server.example") || req.host.equals("staging-marketplace.example")) return market(req);
            String p = req.path;
            if (p.startsWith("/conference/api/files/")) p = p.substring("/conference/api".length());
            if (p.startsWith("/files/")) return file(req, p);
            if (p.startsWith("/authenticate/request/")) return saml(req);
            if (p.equals("/mea/information")) return Res.html(200, page(str(localize(global.get("information_page"), language(req)))));
            if (p.startsWith("/stub/")) { req.seg = p.substring(6).split("/"); return admin(req); }
            // Any POST here is stored and answered with its event_id, whatever the project number
            // and whether or not a key is sent; Sentry's own store endpoint rejects events that
            // carry no valid key in the X-Sentry-Auth header or the sentry_key parameter.
            if (req.method.equals("POST") && p.matches("/sentry/api/\\d+/store/?")) {  // a Sentry DSN's store endpoint
                Map<String, Object> e = req.body();
                sentryEvents.add(e);
                return Res.ok(map("id", e.get("event_id")));
            }
            if (p.equals("/piwik/piwik.php")) {  // Piwik's tracking endpoint: one hit per request, in the query
                if (req.query.get("idsite") == null || req.query.get("url") == null) throw fail(400, "idsite and url required");
                piwikHits.add(new LinkedHashMap<>(req.query));
                // The stub answers with an empty body labelled image/gif, while Piwik's tracker by
                // default answers a tracking hit with a 1x1 transparent GIF image.
                return Res.raw("image/gif", new byte[0]);
            }
            if (p.startsWith("/conference/api/")) {
                String rest = p.substring("/conference/api/".length());
                for (String prefix : new ArrayList<>(failNext.keySet())) {
                    if (rest.startsWith(prefix)) return Res.error(failNext.remove(prefix), "stub_failure", "failed on request");
                }
                String[] seg = rest.split("/");
                for (int k = 0; k < seg.length; k++) seg[k] = java.net.URLDecoder.decode(seg[k], StandardCharsets.UTF_8);
                req.seg = seg;
                return Api.route(this, req);
            }
            return Res.error(404, "not_found", "no such path");
        } catch (Http h) {
            return h.res;
        }
    }

    static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
    }

    private Res file(Req req, String path) throws Http {
        if (path.contains("..")) throw fail(400, "bad path");
        if (path.startsWith("/files/documents/") && (req.query.get("session") == null || req.query.get("session").isEmpty())) throw fail(401, "invalid session");
        byte[] b = uploads.get(path);
        if (b == null) {
            File f = new File(dataDir, path.substring(1));
            if (!f.isFile()) throw fail(404, "file not found");
            try { b = Files.readAllBytes(f.toPath()); } catch (IOException e) { throw fail(500, "read failed"); }
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return Res.raw(type, b);
    }

    /** SAML login: the identity provider's page, a form; a good login redirects to callback:saml/<refresh token>. */
    private Res saml(Req req) {
        String[] seg = req.path.substring("/authenticate/request/".length()).split("/");
        long provider = num(seg[0], -1);
        Map<String, Object> prov = null;
        for (Object o : arr(global.get("auth_provider"))) if (num(obj(o).get("provider_id"), -2) == provider) prov = obj(o);
        if (prov == null) return Res.html(404, page("<p>Unknown identity provider</p>"));
        String error = "";
        if (req.method.equals("POST")) {
            Map<String, String> f = req.form();
            Map<String, Object> account = accountByLogin(f.get("username"));
            if (account != null && Objects.equals(account.get("password"), f.get("password")) && num(account.get("saml_provider"), -1) == provider) {
                String t = newRefreshToken(account);
                Res res = Res.html(302, page("<a href=\"callback:saml/" + t + "\">continue</a>"));
                res.location = "callback:saml/" + URLEncoder.encode(t, StandardCharsets.UTF_8);
                return res;
            }
            error = "<p style=\"color:#b00020\">Unknown user or wrong password</p>";
        }
        return Res.html(200, page("<h2>" + prov.get("display_name") + "</h2>" + error
                + "<form method=\"post\"><p><input name=\"username\" placeholder=\"User\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p><p><button type=\"submit\">Sign in</button></p></form>"));
    }

    // ------------------------------------------------------------------ marketplace

    private Res market(Req req) {
        String p = req.path.replaceAll("^/api/?", "");
        if (req.method.equals("GET") && req.path.startsWith("/files/market/")) return file(req, req.path);  // instance icons
        if (req.method.equals("GET") && p.equals("version")) return Res.ok(map("status", market.get("status")));
        if (req.method.equals("POST") && p.equals("instance")) {
            List<Object> codes = arr(req.body().get("codes"));
            List<Object> out = new ArrayList<>();
            for (Object o : arr(market.get("instances"))) {
                Map<String, Object> i = obj(o);
                if ("yes".equals(i.get("public")) || codes.contains(i.get("code"))) out.add(i);
            }
            return Res.ok(out);
        }
        if (req.method.equals("POST") && p.equals("redeem")) {
            String code = str(req.body().get("code"));
            for (Object o : arr(market.get("instances"))) if (obj(o).get("code") != null && obj(o).get("code").equals(code)) return Res.ok(o);
            throw fail(404, "code not found");
        }
        throw fail(404, "no such path");
    }

    // ------------------------------------------------------------------ the CMS editor's side

    private Res admin(Req req) {
        String call = req.seg[0];
        switch (req.method + " " + call) {
            case "GET mails": return Res.ok(mails);
            case "GET leads": return Res.ok(leads);
            case "GET sentry": return Res.ok(sentryEvents);
            case "GET piwik": return Res.ok(piwikHits);
            case "GET pushes": return Res.ok(map("registrations", pushRegistrations.values(), "outbox", pushOutbox));
            case "POST expire-sessions":
                expiredSessions.addAll(sessions.keySet());
                sessions.clear();
                return Res.ok(map("status", "ok", "expired", expiredSessions.size()));
            case "POST fail": {  // /stub/fail/<status>/<API path prefix>: the next such call fails once
                failNext.put(String.join("/", Arrays.copyOfRange(req.seg, 2, req.seg.length)), Integer.parseInt(req.seg[1]));
                return Res.ok(map("status", "ok"));
            }
            case "POST revoke": {
                long c = conventionId(req.seg[1]);
                revoked.add(c + ":" + req.seg[2]);
                return Res.ok(map("status", "ok"));
            }
            case "POST news": {
                long c = conventionId(req.seg[1]);
                Map<String, Object> n = req.body();
                n.putIfAbsent("news_id", newId());
                n.putIfAbsent("news_unix_ts", now());
                n.put("convention_id", c);
                for (String k : new String[]{"news_title", "news_teaser", "news_text", "news_author", "news_photo_title", "news_photo", "news_thumbnail", "news_source"}) n.putIfAbsent(k, "");
                n.putIfAbsent("news_sticky", "0");
                n.putIfAbsent("news_groups", null);
                arr(offline.get(c).get("news")).add(0, n);
                bump("offline", c);
                push(c, null, map("type", "news", "reference_id", str(n.get("news_id")), "convention_id", str(c), "text", str(n.get("news_title"))));
                return Res.ok(n);
            }
            case "POST notification": {
                long c = conventionId(req.seg[1]);
                Map<String, Object> n = req.body();
                n.putIfAbsent("notification_id", newId());
                n.putIfAbsent("unix_ts", now());
                n.putIfAbsent("type", "push");
                n.putIfAbsent("deleted", "no");
                notifications.get(c).add(n);
                push(c, null, map("type", str(n.get("type")), "reference_id", str(n.get("reference_id")), "convention_id", str(c), "text", str(n.get("message"))));
                return Res.ok(n);
            }
            case "POST market": {  // /stub/market {"status": "can update" | "must update" | "ok"}: what the marketplace says of this app version
                merge(market, req.body());
                return Res.ok(map("status", "ok"));
            }
            case "POST config": {
                Map<String, Object> target = req.seg.length > 1 ? configs.get(conventionId(req.seg[1])) : global;
                merge(target, req.body());
                bump("config", req.seg.length > 1 ? conventionId(req.seg[1]) : -1);
                if (req.seg.length == 1) versions.merge("config:", 1, Integer::sum);
                return Res.ok(map("status", "ok"));
            }
            case "POST version": {
                long c = conventionId(req.seg[1]);
                bump(req.seg[2], c);
                return Res.ok(map("status", "ok", req.seg[2], versions.get(req.seg[2] + ":" + c)));
            }
            default: throw fail(404, "no such admin call");
        }
    }

    /** What an FCM message would carry; kept in the outbox (GET /stub/pushes) for the push stand-in. */
    void push(long conv, String toPerson, Map<String, Object> data) {
        for (Map<String, Object> reg : pushRegistrations.values()) {
            if (reg.get("convention_id") != null && !str(reg.get("convention_id")).equals(String.valueOf(conv))) continue;
            if (toPerson != null && !toPerson.equals(reg.get("person_id"))) continue;
            pushOutbox.add(map("token", reg.get("token"), "data", data, "unix_ts", now()));
        }
    }

    // accessors for Api
    Map<String, Object> global() { return global; }
    Map<String, Object> config(long c) { return configs.get(c); }
    Map<String, Object> offline(long c) { return offline.get(c); }
    Map<String, Object> extra(long c) { return extra.get(c); }
    Map<String, Object> eventCodes() { return eventCodes; }
    ZoneId zone() { return zone; }
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
}
