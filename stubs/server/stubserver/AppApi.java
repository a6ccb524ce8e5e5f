/*
 * Stand-in for the app's server (stubs/server), not the real service: the app's API
 * (ApiHttpClient.HOST + YuanbaoApi paths and the absolute URLs of the torroria code).
 * Replies {code, msg, data}: "100" on success, "350" for a missing or unknown token where the
 * answer depends on the user, "101" for a refused request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.arr;
import static stubserver.Store.contains;
import static stubserver.Store.find;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;

/**
 * Answers each request path of the stub server with a {code, msg, data} JSON reply built by ok or
 * fail, reading and changing the shared Store s.app. answer serves uploaded files and generated
 * /static/ pictures without any lock. Stored pages and the handlers that need no login come next.
 * It then looks up the student of the request's token, and each later handler acts for that
 * student alone: that student's classes, homework and feedback. login and info add sessions (token
 * to student) that student() and tokenOf() later match, and exit removes the caller's one, so the
 * order login, then user calls, then exit is what the app is expected to follow.
 */
final class AppApi {

    /**
     * Draws the six-digit codes of sendSms.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private AppApi() {
    }

    /**
     * Only the path picks the handler; params reach the handlers through Req. The order of the
     * checks matters: public paths are matched before the token lookup, so login, config, SMS,
     * password reset, feedback types and room records answer without a session.
     */
    static StubServer.Reply answer(Store s, Req r) throws IOException {
        String p = r.path;
        // Uploads and static pictures touch only files, not the Store, so they are served before
        // the lock on s is taken.
        if (p.startsWith("/uploads/")) {
            return serveUpload(p.substring("/uploads/".length()));
        }
        if (p.startsWith("/static/")) {
            return staticImage(p.substring("/static/".length()));
        }
        // The rest of the path names a stored page, e.g. /page/about reads pages.about; a missing
        // pages object or name gives a plain-text 404, not a JSON reply.
        if (p.startsWith("/page/")) {
            synchronized (s) {
                JsonObject pages = s.app.getAsJsonObject("pages");
                String name = p.substring("/page/".length());
                if (pages != null && pages.has(name)) {
                    return StubServer.Reply.text(200, "text/html", pages.get(name).getAsString());
                }
            }
            return StubServer.Reply.text(404, "text/plain", "no such page");
        }
        // Uploads only write to disk and run outside the Store lock.
        if (p.equals("/index/upload/picture") || p.equals("/index/upload/files")) {
            return upload(r);
        }
        // Every read and change of s.app below happens while holding s, so two requests never
        // interleave their updates; the handlers take no lock of their own and rely on this one.
        synchronized (s) {
            JsonObject a = s.app;
            switch (p) {
                case "/index/login":
                    return login(s, r);
                case "/index/app/config":
                    // A deep copy goes into the reply so the reply object is not the stored config
                    // itself.
                    return ok("ok", a.getAsJsonObject("config").deepCopy());
                case "/index/find/sms":
                    return sendSms(s, r);
                case "/index/find/password":
                    return resetPassword(s, r);
                case "/index/feedback/types": {
                    JsonObject data = new JsonObject();
                    data.add("list", arr(a, "feedback_types").deepCopy());
                    return ok("ok", data);
                }
                case "/index/room/record":
                    return roomRecord(s, r);
                default:
                    break;
            }
            // Only the paths after this point need a login; the student found here is the one
            // every later handler acts for.
            JsonObject student = student(s, r);
            if (student == null) {
                // With no usable token, any path under /index/ or /work/ gets code 350 so the app
                // asks for a new login, even when that path has no handler; any other path is a
                // 404.
                if (isUserPath(p)) {
                    return fail("350", "登录已失效，请重新登录");
                }
                return StubServer.Reply.text(404, "application/json", "{\"code\":\"404\",\"msg\":\"no such endpoint\",\"data\":{}}");
            }
            switch (p) {
                case "/index/student/info":
                    return info(s, r, student);
                case "/index/update/student":
                    return updateStudent(s, r, student);
                case "/index/update/password":
                    return updatePassword(s, r, student);
                case "/index/exit":
                    return exit(s, r);
                case "/index/day/courses":
                    return dayCourses(s, r, student);
                case "/index/month/courses":
                    return monthCourses(s, r, student);
                case "/index/course/lists":
                    return courseLists(s, r, student);
                case "/index/course/calls":
                    return courseCalls(s, r, student);
                case "/index/room/enter":
                    return roomEnter(s, r, student);
                case "/index/work/lists":
                    return workLists(s, r, student);
                case "/index/work/student/detail":
                    return workDetail(s, r, student);
                // The bare and the /index/ form of the save path reach the same handler.
                case "/work/student/save":
                case "/index/work/student/save":
                    return workSave(s, r, student);
                case "/index/work/student/edit":
                    return workEdit(s, r, student);
                case "/index/feedback/lists":
                    return feedbackLists(s, r, student);
                case "/index/feedback/save":
                    return feedbackSave(s, r, student);
                default:
                    return StubServer.Reply.text(404, "application/json", "{\"code\":\"404\",\"msg\":\"no such endpoint\",\"data\":{}}");
            }
        }
    }

