/*
 * Part of the stand-in for the app's own HTTP API server (see StubServer): the endpoints of /app/yl_api,
 * /app/user_api and the old /app/event_api, working on the in-memory data read from data.json.
 * Envelopes are {code, details, ...}, code 1 = success; 40040 = unknown token, 40041 = no login.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Answers the app's HTTP API calls from one in-memory JSON tree, read and changed in place for as
 * long as the object lives. The constructor first turns each event's relative times into epoch
 * seconds. handle then maps a path to one handler. Most handlers begin with user(c, ...) to find
 * the caller from the token parameter or the sid cookie that login stored in sessions, then read
 * or change the matching users, events or notices. Lists share sorted, slice and page for ordering
 * and paging. A handler stops with a Fail, which handle turns into a {code, details} answer.
 */
final class Api {

    /**
     * Error codes placed in the "code" field of a failed answer, next to ok's 1. export's write
     * failure uses 500, which is not among them.
     */
    static final int STALE_TOKEN = 40040, NOT_LOGGED_IN = 40041, BAD_INPUT = 40001, FULL = 40002,
            CLOSED = 40003, NOT_FOUND = 40004, ALREADY = 40005, NO_FORM = 40006, NOT_ORGANISER = 40030;
    /** Page size of search, recommend_list, event_attendees, event_users and the user's event lists. */
    static final int PAGE_SIZE = 4;
    /** Page size of notice_list and user_tickets (the app asks only for their first page). */
    static final int LONG_PAGE_SIZE = 10;
    /**
     * The order here is the order of the counts in load's notice_unread array: event, then system,
     * then comment.
     */
    static final List<String> NOTICE_TYPES = Arrays.asList("event", "system", "comment");
    /**
     * The only profile fields saveUserField will change; any other save_<field> answers status
     * "0".
     */
    static final List<String> USER_FIELDS = Arrays.asList("nick_name", "real_name", "phone", "phone_email",
            "birthday", "company", "profession", "address");

    /** One request: its parameters (query and form body), the base URL from its Host header, its cookie. */
    static final class Call {
        /**
         * Scheme and host the server was reached at; url, details and userTickets put it in front
         * of file and page paths.
         */
        final String base;
        /**
         * Raw Cookie header, which may be null; user() splits it on ";" to look for sid=.
         */
        final String cookie;
        final Map<String, String> params = new HashMap<>();
        /**
         * Left null unless login sets it to the new sid cookie.
         */
        String setCookie;

        Call(String base, String cookie) {
            this.base = base;
            this.cookie = cookie;
        }

