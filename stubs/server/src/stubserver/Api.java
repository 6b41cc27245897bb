/*
 * Stand-in for the CMS server of the MEA app: every call of MeaApi under /conference/api/, with
 * the verbs, paths, form fields and JSON bodies the app sends and the JSON its parsers read.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;

import static stubserver.Cms.fail;
import static stubserver.Cms.now;
import static stubserver.Json.arr;
import static stubserver.Json.map;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class Api {
    private final Cms cms;
    private final Cms.Req req;
    private final String lang;

    private Api(Cms cms, Cms.Req req) { this.cms = cms; this.req = req; this.lang = cms.language(req); }

    static Cms.Res route(Cms cms, Cms.Req req) { return new Api(cms, req).route(); }

    /** Matches method and path; "*" stands for one segment. */
    private boolean is(String method, String pattern) {
        if (!req.method.equals(method)) return false;
        String[] p = pattern.split("/");
        if (p.length != req.seg.length) return false;
        for (int k = 0; k < p.length; k++) if (!p[k].equals("*") && !p[k].equals(req.seg[k])) return false;
        return true;
    }

    private String segment(int k) { return req.seg[k]; }

    private Cms.Res route() {
        if (is("POST", "session")) return recover();
        if (is("POST", "me/login")) return login();
        if (is("POST", "me/register")) return register();
        if (is("POST", "push") || is("POST", "push/*")) return registerPush(req.seg.length > 1 ? segment(1) : null);
        if (is("DELETE", "push/*")) return unregisterPush(segment(1));
        if (is("PUT", "otp")) return redeemChallenge();
        if (is("POST", "otp/resend")) return resendChallenge();
        if (is("POST", "otp/*")) return requestChallenge(segment(1));
        if (is("GET", "me/logout/*")) { cms.sessions.remove(segment(2)); return ok(); }
        if (is("PUT", "password")) return newPassword();
        if (is("POST", "password")) return forgotPassword();
        if (is("POST", "email")) return changeMail();
        if (is("POST", "token")) return validateToken();
        if (is("POST", "me/delete-account/*")) return deleteAccount(segment(2));
        if (is("POST", "me/account/*")) return changeAccount(segment(2));
        if (is("POST", "forget-username")) return forgotUsername();
        if (is("GET", "convention")) return conventions();
        if (is("GET", "configuration")) return globalConfig();
        if (is("GET", "version")) return globalVersion();
        if (is("GET", "version/*/*")) return conventionVersion(segment(1), segment(2));
        if (is("GET", "configuration/*/*")) return conventionConfig(segment(1), segment(2));
        if (is("GET", "offline/*/*")) return offlineData(segment(1), segment(2));
        if (is("GET", "me/profile/*")) return out(cms.profile(cms.needUser(segment(2)), null));
        if (is("POST", "me/profile/*")) return saveProfile(segment(2), null);
        if (is("GET", "me/profile/*/*")) {
            Map<String, Object> account = cms.needUser(segment(2));
            return out(cms.profile(account, cms.convention(segment(3), segment(2), account)));
        }
        if (is("POST", "me/profile/*/*")) return saveProfile(segment(2), segment(3));
        if (is("GET", "ranking/*/*")) return ranking(segment(1), segment(2));
        if (is("POST", "event-code/*")) return eventCode(segment(1));
        if (is("POST", "beacontracking/*/*")) {
            long c = cms.convention(segment(1), segment(2), cms.user(segment(2)));
            Map<String, Object> body = req.body();
            body.put("convention_id", c);
            body.put("unix_ts", now());
            cms.beacons.add(body);
            return ok();
        }
        if (is("POST", "personscan/*/*")) return scanPerson(segment(1), segment(2));
        if (is("POST", "location-visit/*/*")) return locationVisit(segment(1), segment(2));
        if (is("POST", "eventquestion/*/*")) return eventQuestion(segment(1), segment(2));
        if (is("POST", "eventrating/*/*")) return eventRating(segment(1), segment(2));
        if (is("GET", "twitter/*/*")) {
            long c = cms.convention(segment(1), segment(2), cms.user(segment(2)));
            return out(Cms.localize(arr(cms.extra(c).get("tweets")), lang));
        }
        if (is("GET", "weather/*/*")) return weather(segment(1), segment(2));
        if (is("GET", "native-persons/*/*")) return persons(segment(1), segment(2), null);
        if (is("GET", "native-persons/*/*/*")) return persons(segment(1), segment(2), segment(3));
        if (is("GET", "votings/*/*/*")) return voting(segment(1), segment(2), segment(3), null);
        if (is("GET", "votings/*/*/*/*")) return voting(segment(1), segment(2), segment(3), segment(4));
        if (is("POST", "votings/*/*")) return vote(segment(1), segment(2));
        if (is("GET", "quiz/*/*/*")) return quiz(segment(1), segment(2), segment(3));
        if (is("POST", "quiz/*/*/*")) return quizAnswer(segment(1), segment(2), segment(3));
        if (is("GET", "user-data/*/*")) return userData(segment(1), segment(2), false);
        if (is("POST", "user-data/*/*")) return userData(segment(1), segment(2), true);
        if (is("GET", "notification-center/*/*/android")) return notifications(segment(1), segment(2));
        if (is("POST", "notification-center/*/*/android")) return notificationsRead(segment(1), segment(2));
        if (is("POST", "lead/create/*/*")) return lead(segment(2), segment(3));
        if (is("POST", "me/messages/*/*/*")) return sendMessage(segment(2), segment(3), segment(4));
        if (is("GET", "me/messages/*/*/*")) return chat(segment(2), segment(3), segment(4));
        if (is("GET", "me/messages/*/*")) return chat(segment(2), segment(3), null);
        if (is("POST", "me/syncchat/*/*")) return syncChat(segment(2), segment(3));
        if (is("GET", "wall-of-ideas/*/*/*")) return wall(segment(1), segment(2), segment(3));
        if (is("POST", "wall-of-ideas/*/*/*")) return post(segment(1), segment(2), segment(3));
        if (is("PUT", "wall-of-ideas/*/*/*")) return like(segment(1), segment(2), segment(3));
        if (is("POST", "booking/*/*")) return book(segment(1), segment(2));
        if (is("DELETE", "booking/*/*/*")) return cancelBooking(segment(1), segment(2), segment(3));
        throw fail(404, "no such endpoint");
    }

    private static Cms.Res ok() { return Cms.Res.ok(map("status", "ok")); }

    /** 200 with the body in the client's language. */
    private Cms.Res out(Object v) { return Cms.Res.ok(Cms.localize(v, lang)); }

    // ------------------------------------------------------------------ authentication

    private Cms.Res recover() {
        String rt = req.form().get("refresh_token");
        Map<String, Object> account = cms.account(cms.refreshTokens.get(rt));
        // not 401: the app parks a 401 answer to wait for a session recovery, and this is the recovery
        if (account == null) throw fail(400, "invalid refresh token");
        return out(map("identifier", cms.newSession(account)));
    }

    private Cms.Res login() {
        Map<String, String> f = req.form();
        Map<String, Object> account = cms.accountByLogin(f.get("username"));
        if (account == null || account.get("password") == null) throw fail(401, "wrong credentials");
        if (Boolean.TRUE.equals(account.get("locked"))) throw locked(null);
        long until = num(account.get("locked_until"), 0);
        if (until > now()) throw locked(until);
        if (!account.get("password").equals(f.get("password"))) {
            long failed = num(account.get("failed_logins"), 0) + 1;
            account.put("failed_logins", failed);
            if (failed >= 5) {
                account.put("failed_logins", 0);
                account.put("locked_until", now() + 15 * 60);
                throw locked(now() + 15 * 60);
            }
            throw fail(401, "wrong credentials");
        }
        account.put("failed_logins", 0);
        if (Boolean.TRUE.equals(account.get("two_factor")) && str(account.get("mobile")) != null && !str(account.get("mobile")).isEmpty()) {
            String id = challenge(account, "login", str(account.get("mobile")));
            return Cms.Res.json(202, map("status", "2fa", "challenge_id", id, "mobile", mask(str(account.get("mobile")))));
        }
        return out(cms.profileResponse(account, cms.newSession(account), cms.newRefreshToken(account), null));
    }

    private static Cms.Http locked(Long until) {
        return new Cms.Http(Cms.Res.json(423, map("error", "locked", "message", "account locked", "locked_until", until == null ? null : String.valueOf(until))));
    }

    private static String mask(String mobile) {
        return mobile.length() <= 4 ? mobile : "*".repeat(mobile.length() - 4) + mobile.substring(mobile.length() - 4);
    }

    private String challenge(Map<String, Object> account, String kind, String phone) {
        String id = cms.token();
        String code = String.format("%06d", new Random().nextInt(1_000_000));
        cms.challenges.put(id, map("person_id", account.get("person_id"), "kind", kind, "phone", phone, "code", code, "tries", 0L, "unix_ts", now()));
        cms.mail(phone, "SMS code", "Your code: " + code, code, null);
        return id;
    }

    private Cms.Res requestChallenge(String session) {
        Map<String, Object> account = cms.needUser(session);
        String phone = str(req.body().get("phone"));
        if (phone == null || !phone.replaceAll("[\\s/-]", "").matches("\\+?\\d{6,15}")) throw fail(400, "invalid phone number");
        String id = challenge(account, "setup", phone.replaceAll("[\\s/-]", ""));
        return out(map("status", "ok", "challenge_id", id, "mobile", mask(phone)));
    }

    private Cms.Res resendChallenge() {
        Map<String, Object> challenge = cms.challenges.get(str(req.body().get("challenge_id")));
        if (challenge == null) throw fail(404, "challenge not found");
        String code = String.format("%06d", new Random().nextInt(1_000_000));
        challenge.put("code", code);
        challenge.put("tries", 0L);
        cms.mail(str(challenge.get("phone")), "SMS code", "Your code: " + code, code, null);
        return ok();
    }

    private Cms.Res redeemChallenge() {
        Map<String, Object> body = req.body();
        String id = str(body.get("challenge_id"));
        Map<String, Object> challenge = cms.challenges.get(id);
        if (challenge == null || now() - num(challenge.get("unix_ts"), 0) > 600) throw fail(401, "invalid challenge");
        if (!challenge.get("code").equals(str(body.get("secret")))) {
            long tries = num(challenge.get("tries"), 0) + 1;
            challenge.put("tries", tries);
            if (tries >= 5) cms.challenges.remove(id);
            throw fail(401, "wrong code");
        }
        cms.challenges.remove(id);
        Map<String, Object> account = cms.account(str(challenge.get("person_id")));
        if (account == null) throw fail(401, "invalid challenge");
        if ("setup".equals(challenge.get("kind"))) {
            account.put("mobile", challenge.get("phone"));
            account.put("two_factor", true);
        }
        return out(map("status", "ok", "session_id", cms.newSession(account), "refresh_token", cms.newRefreshToken(account)));
    }

    private static boolean email(String e) { return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private Map<String, Object> byEmail(String e) {
        for (Map<String, Object> account : cms.accounts.values()) if (e != null && e.equalsIgnoreCase(str(account.get("person_email")))) return account;
        return null;
    }

    private Cms.Res register() {
        String e = req.form().get("person_email");
        if (!email(e)) throw fail(400, "invalid email");
        Map<String, Object> account = byEmail(e);
        if (account != null && account.get("password") != null) throw fail(409, "mail already exists");
        if (account == null) {
            account = map("person_id", "p" + cms.newId(), "username", e.toLowerCase(), "person_email", e, "password", null,
                    "person_firstname", "", "person_lastname", "", "groups", new ArrayList<>(List.of(str(cms.global().get("default_group")))),
                    "primary_group", num(cms.global().get("default_group"), 0), "conventions", new LinkedHashMap<>(), "meta", new ArrayList<>());
            cms.accounts.put(str(account.get("person_id")), account);
        }
        String t = cms.issueToken("setup", account, e);
        cms.mail(e, "Complete your registration", "Open the link to set your password.", t, "setup/" + t);
        return ok();
    }

    private Cms.Res validateToken() {
        Map<String, Object> body = req.body();
        Map<String, Object> t = cms.tokens.get(str(body.get("token")));
        if (t == null) throw fail(404, "token not found");
        if (body.get("type") != null && !body.get("type").equals(t.get("type"))) throw fail(409, "token of another kind");
        if (now() - num(t.get("unix_ts"), 0) > 7 * 86400) throw fail(401, "token expired");
        return out(map("status", "ok", "person_email", t.get("email")));
    }

    /** Password rules: at least 8 characters, not a common word, not the current one. */
    private static void checkPassword(Map<String, Object> account, String pw, String confirm) {
        if (pw == null || pw.isEmpty()) throw fail(400, "password missing");
        if (confirm != null && !confirm.equals(pw)) throw fail(400, "passwords differ");
        if (account != null && pw.equals(account.get("password"))) throw fail(424, "password already used");
        String low = pw.toLowerCase();
        if (pw.length() < 8 || List.of("password", "passwort", "12345678", "qwertzuiop", "qwertyuiop", "letmein1").contains(low)) throw fail(424, "not dictionary attack safe");
    }

    private Cms.Res newPassword() {
        Map<String, Object> body = req.body();
        Map<String, Object> t = cms.tokens.get(str(body.get("token")));
        // an unknown, used or foreign token: 401 without an error body, which the app reads as an invalid link
        if (t == null || !List.of("password", "setup").contains(str(t.get("type")))) throw new Cms.Http(Cms.Res.html(401, ""));
        Map<String, Object> account = cms.account(str(t.get("person_id")));
        if (account == null) throw fail(404, "account not found");
        checkPassword(account, str(body.get("password")), str(body.get("password_confirm")));
        account.put("password", body.get("password"));
        account.put("password_expired", false);
        account.put("locked_until", null);
        cms.tokens.remove(str(body.get("token")));
        return ok();
    }

    private Cms.Res forgotPassword() {
        Map<String, Object> account = cms.accountByLogin(str(req.body().get("username")));
        if (account == null || account.get("password") == null) throw fail(404, "account not found");
        if (Boolean.TRUE.equals(account.get("locked"))) throw locked(null);
        String t = cms.issueToken("password", account, str(account.get("person_email")));
        cms.mail(str(account.get("person_email")), "Reset your password", "Open the link to choose a new password.", t, "password/" + t);
        return ok();
    }

    private Cms.Res forgotUsername() {
        String e = str(req.body().get("email"));
        if (!email(e)) throw fail(400, "invalid email");
        Map<String, Object> account = byEmail(e);
        if (account == null || account.get("password") == null) throw fail(404, "account not found");
        cms.mail(e, "Your user name", "Your user name is " + account.get("username"), null, null);
        return ok();
    }

    private Cms.Res changeMail() {
        Map<String, Object> t = cms.tokens.get(str(req.body().get("token")));
        if (t == null || !"change-email".equals(t.get("type"))) throw fail(401, "invalid token");
        Map<String, Object> account = cms.account(str(t.get("person_id")));
        Map<String, Object> other = byEmail(str(t.get("email")));
        if (account == null) throw fail(401, "invalid token");
        if (other != null && other != account) throw fail(409, "mail already exists");
        account.put("person_email", t.get("email"));
        cms.tokens.remove(str(req.body().get("token")));
        touch(account);
        return out(map("status", "ok", "person_email", account.get("person_email")));
    }

    private void checkCurrent(Map<String, Object> account, Object pw) {
        if (!Objects.equals(account.get("password"), str(pw))) throw fail(400, "wrong password");
    }

    private String usernameFree(Map<String, Object> account, String name) {
        Map<String, Object> other = cms.accountByLogin(name);
        if (other == null || other == account) return null;
        int k = 2;
        while (cms.accountByLogin(name + k) != null) k++;
        return name + k;
    }

    private Cms.Res changeAccount(String session) {
        Map<String, Object> account = cms.needUser(session);
        Map<String, Object> body = req.body();
        checkCurrent(account, body.get("current_password"));
        String user = str(body.get("username")), pw = str(body.get("new_password")), e = str(body.get("email"));
        if (user != null && !user.equals(account.get("username"))) {
            String suggestion = usernameFree(account, user);
            if (suggestion != null) throw new Cms.Http(Cms.Res.json(409, map("error", "conflict", "message", "username already exists", "suggestion", suggestion)));
        }
        if (e != null && !e.equalsIgnoreCase(str(account.get("person_email")))) {
            if (!email(e)) throw fail(400, "invalid email");
            if (byEmail(e) != null) throw fail(409, "mail already exists");
        }
        if (pw != null) checkPassword(account, pw, null);
        if (user != null) account.put("username", user);
        if (pw != null) { account.put("password", pw); account.put("password_expired", false); }
        if (e != null && !e.equalsIgnoreCase(str(account.get("person_email")))) {
            String t = cms.issueToken("change-email", account, e);
            cms.mail(e, "Confirm your new e-mail address", "Open the link to confirm.", t, "change-email/" + t);
        }
        return ok();
    }

    private Cms.Res deleteAccount(String session) {
        Map<String, Object> account = cms.needUser(session);
        // the app reads 409 on deletion as a failed authentication
        if (!Objects.equals(account.get("password"), str(req.body().get("current_password")))) throw fail(409, "wrong password");
        String id = str(account.get("person_id"));
        for (String c : obj(account.getOrDefault("conventions", map())).keySet())
            cms.deletedPersons.computeIfAbsent(num(c, 0), k -> new ArrayList<>()).add(map("person_id", id, "person_deleted", "yes", "unix_ts", now()));
        cms.accounts.remove(id);
        cms.sessions.values().removeIf(id::equals);
        cms.refreshTokens.values().removeIf(id::equals);
        for (String c : obj(account.getOrDefault("conventions", map())).keySet()) cms.bump("persons", num(c, 0));
        return ok();
    }

    // ------------------------------------------------------------------ profile

    private void touch(Map<String, Object> account) {
        account.put("person_unix_ts", now());
        for (String c : obj(account.getOrDefault("conventions", map())).keySet()) {
            cms.personTs.put(c + ":" + account.get("person_id"), now());
            cms.bump("persons", num(c, 0));
        }
    }

    private Cms.Res saveProfile(String session, String conv) {
        Map<String, Object> body = req.body();
        Map<String, Object> account = cms.user(session);
        boolean newLogin = false;
        String usedToken = null;
        if (account == null) {
            String tok = str(body.get("token"));
            String mailAddr = str(body.get("person_email"));
            if (tok == null && mailAddr != null && mailAddr.contains(";")) tok = mailAddr.split(";")[1];
            Map<String, Object> t = tok == null ? null : cms.tokens.get(tok);
            if (t == null || !"setup".equals(t.get("type"))) throw fail(401, "invalid session");
            account = cms.account(str(t.get("person_id")));
            if (account == null) throw fail(401, "invalid token");
            if (body.get("password") == null && account.get("password") == null) throw fail(400, "password missing");
            usedToken = tok;
            newLogin = true;
        }
        Long c = conv == null ? null : cms.convention(conv, session, account);
        String pw = str(body.get("password"));
        if (pw != null && !pw.equals(account.get("password"))) checkPassword(account, pw, str(body.get("password_confirm")));
        String user = str(body.get("username"));
        if (user != null && !user.isEmpty() && !user.equals(account.get("username"))) {
            String suggestion = usernameFree(account, user);
            if (suggestion != null) throw new Cms.Http(Cms.Res.json(409, map("error", "conflict", "message", "username already exists", "suggestion", suggestion)));
        }
        String e = str(body.get("person_email"));
        if (e != null && e.contains(";")) e = e.split(";")[0];
        if (e != null && !e.isEmpty() && !e.equalsIgnoreCase(str(account.get("person_email")))) {
            if (!email(e)) throw fail(400, "invalid email");
            if (byEmail(e) != null) throw fail(409, "mail already exists");
            account.put("person_email", e);
        }
        if (pw != null) { account.put("password", pw); account.put("password_expired", false); }
        if (user != null && !user.isEmpty()) account.put("username", user);
        for (String[] k : new String[][]{{"person_firstname", "person_firstname"}, {"person_lastname", "person_lastname"}, {"person_title", "person_title"}}) {
            if (body.get(k[0]) != null) account.put(k[1], body.get(k[0]));
        }
        String photo = str(body.get("person_photo"));
        if (photo != null && !photo.isEmpty() && !photo.startsWith("/") && !photo.startsWith("http")) {
            try {
                byte[] img = Base64.getMimeDecoder().decode(photo.replaceFirst("^data:[^,]*,", ""));
                String path = "/files/uploads/" + cms.newId() + ".jpg";
                cms.uploads.put(path, img);
                account.put("person_photo", "https://cms-server.example" + path);
                account.put("person_thumbnail", "https://cms-server.example" + path);
            } catch (IllegalArgumentException ex) {
                throw fail(400, "invalid photo");
            }
        }
        if (body.get("meta") != null) {
            List<Object> meta = arr(account.get("meta"));
            for (Object o : arr(body.get("meta"))) {
                Map<String, Object> m = obj(o);
                Map<String, Object> found = null;
                for (Object x : meta) if (num(obj(x).get("field_id"), -1) == num(m.get("field_id"), -2)) found = obj(x);
                if (found == null) { found = map("data_id", cms.newId(), "field_id", m.get("field_id"), "convention_id", c); meta.add(found); }
                found.put("data_value", m.get("field_value"));
                found.put("options", arr(m.get("options")));
            }
            account.put("meta", meta);
        }
        if (account.get("setup_complete_unix_ts") == null) account.put("setup_complete_unix_ts", now());
        if (c != null) {
            Map<String, Object> cp = cms.convProfile(account, c);
            for (String k : new String[]{"visible", "person_chat", "person_email_flag", "has_tags", "search_tags"}) if (body.get(k) != null) cp.put(k, body.get(k));
            if (cp.get("setup_complete_unix_ts") == null) cp.put("setup_complete_unix_ts", now());
        }
        touch(account);
        if (usedToken != null) cms.tokens.remove(usedToken);
        String s = newLogin ? cms.newSession(account) : session;
        return out(cms.profileResponse(account, s, newLogin ? cms.newRefreshToken(account) : null, c));
    }

    // ------------------------------------------------------------------ configuration, versions, content

    private Cms.Res conventions() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cms.conventions.values()) {
            Map<String, Object> m = new LinkedHashMap<>(c);
            m.remove("event_code");
            out.add(m);
        }
        return out(Cms.localize(out, lang));
    }

    private Cms.Res globalConfig() {
        Map<String, Object> g = obj(Cms.localize(cms.global(), lang));
        g.remove("information_page");
        g.put("localization", cms.localizationFor(lang));
        return out(g);
    }

    private Cms.Res globalVersion() {
        Map<String, Object> g = cms.global();
        return out(map("version_config", cms.versions.get("config:"), "version_offline", -1, "version_persons", -1,
                "android_version", g.get("android_version"), "android_link", g.get("android_link")));
    }

    private Cms.Res conventionVersion(String conv, String session) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        Map<String, Object> v = map("version_config", cms.versions.get("config:" + c), "version_offline", cms.versions.get("offline:" + c),
                "version_persons", cms.versions.get("persons:" + c), "android_version", cms.global().get("android_version"), "android_link", cms.global().get("android_link"));
        if (account != null) {
            String me = str(account.get("person_id"));
            long chat = 0;
            for (Map<String, Object> m : cms.messages) {
                if (num(m.get("convention_id"), 0) == c && (me.equals(m.get("from_id")) || me.equals(m.get("to_id")))) chat = Math.max(chat, num(m.get("unix_ts"), 0));
            }
            if (chat > 0) v.put("chat_unix_ts", chat * 1000);
            Cms.UserData ud = cms.userData.get(c + ":" + me);
            if (ud != null) v.put("user_data_unix_ts", ud.modifiedMs);
        }
        return out(v);
    }

    private Cms.Res conventionConfig(String conv, String session) {
        long c = cms.convention(conv, session, cms.user(session));
        Map<String, Object> cfg = obj(Cms.localize(cms.config(c), lang));
        cfg.putIfAbsent("days", cms.offline(c).get("days"));
        cfg.put("languages", cms.conventions.get(c).get("languages"));
        cfg.put("localization", cms.localizationFor(lang));
        return out(cfg);
    }

    private Cms.Res offlineData(String conv, String session) {
        long c = cms.convention(conv, session, cms.user(session));
        return out(Cms.localize(cms.offline(c), lang));
    }

    private Map<String, Object> find(long c, String table, String key, long id) {
        for (Object o : arr(cms.offline(c).get(table))) if (num(obj(o).get(key), -1) == id) return obj(o);
        return null;
    }

    private Cms.Res persons(String conv, String session, String since) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        long ts = since == null ? 0 : num(since, 0);
        List<Object> data = new ArrayList<>();
        for (Object o : arr(cms.offline(c).get("event_persons"))) {
            Map<String, Object> p = obj(o);
            Map<String, Object> src = new LinkedHashMap<>(p);
            src.putIfAbsent("groups", arr(cms.extra(c).get("speaker_groups")));
            Map<String, Object> out = cms.person(src, c, true);
            if (num(out.get("person_unix_ts"), 0) > ts || ts <= 0) data.add(out);
        }
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> acc : cms.accounts.values()) {
            if (!cms.member(acc, c) || acc.get("password") == null) continue;
            boolean self = account != null && account == acc;
            Map<String, Object> cp = cms.convProfile(acc, c);
            if (!"yes".equals(cp.get("visible")) && !self) continue;
            Map<String, Object> out = cms.person(Json.copy(acc), c, true);
            if (!"yes".equals(cp.get("person_email_flag")) && !self) out.put("person_email", "");
            seen.add(str(acc.get("person_id")));
            if (num(out.get("person_unix_ts"), 0) > ts || ts <= 0) data.add(out);
        }
        for (Map<String, Object> d : cms.deletedPersons.getOrDefault(c, List.of())) {
            if (num(d.get("unix_ts"), 0) > ts) data.add(map("person_id", d.get("person_id"), "person_deleted", "yes", "profile", map()));
        }
        List<Object> meta = new ArrayList<>();
        List<Map<String, Object>> owners = new ArrayList<>();
        for (Object o : arr(cms.offline(c).get("event_persons"))) owners.add(obj(o));  // speakers carry profile fields too
        for (Map<String, Object> acc : cms.accounts.values()) if (seen.contains(str(acc.get("person_id")))) owners.add(acc);
        for (Map<String, Object> acc : owners) {
            for (Object m : arr(acc.get("meta"))) {
                Map<String, Object> mm = obj(m);
                Object mc = mm.get("convention_id");
                if (mc == null || num(mc, -1) == c) meta.add(map("person_id", acc.get("person_id"), "convention_id", mc, "data_id", mm.get("data_id"),
                        "field_id", mm.get("field_id"), "data_value", mm.get("data_value"), "options", arr(mm.get("options"))));
            }
        }
        return out(Cms.localize(map("timestamp", String.valueOf(now()), "data", data, "meta", meta), lang));
    }

    private Cms.Res weather(String conv, String session) {
        long c = cms.convention(conv, session, cms.user(session));
        Map<String, Object> w = obj(Cms.localize(cms.extra(c).get("weather"), lang));
        if (w == null) throw fail(404, "no weather for this convention");
        List<Object> data = new ArrayList<>();
        List<Object> days = arr(w.get("days"));
        LocalDate today = LocalDate.now(cms.zone());
        for (int d = 0; d < days.size(); d++) {
            Map<String, Object> day = obj(days.get(d));
            double min = ((Number) day.get("min")).doubleValue(), max = ((Number) day.get("max")).doubleValue();
            for (int h = 6; h <= 21; h += 3) {
                double t = min + (max - min) * Math.sin(Math.PI * (h - 6) / 15.0);
                long dt = today.plusDays(d).atTime(h, 0).atZone(cms.zone()).toEpochSecond();
                data.add(map("dt", dt, "main", map("temp", Math.round(t * 10) / 10.0, "temp_min", min, "temp_max", max),
                        "weather", List.of(map("icon", day.get("icon"), "description", day.get("description")))));
            }
        }
        return out(map("info", w.get("info"), "data", data));
    }

    // ------------------------------------------------------------------ interaction

    private Cms.Res ranking(String conv, String session) {
        long c = cms.convention(conv, session, cms.user(session));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : cms.leaderboard(c))
            out.add(map("person_id", row.get("person_id"), "profile", map("person_rank", row.get("rank"), "person_score", row.get("score"))));
        return out(out);
    }

    private Cms.Res eventCode(String session) {
        Map<String, Object> account = cms.user(session);
        String code = str(req.body().get("event_code"));
        Map<String, Object> hit = null;
        for (Map.Entry<String, Object> e : cms.eventCodes().entrySet()) if (e.getKey().equalsIgnoreCase(code == null ? "" : code.trim())) hit = obj(e.getValue());
        if (hit == null) throw fail(404, "unknown event code");
        List<Object> groups = arr(hit.get("groups")), convs = arr(hit.get("conventions"));
        for (Object cv : convs) cms.unlocked.computeIfAbsent(session, k -> new HashSet<>()).add(num(cv, 0));
        if (account != null) {
            List<Object> mine = arr(account.get("groups"));
            for (Object g : groups) if (!mine.contains(str(g))) mine.add(str(g));
            account.put("groups", mine);
            for (Object cv : convs) cms.convProfile(account, num(cv, 0));
        }
        return out(map("groups", groups, "conventions", convs));
    }

    private boolean knownPerson(long c, String id) {
        if (id == null) return false;
        Map<String, Object> acc = cms.account(id);
        if (acc != null && cms.member(acc, c)) return true;
        for (Object o : arr(cms.offline(c).get("event_persons"))) if (id.equals(str(obj(o).get("person_id")))) return true;
        return false;
    }

    private Cms.Res scanPerson(String conv, String session) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        String scanned = str(req.body().get("scanned_person"));
        if (!knownPerson(c, scanned)) throw fail(404, "person not found");
        cms.scans.add(map("convention_id", c, "person_id", account.get("person_id"), "scanned_person", scanned, "unix_ts", now()));
        cms.award(account, c, "scan:" + scanned, cms.multiplier(c, "scan"));
        return out(cms.okWithProfile(account, c));
    }

    private Cms.Res locationVisit(String conv, String session) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        for (Object o : arr(req.body().get("locations"))) {
            long id = num(obj(o).get("location_id"), -1);
            Map<String, Object> loc = find(c, "locations", "location_id", id);
            if (loc == null) throw fail(404, "location not found");
            if (account != null) {
                ud(account, c).visits.add(String.valueOf(id));
                cms.award(account, c, "location:" + id, num(loc.get("location_gamification_points"), 0));
            }
        }
        return out(cms.okWithProfile(account, c));
    }

    private Cms.Res eventQuestion(String conv, String session) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        Map<String, Object> body = req.body();
        if (find(c, "events", "event_id", num(body.get("id"), -1)) == null) throw fail(404, "event not found");
        String q = str(body.get("question"));
        if (q == null || q.trim().isEmpty()) throw fail(400, "question missing");
        cms.questions.add(map("convention_id", c, "event_id", body.get("id"), "questioner", body.get("questioner"), "question", q,
                "person_id", account == null ? null : account.get("person_id"), "unix_ts", now()));
        cms.award(account, c, "question:" + body.get("id"), cms.multiplier(c, "question"));
        return out(cms.okWithProfile(account, c));
    }

    private Cms.Res eventRating(String conv, String session) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        Map<String, Object> body = req.body();
        long ev = num(body.get("event"), -1), rating = num(body.get("rating"), 0);
        if (find(c, "events", "event_id", ev) == null) throw fail(404, "event not found");
        if (rating < 1 || rating > 5) throw fail(400, "rating out of range");
        if (account != null) {
            Cms.UserData ud = ud(account, c);
            ud.ratings.put(ev, rating);
            ud.modifiedMs = System.currentTimeMillis();
            cms.award(account, c, "rate:" + ev, cms.multiplier(c, "rate_event"));
        }
        return out(cms.okWithProfile(account, c));
    }

    private Cms.Res lead(String conv, String session) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        Map<String, Object> body = req.body();
        Object exhibitor = cms.convProfile(account, c).get("exhibitor_id");
        if (exhibitor == null) throw fail(400, "no exhibitor");
        String person = str(body.get("person_id"));
        if (!knownPerson(c, person)) throw fail(404, "person not found");
        Map<String, Object> old = null;
        for (Map<String, Object> l : cms.leads) if (l.get("exhibitor_id").equals(exhibitor) && l.get("person_id").equals(person) && num(l.get("convention_id"), 0) == c) old = l;
        if (old != null && !Boolean.TRUE.equals(body.get("force_insert"))) throw fail(409, "lead already exists");
        if (old != null) cms.leads.remove(old);
        cms.leads.add(map("convention_id", c, "exhibitor_id", exhibitor, "person_id", person, "by", account.get("person_id"),
                "lead_questions", body.get("lead_questions"), "group_id", body.get("group_id"), "unix_ts", now()));
        return ok();
    }

    // ------------------------------------------------------------------ votings and quiz

    private List<Object> rows(long c, String table, String key, long id) {
        List<Object> out = new ArrayList<>();
        for (Object o : arr(cms.offline(c).get(table))) if (num(obj(o).get(key), -1) == id) out.add(o);
        return out;
    }

    private Cms.Res voting(String conv, String session, String votingId, String eventId) {
        long c = cms.convention(conv, session, cms.user(session));
        long v = num(votingId, -1);
        Map<String, Object> voting = find(c, "votings", "voting_id", v);
        if (voting == null) throw fail(404, "voting not found");
        if (eventId != null) {
            boolean linked = false;
            for (Object o : rows(c, "event_votings", "voting_id", v)) if (num(obj(o).get("event_id"), -1) == num(eventId, -2)) linked = true;
            if (!linked) throw fail(404, "voting not linked to event");
        }
        List<Object> qs = rows(c, "voting_questions", "voting_id", v), opts = new ArrayList<>();
        for (Object q : qs) opts.addAll(rows(c, "voting_options", "question_id", num(obj(q).get("question_id"), -1)));
        return out(Cms.localize(map("votings", List.of(voting), "voting_questions", qs, "voting_options", opts), lang));
    }

    private Cms.Res vote(String conv, String session) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        Map<String, Object> body = req.body();
        long v = num(body.get("voting_id"), -1);
        Map<String, Object> voting = find(c, "votings", "voting_id", v);
        if (voting == null) throw fail(404, "voting not found");
        long start = num(voting.get("start_time_unix_ts"), 0), end = num(voting.get("end_time_unix_ts"), 0);
        if ((start > 0 && now() < start) || (end > 0 && now() > end)) throw fail(423, "voting closed");
        Set<Long> answered = new HashSet<>();
        for (Object o : arr(body.get("voting"))) answered.add(num(obj(o).get("question_id"), -1));
        for (Object q : rows(c, "voting_questions", "voting_id", v)) {
            if ("yes".equals(obj(q).get("answer_required")) && !answered.contains(num(obj(q).get("question_id"), -1))) throw fail(400, "answer missing");
        }
        String who = account != null ? str(account.get("person_id")) : str(body.get("user_token"));
        Map<String, Object> tokenUser = cms.account(cms.sessions.get(str(body.get("user_token"))));
        if (account == null && tokenUser != null) who = str(tokenUser.get("person_id"));
        String voter = "once".equals(voting.get("voting_participation")) ? who : who + ":" + body.get("event_id");
        Set<String> voters = cms.votes.computeIfAbsent(c + ":" + v, k -> new HashSet<>());
        if (!voters.add(voter)) throw fail(409, "already participated");
        cms.award(account, c, "voting:" + v + ":" + body.get("event_id"), cms.multiplier(c, "voting"));
        return out(cms.okWithProfile(account, c));
    }

    private List<Object> quizQuestions(long c, long quiz) {
        Map<String, Object> all = obj(cms.extra(c).get("quiz_questions"));
        if (all == null || !all.containsKey(String.valueOf(quiz))) throw fail(404, "quiz not found");
        return arr(Cms.localize(all.get(String.valueOf(quiz)), lang));
    }

    private String quizKey(long c, long quiz, String session, Map<String, Object> account) {
        return c + ":" + quiz + ":" + (account != null ? account.get("person_id") : session);
    }

    private Map<String, Object> quizState(long c, long quiz, List<Object> qs, Map<Long, String> answers) {
        if (answers.size() >= qs.size()) {
            List<Object> results = new ArrayList<>();
            for (Object o : qs) {
                Map<String, Object> q = obj(o);
                String mine = answers.get(num(q.get("question_id"), -1)), right = str(q.get("correct_option_id"));
                results.add(map("question", map("question_id", q.get("question_id"), "question_name", q.get("question_name")),
                        "answer", map("correct", right.equals(mine), "your_option_id", mine == null ? "" : mine, "your_option_name", optionName(q, mine),
                                "correct_option_id", right, "correct_option_name", optionName(q, right))));
            }
            return map("quiz_id", quiz, "current_position", qs.size(), "max_position", qs.size(), "finished", true, "results", results);
        }
        for (int k = 0; k < qs.size(); k++) {
            Map<String, Object> q = obj(qs.get(k));
            if (answers.containsKey(num(q.get("question_id"), -1))) continue;
            List<Object> opts = new ArrayList<>();
            for (Object op : arr(q.get("options"))) opts.add(map("option_id", str(obj(op).get("option_id")), "option_name", obj(op).get("option_name")));
            return map("quiz_id", quiz, "question", map("question_id", q.get("question_id"), "question_name", q.get("question_name")),
                    "options", opts, "current_position", answers.size() + 1, "max_position", qs.size(), "finished", false, "results", List.of());
        }
        throw new IllegalStateException();
    }

    private static String optionName(Map<String, Object> q, String id) {
        for (Object op : arr(q.get("options"))) if (str(obj(op).get("option_id")).equals(id)) return str(obj(op).get("option_name"));
        return "";
    }

    private Cms.Res quiz(String conv, String session, String quizId) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account), quiz = num(quizId, -1);
        List<Object> qs = quizQuestions(c, quiz);
        return out(quizState(c, quiz, qs, cms.quizAnswers.getOrDefault(quizKey(c, quiz, session, account), Map.of())));
    }

    private Cms.Res quizAnswer(String conv, String session, String quizId) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account), quiz = num(quizId, -1);
        List<Object> qs = quizQuestions(c, quiz);
        Map<String, Object> body = req.body();
        long qid = num(body.get("question_id"), -1);
        Map<String, Object> q = null;
        for (Object o : qs) if (num(obj(o).get("question_id"), -2) == qid) q = obj(o);
        if (q == null) throw fail(404, "question not found");
        Map<Long, String> answers = cms.quizAnswers.computeIfAbsent(quizKey(c, quiz, session, account), k -> new LinkedHashMap<>());
        if (answers.containsKey(qid)) throw fail(409, "question already answered");
        String mine = str(body.get("option_id")) == null ? "" : str(body.get("option_id")), right = str(q.get("correct_option_id"));
        answers.put(qid, mine);
        if (right.equals(mine) && account != null) {
            Map<String, Object> meta = find(c, "quiz", "quiz_id", quiz);
            cms.award(account, c, "quiz:" + quiz + ":" + qid, meta == null ? 1 : num(meta.get("quiz_question_gamification_points"), 1));
        }
        if (account != null) ud(account, c).modifiedMs = System.currentTimeMillis();
        return out(map("status", "ok", "correct", right.equals(mine), "your_option_id", mine, "correct_option_id", right));
    }

    // ------------------------------------------------------------------ user data

    private Cms.UserData ud(Map<String, Object> account, long c) {
        return cms.userData.computeIfAbsent(c + ":" + account.get("person_id"), k -> new Cms.UserData());
    }

    private Cms.Res userData(String conv, String session, boolean update) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        Cms.UserData ud = ud(account, c);
        if (update) apply(account, c, ud, req.body());
        String me = str(account.get("person_id"));
        List<Object> notes = new ArrayList<>(ud.notes.values()), appointments = new ArrayList<>(ud.appointments.values()), ratings = new ArrayList<>(), reminders = new ArrayList<>();
        for (Map.Entry<Long, Long> e : ud.ratings.entrySet()) ratings.add(map("event_id", e.getKey(), "er_rating", e.getValue()));
        for (Map<String, Object> rem : ud.reminders.values()) reminders.add(rem);
        List<Object> quizzes = new ArrayList<>();
        Map<String, Object> qq = obj(cms.extra(c).get("quiz_questions"));
        if (qq != null) for (String quiz : qq.keySet()) {
            Map<Long, String> ans = cms.quizAnswers.get(c + ":" + quiz + ":" + me);
            if (ans != null && !ans.isEmpty()) {
                List<Object> qs = quizQuestions(c, num(quiz, 0));
                Map<String, Object> st = ans.size() >= qs.size() ? quizState(c, num(quiz, 0), qs, ans) : map("quiz_id", num(quiz, 0), "finished", false, "results", List.of());
                quizzes.add(st);
            }
        }
        Map<String, Object> data = map("bookings", new ArrayList<>(ud.bookings), "blocks", new ArrayList<>(ud.blocks),
                "exhibitor_favorites", new ArrayList<>(ud.exhibitors), "news_favorites", new ArrayList<>(ud.newsFavs),
                "person_favorites", new ArrayList<>(ud.persons), "notes", notes, "read_news", new ArrayList<>(ud.readNews),
                "location_visits", new ArrayList<>(ud.visits), "quiz", quizzes, "appointments", appointments, "ratings", ratings, "reminders", reminders);
        return out(map("unix_ts", ud.modifiedMs / 1000, "person_id", me, "convention_id", c, "data", data, "profile", cms.ranking(me, c)));
    }

    private static boolean add(Object action) { return "add".equals(action) || "update".equals(action); }

    private void apply(Map<String, Object> account, long c, Cms.UserData ud, Map<String, Object> body) {
        String me = str(account.get("person_id"));
        for (Object o : arr(body.get("blocks"))) {
            Map<String, Object> x = obj(o);
            String id = str(x.get("block_id"));
            if (find(c, "blocks", "block_id", num(id, -1)) == null) continue;
            if (add(x.get("action"))) ud.blocks.add(id); else if (!ud.bookings.contains(id)) ud.blocks.remove(id);
        }
        for (Object o : arr(body.get("exhibitor_favorites"))) {
            Map<String, Object> x = obj(o);
            if (add(x.get("action"))) ud.exhibitors.add(str(x.get("exhibitor_id"))); else ud.exhibitors.remove(str(x.get("exhibitor_id")));
        }
        for (Object o : arr(body.get("person_favorites"))) {
            Map<String, Object> x = obj(o);
            String p = str(x.get("person_id"));
            if (add(x.get("action"))) { ud.persons.add(p); cms.award(account, c, "fav:" + p, cms.multiplier(c, "member_favorites")); } else ud.persons.remove(p);
        }
        for (Object o : arr(body.get("news_favorites"))) ud.newsFavs.add(num(o, 0));
        for (Object o : arr(body.get("read_news"))) ud.readNews.add(str(o));
        for (Object o : arr(body.get("notes"))) {
            Map<String, Object> x = obj(o);
            long ev = num(x.get("event_id"), -1);
            if (!add(x.get("action"))) { ud.notes.remove(ev); continue; }
            long mod = num(x.get("modified_unix_ts"), now());
            Map<String, Object> old = ud.notes.get(ev);
            if (old != null && num(old.get("modified_unix_ts"), 0) > mod) continue;
            ud.notes.put(ev, map("event_id", ev, "modified", LocalDateTime.ofInstant(Instant.ofEpochSecond(mod > 100000000000L ? mod / 1000 : mod), cms.zone()).format(Cms.DT),
                    "text", x.get("text") == null ? "" : x.get("text"), "modified_unix_ts", mod));
        }
        for (Object o : arr(body.get("ratings"))) {
            Map<String, Object> x = obj(o);
            long ev = num(x.get("event_id"), -1), rating = num(x.get("er_rating"), 0);
            if (rating >= 1 && rating <= 5) { ud.ratings.put(ev, rating); cms.award(account, c, "rate:" + ev, cms.multiplier(c, "rate_event")); }
        }
        for (Object o : arr(body.get("appointments"))) {
            Map<String, Object> x = obj(o);
            Long id = x.get("appointment_id") == null ? null : num(x.get("appointment_id"), -1);
            if ("remove".equals(x.get("action"))) {
                if (id != null) ud.appointments.remove(id);
                else ud.appointments.values().removeIf(v -> Objects.equals(v.get("title"), x.get("title")) && Objects.equals(v.get("start"), seconds(x.get("start"))));
                continue;
            }
            if (id == null || !ud.appointments.containsKey(id)) id = cms.newId();
            ud.appointments.put(id, map("appointment_id", id, "day_id", num(x.get("day_id"), -1), "title", str(x.get("title")) == null ? "" : x.get("title"),
                    "text", str(x.get("text")) == null ? "" : x.get("text"), "start", x.get("start") == null ? "" : seconds(x.get("start")), "end", seconds(x.get("end")),
                    "modified_unix_ts", String.valueOf(now())));
        }
        for (Object o : arr(body.get("reminders"))) {
            Map<String, Object> x = obj(o);
            Long block = num(x.get("block_id"), -1) > 0 ? num(x.get("block_id"), -1) : null;
            Long appt = x.get("individual_appointments_id") == null ? null : num(x.get("individual_appointments_id"), -1);
            ud.reminders.values().removeIf(v -> Objects.equals(v.get("block_id"), block) && Objects.equals(v.get("individual_appointments_id"), appt));
            if (!add(x.get("action"))) continue;
            long id = cms.newId();
            ud.reminders.put(id, map("reminder_id", id, "person_id", me, "convention_id", c, "block_id", block, "individual_appointments_id", appt,
                    "remind_span", num(x.get("remind_span"), 15), "sent", "no"));
        }
        ud.modifiedMs = System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ booking

    /** An appointment time as the CMS keeps it, "HH:mm:ss"; the app sends "HH:mm". */
    private static Object seconds(Object time) {
        return time instanceof String && ((String) time).length() == 5 ? time + ":00" : time;
    }

    private long[] blockTimes(long c, Map<String, Object> block) {
        Map<String, Object> day = find(c, "days", "day_id", num(block.get("day_id"), -1));
        LocalDate d = LocalDate.parse(str(day.get("day_date")));
        String st = str(block.get("block_start")), en = str(block.get("block_end"));
        long s = d.atTime(java.time.LocalTime.parse(st)).atZone(cms.zone()).toEpochSecond();
        long e = en == null || en.isEmpty() || en.equals("null") ? s + 3600 : d.atTime(java.time.LocalTime.parse(en)).atZone(cms.zone()).toEpochSecond();
        return new long[]{s, e};
    }

    private Cms.Res book(String conv, String session) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        String id = str(req.body().get("block_id"));
        Map<String, Object> block = find(c, "blocks", "block_id", num(id, -1));
        if (block == null) throw fail(404, "block not found");
        if (!Boolean.TRUE.equals(obj(cms.config(c).get("features")).get("booking"))) throw fail(409, "booking disabled");
        String state = str(block.get("booking"));
        if (state == null || state.isEmpty() || state.equals("disabled")) throw fail(409, "booking disabled");
        long[] t = blockTimes(c, block);
        if (state.equals("closed") || now() >= t[0]) throw fail(409, "booking closed");
        Cms.UserData ud = ud(account, c);
        if (ud.bookings.contains(id)) return ok();
        for (String other : ud.bookings) {
            long[] o = blockTimes(c, find(c, "blocks", "block_id", num(other, -1)));
            if (o[0] < t[1] && t[0] < o[1]) throw fail(409, "booking at the same time");
        }
        long seats = num(obj(cms.extra(c).getOrDefault("booking_seats", Map.of())).get(id), Long.MAX_VALUE), taken = 0;
        for (Map.Entry<String, Cms.UserData> e : cms.userData.entrySet()) if (e.getKey().startsWith(c + ":") && e.getValue().bookings.contains(id)) taken++;
        if (taken >= seats) throw fail(424, "booked out");
        ud.bookings.add(id);
        ud.blocks.add(id);
        ud.modifiedMs = System.currentTimeMillis();
        return ok();
    }

    private Cms.Res cancelBooking(String conv, String session, String id) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        Map<String, Object> block = find(c, "blocks", "block_id", num(id, -1));
        Cms.UserData ud = ud(account, c);
        if (block == null || !ud.bookings.contains(id)) throw fail(404, "booking not found");
        if ("closed".equals(block.get("booking")) || now() >= blockTimes(c, block)[0]) throw fail(409, "booking closed");
        ud.bookings.remove(id);
        ud.blocks.remove(id);
        ud.modifiedMs = System.currentTimeMillis();
        return ok();
    }

    // ------------------------------------------------------------------ notifications

    private Cms.Res notifications(String conv, String session) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        String me = account == null ? null : str(account.get("person_id"));
        Set<Long> read = cms.notificationRead.getOrDefault(c + ":" + me, Set.of());
        List<Object> groups = account == null ? List.of() : arr(account.get("groups"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : cms.notifications.get(c)) {
            if (n.get("person_id") != null && !n.get("person_id").equals(me)) continue;
            if (n.get("groups") != null && !arr(n.get("groups")).isEmpty()) {
                boolean in = false;
                for (Object g : arr(n.get("groups"))) if (groups.contains(str(g))) in = true;
                if (!in) continue;
            }
            out.add(notification(c, n, read));
        }
        if (account != null) {
            Cms.UserData ud = ud(account, c);
            for (Map<String, Object> rem : ud.reminders.values()) {
                long start;
                String title;
                if (rem.get("block_id") != null) {
                    Map<String, Object> block = find(c, "blocks", "block_id", num(rem.get("block_id"), -1));
                    if (block == null) continue;
                    start = blockTimes(c, block)[0];
                    Map<String, Object> ev = find(c, "events", "event_id", num(block.get("event_id"), -1));
                    title = ev == null ? "" : str(Cms.localize(ev.get("event_name"), lang));
                } else {
                    Map<String, Object> ap = ud.appointments.get(num(rem.get("individual_appointments_id"), -1));
                    if (ap == null) continue;
                    try { start = LocalDate.parse(str(find(c, "days", "day_id", num(ap.get("day_id"), -1)).get("day_date"))).atTime(java.time.LocalTime.parse(str(ap.get("start")))).atZone(cms.zone()).toEpochSecond(); } catch (RuntimeException e) { continue; }
                    title = str(ap.get("title"));
                }
                long due = start - num(rem.get("remind_span"), 15) * 60;
                if (due > now()) continue;
                long id = num(rem.get("reminder_id"), 0);
                out.add(notification(c, map("notification_id", id, "unix_ts", due, "type", "reminder", "title", title, "message", title,
                        "reference_id", str(rem.get("block_id") != null ? rem.get("block_id") : rem.get("individual_appointments_id")),
                        "meta", rem.get("block_id") != null ? "block" : "appointment"), read));
            }
        }
        return out(Cms.localize(map("timestamp", now(), "old_unix_ts", now() - 30 * 86400, "date_unix_ts", now(), "convention_id", c, "data", out), lang));
    }

    private static Map<String, Object> notification(long c, Map<String, Object> n, Set<Long> read) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"notification_id", "unix_ts", "type", "title", "message", "image", "link", "deleted", "version",
                "reference_id", "key", "from_id", "from_firstname", "from_lastname", "read_ts", "convention_id", "groups", "meta"}) m.put(k, n.get(k));
        m.putIfAbsent("convention_id", c);
        if (m.get("convention_id") == null) m.put("convention_id", c);
        if (m.get("deleted") == null) m.put("deleted", "no");
        if (m.get("type") == null) m.put("type", "push");
        if (m.get("message") == null) m.put("message", "");
        long id = num(n.get("notification_id"), 0);
        if (read.contains(id)) m.put("read_ts", String.valueOf(now()));
        return m;
    }

    private Cms.Res notificationsRead(String conv, String session) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        Set<Long> read = cms.notificationRead.computeIfAbsent(c + ":" + account.get("person_id"), k -> new HashSet<>());
        for (Object o : arr(req.body().get("read"))) read.add(num(o, -1));
        return ok();
    }

    // ------------------------------------------------------------------ push

    private Cms.Res registerPush(String session) {
        Map<String, Object> body = req.body();
        String token = str(body.get("token"));
        if (token == null || token.isEmpty()) throw fail(400, "token missing");
        Map<String, Object> account = session == null ? null : cms.user(session);
        Map<String, Object> reg = new LinkedHashMap<>(body);
        reg.put("person_id", account == null ? null : account.get("person_id"));
        reg.put("unix_ts", now());
        cms.pushRegistrations.put(token, reg);
        return out(map("success", true));
    }

    private Cms.Res unregisterPush(String token) {
        if (cms.pushRegistrations.remove(token) == null) throw fail(404, "token not registered");
        return ok();
    }

    // ------------------------------------------------------------------ chat

    private Map<String, Object> chatEntry(Map<String, Object> m, String me) {
        String partner = me.equals(m.get("from_id")) ? str(m.get("to_id")) : str(m.get("from_id"));
        Map<String, Object> p = cms.account(partner);
        Map<String, Object> e = new LinkedHashMap<>(m);
        e.put("partner", partner);
        e.put("person_firstname", p == null ? "" : p.get("person_firstname"));
        e.put("person_lastname", p == null ? "" : p.get("person_lastname"));
        return e;
    }

    private List<Map<String, Object>> myMessages(long c, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : cms.messages)
            if (num(m.get("convention_id"), 0) == c && (me.equals(m.get("from_id")) || me.equals(m.get("to_id")))) out.add(m);
        return out;
    }

    private Cms.Res chat(String session, String conv, String partner) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        String me = str(account.get("person_id"));
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : myMessages(c, me)) {
            Map<String, Object> e = chatEntry(m, me);
            if (partner == null) last.put(str(e.get("partner")), e);
            else if (partner.equals(e.get("partner"))) out.add(e);
        }
        if (partner == null) out.addAll(last.values());
        return out(out);
    }

    private Cms.Res sendMessage(String session, String conv, String partner) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        String text = req.form().get("text");
        Map<String, Object> p = cms.account(partner);
        if (p == null || !cms.member(p, c)) throw fail(404, "partner not found");
        if (!"yes".equals(cms.convProfile(p, c).get("person_chat"))) throw fail(400, "chat disabled");
        if (text == null || text.trim().isEmpty()) throw fail(400, "text missing");
        long id = cms.newId(), ts = now();
        cms.messages.add(map("message_id", id, "convention_id", c, "from_id", account.get("person_id"), "to_id", partner, "text", text,
                "unix_ts", ts, "timestamp", LocalDateTime.ofInstant(Instant.ofEpochSecond(ts), cms.zone()).format(Cms.DT), "read_timestamp", null, "read_unix_ts", null));
        cms.push(c, partner, map("type", "chat", "not_id", String.valueOf(id), "chat_id", String.valueOf(id), "convention_id", String.valueOf(c),
                "from_id", account.get("person_id"), "to_id", partner, "text", text, "name", account.get("person_firstname") + " " + account.get("person_lastname")));
        return out(map("status", "ok", "id", String.valueOf(id)));
    }

    private Cms.Res syncChat(String session, String conv) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        String me = str(account.get("person_id"));
        Object body = req.json();
        Set<Long> ids = new HashSet<>();
        String partner = null;
        if (body instanceof List) for (Object o : (List<?>) body) ids.add(num(o, -1));
        else if (obj(body) != null) partner = str(obj(body).get("partner_id"));
        else throw fail(400, "list or object expected");
        long ts = now();
        Set<String> unread = new HashSet<>();
        for (Map<String, Object> m : myMessages(c, me)) {
            if (!me.equals(m.get("to_id"))) continue;
            if (m.get("read_timestamp") == null && (ids.contains(num(m.get("message_id"), -1)) || Objects.equals(partner, m.get("from_id")))) {
                m.put("read_timestamp", LocalDateTime.ofInstant(Instant.ofEpochSecond(ts), cms.zone()).format(Cms.DT));
                m.put("read_unix_ts", ts);
            }
            if (m.get("read_timestamp") == null) unread.add(str(m.get("from_id")));
        }
        return out(map("status", "ok", "unread_conversation_count", String.valueOf(unread.size())));
    }

    // ------------------------------------------------------------------ wall of ideas

    private Map<String, Object> wallOf(long c, String wallId) {
        Map<String, Object> w = find(c, "walls_of_ideas", "wall_id", num(wallId, -1));
        if (w == null) throw fail(404, "wall not found");
        return w;
    }

    private Cms.Res wall(String conv, String session, String wallId) {
        Map<String, Object> account = cms.user(session);
        long c = cms.convention(conv, session, account);
        long w = num(wallOf(c, wallId).get("wall_id"), 0);
        List<Map<String, Object>> posts = new ArrayList<>(cms.wallPosts.getOrDefault(w, List.of()));
        posts.sort((x, y) -> Long.compare(num(y.get("post_date_unix_ts"), 0), num(x.get("post_date_unix_ts"), 0)));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            Map<String, Object> e = new LinkedHashMap<>(p);
            List<Object> likes = arr(p.get("like_list"));
            e.put("likes", likes.size());
            e.put("like_list", likes);
            long comments = 0;
            for (Map<String, Object> q : posts) if (num(q.get("post_root_id"), -1) == num(p.get("post_id"), -2)) comments++;
            e.put("comments", comments);
            e.put("convention_id", c);
            e.put("likeable", account != null && account.get("person_id").equals(p.get("person_id")) ? "no" : "yes");
            Map<String, Object> author = "yes".equals(p.get("anonym")) ? null : cms.account(str(p.get("person_id")));
            for (String k : new String[]{"person_firstname", "person_lastname", "person_title", "person_photo", "person_thumbnail"})
                e.put(k, author == null ? "" : author.getOrDefault(k, ""));
            if ("yes".equals(p.get("anonym"))) e.put("person_id", "");
            e.remove("anonym");
            out.add(e);
        }
        return out(Cms.localize(out, lang));
    }

    private Cms.Res post(String conv, String session, String wallId) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        Map<String, Object> w = wallOf(c, wallId);
        long wid = num(w.get("wall_id"), 0);
        Map<String, Object> body = req.body();
        String text = str(body.get("text")) == null ? "" : str(body.get("text")), image = str(body.get("image"));
        if (text.trim().isEmpty() && (image == null || image.isEmpty())) throw fail(400, "empty post");
        boolean anonym = "yes".equals(body.get("anonym")) || "true".equals(body.get("anonym"));
        if (anonym && !"yes".equals(w.get("wall_post_anonymous"))) throw fail(400, "anonymous posts not allowed");
        Long parent = body.get("parent_id") == null ? null : num(body.get("parent_id"), -1);
        Long root = null;
        if (parent != null) {
            Map<String, Object> pp = null;
            for (Map<String, Object> p : cms.wallPosts.getOrDefault(wid, List.of())) if (num(p.get("post_id"), -1) == parent) pp = p;
            if (pp == null) throw fail(404, "post not found");
            root = pp.get("post_root_id") == null ? parent : num(pp.get("post_root_id"), parent);
        }
        long id = cms.newId();
        Map<String, Object> post = map("post_id", id, "post_text", text, "person_id", account.get("person_id"), "anonym", anonym ? "yes" : "no",
                "post_date_unix_ts", now(), "wall_id", wid, "post_root_id", root, "post_parent_id", parent, "like_list", new ArrayList<>());
        if (image != null && !image.isEmpty()) {
            try {
                String path = "/files/woi/" + id + ".jpg";
                cms.uploads.put(path, Base64.getMimeDecoder().decode(image.replaceFirst("^data:[^,]*,", "")));
                post.put("post_image", path);
                post.put("post_image_width", 640.0);
                post.put("post_image_height", 480.0);
                post.put("post_image_preview", map("mdpi", path, "hdpi", path, "xhdpi", path, "xxhdpi", path, "xxxhdpi", path));
            } catch (IllegalArgumentException e) {
                throw fail(400, "invalid image");
            }
        }
        cms.wallPosts.computeIfAbsent(wid, k -> new ArrayList<>()).add(post);
        cms.award(account, c, "woipost:" + id, cms.multiplier(c, "wall_of_idea_post"));
        return out(map("success", "ok", "id", id, "profile", cms.ranking(str(account.get("person_id")), c)));
    }

    private Cms.Res like(String conv, String session, String wallId) {
        Map<String, Object> account = cms.needUser(session);
        long c = cms.convention(conv, session, account);
        long wid = num(wallOf(c, wallId).get("wall_id"), 0);
        long pid = num(req.body().get("post"), -1);
        Map<String, Object> post = null;
        for (Map<String, Object> p : cms.wallPosts.getOrDefault(wid, List.of())) if (num(p.get("post_id"), -1) == pid) post = p;
        if (post == null) throw fail(404, "post not found");
        if (account.get("person_id").equals(post.get("person_id"))) throw fail(400, "own post");
        List<Object> likes = arr(post.get("like_list"));
        String me = str(account.get("person_id"));
        if (likes.contains(me)) likes.remove(me);
        else { likes.add(me); cms.award(account, c, "woilike:" + pid, cms.multiplier(c, "wall_of_idea_like")); }
        post.put("like_list", likes);
        Map<String, Object> res = cms.okWithProfile(account, c);
        res.put("likes", likes.size());
        return out(res);
    }
}
