// Stand-in for the app's backend API, which can't be had: the endpoints the app calls, over
// in-memory users, events, tickets, collections, wishes, comments and bookings, seeded from seed.json beside it.
// Backend serves it over HTTP/HTTPS; every call arrives here one at a time (callers hold the Api's lock).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the app's endpoint calls from in-memory maps filled by seed. handle settles all bookings
 * first, so unpaid ones past their window return their tickets, then turns a numeric id in the
 * path into {id}, drops routes in neither PUBLIC nor AUTH, finds the user by access_token or the
 * header token, checks that the named event, category or own booking exists, and dispatches. Each
 * Reply holds a code and either JSON infos or an error text. Lists pass through page, which sorts
 * by creation time, newest first unless order=asc. Images live in memory as bytes, placeholders as
 * one-colour PNGs.
 */
final class Api {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    static final long HOUR = 3600000L, CODE_LIFE = 10 * 60000L;
    static final Pattern ID_PATH = Pattern.compile("^(/v1/(?:events|event_classifies|bookings)/)(\\d{1,9})(?=/|$)");
    // the 47 method+path pairs ({id} numeric); nick_name and avatar also answer PUT
    static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList(
            "POST /v1/send_code", "POST /v2/send_code", "POST /v1/login/confirm_telphone",
            "PUT /v1/login/resetting_password", "POST /v2/login/tel_password_login",
            "GET /v2/login/tel_password_login", "POST /v2/login/tel_login", "POST /v2/registers/tel_registers",
            "GET /v2/registers/validate_telphone", "POST /v2/registers/third_party_account_bind",
            "POST /v2/registers/phone_wx_login", "GET /v1/wx/get_token",
            "GET /v1/events", "GET /v1/events/index_events", "GET /v1/events/not_expired_events",
            "GET /v1/events/expire_events", "GET /v1/event_classifies", "GET /v1/event_classifies/{id}/all_events",
            "GET /v1/event_classifies/{id}/not_expired_events", "GET /v1/event_classifies/{id}/expired_events",
            "GET /v1/events/{id}", "GET /v1/events/{id}/tickets", "GET /v1/events/{id}/event_comments"));
    static final Set<String> AUTH = new HashSet<String>(Arrays.asList(
            "GET /v1/users", "PUT /v1/users/password", "PUT /v1/users/telphone", "POST /v1/users/nick_name",
            "PUT /v1/users/nick_name", "POST /v1/users/avatar", "PUT /v1/users/avatar",
            "GET /v1/events/{id}/check_user_event_collection", "GET /v1/events/{id}/check_user_event_wish",
            "PUT /v1/events/{id}/collection_event", "PUT /v1/events/{id}/uncollection_event",
            "PUT /v1/events/{id}/wish_event", "PUT /v1/events/{id}/unwish_event",
            "PUT /v1/events/{id}/record_person_share_event", "GET /v1/events/user_event_collections",
            "GET /v1/events/user_wish_enrolments", "GET /v1/events/user_wish_holds", "GET /v1/events/user_wish_ends",
            "GET /v1/event_comments", "POST /v1/event_comments", "POST /v1/bookings", "GET /v1/bookings/{id}",
            "POST /v1/bookings/{id}/pay_app", "GET /v1/bookings/waiting_payment_bookings",
            "GET /v1/bookings/finish_bookings", "GET /v1/bookings/unfinish_bookings"));
    // which events a list shows, by time
    static final int ALL = 0, OPEN = 1, ENDED = 2, UPCOMING = 3, RUNNING = 4;

    static class Item { int id; long created; }
    static final class User extends Item { String phone, password, nick, details = "", avatar, wxNick, wxAvatar; }
    static final class Category extends Item { String name, icon; }
    static final class Event extends Item {
        int classify, organizer, views, collections, wishes, shares;
        String name, geo, address, province, city, district, lat, lng, description;
        boolean index;
        long start, end;
        final List<String> posters = new ArrayList<String>();
        final List<Ticket> tickets = new ArrayList<Ticket>();
    }
    static final class Ticket extends Item { Event event; String name, description; int price, total, remaining, sold; }
    static final class Comment extends Item { Event event; User person; String body; }
    static final class Booking extends Item {
        User person; Ticket ticket; int count, fee; String name, phone, email, serial, prepayId;
        long expires; boolean paid, released;
    }
    static final class Code { final String value; final long until; Code(String v, long u) { value = v; until = u; } }
    static final class Part { final String filename; final byte[] bytes; Part(String f, byte[] b) { filename = f; bytes = b; } }
    static final class Reply {
        final int code; final JsonElement infos; final String error;
        Reply(int code, JsonElement infos, String error) { this.code = code; this.infos = infos; this.error = error; }
    }

    final String base;
    final long payWindow, started = now();
    final SecureRandom random = new SecureRandom();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, User> tokens = new HashMap<String, User>();
    final Map<String, User> wxSessions = new HashMap<String, User>();
    final Map<String, String> pendingBinds = new HashMap<String, String>(); // sessionid -> verified phone without account
    final Map<String, Code> codes = new HashMap<String, Code>();
    final Map<String, Long> resetAllowed = new HashMap<String, Long>(); // phone -> until (after confirm_telphone)
    final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
    final Map<Integer, Ticket> tickets = new HashMap<Integer, Ticket>();
    final List<Comment> comments = new ArrayList<Comment>();
    final Map<Integer, Booking> bookings = new LinkedHashMap<Integer, Booking>();
    final Map<Integer, Set<Integer>> collected = new HashMap<Integer, Set<Integer>>(), wished = new HashMap<Integer, Set<Integer>>();
    final Map<String, List<?>> stripped = new HashMap<String, List<?>>(); // "<event id> posters|tickets" -> taken away
    int uploads;

    Api(String base, long payWindow) {
        this.base = base;
        this.payWindow = payWindow;
    }

    static long now() {
        return Clock.systemUTC().millis(); // not System.currentTimeMillis(): Robolectric fakes that in its sandbox
    }

    // ---------------------------------------------------------------- seed

    void seed(JsonObject s) {
        for (JsonElement el : s.getAsJsonArray("persons")) {
            JsonObject o = el.getAsJsonObject();
            User u = newUser(o.get("telphone").getAsString(), o.get("password").getAsString());
            u.nick = u.wxNick = o.get("nick_name").getAsString();
            u.details = o.get("details").getAsString();
        }
        for (JsonElement cl : s.getAsJsonArray("categories")) {
            JsonObject co = cl.getAsJsonObject();
            Category c = new Category();
            c.id = categories.size() + 1;
            c.created = started - 60 * 24 * HOUR + c.id * HOUR;
            c.name = co.get("name").getAsString();
            c.icon = image("category-" + c.id + ".png", co.get("color").getAsString());
            categories.put(c.id, c);
            for (JsonElement el : co.getAsJsonArray("events")) {
                JsonObject o = el.getAsJsonObject();
                Event e = new Event();
                e.id = events.size() + 1;
                e.created = started - 30 * 24 * HOUR + e.id * HOUR;
                e.classify = c.id;
                e.organizer = o.get("organizer").getAsInt();
                e.name = o.get("name").getAsString();
                e.start = started + (long) (o.get("start_hours").getAsDouble() * HOUR);
                e.end = started + (long) (o.get("end_hours").getAsDouble() * HOUR);
                e.geo = o.get("geo_address").getAsString();
                e.address = o.get("address").getAsString();
                e.province = o.get("province").getAsString();
                e.city = o.get("city").getAsString();
                e.district = o.get("district").getAsString();
                e.lat = o.get("latitude").getAsString();
                e.lng = o.get("longitude").getAsString();
                e.description = o.get("description").getAsString();
                e.index = o.get("is_show_index").getAsBoolean();
                e.views = o.get("view_count").getAsInt();
                for (JsonElement p : o.getAsJsonArray("posters")) {
                    e.posters.add(image("poster-" + e.id + "-" + (e.posters.size() + 1) + ".png", p.getAsString()));
                }
                for (JsonElement t : o.getAsJsonArray("tickets")) {
                    JsonObject to = t.getAsJsonObject();
                    Ticket k = new Ticket();
                    k.id = tickets.size() + 1;
                    k.created = e.created;
                    k.event = e;
                    k.name = to.get("name").getAsString();
                    k.description = to.get("description").getAsString();
                    k.price = to.get("price_cents").getAsInt();
                    k.total = k.remaining = to.get("total_votes").getAsInt();
                    e.tickets.add(k);
                    tickets.put(k.id, k);
                }
                events.put(e.id, e);
            }
        }
        for (JsonElement el : s.getAsJsonArray("comments")) {
            JsonObject o = el.getAsJsonObject();
            Comment c = new Comment();
            c.id = comments.size() + 1;
            c.event = events.get(o.get("event").getAsInt());
            c.person = users.get(o.get("person").getAsInt());
            c.body = o.get("body").getAsString();
            c.created = started + (long) (o.get("hours").getAsDouble() * HOUR);
            comments.add(c);
        }
    }

    User newUser(String phone, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.created = now();
        u.phone = phone;
        u.password = password;
        u.nick = u.wxNick = "用户" + phone.substring(phone.length() - 4);
        u.avatar = u.wxAvatar = image("avatar-" + u.id + ".png", String.format("#%06x", (u.id * 0x5f3a17 + 0x406080) & 0xffffff));
        users.put(u.id, u);
        return u;
    }

    String image(String name, String color) {
        images.put(name, png(Integer.parseInt(color.substring(1), 16)));
        return base + "/images/" + name;
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one request; null when the method+path is not one the app uses (HTTP 404). */
    Reply handle(String method, String path, Map<String, String> p, Map<String, Part> files, String headerToken) {
        for (Booking b : bookings.values()) settle(b);
        Matcher m = ID_PATH.matcher(path);
        int id = m.find() ? Integer.parseInt(m.group(2)) : 0;
        String route = method + " " + m.replaceFirst("$1{id}");
        boolean auth = AUTH.contains(route);
        if (!auth && !PUBLIC.contains(route)) return null;
        String token = p.get("access_token");
        User me = tokens.get(token == null || token.isEmpty() ? headerToken : token);
        if (auth && me == null) return err(20401, "登录已失效，请重新登录");
        Event ev = events.get(id);
        if (route.contains("/v1/events/{id}") && ev == null) return err(40004, "活动不存在");
        if (route.contains("/v1/event_classifies/{id}") && !categories.containsKey(id)) return err(40004, "分类不存在");
        Booking bk = bookings.get(id);
        if (route.contains("/v1/bookings/{id}") && (bk == null || bk.person != me)) return err(40004, "订单不存在");
        switch (route) {
            case "POST /v1/send_code": case "POST /v2/send_code": return sendCode(p.get("telphone"));
            case "POST /v1/login/confirm_telphone": return confirmTelphone(p);
            case "PUT /v1/login/resetting_password": return resetPassword(p);
            case "POST /v2/login/tel_password_login": case "GET /v2/login/tel_password_login": return passwordLogin(p);
            case "POST /v2/login/tel_login": return codeLogin(p);
            case "POST /v2/registers/tel_registers": return register(p);
            case "GET /v2/registers/validate_telphone": return validateTelphone(p);
            case "POST /v2/registers/third_party_account_bind": return bindAccount(p);
            case "POST /v2/registers/phone_wx_login": return wxLogin(p.get("sessionid"));
            case "GET /v1/wx/get_token": return getToken(p);
            case "GET /v1/users": return ok(200, userJson(me));
            case "PUT /v1/users/password": return changePassword(me, p);
            case "PUT /v1/users/telphone": return changePhone(me, p);
            case "POST /v1/users/nick_name": case "PUT /v1/users/nick_name": return changeNick(me, p.get("nick_name"));
            case "POST /v1/users/avatar": case "PUT /v1/users/avatar": return changeAvatar(me, files.get("avatar"));
            case "GET /v1/events": return eventList(p, 0, ALL, null);
            case "GET /v1/events/index_events": return indexEvents();
            case "GET /v1/events/not_expired_events": return eventList(p, 0, OPEN, null);
            case "GET /v1/events/expire_events": return eventList(p, 0, ENDED, null);
            case "GET /v1/event_classifies": return classifies();
            case "GET /v1/event_classifies/{id}/all_events": return eventList(p, id, ALL, null);
            case "GET /v1/event_classifies/{id}/not_expired_events": return eventList(p, id, OPEN, null);
            case "GET /v1/event_classifies/{id}/expired_events": return eventList(p, id, ENDED, null);
            case "GET /v1/events/{id}": ev.views++; return ok(200, detailJson(ev));
            case "GET /v1/events/{id}/check_user_event_collection": return ok(200, str("" + set(collected, me).contains(id)));
            case "GET /v1/events/{id}/check_user_event_wish": return ok(200, str("" + set(wished, me).contains(id)));
            case "PUT /v1/events/{id}/collection_event": if (set(collected, me).add(id)) ev.collections++; return ok(201, str("true"));
            case "PUT /v1/events/{id}/uncollection_event": if (set(collected, me).remove(id)) ev.collections--; return ok(201, str("true"));
            case "PUT /v1/events/{id}/wish_event": if (set(wished, me).add(id)) ev.wishes++; return ok(201, str("true"));
            case "PUT /v1/events/{id}/unwish_event": if (set(wished, me).remove(id)) ev.wishes--; return ok(201, str("true"));
            case "PUT /v1/events/{id}/record_person_share_event": ev.shares++; return ok(201, str("分享成功"));
            case "GET /v1/events/{id}/tickets": return tickets(ev);
            case "GET /v1/events/{id}/event_comments": return comments(p, ev, null);
            case "GET /v1/events/user_event_collections": return eventList(p, 0, ALL, set(collected, me));
            case "GET /v1/events/user_wish_enrolments": return eventList(p, 0, UPCOMING, set(wished, me));
            case "GET /v1/events/user_wish_holds": return eventList(p, 0, RUNNING, set(wished, me));
            case "GET /v1/events/user_wish_ends": return eventList(p, 0, ENDED, set(wished, me));
            case "GET /v1/event_comments": return comments(p, null, me);
            case "POST /v1/event_comments": return addComment(me, p);
            case "POST /v1/bookings": return book(me, p);
            case "GET /v1/bookings/{id}": return ok(200, bookingJson(bk));
            case "POST /v1/bookings/{id}/pay_app": return payApp(bk);
            case "GET /v1/bookings/waiting_payment_bookings": return bookingList(p, me, "waiting_payment");
            case "GET /v1/bookings/finish_bookings": return bookingList(p, me, "finish");
            case "GET /v1/bookings/unfinish_bookings": return bookingList(p, me, "unfinish");
            default: return null;
        }
    }

    static Reply ok(int code, JsonElement infos) { return new Reply(code, infos, null); }
    static Reply err(int code, String error) { return new Reply(code, null, error); } // no infos on errors
    static JsonPrimitive str(String s) { return new JsonPrimitive(s); }

    /** A JSON object from name, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    // ---------------------------------------------------------------- accounts

    Reply sendCode(String phone) {
        if (!isPhone(phone)) return err(40001, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, now() + CODE_LIFE));
        System.setProperty(Backend.SMS_PREFIX + phone, code);
        System.out.println("[backend] SMS to " + phone + ": verification code " + code);
        return ok(200, str("验证码已发送"));
    }

    boolean codeOk(String phone, String code) {
        Code c = phone == null ? null : codes.get(phone);
        return c != null && c.value.equals(code) && now() < c.until;
    }

    static boolean isPhone(String s) { return s != null && s.matches("1\\d{10}"); }

    static String passwordError(String password, String confirm) {
        if (password == null || password.isEmpty()) return "密码不能为空";
        return password.equals(confirm) ? null : "两次输入的密码不一致";
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    Reply confirmTelphone(Map<String, String> p) {
        String phone = p.get("telphone");
        if (!codeOk(phone, p.get("telphone_code"))) return err(40002, "验证码错误或已过期");
        if (byPhone(phone) == null) return err(20007, "该手机号未注册");
        resetAllowed.put(phone, now() + CODE_LIFE);
        return ok(200, str("验证成功"));
    }

    Reply resetPassword(Map<String, String> p) {
        String phone = p.get("telphone");
        Long until = phone == null ? null : resetAllowed.get(phone);
        if (until == null || now() > until) return err(40003, "请先验证手机号");
        String bad = passwordError(p.get("new_password"), p.get("confirm_password"));
        if (bad != null) return err(40001, bad);
        byPhone(phone).password = p.get("new_password");
        resetAllowed.remove(phone);
        return ok(201, str("密码重置成功"));
    }

    Reply passwordLogin(Map<String, String> p) {
        User u = byPhone(p.get("telphone"));
        if (u == null || !u.password.equals(p.get("password"))) return err(40001, "账号或密码错误");
        return ok(200, loginJson(u));
    }

    Reply codeLogin(Map<String, String> p) {
        String phone = p.get("telphone");
        if (!codeOk(phone, p.get("telphone_code"))) return err(40002, "验证码错误或已过期");
        User u = byPhone(phone);
        return u == null ? err(20007, "该手机号未注册") : ok(200, loginJson(u));
    }

    Reply register(Map<String, String> p) {
        String phone = p.get("telphone");
        if (!codeOk(phone, p.get("telphone_code"))) return err(40002, "验证码错误或已过期");
        if (byPhone(phone) != null) return err(40005, "该手机号已注册");
        String bad = passwordError(p.get("password"), p.get("confirm_password"));
        if (bad != null) return err(40001, bad);
        return ok(201, userJson(newUser(phone, p.get("password"))));
    }

    Reply validateTelphone(Map<String, String> p) {
        String session = p.get("sessionid"), phone = p.get("telphone");
        if (session == null || session.isEmpty()) return err(40001, "缺少微信授权");
        if (!codeOk(phone, p.get("telphone_code"))) return err(40002, "验证码错误或已过期");
        User u = byPhone(phone);
        if (u == null) {
            pendingBinds.put(session, phone);
            return ok(200, obj("token", ""));
        }
        wxSessions.put(session, u);
        return ok(200, loginJson(u));
    }

    Reply bindAccount(Map<String, String> p) {
        String session = p.get("sessionid"), phone = p.get("telphone");
        if (session == null || phone == null || !phone.equals(pendingBinds.get(session))) return err(40003, "请先验证手机号");
        if (byPhone(phone) != null) return err(40005, "该手机号已注册");
        String bad = passwordError(p.get("password"), p.get("confirm_password"));
        if (bad != null) return err(40001, bad);
        User u = newUser(phone, p.get("password"));
        wxSessions.put(session, u);
        pendingBinds.remove(session);
        return ok(200, userJson(u));
    }

    Reply wxLogin(String session) {
        User u = session == null ? null : wxSessions.get(session);
        return u == null ? err(40004, "微信账号未绑定手机号") : ok(200, loginJson(u));
    }

    Reply getToken(Map<String, String> p) { // never 20401
        User u = users.get(intOr(p.get("person_id"), 0));
        String password = p.get("password");
        if (u == null || password == null || !u.password.equals(password)) return err(40001, "账号或密码错误");
        return ok(200, str(issueToken(u)));
    }

    String issueToken(User u) {
        String t = hex(16);
        tokens.put(t, u);
        return t;
    }

    Reply changePassword(User me, Map<String, String> p) {
        if (!me.password.equals(p.get("old_password"))) return err(40001, "原密码错误");
        String bad = passwordError(p.get("new_password"), p.get("confirm_password"));
        if (bad != null) return err(40001, bad);
        me.password = p.get("new_password");
        return ok(201, str("密码修改成功"));
    }

    Reply changePhone(User me, Map<String, String> p) {
        String phone = p.get("telphone");
        if (!codeOk(phone, p.get("telphone_code"))) return err(40002, "验证码错误或已过期");
        User other = byPhone(phone);
        if (other != null && other != me) return err(40005, "该手机号已注册");
        me.phone = phone;
        return ok(201, userJson(me));
    }

    Reply changeNick(User me, String nick) {
        if (nick == null || nick.trim().isEmpty()) return err(40001, "昵称不能为空");
        me.nick = nick.trim();
        return ok(201, userJson(me));
    }

    Reply changeAvatar(User me, Part file) {
        if (file == null || file.bytes.length == 0) return err(40001, "请选择头像");
        String name = "upload-" + me.id + "-" + (++uploads) + (file.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        images.put(name, file.bytes);
        me.avatar = base + "/images/" + name;
        return ok(201, userJson(me));
    }

    // ---------------------------------------------------------------- events and comments

    Reply eventList(Map<String, String> p, int classify, int when, Set<Integer> only) {
        long now = now();
        List<Event> list = new ArrayList<Event>();
        for (Event e : events.values()) {
            if (classify != 0 && e.classify != classify || only != null && !only.contains(e.id)) continue;
            if (when == OPEN && e.end < now || when == ENDED && e.end >= now || when == UPCOMING && e.start <= now
                    || when == RUNNING && (e.start > now || e.end < now)) continue;
            list.add(e);
        }
        JsonArray a = new JsonArray();
        for (Event e : page(list, p)) a.add(eventJson(e));
        return ok(200, a);
    }

    Reply indexEvents() { // all banner events, no paging
        List<Event> list = new ArrayList<Event>();
        for (Event e : events.values()) if (e.index) list.add(e);
        JsonArray a = new JsonArray();
        for (Event e : page(list, Collections.<String, String>emptyMap(), Integer.MAX_VALUE)) a.add(eventJson(e));
        return ok(200, a);
    }

    Reply classifies() { // all, no paging
        JsonArray a = new JsonArray();
        for (Category c : categories.values()) {
            a.add(obj("id", c.id, "name", c.name, "avatar", obj("url", c.icon), "created_at", time(c.created)));
        }
        return ok(200, a);
    }

    Reply tickets(Event e) {
        JsonArray a = new JsonArray();
        for (Ticket t : e.tickets) {
            a.add(obj("id", t.id, "event_id", e.id, "name", t.name, "description", t.description,
                    "price_cents", t.price, "price_currency", "CNY", "total_votes", t.total, "quota", t.total,
                    "remaining_votes", t.remaining, "sold_votes", t.sold, "effective_start_date", time(e.start),
                    "effective_end_date", time(e.end), "created_at", time(t.created), "updated_at", time(t.created)));
        }
        return ok(200, a);
    }

    Reply comments(Map<String, String> p, Event event, User person) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) if (c.event == event || c.person == person) list.add(c);
        JsonArray a = new JsonArray();
        for (Comment c : page(list, p)) a.add(commentJson(c, person != null));
        return ok(200, a);
    }

    Reply addComment(User me, Map<String, String> p) {
        String body = p.get("comment[body]");
        Event e = events.get(intOr(p.get("comment[event_id]"), 0));
        if (e == null) return err(40004, "活动不存在");
        if (body == null || body.trim().isEmpty()) return err(40001, "评论内容不能为空");
        Comment c = new Comment();
        c.id = comments.size() + 1;
        c.created = now();
        c.event = e;
        c.person = me;
        c.body = body.trim();
        comments.add(c);
        return ok(201, commentJson(c, true));
    }

    // ---------------------------------------------------------------- bookings

    Reply book(User me, Map<String, String> p) {
        Ticket t = tickets.get(intOr(p.get("booking[event_ticket_id]"), 0));
        int count = intOr(p.get("booking[e_t_total]"), 0);
        String name = p.get("booking[applicant_real_name]"), phone = p.get("booking[applicant_telphone]");
        if (t == null) return err(40004, "票种不存在");
        if (t.event.end < now()) return err(40007, "活动已结束");
        if (count < 1) return err(40001, "购票数量不正确");
        if (count > t.remaining) return err(40006, "余票不足");
        if (name == null || name.trim().isEmpty() || !isPhone(phone)) return err(40001, "请填写正确的报名信息");
        Booking b = new Booking();
        b.id = bookings.size() + 1;
        b.created = now();
        b.expires = b.created + payWindow;
        b.person = me;
        b.ticket = t;
        b.count = count;
        b.fee = t.price * count;
        b.name = name.trim();
        b.phone = phone;
        b.email = p.containsKey("booking[applicant_email]") ? p.get("booking[applicant_email]") : "";
        b.serial = String.format("T%tY%<tm%<td%05d%04d", b.created, b.id, random.nextInt(10000));
        t.remaining -= count;
        t.sold += count;
        bookings.put(b.id, b);
        return ok(201, bookingJson(b));
    }

    /** An unpaid booking whose payment window has passed gives its tickets back (once). */
    void settle(Booking b) {
        if (!b.paid && !b.released && now() >= b.expires) {
            b.released = true;
            b.ticket.remaining += b.count;
            b.ticket.sold -= b.count;
        }
    }

    String status(Booking b) {
        return b.paid ? "finish" : b.released ? "unfinish" : "waiting_payment";
    }

    Reply payApp(Booking b) {
        if (b.paid) return err(40008, "订单已支付");
        if (b.released) return err(40009, "订单已失效");
        b.prepayId = "wx" + hex(14);
        TreeMap<String, String> pay = new TreeMap<String, String>();
        pay.put("appid", "YOUR_WX_APP_ID"); // the app id the app registers (Constant.APP_AD_WX)
        pay.put("partnerid", "1900000109");
        pay.put("prepayid", b.prepayId);
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", hex(16));
        pay.put("timestamp", "" + now() / 1000);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        pay.put("sign", md5(s.append("key=stand-in-merchant-key").toString()).toUpperCase());
        JsonObject o = bookingJson(b);
        for (Map.Entry<String, String> e : pay.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return ok(200, o);
    }

    /** The billing service's notice that a booking was paid (tests call it through Backend.markPaid). */
    boolean markPaid(int bookingId) {
        Booking b = bookings.get(bookingId);
        if (b == null) return false;
        settle(b);
        if (b.paid || b.released) return false;
        b.paid = true;
        System.out.println("[backend] booking " + bookingId + " paid");
        return true;
    }

    /** The payment window of an unpaid booking ends now (tests call it through Backend.expire). */
    boolean expire(int bookingId) {
        Booking b = bookings.get(bookingId);
        if (b == null || b.paid || b.released) return false;
        b.expires = now();
        settle(b);
        return true;
    }

    /** Takes an event's "posters" or "tickets" (ticket kinds) away, or gives them back when called again (tests call it
     *  through Backend.strip); bookings keep their ticket. */
    @SuppressWarnings("unchecked")
    boolean strip(int eventId, String what) {
        Event e = events.get(eventId);
        List<Object> list = (List<Object>) (e == null ? null : "posters".equals(what) ? e.posters : "tickets".equals(what) ? e.tickets : null);
        if (list == null) return false;
        List<?> kept = stripped.remove(eventId + " " + what);
        if (kept != null) {
            list.addAll(kept);
        } else {
            stripped.put(eventId + " " + what, new ArrayList<Object>(list));
            list.clear();
        }
        return true;
    }

    Reply bookingList(Map<String, String> p, User me, String status) {
        List<Booking> list = new ArrayList<Booking>();
        for (Booking b : bookings.values()) if (b.person == me && status(b).equals(status)) list.add(b);
        JsonArray a = new JsonArray();
        for (Booking b : page(list, p)) a.add(bookingJson(b));
        return ok(200, a);
    }

    // ---------------------------------------------------------------- JSON shapes

    JsonObject eventJson(Event e) {
        JsonArray posters = new JsonArray(), fees = new JsonArray();
        for (String url : e.posters) posters.add(obj("event_id", e.id, "avatar", obj("url", url)));
        for (Ticket t : e.tickets) fees.add(obj("id", t.id, "price_cents", t.price));
        return obj("id", e.id, "type", 0, "name", e.name, "event_classify_id", e.classify, "person_id", e.organizer,
                "start_time", time(e.start), "end_time", time(e.end), "geo_address", e.geo, "address", e.address,
                "province", e.province, "city", e.city, "district", e.district, "latitude", e.lat, "longitude", e.lng,
                "view_count", e.views, "collection_count", e.collections, "wish_count", e.wishes,
                "share_count", e.shares, "is_hide", false, "is_show_index", e.index, "description", e.description,
                "created_at", time(e.created), "updated_at", time(e.created), "event_posters", posters,
                "fee_event_tickets", fees);
    }

    JsonObject detailJson(Event e) {
        JsonObject o = eventJson(e);
        o.add("person", personJson(users.get(e.organizer)));
        Comment first = null;
        for (Comment c : comments) if (c.event == e && (first == null || c.created >= first.created)) first = c;
        if (first != null) o.add("first_comment", commentJson(first, false));
        return o;
    }

    JsonObject personJson(User u) {
        return obj("id", u.id, "nick_name", u.nick, "details", u.details, "avatar", obj("url", u.avatar));
    }

    JsonObject userJson(User u) {
        JsonArray social = new JsonArray();
        social.add(obj("id", u.id, "person_id", u.id, "nick", u.wxNick, "nickName", u.wxNick, "avatarUrl", u.wxAvatar,
                "gender", 0, "created_at", time(u.created), "updated_at", time(u.created)));
        return obj("id", u.id, "nick_name", u.nick, "real_name", "", "email", "", "telphone", u.phone,
                "details", u.details, "avatar", obj("url", u.avatar), "wx_avatar_img", u.wxAvatar, "im_token", "",
                "im_accid", "", "is_email_validate", false, "is_hide", false, "is_information_perfection", false,
                "created_at", time(u.created), "updated_at", time(u.created), "social_accounts", social);
    }

    JsonObject loginJson(User u) {
        JsonObject o = userJson(u);
        o.addProperty("token", issueToken(u));
        return o;
    }

    JsonObject commentJson(Comment c, boolean withEvent) {
        JsonObject o = obj("id", c.id, "type", 0, "body", c.body, "is_hide", false, "event_id", c.event.id,
                "person_id", c.person.id, "created_at", time(c.created), "updated_at", time(c.created),
                "person", personJson(c.person));
        if (withEvent) o.add("event", eventJson(c.event));
        return o;
    }

    JsonObject bookingJson(Booking b) {
        Ticket t = b.ticket;
        long rem = b.paid || b.released ? 0 : Math.max(0, (b.expires - now()) / 1000);
        return obj("id", b.id, "type", 0, "status", status(b), "is_hide", false, "person_id", b.person.id,
                "event_id", t.event.id, "event_ticket_id", t.id, "e_t_total", b.count, "total_fee_cents", b.fee,
                "total_fee_currency", "CNY", "pay_serial_number", b.serial, "rem_time", rem,
                "applicant_real_name", b.name, "applicant_telphone", b.phone, "applicant_email", b.email,
                "pre_pay_id_expired_at", time(b.expires), "created_at", time(b.created), "updated_at", time(b.created),
                "event_ticket", obj("id", t.id, "name", t.name, "description", t.description,
                        "price_cents", t.price, "price_currency", "CNY", "event", eventJson(t.event)));
    }

    // ---------------------------------------------------------------- helpers

    <T extends Item> List<T> page(List<T> list, Map<String, String> p) {
        return page(list, p, Math.min(100, Math.max(1, intOr(p.get("per_page"), 10))));
    }

    /** Sorted by created_at (desc unless order=asc), then page `page` of `per` items. */
    static <T extends Item> List<T> page(List<T> list, Map<String, String> p, int per) {
        final boolean asc = "asc".equals(p.get("order"));
        List<T> sorted = new ArrayList<T>(list);
        Collections.sort(sorted, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                int c = a.created != b.created ? Long.compare(a.created, b.created) : Integer.compare(a.id, b.id);
                return asc ? c : -c;
            }
        });
        long from = (Math.max(1, intOr(p.get("page"), 1)) - 1L) * per;
        if (from >= sorted.size()) return Collections.emptyList();
        return sorted.subList((int) from, (int) Math.min(sorted.size(), from + per));
    }

    static Set<Integer> set(Map<Integer, Set<Integer>> sets, User u) {
        Set<Integer> s = sets.get(u.id);
        if (s == null) sets.put(u.id, s = new HashSet<Integer>());
        return s;
    }

    static int intOr(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", x));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 16x16 PNG of one colour: the placeholder for posters, category icons and default avatars. */
    static byte[] png(int rgb) {
        int w = 16, row = 1 + 3 * w;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < raw.length; i++) {
            int x = i % row;
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw);
            d.close();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