        /**
         * Missing parameters read as "" and values are trimmed, so handlers test isEmpty() instead
         * of null.
         */
        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }
    }

    /**
     * Thrown by any handler to stop with an error code; handle catches it and answers {code,
     * details}, while saveUserField catches it itself to give its own error shape.
     */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String details) {
            super(details);
            this.code = code;
        }
    }

    final JsonObject data;
    private final File outbox;
    /** Login tokens and session cookie ids, each to its uid. */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Source of the ticket codes made by newCaptcha.
     */
    private final SecureRandom random = new SecureRandom();

    Api(JsonObject data, File outbox) {
        this.data = data;
        this.outbox = outbox;
        // "_about" is not part of the API data and is dropped before anything reads the tree.
        data.remove("_about");
        // Runs once, so every event in data.json must have start, end, deadline and published
        // strings; afterwards only the epoch-second fields exist, and search, signup, sorted and
        // saveEvent read those.
        for (JsonObject e : events()) {
            e.addProperty("start_time", at(e.remove("start").getAsString()));
            e.addProperty("end_time", at(e.remove("end").getAsString()));
            e.addProperty("signup_deadline", at(e.remove("deadline").getAsString()));
            e.addProperty("published_at", at(e.remove("published").getAsString()));
        }
    }

    /** "D HH:mm" (D days from today, local time) to epoch seconds. */
    private static long at(String relative) {
        // Example: "2 18:30" is 18:30 local time two days after today, and "-1 09:00" is 09:00
        // yesterday; parts[1] must be a time that LocalTime.parse reads, such as HH:mm.
        String[] parts = relative.trim().split("\\s+");
        return LocalDate.now().plusDays(Long.parseLong(parts[0])).atTime(LocalTime.parse(parts[1]))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The answer for path, or null for an unknown path. */
    JsonObject handle(String path, Call c) {
        // Checked first and outside the try, because saveUserField answers in its own shape and
        // handles its own Fail.
        if (path.startsWith("/app/user_api/save_")) {
            return saveUserField(path.substring("/app/user_api/save_".length()), c);
        }
        if (path.startsWith("/app/event_api/")) {
            // the old API names the event "eventId"; its answers are those of /app/yl_api
            if (c.params.containsKey("eventId")) {
                // The value is copied, not moved, so the old name also stays in params.
                c.params.put("event_id", c.params.get("eventId"));
            }
            // Example: "/app/event_api/event" becomes "/app/yl_api/event" and then takes that case
            // below.
            path = "/app/yl_api/" + path.substring("/app/event_api/".length());
        }
        try {
            switch (path) {
                case "/app/user_api/login": return login(c);
                case "/app/user_api/formdata": return formData(c);
                case "/app/yl_api/version_check": return versionCheck(c);
                case "/app/yl_api/load": return load(c);
                case "/app/yl_api/search": return search(c);
                case "/app/yl_api/recommend_list": return recommendList(c);
                case "/app/yl_api/event": return event(c);
                case "/app/yl_api/favorite": return favorite(c);
                case "/app/yl_api/event_signup": return signup(c);
                case "/app/yl_api/share_increase": return shareIncrease(c);
                case "/app/yl_api/event_attendees": return attendees(c);
                case "/app/yl_api/notice_list": return noticeList(c);
                case "/app/yl_api/notice_delete": return noticeDelete(c);
                case "/app/yl_api/user_events": return userEvents(c, "published");
                case "/app/yl_api/user_joined_events": return userEvents(c, "joined");
                case "/app/yl_api/user_favorites": return userEvents(c, "favorites");
                case "/app/yl_api/event_users": return eventUsers(c);
                case "/app/yl_api/export": return export(c);
                case "/app/yl_api/set_attachment_show": return setAttachmentShow(c);
                case "/app/yl_api/save_title":
                case "/app/yl_api/save_description":
                case "/app/yl_api/save_address":
                case "/app/yl_api/save_event_date": return saveEvent(c, path.substring("/app/yl_api/save_".length()));
                case "/app/yl_api/user_tickets": return userTickets(c);
                case "/app/yl_api/qa_list": return qaList();
                case "/app/yl_api/captcha_check": return captchaCheck(c);
                // null tells the caller the path is unknown, so it can answer in its own way.
                default: return null;
            }
        } catch (Fail f) {
            // Only Fail becomes an answer here; any other exception, such as a missing field in
            // data.json, reaches the caller of handle.
            return answer(f.code, f.getMessage());
        }
    }

    // ------------------------------------------------------------------ account

    private JsonObject login(Call c) {
        // Scans the users in order; the first one whose username and password both equal the
        // trimmed parameters logs in.
        for (JsonObject u : objects(data.getAsJsonArray("users"))) {
            if (str(u, "username").equals(c.get("username")) && str(u, "password").equals(c.get("password"))) {
                // Two separate random 32-hex ids both map to the same uid: the token is returned
                // for the app to send as a parameter, and the sid goes back as a cookie for web
                // pages.
                String token = UUID.randomUUID().toString().replace("-", "");
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, str(u, "uid"));
                sessions.put(sid, str(u, "uid"));
                c.setCookie = "sid=" + sid + "; Path=/";
                JsonObject user = new JsonObject();
                for (String key : Arrays.asList("uid", "nick_name", "phone", "profession", "real_name", "birthday",
                        "company", "address", "phone_email")) {
                    user.addProperty(key, str(u, key));
                }
                user.addProperty("avatar", url(c, str(u, "avatar")));
                JsonObject r = ok("Logged in");
                r.addProperty("authentication", true);
                r.addProperty("token", token);
                r.add("user", user);
                return r;
            }
        }
        // A failed login still gives a normal answer with code 40001 and authentication false, not
        // a Fail.
        JsonObject r = answer(BAD_INPUT, "Wrong user name or password");
        r.addProperty("authentication", false);
        return r;
    }

    private JsonObject formData(Call c) {
        // Login is optional, but user() still fails with 40040 when an unknown token is sent.
        user(c, false);
        JsonObject form = new JsonObject();
        form.add("profession_list", data.getAsJsonObject("professions").deepCopy());
        JsonObject r = ok("");
        r.add("data", form);
        return r;
    }

    /** POST /app/user_api/save_<field>: answers {status:"1"}, or {error:{code}} as EditUserInfoActivity reads. */
    private JsonObject saveUserField(String field, Call c) {
        JsonObject r = new JsonObject();
        String uid;
        try {
            uid = user(c, true);
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            // The code goes out as a string, e.g. "40041" when nobody is logged in.
            error.addProperty("code", String.valueOf(f.code));
            error.addProperty("message", f.getMessage());
            r.add("error", error);
            return r;
        }
        // The parameter must be present, but it may be empty, so an empty value clears the stored
        // field.
        if (!USER_FIELDS.contains(field) || !c.params.containsKey(field)) {
            r.addProperty("status", "0");
            return r;
        }
        userById(uid).addProperty(field, c.get(field));
        r.addProperty("status", "1");
        return r;
    }

    // ------------------------------------------------------------------ start, home, search

    private JsonObject versionCheck(Call c) {
        int version;
        try {
            // A missing or non-numeric version counts as 0, which forces an update whenever
            // min_version is above 0; e.g. version 12 with min_version 15 gives force_update 1.
            version = Integer.parseInt(c.get("version"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        JsonObject r = ok("");
        r.addProperty("force_update", version < data.get("min_version").getAsInt() ? 1 : 0);
        return r;
    }

    private JsonObject load(Call c) {
        // With nobody logged in uid is null, no notice's user equals it, and all three counts are
        // "0".
        String uid = user(c, false);
        JsonArray unread = new JsonArray();
        for (String type : NOTICE_TYPES) {
            int count = 0;
            for (JsonObject n : objects(data.getAsJsonArray("notices"))) {
                if (str(n, "user").equals(uid) && str(n, "type").equals(type) && str(n, "is_read").equals("0")) {
                    count++;
                }
            }
            unread.add(String.valueOf(count));
        }
        JsonObject r = ok("");
        r.add("notice_unread", unread);
        // withUrls and deepCopy hand out copies, so nothing done to the answer can change the
        // stored data.
        r.add("filter_tags", withUrls(c, data.getAsJsonArray("filter_tags"), "image"));
        r.add("slideshow", withUrls(c, data.getAsJsonArray("slideshow"), "image"));
        r.add("cities", data.getAsJsonArray("cities").deepCopy());
        r.add("hot_keywords", data.getAsJsonArray("hot_keywords").deepCopy());
        return r;
    }

    /** q: title contains (any case); d: a label of R.array.filteringDate; city; tag: a filter tag id. */
    private JsonObject search(Call c) {
        user(c, false);
        // An empty q is contained in every title, so it matches all events.
        String q = c.get("q").toLowerCase(Locale.ROOT);
        String city = c.get("city");
        String tag = c.get("tag");
        // The date test keeps events that overlap the range, not just those starting in it: with
        // "Today", an event from 20:00 yesterday to 01:00 today passes because it ends after
        // midnight.
        long[] range = dateRange(c.get("d"));
        List<JsonObject> found = sorted(e -> str(e, "title").toLowerCase(Locale.ROOT).contains(q)
                && (city.isEmpty() || str(e, "city").equals(city))
                && (tag.isEmpty() || has(e.getAsJsonArray("tags"), tag))
                && (range == null || (num(e, "start_time") < range[1] && num(e, "end_time") >= range[0])));
        JsonObject r = page(c, found, PAGE_SIZE, e -> summary(c, e));
        // exist is about the whole result, not the requested page; a page past the end can be
        // empty while exist is 1.
        r.addProperty("exist", found.isEmpty() ? 0 : 1);
        return r;
    }

    /** The days a date label covers, [from, to) in epoch seconds; null for "" (all dates). */
    private static long[] dateRange(String label) {
        LocalDate today = LocalDate.now();
        // with(MONDAY) stays inside the current Monday-to-Sunday week, so on a Sunday it moves
        // back six days.
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate from;
        LocalDate to;
        switch (label) {
            case "Today": from = today; to = today.plusDays(1); break;
            case "Tomorrow": from = today.plusDays(1); to = today.plusDays(2); break;
            case "This week": from = monday; to = monday.plusDays(7); break;
            // Saturday and Sunday of the current week: Monday plus 5 up to the following Monday.
            case "This weekend": from = monday.plusDays(5); to = monday.plusDays(7); break;
            case "This month": from = today.withDayOfMonth(1); to = from.plusMonths(1); break;
            // Labels must equal these English strings exactly; "" and any other label give no date
            // filter.
            default: return null;
        }
        ZoneId zone = ZoneId.systemDefault();
        return new long[] {from.atStartOfDay(zone).toEpochSecond(), to.atStartOfDay(zone).toEpochSecond()};
    }

    private JsonObject recommendList(Call c) {
        user(c, false);
        // An event without a "recommended" field, or with false, is left out.
        return page(c, sorted(e -> e.has("recommended") && e.get("recommended").getAsBoolean()), PAGE_SIZE,
                e -> summary(c, e));
    }

    // ------------------------------------------------------------------ the event page

    private JsonObject event(Call c) {
        String uid = user(c, false);
        JsonObject e = event(c.get("event_id"));
        // Views by anyone but the owner count, logged-out callers included (str gives "" for a
        // missing owner, which never equals a null uid); the count is raised before details copies
        // it, so the answer shows the new value.
        if (!str(e, "owner").equals(uid)) {
            e.addProperty("view_count", num(e, "view_count") + 1);
        }
        JsonObject r = ok("");
        r.addProperty("login", uid != null);
        r.add("event", details(c, e, uid));
        return r;
    }

    private JsonObject details(Call c, JsonObject e, String uid) {
        JsonObject d = new JsonObject();
        for (String key : Arrays.asList("id", "title", "description", "province", "city", "location", "longitude",
                "latitude", "start_time", "end_time", "signup_deadline", "published_at", "max_user_num", "price",
                "view_count", "share_count", "attachment_show")) {
            // str turns numbers into strings, so the app receives every one of these fields as a
            // string.
            d.addProperty(key, str(e, key));
        }
        d.addProperty("poster", url(c, str(e, "poster")));
        d.addProperty("url", c.base + "/events/" + str(e, "id"));
        JsonArray signups = e.getAsJsonArray("signups");
        // signup_num and payment_num are both the number of sign-ups, paid or not.
        d.addProperty("signup_num", String.valueOf(signups.size()));
        d.addProperty("payment_num", String.valueOf(signups.size()));
        d.addProperty("favorite_count", String.valueOf(e.getAsJsonArray("favorites").size()));
        int signedIn = 0;
        for (JsonObject s : objects(signups)) {
            signedIn += s.get("signin").getAsBoolean() ? 1 : 0;
        }
        d.addProperty("signin_num", String.valueOf(signedIn));
        JsonObject mine = signupOf(e, uid);
        d.addProperty("is_signup", mine != null);
        d.addProperty("is_signin", mine != null && mine.get("signin").getAsBoolean());
        // Only a price of exactly "0.00" counts as free; otherwise the sign-up's own paid flag
        // decides.
        d.addProperty("is_paid", mine != null && (str(e, "price").equals("0.00") || mine.get("paid").getAsBoolean()));
        d.addProperty("is_favorited", uid != null && has(e.getAsJsonArray("favorites"), uid));
        JsonObject owner = new JsonObject();
        owner.addProperty("user_id", str(e, "owner"));
        d.add("owner", owner);
        JsonArray attachments = new JsonArray();
        // Attachments are listed only to the owner or when attachment_show is "1"; otherwise an
        // empty array is sent.
        if (str(e, "owner").equals(uid) || str(e, "attachment_show").equals("1")) {
            for (JsonObject a : objects(e.getAsJsonArray("attachments"))) {
                JsonObject item = new JsonObject();
                item.addProperty("filename", str(a, "filename"));
                item.addProperty("url", url(c, str(a, "file")));
                attachments.add(item);
            }
        }
        d.add("attachments", attachments);
        d.add("guests", withUrls(c, e.getAsJsonArray("guests"), "avatar"));
        // up to 3 other events sharing a tag, soonest first
        JsonArray interest = new JsonArray();
        // The o != e test compares references, which works because sorted returns the same objects
        // that are stored in data.
        for (JsonObject other : sorted(o -> o != e && sharesTag(o, e))) {
            if (interest.size() < 3) {
                interest.add(summary(c, other));
            }
        }
        d.add("interest_events", interest);
        // forms is present only for events that take sign-ups in the app; signup answers 40006 for
        // the others.
        if (e.has("forms")) {
            d.add("forms", e.getAsJsonArray("forms").deepCopy());
        }
        return d;
    }

    private JsonObject favorite(Call c) {
        String uid = user(c, true);
        JsonArray favorites = event(c.get("event_id")).getAsJsonArray("favorites");
        // Toggles: JsonArray.remove removes an equal element and tells whether one was there, so a
        // second call undoes the first.
        boolean removed = favorites.remove(new JsonPrimitive(uid));
        if (!removed) {
            favorites.add(uid);
        }
        JsonObject r = ok(removed ? "Removed from favourites" : "Saved to favourites");
        r.addProperty("is_favorited", removed ? 0 : 1);
        return r;
    }

    /** event_id, published_at, then per form field "<id>" (choices: "<id>[]", values joined by ",") = answer. */
    private JsonObject signup(Call c) {
        String uid = user(c, true);
        JsonObject e = event(c.get("event_id"));
        // The checks run in this order and each stops the call, so, for example, a user already
        // signed up to a closed event gets 40005, not 40003.
        if (!e.has("forms")) {
            throw new Fail(NO_FORM, "This event takes sign-ups on its own web page");
        }
        if (signupOf(e, uid) != null) {
            throw new Fail(ALREADY, "You have already signed up for this event");
        }
        if (System.currentTimeMillis() / 1000 > num(e, "signup_deadline")) {
            throw new Fail(CLOSED, "Sign-up for this event has closed");
        }
        long max = num(e, "max_user_num");
        // max_user_num 0 means no limit; e.g. with max 20, the 21st sign-up is refused.
        if (max != 0 && e.getAsJsonArray("signups").size() >= max) {
            throw new Fail(FULL, "This event is full");
        }
        JsonArray info = new JsonArray();
        for (JsonObject form : objects(e.getAsJsonArray("forms"))) {
            String id = str(form, "id");
            // Multi-choice answers arrive as "<id>[]" and take precedence over a plain "<id>" with
            // the same id.
            String value = c.params.containsKey(id + "[]") ? c.get(id + "[]") : c.get(id);
            if (value.isEmpty() && str(form, "required").equals("1")) {
                throw new Fail(BAD_INPUT, "Please fill in " + str(form, "name"));
            }
            // Types "2" and "3" are choice fields: each comma-separated part, trimmed, must be one
            // of the form's elements, so "A, B" passes when the elements hold "A" and "B".
            if (!value.isEmpty() && (str(form, "type").equals("2") || str(form, "type").equals("3"))) {
                for (String choice : value.split(",")) {
                    if (!has(form.getAsJsonArray("elements"), choice.trim())) {
                        throw new Fail(BAD_INPUT, "No such choice for " + str(form, "name") + ": " + choice);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("key", str(form, "name"));
            // The answer is stored exactly as sent, commas and all, under the field's name; export
            // later uses that name as a column.
            answer.addProperty("value", value);
            info.add(answer);
        }
        JsonObject s = new JsonObject();
        s.addProperty("user", uid);
        s.addProperty("paid", false);
        s.addProperty("signin", false);
        s.addProperty("captcha", newCaptcha());
        s.add("info", info);
        // The sign-up is appended only after every field has passed, so a rejected form leaves no
        // trace.
        e.getAsJsonArray("signups").add(s);
        return ok(str(e, "price").equals("0.00") ? "Signed up" : "Signed up, please pay " + str(e, "price"));
    }

    private JsonObject shareIncrease(Call c) {
        // No login is required; only an unknown token is refused.
        user(c, false);
        JsonObject e = event(c.get("event_id"));
        e.addProperty("share_count", num(e, "share_count") + 1);
        return ok("");
    }

    private JsonObject attendees(Call c) {
        user(c, false);
        // Sign-ups are paged in the order they were made; userById fails with 40004 if one names a
        // user that is not in users.
        return page(c, objects(event(c.get("event_id")).getAsJsonArray("signups")), PAGE_SIZE, s -> {
            JsonObject u = userById(str(s, "user"));
            JsonObject item = new JsonObject();
            item.addProperty("avatar", url(c, str(u, "avatar")));
            item.addProperty("nick_name", str(u, "nick_name"));
            return item;
        });
    }

    /** A plain web page of the event: the event's "url" (share link, pay page). */
    String eventPage(String id) {
        for (JsonObject e : events()) {
            if (str(e, "id").equals(id)) {
                return "<html><head><meta charset=\"utf-8\"><title>" + str(e, "title") + "</title></head><body><h1>"
                        + str(e, "title") + "</h1>" + str(e, "description") + "</body></html>";
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ notices

    /** The caller's notices of one type, each with its is_read; the listed ones then count as read. */
    private JsonObject noticeList(Call c) {
        // The type is not checked against NOTICE_TYPES; an unknown type simply lists nothing.
        String uid = user(c, true);
        String type = c.get("type");
        List<JsonObject> notices = new ArrayList<>();
        for (JsonObject n : objects(data.getAsJsonArray("notices"))) {
            if (str(n, "user").equals(uid) && str(n, "type").equals(type)) {
                notices.add(n);
            }
        }
        // The page is built before the notices are marked read, so the answer shows each notice's
        // is_read from before this call.
        JsonObject r = page(c, notices, LONG_PAGE_SIZE, n -> {
            JsonObject item = new JsonObject();
            for (String key : Arrays.asList("id", "title", "content", "is_read")) {
                item.addProperty(key, str(n, key));
            }
            return item;
        });
        // Only the notices on the returned page are marked read; those on later pages stay unread
        // until they are listed.
        for (JsonObject n : slice(c, notices, LONG_PAGE_SIZE)) {
            n.addProperty("is_read", "1");
        }
        return r;
    }

    private JsonObject noticeDelete(Call c) {
        String uid = user(c, true);
        JsonArray notices = data.getAsJsonArray("notices");
        // objects() loops over a copy, so removing from the JsonArray inside the loop is fine, and
        // the method returns at once after the first removal.
        for (JsonObject n : objects(notices)) {
            // Another user's notice with the same id is treated as not found.
            if (str(n, "id").equals(c.get("notice_id")) && str(n, "user").equals(uid)) {
                notices.remove(n);
                return ok("Deleted");
            }
        }
        throw new Fail(NOT_FOUND, "No such notice");
    }

    // ------------------------------------------------------------------ my events, organiser's calls

    private JsonObject userEvents(Call c, String list) {
        String uid = user(c, true);
        // Any value other than "published" or "joined" selects favourites; handle only ever passes
        // these three.
        List<JsonObject> events = sorted(e -> list.equals("published") ? str(e, "owner").equals(uid)
                : list.equals("joined") ? signupOf(e, uid) != null
                : has(e.getAsJsonArray("favorites"), uid));
        return page(c, events, PAGE_SIZE, e -> summary(c, e));
    }

    private JsonObject eventUsers(Call c) {
        String uid = user(c, true);
        // Only the organiser gets the list, and unlike attendees it includes the check-in flag and
        // the form answers.
        JsonObject e = ownEvent(c, uid);
        return page(c, objects(e.getAsJsonArray("signups")), PAGE_SIZE, s -> {
            JsonObject u = userById(str(s, "user"));
            JsonObject item = new JsonObject();
            item.addProperty("nick_name", str(u, "nick_name"));
            item.addProperty("avatar", url(c, str(u, "avatar")));
            item.addProperty("is_signin", s.get("signin").getAsBoolean());
            item.add("info", s.getAsJsonArray("info").deepCopy());
            return item;
        });
    }

    /** Writes the event's sign-ups as CSV to <outbox>/<e-mail address>/<event title>.csv. */
    private JsonObject export(Call c) {
        String uid = user(c, true);
        JsonObject e = ownEvent(c, uid);
        String email = c.get("email");
        // One "@", no whitespace, slash or backslash, and a dot after the "@", so the address can
        // serve as a single folder name under the outbox.
        if (!email.matches("[^@\\s/\\\\]+@[^@\\s/\\\\]+\\.[^@\\s/\\\\]+")) {
            throw new Fail(BAD_INPUT, "Not an e-mail address: " + email);
        }
        List<String> columns = new ArrayList<>();
        // The columns are every answer key in the order first seen; e.g. sign-ups answering (Name,
        // Phone) and (Name, Company) give Nickname,Name,Phone,Company,Checked in, with an empty
        // cell where a sign-up has no answer.
        for (JsonObject s : objects(e.getAsJsonArray("signups"))) {
            for (JsonObject answer : objects(s.getAsJsonArray("info"))) {
                if (!columns.contains(str(answer, "key"))) {
                    columns.add(str(answer, "key"));
                }
            }
        }
        StringBuilder csv = new StringBuilder(csv("Nickname"));
        for (String column : columns) {
            csv.append(',').append(csv(column));
        }
        csv.append(",").append(csv("Checked in")).append("\r\n");
        for (JsonObject s : objects(e.getAsJsonArray("signups"))) {
            csv.append(csv(str(userById(str(s, "user")), "nick_name")));
            for (String column : columns) {
                String value = "";
                for (JsonObject answer : objects(s.getAsJsonArray("info"))) {
                    if (str(answer, "key").equals(column)) {
                        value = str(answer, "value");
                    }
                }
                csv.append(',').append(csv(value));
            }
            // Lines end in CRLF, and check-in shows as yes or no.
            csv.append(',').append(s.get("signin").getAsBoolean() ? "yes" : "no").append("\r\n");
        }
        File folder = new File(outbox, email);
        try {
            Files.createDirectories(folder.toPath());
            // Characters not allowed in Windows file names become "_"; exporting the same title to
            // the same address again overwrites the file.
            Files.write(new File(folder, str(e, "title").replaceAll("[\\\\/:*?\"<>|]", "_") + ".csv").toPath(),
                    csv.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new Fail(500, "Export failed: " + ex.getMessage());
        }
        return ok("Sent to " + email);
    }

    private static String csv(String value) {
        // A value containing a comma or a quote is wrapped in quotes with its quotes doubled; e.g.
        // He said "hi" becomes "He said ""hi""".
        return value.matches(".*[,\"\r\n].*") ? '"' + value.replace("\"", "\"\"") + '"' : value;
    }

    private JsonObject setAttachmentShow(Call c) {
        String uid = user(c, true);
        JsonObject e = ownEvent(c, uid);
        String show = c.get("attachment_show");
        // Only "0" or "1" is stored, because details compares attachment_show with "1".
        if (!show.equals("0") && !show.equals("1")) {
            throw new Fail(BAD_INPUT, "attachment_show must be 0 or 1");
        }
        e.addProperty("attachment_show", show);
        return ok("");
    }

    /** save_title (title), save_description (description), save_address (province, city, address),
     *  save_event_date (start_time, end_time in epoch seconds). */
    private JsonObject saveEvent(Call c, String what) {
        String uid = user(c, true);
        JsonObject e = ownEvent(c, uid);
        // handle passes only title, description, address and event_date, so the default branch is
        // event_date.
        switch (what) {
            case "title":
                e.addProperty("title", required(c, "title"));
                break;
            case "description":
                e.addProperty("description", required(c, "description"));
                break;
            case "address":
                e.addProperty("province", required(c, "province"));
                e.addProperty("city", required(c, "city"));
                // The "address" parameter is stored as the event's "location", which details,
                // userTickets and eventPage read.
                e.addProperty("location", required(c, "address"));
                break;
            default:
                long start;
                long end;
                try {
                    start = Long.parseLong(c.get("start_time"));
                    end = Long.parseLong(c.get("end_time"));
                } catch (NumberFormatException ex) {
                    throw new Fail(BAD_INPUT, "Start and end time are needed");
                }
                // An end equal to the start is accepted; the sign-up deadline is not compared with
                // the new times.
                if (end < start) {
                    throw new Fail(BAD_INPUT, "The end time is before the start time");
                }
                e.addProperty("start_time", start);
                e.addProperty("end_time", end);
        }
        return ok("Saved");
    }

    // ------------------------------------------------------------------ tickets, questions, check-in

    /** One ticket per sign-up of the caller, soonest event first. */
    private JsonObject userTickets(Call c) {
        String uid = user(c, true);
        List<JsonObject> tickets = new ArrayList<>();
        // Every event, soonest first, keeping those the caller signed up for; each event gives at
        // most one ticket because signupOf returns the first match.
        for (JsonObject e : sorted(e -> true)) {
            JsonObject s = signupOf(e, uid);
            if (s != null) {
                JsonObject t = new JsonObject();
                t.addProperty("qrcode", c.base + "/files/qr/" + str(s, "captcha") + ".png");
                t.addProperty("title", str(e, "title"));
                t.addProperty("start_time", str(e, "start_time"));
                t.addProperty("end_time", str(e, "end_time"));
                // The province is left out when it equals the city, e.g. province "X", city "X",
                // location "Y" gives "XY".
                t.addProperty("address", (str(e, "province").equals(str(e, "city")) ? "" : str(e, "province"))
                        + str(e, "city") + str(e, "location"));
                t.addProperty("captcha", str(s, "captcha"));
                tickets.add(t);
            }
        }
        return page(c, tickets, LONG_PAGE_SIZE, t -> t);
    }

    /**
     * No login check at all; the list is copied from data.json.
     */
    private JsonObject qaList() {
        JsonObject r = ok("");
        r.add("qa_list", data.getAsJsonArray("qa_list").deepCopy());
        return r;
    }

    /** The organiser checks a ticket code of one of the caller's events in, once. */
    private JsonObject captchaCheck(Call c) {
        String uid = user(c, true);
        String code = c.get("captcha");
        for (JsonObject e : events()) {
            for (JsonObject s : objects(e.getAsJsonArray("signups"))) {
                // The code is matched ignoring case, so a ticket read as lower case still checks
                // in; an empty code matches nothing and ends in 40004.
                if (str(s, "captcha").equalsIgnoreCase(code) && !code.isEmpty()) {
                    // A matching ticket of someone else's event stops the search with 40030
                    // instead of looking further.
                    if (!str(e, "owner").equals(uid)) {
                        throw new Fail(NOT_ORGANISER, "This ticket is for an event you do not organise");
                    }
                    if (s.get("signin").getAsBoolean()) {
                        throw new Fail(ALREADY, "This ticket has already been checked in");
                    }
                    s.addProperty("signin", true);
                    JsonObject r = ok("");
                    r.addProperty("msg", "Checked in: " + str(userById(str(s, "user")), "nick_name")
                            + ", " + str(e, "title"));
                    return r;
                }
            }
        }
        throw new Fail(NOT_FOUND, "Unknown ticket code: " + code);
    }

    /**
     * Exact, case-sensitive match against every sign-up; newCaptcha uses it to reject a code
     * already in use.
     */
    boolean isCaptcha(String code) {
        for (JsonObject e : events()) {
            for (JsonObject s : objects(e.getAsJsonArray("signups"))) {
                if (str(s, "captcha").equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String newCaptcha() {
        // 32 symbols over 8 places give 32^8, about 1.1 trillion, codes, so the loop almost always
        // ends on its first pass.
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append(letters.charAt(random.nextInt(letters.length())));
            }
            if (!isCaptcha(code.toString())) {
                return code.toString();
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The caller's uid: from the token param when one is sent (an unknown one fails with 40040), else from
     * the session cookie (an unknown cookie counts as logged out); null when logged out and not required.
     */
    private String user(Call c, boolean required) {
        String token = c.get("token");
        String uid;
        // The literal string "null" counts as no token, the same as an empty one.
        if (!token.isEmpty() && !token.equals("null")) {
            uid = sessions.get(token);
            if (uid == null) {
                throw new Fail(STALE_TOKEN, "Your login has expired, please log in again");
            }
        } else {
            uid = null;
            // String.valueOf turns a missing header into "null", which has no sid= part; if
            // several sid= parts are present, the last one decides.
            for (String part : String.valueOf(c.cookie).split(";")) {
                if (part.trim().startsWith("sid=")) {
                    // An unknown sid gives null here, i.e. logged out, unlike an unknown token,
                    // which fails.
                    uid = sessions.get(part.trim().substring(4));
                }
            }
        }
        if (uid == null && required) {
            throw new Fail(NOT_LOGGED_IN, "Please log in first");
        }
        return uid;
    }

    /**
     * Fails with 40004 when the uid is not among the users.
     */
    private JsonObject userById(String uid) {
        for (JsonObject u : objects(data.getAsJsonArray("users"))) {
            if (str(u, "uid").equals(uid)) {
                return u;
            }
        }
        throw new Fail(NOT_FOUND, "No such user");
    }

    private List<JsonObject> events() {
        return objects(data.getAsJsonArray("events"));
    }

    /**
     * A missing event_id reads as "", which matches no event, so the call fails with 40004.
     */
    private JsonObject event(String id) {
        for (JsonObject e : events()) {
            if (str(e, "id").equals(id)) {
                return e;
            }
        }
        throw new Fail(NOT_FOUND, "No such event");
    }

    private JsonObject ownEvent(Call c, String uid) {
        JsonObject e = event(c.get("event_id"));
        if (!str(e, "owner").equals(uid)) {
            throw new Fail(NOT_ORGANISER, "Only the organiser of this event may do that");
        }
        return e;
    }

    /**
     * A null uid never matches, because str returns "" for a missing user, so logged-out callers
     * have no sign-up.
     */
    private static JsonObject signupOf(JsonObject e, String uid) {
        for (JsonObject s : objects(e.getAsJsonArray("signups"))) {
            if (str(s, "user").equals(uid)) {
                return s;
            }
        }
        return null;
    }

    private static boolean sharesTag(JsonObject a, JsonObject b) {
        for (JsonElement tag : a.getAsJsonArray("tags")) {
            // JsonArray.contains compares JSON values, so tag "3" and tag 3 do not match; every
            // event needs a tags array.
            if (b.getAsJsonArray("tags").contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /** The events that pass, soonest start first. */
    private List<JsonObject> sorted(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events()) {
            if (filter.test(e)) {
                list.add(e);
            }
        }
        // List.sort is stable, so events with the same start time stay in data.json order.
        list.sort(Comparator.comparingLong(e -> num(e, "start_time")));
        return list;
    }

    /** An event as lists show it: id, title, poster, start_time, city, tags [{tag}]. */
    private JsonObject summary(Call c, JsonObject e) {
        JsonObject item = new JsonObject();
        item.addProperty("id", str(e, "id"));
        item.addProperty("title", str(e, "title"));
        item.addProperty("poster", url(c, str(e, "poster")));
        item.addProperty("start_time", str(e, "start_time"));
        item.addProperty("city", str(e, "city"));
        JsonArray tags = new JsonArray();
        // Each tag id is looked up in filter_tags; an id with no matching filter tag is left out
        // of the list.
        for (JsonElement id : e.getAsJsonArray("tags")) {
            for (JsonObject t : objects(data.getAsJsonArray("filter_tags"))) {
                if (str(t, "id").equals(id.getAsString())) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("tag", str(t, "tag"));
                    tags.add(tag);
                }
            }
        }
        item.add("tags", tags);
        return item;
    }

    /** The requested page (param "page", from 1) of items. */
    private static <T> List<T> slice(Call c, List<T> items, int size) {
        int page;
        try {
            // A missing, non-numeric, zero or negative page becomes 1.
            page = Math.max(1, Integer.parseInt(c.get("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        // Example: 10 items with size 4 give page 3 as items 8 and 9 (from 8, to 10); page 5
        // starts at 10 and gives an empty list instead of failing.
        int from = Math.min(items.size(), (page - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    /** {code, details, data: the page's items, pagination {total, pageSize}}. */
    private static <T> JsonObject page(Call c, List<T> items, int size, Function<T, JsonObject> show) {
        JsonArray list = new JsonArray();
        for (T item : slice(c, items, size)) {
            list.add(show.apply(item));
        }
        JsonObject pagination = new JsonObject();
        // total counts all the items, not just this page, so the app can tell whether more pages
        // follow.
        pagination.addProperty("total", items.size());
        pagination.addProperty("pageSize", size);
        JsonObject r = ok("");
        r.add("data", list);
        r.add("pagination", pagination);
        return r;
    }

    private String required(Call c, String key) {
        if (c.get(key).isEmpty()) {
            throw new Fail(BAD_INPUT, key + " may not be empty");
        }
        // The value is trimmed by Call.get, so a value of only spaces counts as empty.
        return c.get(key);
    }

    /** A copy of the objects with their file names under key made absolute URLs. */
    private static JsonArray withUrls(Call c, JsonArray items, String key) {
        // The copy is changed, not the stored array, so the file names in data stay relative.
        JsonArray copy = items.deepCopy();
        for (JsonObject item : objects(copy)) {
            item.addProperty(key, url(c, str(item, key)));
        }
        return copy;
    }

    private static String url(Call c, String file) {
        // Example: "a.png" becomes base + "/files/a.png"; "" stays "" and anything starting with
        // "http" is kept as it is.
        return file.isEmpty() || file.startsWith("http") ? file : c.base + "/files/" + file;
    }

    private static JsonObject ok(String details) {
        return answer(1, details);
    }

    private static JsonObject answer(int code, String details) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("details", details);
        return r;
    }

    /**
     * Copies the elements into a new list, so callers may change the JSON array while looping over
     * the result; every element must be an object.
     */
    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static boolean has(JsonArray array, String value) {
        // A missing array counts as not containing the value.
        return array != null && array.contains(new JsonPrimitive(value));
    }

    private static String str(JsonObject o, String key) {
        JsonElement value = o.get(key);
        // A missing or JSON null field reads as "", and numbers and booleans read as their string
        // form.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long num(JsonObject o, String key) {
        // No default here: the field must exist and be numeric, or the call throws an exception
        // that handle does not catch.
        return o.get(key).getAsLong();
    }
}