    private static boolean isUserPath(String p) {
        return p.startsWith("/index/") || p.startsWith("/work/");
    }

    // ---- replies ----

    static StubServer.Reply ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "100");
        o.addProperty("msg", msg);
        // A null data becomes an empty object, so a success reply never lacks data or carries JSON
        // null there.
        o.add("data", data == null ? new JsonObject() : data);
        return StubServer.Reply.json(o);
    }

    /**
     * Failures keep the same {code, msg, data} shape as ok, with an empty data object.
     */
    static StubServer.Reply fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", new JsonObject());
        return StubServer.Reply.json(o);
    }

    // ---- users and tokens ----

    /** The student of the token in the authorization header(s): raw, or "Bearer " + token. */
    private static JsonObject student(Store s, Req r) {
        // Each Authorization header is tried in turn; the first whose token, after dropping a
        // "Bearer " prefix, names a stored session gives that session's student. e.g. "Bearer abc"
        // and "abc" both look up token abc.
        for (String v : r.headers("Authorization")) {
            String t = v.trim();
            if (t.startsWith("Bearer ")) {
                t = t.substring("Bearer ".length()).trim();
            }
            JsonObject session = find(s.app, "sessions", "token", t);
            // The empty-token check keeps a header of only "Bearer " from matching a session whose
            // token is empty.
            if (session != null && !t.isEmpty()) {
                return find(s.app, "students", "id", str(session, "student"));
            }
        }
        return null;
    }

    /**
     * Parses the headers like student(), but returns the token itself, or an empty string when no
     * header holds a stored one; info, updateStudent and exit use it to echo or remove the
     * caller's session.
     */
    private static String tokenOf(Store s, Req r) {
        for (String v : r.headers("Authorization")) {
            String t = v.trim();
            if (t.startsWith("Bearer ")) {
                t = t.substring("Bearer ".length()).trim();
            }
            if (!t.isEmpty() && find(s.app, "sessions", "token", t) != null) {
                return t;
            }
        }
        return "";
    }

    /**
     * The first account whose students array holds this student's id; null when the student is in
     * no account, which profile and info turn into an empty phone and school 0.
     */
    private static JsonObject accountOf(Store s, JsonObject student) {
        for (JsonObject acc : list(s.app, "accounts")) {
            if (contains(arr(acc, "students"), str(student, "id"))) {
                return acc;
            }
        }
        return null;
    }

    private static JsonObject school(Store s, String domain) {
        return find(s.app, "schools", "domain", domain);
    }

    /**
     * An account matches on both the school of the domain and the phone, so one phone can have
     * separate accounts at different schools; an unknown domain gives null before any account is
     * read.
     */
    private static JsonObject account(Store s, String domain, String phone) {
        JsonObject school = school(s, domain);
        if (school == null) {
            return null;
        }
        for (JsonObject acc : list(s.app, "accounts")) {
            if (str(acc, "school").equals(str(school, "id")) && str(acc, "phone").equals(phone)) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Appends a new session and never replaces an old one, so a student can hold several valid
     * tokens at once. The student id is stored as a number parsed from its string form, so a
     * non-numeric id throws NumberFormatException.
     */
    private static String newSession(Store s, String studentId) {
        String token = Store.newToken();
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("student", Integer.parseInt(studentId));
        arr(s.app, "sessions").add(session);
        return token;
    }

    /** The profile map of login and update/student. */
    private static JsonObject profile(Store s, JsonObject student, String token) {
        // The same map is the data of both login and update/student, so the app can store either
        // the same way.
        JsonObject acc = accountOf(s, student);
        JsonObject o = new JsonObject();
        o.addProperty("id", num(student, "id"));
        o.addProperty("token", token);
        o.addProperty("name", str(student, "name"));
        o.addProperty("avatar", str(student, "avatar"));
        o.addProperty("sex", num(student, "sex"));
        o.addProperty("birthday", str(student, "birthday"));
        o.addProperty("mobile", acc == null ? "" : str(acc, "phone"));
        o.addProperty("schoolid", acc == null ? 0 : num(acc, "school"));
        return o;
    }

    /**
     * Checks run in order: all three params present, a known school domain, a matching account and
     * password, at least one student. The session always opens for the account's first listed
     * student; info then gives tokens for the others.
     */
    private static StubServer.Reply login(Store s, Req r) {
        String domain = r.param("domain");
        String phone = r.param("username");
        String password = r.param("password");
        if (domain.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            return fail("101", "请填写机构代码、手机号和密码");
        }
        if (school(s, domain) == null) {
            return fail("101", "机构代码不存在");
        }
        JsonObject acc = account(s, domain, phone);
        if (acc == null || !str(acc, "password").equals(password)) {
            return fail("101", "手机号或密码错误");
        }
        JsonArray students = arr(acc, "students");
        if (students.size() == 0) {
            return fail("101", "该账号下没有学员");
        }
        JsonObject student = find(s.app, "students", "id", students.get(0).getAsString());
        String token = newSession(s, str(student, "id"));
        return ok("登录成功", profile(s, student, token));
    }

    /**
     * Lists every student of the caller's account with a token the app can switch to: the caller's
     * own token from the request, otherwise the last stored session of that student, otherwise a
     * session created here.
     */
    private static StubServer.Reply info(Store s, Req r, JsonObject student) {
        String token = tokenOf(s, r);
        JsonObject acc = accountOf(s, student);
        JsonObject o = new JsonObject();
        o.addProperty("id", num(student, "id"));
        o.addProperty("name", str(student, "name"));
        o.addProperty("avatar", str(student, "avatar"));
        o.addProperty("sex", num(student, "sex"));
        o.addProperty("birthday", str(student, "birthday"));
        o.addProperty("phone", acc == null ? "" : str(acc, "phone"));
        o.addProperty("schoolid", acc == null ? 0 : num(acc, "school"));
        JsonArray students = new JsonArray();
        if (acc != null) {
            for (JsonElement id : arr(acc, "students")) {
                JsonObject other = find(s.app, "students", "id", id.getAsString());
                if (other == null) {
                    continue;
                }
                boolean self = str(other, "id").equals(str(student, "id"));
                String otherToken = self ? token : null;
                if (otherToken == null) {
                    // one token per student of the account: reuse the one given earlier
                    for (JsonObject session : list(s.app, "sessions")) {
                        // The loop does not stop at a match, so when a student has several
                        // sessions the one stored last is used.
                        if (str(session, "student").equals(str(other, "id"))) {
                            otherToken = str(session, "token");
                        }
                    }
                }
                if (otherToken == null) {
                    // A student of the account who has never logged in gets a new session here, so
                    // calling info can add sessions to the Store.
                    otherToken = newSession(s, str(other, "id"));
                }
                JsonObject u = new JsonObject();
                u.addProperty("id", num(other, "id"));
                u.addProperty("name", str(other, "name"));
                u.addProperty("avatar", str(other, "avatar"));
                u.addProperty("sex", num(other, "sex"));
                u.addProperty("birthday", str(other, "birthday"));
                u.addProperty("token", otherToken);
                // is_self is 1 only for the student of the calling token.
                u.addProperty("is_self", self ? 1 : 0);
                u.addProperty("main_phone", str(acc, "phone"));
                students.add(u);
            }
        }
        o.add("student_list", students);
        return ok("ok", o);
    }

    /**
     * r.has tells a param sent empty from one not sent: name= fails with 101, while a request
     * without name leaves the name as it is. A request that sends none of the four fields fails
     * with 101.
     */
    private static StubServer.Reply updateStudent(Store s, Req r, JsonObject student) {
        boolean changed = false;
        if (r.has("name")) {
            if (r.param("name").isEmpty()) {
                return fail("101", "姓名不能为空");
            }
            student.addProperty("name", r.param("name"));
            changed = true;
        }
        if (r.has("sex")) {
            String sex = r.param("sex");
            // sex must be exactly "1" or "2"; it is stored as a number.
            if (!"1".equals(sex) && !"2".equals(sex)) {
                return fail("101", "性别不正确");
            }
            student.addProperty("sex", Integer.parseInt(sex));
            changed = true;
        }
        if (r.has("avatar")) {
            student.addProperty("avatar", r.param("avatar"));
            changed = true;
        }
        if (r.has("birthday")) {
            student.addProperty("birthday", r.param("birthday"));
            changed = true;
        }
        if (!changed) {
            return fail("101", "没有要修改的内容");
        }
        // The reply has the profile shape of login, with the caller's current token.
        return ok("修改成功", profile(s, student, tokenOf(s, r)));
    }

    /**
     * The password belongs to the account, so a change applies to every student of that account.
     * Checks run in order: none empty, old password matches, new and repeat agree.
     */
    private static StubServer.Reply updatePassword(Store s, Req r, JsonObject student) {
        JsonObject acc = accountOf(s, student);
        String oldpass = r.param("oldpass");
        String newpass = r.param("newpass");
        String repass = r.param("repass");
        if (oldpass.isEmpty() || newpass.isEmpty() || repass.isEmpty()) {
            return fail("101", "密码不能为空");
        }
        if (acc == null || !str(acc, "password").equals(oldpass)) {
            return fail("101", "原密码错误");
        }
        if (!newpass.equals(repass)) {
            return fail("101", "两次输入的新密码不一致");
        }
        acc.addProperty("password", newpass);
        return ok("密码修改成功", new JsonObject());
    }

    private static StubServer.Reply exit(Store s, Req r) {
        String token = tokenOf(s, r);
        JsonArray sessions = arr(s.app, "sessions");
        // Walking backward means removing an entry doesn't shift the indexes still to be visited.
        // Only the caller's token goes; other sessions of the same student stay valid.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (str(sessions.get(i).getAsJsonObject(), "token").equals(token)) {
                sessions.remove(i);
            }
        }
        return ok("已退出登录", new JsonObject());
    }

    private static StubServer.Reply sendSms(Store s, Req r) {
        String domain = r.param("domain");
        String phone = r.param("phone");
        if (domain.isEmpty() || phone.isEmpty()) {
            return fail("101", "请填写机构代码和手机号");
        }
        if (school(s, domain) == null) {
            return fail("101", "机构代码不存在");
        }
        if (account(s, domain, phone) == null) {
            return fail("101", "该手机号未注册");
        }
        // %06d keeps leading zeros, e.g. 42 becomes "000042". The code is stored under domain +
        // "/" + phone, replacing any earlier one, so only the latest code passes resetPassword;
        // each send is also added to s.smsOutbox.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.smsCodes.put(domain + "/" + phone, code);
        s.smsOutbox.add(new String[]{domain, phone, code});
        // Printing happens only when the JVM runs with the system property stubserver.log set to
        // true.
        if (Boolean.getBoolean("stubserver.log")) {
            System.err.println("stub server: SMS to " + phone + " (" + domain + "): " + code);
        }
        return ok("验证码已发送", new JsonObject());
    }

    /**
     * Needs no login: the domain, phone and SMS code prove the account. Checks run in order: all
     * four params present, a known account, the stored code matches.
     */
    private static StubServer.Reply resetPassword(Store s, Req r) {
        String domain = r.param("domain");
        String phone = r.param("phone");
        String code = r.param("sms_code");
        String password = r.param("password");
        if (domain.isEmpty() || phone.isEmpty() || code.isEmpty() || password.isEmpty()) {
            return fail("101", "请填写完整信息");
        }
        JsonObject acc = account(s, domain, phone);
        if (acc == null) {
            return fail("101", "该手机号未注册");
        }
        String sent = s.smsCodes.get(domain + "/" + phone);
        if (sent == null || !sent.equals(code)) {
            return fail("101", "验证码错误");
        }
        // Removing the code after a match makes each code good for one reset; a wrong code leaves
        // it in place for another try.
        s.smsCodes.remove(domain + "/" + phone);
        acc.addProperty("password", password);
        return ok("密码重置成功", new JsonObject());
    }

    // ---- courses ----

    private static JsonObject course(Store s, String id) {
        return find(s.app, "courses", "id", id);
    }

    /**
     * Teacher ids with no stored teacher are left out rather than failing the reply.
     */
    private static JsonArray teachers(Store s, JsonObject course) {
        JsonArray out = new JsonArray();
        for (JsonElement id : arr(course, "teachers")) {
            JsonObject t = find(s.app, "teachers", "id", id.getAsString());
            if (t != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", num(t, "id"));
                o.addProperty("name", str(t, "name"));
                o.addProperty("avatar", str(t, "avatar"));
                out.add(o);
            }
        }
        return out;
    }

    private static List<JsonObject> classesOf(Store s, JsonObject student) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(s.app, "classes")) {
            if (contains(arr(c, "students"), str(student, "id"))) {
                out.add(c);
            }
        }
        // Sorted by date followed by class_times as plain strings, which is chronological only
        // while both are written in fixed-width forms.
        out.sort((x, y) -> (str(x, "date") + str(x, "class_times")).compareTo(str(y, "date") + str(y, "class_times")));
        return out;
    }

    private static JsonObject courseItem(Store s, JsonObject c) {
        JsonObject course = course(s, str(c, "course"));
        JsonObject o = new JsonObject();
        o.addProperty("id", num(c, "id"));
        o.addProperty("type_name", str(course, "type_name"));
        // class_times in the reply joins the class date and time with a space; a class whose
        // course is missing gets an empty teachers array.
        o.addProperty("class_times", str(c, "date") + " " + str(c, "class_times"));
        o.addProperty("class_name", str(c, "class_name"));
        o.add("teachers", course == null ? new JsonArray() : teachers(s, course));
        o.addProperty("type", str(course, "type"));
        o.addProperty("status", str(c, "status"));
        o.addProperty("address", str(course, "address"));
        o.addProperty("room_id", num(c, "room_id"));
        return o;
    }

    private static StubServer.Reply dayCourses(Store s, Req r, JsonObject student) {
        String date = r.param("date");
        JsonArray out = new JsonArray();
        for (JsonObject c : classesOf(s, student)) {
            // The date param must equal a stored class date exactly, so any other format gives an
            // empty list, not an error.
            if (str(c, "date").equals(date)) {
                out.add(courseItem(s, c));
            }
        }
        return ok("ok", out);
    }

    /** Days of the month of date (yyyy-MM or yyyy-MM-dd) that hold classes of the student. */
    private static StubServer.Reply monthCourses(Store s, Req r, JsonObject student) {
        String date = r.param("date");
        YearMonth month;
        try {
            // Only the first seven characters are parsed as yyyy-MM, so a month or a full day both
            // work; a shorter or malformed value fails with 101.
            month = YearMonth.parse(date.length() >= 7 ? date.substring(0, 7) : date);
        } catch (RuntimeException e) {
            return fail("101", "日期格式不正确");
        }
        JsonArray out = new JsonArray();
        // Each day of the month counts the student's classes on it, and only days with at least
        // one are listed, num as a string; e.g. two classes on day 5 give day 5 with num "2".
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            String d = month.atDay(day).toString();
            int n = 0;
            for (JsonObject c : classesOf(s, student)) {
                if (str(c, "date").equals(d)) {
                    n++;
                }
            }
            if (n > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("timestr", d);
                o.addProperty("year", month.getYear());
                o.addProperty("month", month.getMonthValue());
                o.addProperty("day", day);
                o.addProperty("num", String.valueOf(n));
                out.add(o);
            }
        }
        return ok("ok", out);
    }

    /**
     * Sums pin_num over the student's calls whose class belongs to this course; a call whose class
     * is missing is skipped.
     */
    private static int usedHours(Store s, JsonObject student, String courseId) {
        int used = 0;
        for (JsonObject call : list(s.app, "calls")) {
            if (!str(call, "student").equals(str(student, "id"))) {
                continue;
            }
            JsonObject c = find(s.app, "classes", "id", str(call, "class"));
            if (c != null && str(c, "course").equals(courseId)) {
                used += num(call, "pin_num");
            }
        }
        return used;
    }

    /** type "1": courses with hours left; type "2": courses used up. */
    private static StubServer.Reply courseLists(Store s, Req r, JsonObject student) {
        String type = r.param("type");
        JsonArray out = new JsonArray();
        for (JsonObject e : list(s.app, "enrolments")) {
            if (!str(e, "student").equals(str(student, "id"))) {
                continue;
            }
            JsonObject course = course(s, str(e, "course"));
            if (course == null) {
                continue;
            }
            int total = num(e, "hour_num");
            int used = usedHours(s, student, str(course, "id"));
            // Clamped at 0, so hours used beyond the total show as 0 left rather than a negative
            // number.
            int left = Math.max(0, total - used);
            // Type "2" keeps only courses with nothing left; any other type keeps those with hours
            // left. e.g. total 10 and used 10 give left 0, listed only under type "2".
            if ("2".equals(type) ? left > 0 : left == 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", num(course, "id"));
            o.addProperty("hour_num", String.valueOf(total));
            o.addProperty("read_num", String.valueOf(used));
            o.addProperty("yue_num", String.valueOf(left));
            o.addProperty("title", str(course, "title"));
            out.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", out);
        return ok("ok", data);
    }

    /**
     * Lists the student's calls for one course; an unknown course id fails with 101, while a known
     * course the student never attended gives an empty list.
     */
    private static StubServer.Reply courseCalls(Store s, Req r, JsonObject student) {
        String courseId = r.param("id");
        JsonObject course = course(s, courseId);
        if (course == null) {
            return fail("101", "课程不存在");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject call : list(s.app, "calls")) {
            JsonObject c = find(s.app, "classes", "id", str(call, "class"));
            if (c == null || !str(call, "student").equals(str(student, "id")) || !str(c, "course").equals(courseId)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", str(c, "class_name"));
            o.addProperty("class_times", str(c, "date") + " " + str(c, "class_times"));
            o.addProperty("pin_num", String.valueOf(num(call, "pin_num")));
            o.addProperty("pin_moneys", str(call, "pin_moneys"));
            o.addProperty("address", str(course, "address"));
            o.add("teachers", teachers(s, course));
            o.addProperty("type", str(course, "type"));
            o.addProperty("type_name", str(course, "type_name"));
            items.add(o);
        }
        // Newest first by the joined date and time string, then page picks one slice.
        items.sort((x, y) -> str(y, "class_times").compareTo(str(x, "class_times")));
        JsonObject data = new JsonObject();
        data.add("list", page(items, r));
        return ok("ok", data);
    }

    /**
     * page and pagesize default to 1 and 10 and are raised to at least 1. e.g. page 3 with size 10
     * gives items 20 to 29, and a page past the end gives an empty array.
     */
    private static JsonArray page(List<JsonObject> items, Req r) {
        int page = Math.max(1, parse(r.param("page"), 1));
        int size = Math.max(1, parse(r.param("pagesize"), 10));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /**
     * Any parse failure, including a null v, gives dflt.
     */
    private static int parse(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- rooms ----

    private static StubServer.Reply roomEnter(Store s, Req r, JsonObject student) {
        // The room must exist and belong to one of the student's classes; when several do, the
        // last in date order decides. Status "1" (not started) and "3" (ended) refuse entry; any
        // other status lets the student in as userrole 2 with the room's serial and password.
        String roomId = r.param("room_id");
        JsonObject room = find(s.app, "rooms", "room_id", roomId);
        if (room == null) {
            return fail("101", "课堂不存在");
        }
        JsonObject cls = null;
        for (JsonObject c : classesOf(s, student)) {
            if (str(c, "room_id").equals(roomId)) {
                cls = c;
            }
        }
        if (cls == null) {
            return fail("101", "你不在这节课的学员名单中");
        }
        if ("1".equals(str(cls, "status"))) {
            return fail("101", "课程还未开始");
        }
        if ("3".equals(str(cls, "status"))) {
            return fail("101", "课程已结束");
        }
        JsonObject o = new JsonObject();
        o.addProperty("serial", str(room, "serial"));
        o.addProperty("userrole", 2);
        o.addProperty("nickname", str(student, "name"));
        o.addProperty("password", str(room, "password"));
        o.addProperty("userid", str(student, "id"));
        return ok("ok", o);
    }

    /**
     * Needs no login. An unknown room or one with no replays fails with 101.
     */
    private static StubServer.Reply roomRecord(Store s, Req r) {
        JsonObject room = find(s.app, "rooms", "room_id", r.param("room_id"));
        if (room == null) {
            return fail("101", "课堂不存在");
        }
        JsonArray replays = arr(room, "replays");
        if (replays.size() == 0) {
            return fail("101", "暂无回放");
        }
        String start = "";
        // starttime comes from the last class in stored order that uses this room, and stays empty
        // when none does.
        for (JsonObject c : list(s.app, "classes")) {
            if (str(c, "room_id").equals(str(room, "room_id"))) {
                start = str(c, "date") + " " + str(c, "class_times");
            }
        }
        JsonArray video = new JsonArray();
        int part = 1;
        for (JsonElement e : replays) {
            JsonObject v = new JsonObject();
            v.addProperty("https_playpath", str(e.getAsJsonObject(), "https_playpath"));
            // Replays are numbered from 1 in stored order, as strings.
            v.addProperty("part", String.valueOf(part++));
            video.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("video", video);
        o.addProperty("teachername", str(room, "teachername"));
        o.addProperty("starttime", start);
        o.addProperty("lessonsname", str(room, "lessonsname"));
        return ok("ok", o);
    }

    // ---- homework ----

    private static JsonObject submission(Store s, String workId, JsonObject student) {
        for (JsonObject sub : list(s.app, "submissions")) {
            if (str(sub, "work").equals(workId) && str(sub, "student").equals(str(student, "id"))) {
                return sub;
            }
        }
        return null;
    }

    /** status "3": homework not handed in yet; "4": handed in (corrected or not). */
    private static StubServer.Reply workLists(Store s, Req r, JsonObject student) {
        String status = r.param("status");
        JsonArray out = new JsonArray();
        List<JsonObject> works = list(s.app, "works");
        // Newest first, comparing times as strings.
        works.sort((x, y) -> str(y, "times").compareTo(str(x, "times")));
        for (JsonObject w : works) {
            if (!contains(arr(w, "students"), str(student, "id"))) {
                continue;
            }
            boolean done = submission(s, str(w, "id"), student) != null;
            // Status "4" keeps handed-in works; any other value keeps those not handed in yet.
            if ("4".equals(status) != done) {
                continue;
            }
            JsonObject teacher = find(s.app, "teachers", "id", str(w, "teacher"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(w, "id"));
            o.addProperty("status", done ? "4" : "3");
            o.addProperty("online", str(w, "online"));
            o.addProperty("title", str(w, "title"));
            o.addProperty("teacher_avatar", str(teacher, "avatar"));
            o.addProperty("class_name", str(w, "class_name"));
            o.addProperty("teacher_name", str(teacher, "name"));
            o.addProperty("times", str(w, "times"));
            o.addProperty("contents", str(w, "contents"));
            o.add("images", arr(w, "images").deepCopy());
            o.add("videos", arr(w, "videos").deepCopy());
            out.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", out);
        return ok("ok", data);
    }

    private static StubServer.Reply workDetail(Store s, Req r, JsonObject student) {
        JsonObject w = find(s.app, "works", "id", r.param("id"));
        // An unknown work and a work not assigned to the student give the same failure.
        if (w == null || !contains(arr(w, "students"), str(student, "id"))) {
            return fail("101", "作业不存在");
        }
        JsonObject teacher = find(s.app, "teachers", "id", str(w, "teacher"));
        JsonObject sub = submission(s, str(w, "id"), student);
        JsonObject info = new JsonObject();
        info.addProperty("title", str(w, "title"));
        info.addProperty("teacher_avatar", str(teacher, "avatar"));
        info.addProperty("teacher_name", str(teacher, "name"));
        info.addProperty("times", str(w, "times"));
        info.addProperty("contents", str(w, "contents"));
        info.add("images", arr(w, "images").deepCopy());
        info.add("videos", arr(w, "videos").deepCopy());
        // 0: not handed in, 1: handed in, 2: corrected by the teacher (comment below)
        info.addProperty("status", sub == null ? 0 : num(sub, "status"));
        // student_work and comment stay empty objects until there is a submission and a teacher
        // comment, so the reply always has all three keys.
        JsonObject work = new JsonObject();
        JsonObject comment = new JsonObject();
        if (sub != null) {
            work.addProperty("student_work_id", num(sub, "id"));
            work.addProperty("student_avatar", str(student, "avatar"));
            work.addProperty("student_name", str(student, "name"));
            work.addProperty("times", str(sub, "times"));
            work.addProperty("content", str(sub, "content"));
            work.add("images", arr(sub, "images").deepCopy());
            work.add("videos", arr(sub, "videos").deepCopy());
            work.add("audios", arr(sub, "audios").deepCopy());
            // workSave and workEdit set comment to JSON null, so only a comment object set in the
            // data file fills this block.
            JsonElement c = sub.get("comment");
            if (c != null && c.isJsonObject()) {
                JsonObject ct = find(s.app, "teachers", "id", str(c.getAsJsonObject(), "teacher"));
                comment.addProperty("score", num(c.getAsJsonObject(), "score"));
                comment.addProperty("teacher_avatar", str(ct, "avatar"));
                comment.addProperty("teacher_name", str(ct, "name"));
                comment.addProperty("times", str(c.getAsJsonObject(), "times"));
                comment.addProperty("contents", str(c.getAsJsonObject(), "contents"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("work_info", info);
        data.add("student_work", work);
        data.add("comment", comment);
        return ok("ok", data);
    }

    /**
     * List params come only from a JSON body; without one Store.values is given null.
     */
    private static List<String> jsonList(Req r, String name) {
        return Store.values(r.json == null ? null : r.json.get(name));
    }

    /**
     * Only the first hand-in of a work is accepted; a later one is refused with a pointer to
     * correct it through work/student/edit. New submissions start at status 1 with no comment.
     */
    private static StubServer.Reply workSave(Store s, Req r, JsonObject student) {
        String workId = r.param("work_id");
        JsonObject w = find(s.app, "works", "id", workId);
        if (w == null || !contains(arr(w, "students"), str(student, "id"))) {
            return fail("101", "作业不存在");
        }
        if (r.param("content").isEmpty()) {
            return fail("101", "发布内容不能为空");
        }
        if (submission(s, workId, student) != null) {
            return fail("101", "作业已提交，请订正");
        }
        JsonObject sub = new JsonObject();
        sub.addProperty("id", s.newId());
        sub.addProperty("work", num(w, "id"));
        sub.addProperty("student", num(student, "id"));
        fillSubmission(sub, r);
        sub.addProperty("status", 1);
        sub.add("comment", JsonNull.INSTANCE);
        arr(s.app, "submissions").add(sub);
        return ok("提交成功", new JsonObject());
    }

    /** A correction replaces the handed-in work; it waits for the teacher again. */
    private static StubServer.Reply workEdit(Store s, Req r, JsonObject student) {
        // The submission is found by its own id, not the work id, and must belong to the caller.
        JsonObject sub = find(s.app, "submissions", "id", r.param("work_student_id"));
        if (sub == null || !str(sub, "student").equals(str(student, "id"))) {
            return fail("101", "作业不存在");
        }
        if (r.param("content").isEmpty()) {
            return fail("101", "发布内容不能为空");
        }
        fillSubmission(sub, r);
        // Resetting status to 1 and the comment to null drops any earlier correction, so
        // workDetail shows the work as handed in again.
        sub.addProperty("status", 1);
        sub.add("comment", JsonNull.INSTANCE);
        return ok("订正成功", new JsonObject());
    }

    /**
     * Replaces content, media lists and times on each save or edit; the media lists come from the
     * img, video and audio keys of a JSON body.
     */
    private static void fillSubmission(JsonObject sub, Req r) {
        sub.addProperty("content", r.param("content"));
        sub.add("images", Store.strings(jsonList(r, "img")));
        sub.add("videos", Store.strings(jsonList(r, "video")));
        sub.add("audios", Store.strings(jsonList(r, "audio")));
        sub.addProperty("times", Store.now());
    }

    // ---- feedback ----

    private static StubServer.Reply feedbackLists(Store s, Req r, JsonObject student) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : list(s.app, "feedback")) {
            if (!str(f, "student").equals(str(student, "id"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", num(f, "id"));
            o.addProperty("contents", str(f, "contents"));
            o.addProperty("create_time", str(f, "create_time"));
            o.addProperty("status", str(f, "status"));
            o.addProperty("audit_remark", str(f, "audit_remark"));
            o.addProperty("apply_time", str(f, "apply_time"));
            o.add("pictures", arr(f, "pictures").deepCopy());
            items.add(o);
        }
        items.sort((x, y) -> str(y, "create_time").compareTo(str(x, "create_time")));
        JsonObject data = new JsonObject();
        data.add("list", page(items, r));
        return ok("ok", data);
    }

    /** Params: type_id (a feedback type id), contents, name, phone, pictures (comma-separated paths). */
    private static StubServer.Reply feedbackSave(Store s, Req r, JsonObject student) {
        // type_id must name a stored feedback type. New feedback starts with status "0" and empty
        // audit_remark and apply_time.
        String type = r.param("type_id");
        if (find(s.app, "feedback_types", "id", type) == null) {
            return fail("101", "请选择反馈类型");
        }
        if (r.param("contents").isEmpty()) {
            return fail("101", "反馈内容不能为空");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", s.newId());
        f.addProperty("student", num(student, "id"));
        f.addProperty("type", type);
        f.addProperty("name", r.param("name"));
        f.addProperty("phone", r.param("phone"));
        f.addProperty("contents", r.param("contents"));
        f.addProperty("create_time", Store.now());
        f.addProperty("status", "0");
        f.addProperty("audit_remark", "");
        f.addProperty("apply_time", "");
        // With a JSON body pictures is read as a JSON value; otherwise the form param is handed to
        // Store.values as one string.
        List<String> pictures = r.json != null ? jsonList(r, "pictures") : Store.values(new com.google.gson.JsonPrimitive(r.param("pictures")));
        f.add("pictures", Store.strings(pictures));
        arr(s.app, "feedback").add(f);
        return ok("提交成功", new JsonObject());
    }

    // ---- files ----

    private static StubServer.Reply upload(Req r) throws IOException {
        // Only the first uploaded file is stored; any others in the request are ignored.
        if (r.uploads.isEmpty()) {
            return fail("101", "没有收到文件");
        }
        Req.Upload u = r.uploads.get(0);
        // Drops any directory part of the client's file name, then turns each character other than
        // letters, digits, dot, underscore and hyphen into _; e.g. "C:\pics\my photo.jpg" becomes
        // "my_photo.jpg".
        String name = u.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "file";
        }
        // The time and random prefix keep stored names apart, so two uploads with the same name
        // don't overwrite each other.
        String stored = System.currentTimeMillis() + "-" + Store.newToken().substring(0, 8) + "-" + name;
        Files.write(StubServer.uploadDir().resolve(stored), u.bytes);
        JsonObject data = new JsonObject();
        // The URL uses the request's host with https and the /uploads/ path that serveUpload
        // answers.
        data.addProperty("path", "https://" + r.host + "/uploads/" + stored);
        return ok("上传成功", data);
    }

    private static StubServer.Reply serveUpload(String name) throws IOException {
        // Names holding a slash or .. get 404, as does anything that is not a regular file in the
        // upload folder.
        if (name.contains("/") || name.contains("..")) {
            return StubServer.Reply.text(404, "text/plain", "no such file");
        }
        Path f = StubServer.uploadDir().resolve(name);
        if (!Files.isRegularFile(f)) {
            return StubServer.Reply.text(404, "text/plain", "no such file");
        }
        // The content type is probed from the file, with application/octet-stream when probing
        // gives none.
        String type = Files.probeContentType(f);
        return StubServer.Reply.bytes(type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    /**
     * The pictures the data file names under /static/ (avatars, homework pictures): a plain
     * square in a colour taken from the name, so that each picture shows and differs.
     */
    private static StubServer.Reply staticImage(String name) throws IOException {
        String lower = name.toLowerCase();
        // Only names ending in .png, .jpg or .jpeg (in any case) are drawn; .jpeg is written in
        // the jpg format.
        String format = lower.endsWith(".png") ? "png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : null;
        if (format == null || name.contains("/")) {
            return StubServer.Reply.text(404, "text/plain", "no such file");
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Each channel keeps bit 6 set and takes its other bits from the name's hash, so it ranges
        // from 64 to 255 and no square is near black; e.g. a hash of 0 gives 0x404040. The same
        // name always gives the same colour.
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, format, out);
        // The content type follows the format chosen above.
        return StubServer.Reply.bytes("png".equals(format) ? "image/png" : "image/jpeg", out.toByteArray());
    }
}
