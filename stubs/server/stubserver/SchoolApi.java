/*
 * Stand-in for the school server (stubs/server), not the real service: the /student/...,
 * /teacher/... and /index/Login/... paths that com.beltemex calls through com.quabetra's HttpHelp.
 * Replies {code, info, data}: 0 on success, -40666 for a token that is unknown or was logged out,
 * -40001 for a signature that does not match, -2 for refused parameters.
 *
 * Every call but loginV1 must carry the headers token, starttime and sign, where sign is
 * com.beltemex.utils.SignUtils.getSign(params, organ key, starttime, token) over the posted form
 * fields; the server computes it with that class when it is on the class path, else with
 * ownSign below.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.arr;
import static stubserver.Store.contains;
import static stubserver.Store.find;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;

final class SchoolApi {

    static final int KICKED_OUT = -40666;
    static final int BAD_SIGN = -40001;
    static final int REFUSED = -2;
    private static final int PAGE_SIZE = 20;

    private SchoolApi() {
    }

    /** A signed-in user of the school server: student (usertype 1) or teacher (usertype 2). */
    private static final class User {
        final JsonObject row;
        final int usertype;
        final String token;

        User(JsonObject row, int usertype, String token) {
            this.row = row;
            this.usertype = usertype;
            this.token = token;
        }

        String id() {
            return str(row, "id");
        }

        String organid() {
            return str(row, "organid");
        }

        String name() {
            return usertype == 2 ? str(row, "nickname") : str(row, "username");
        }
    }

    static StubServer.Reply answer(Store s, Req r) {
        synchronized (s) {
            JsonObject sc = s.school;
            if ("/index/Login/loginV1".equals(r.path)) {
                return login(s, r);
            }
            String token = r.header("token");
            if (token.isEmpty()) {
                token = r.param("token");
            }
            User user = user(sc, token);
            if (user == null) {
                return reply(KICKED_OUT, "登录已失效，请重新登录", null);
            }
            JsonObject organ = find(sc, "organs", "organid", user.organid());
            String expected = sign(r.params, str(organ, "key"), r.header("starttime"), token);
            if (expected == null || !expected.equals(r.header("sign"))) {
                return reply(BAD_SIGN, "签名错误", null);
            }
            switch (r.path) {
                case "/index/Login/exitLogin":
                    return logout(sc, token);
                case "/student/Mycourse/studentCourseList":
                    return calendar(sc, r, user, 1, "studentid");
                case "/teacher/Personalcourse/teachCourseList":
                    return calendar(sc, r, user, 2, "teacherid");
                case "/student/Mycourse/getLessonsByDate":
                    return lessons(sc, r, user, 1, "studentid");
                case "/teacher/Personalcourse/getLessonsByDate":
                    return lessons(sc, r, user, 2, "teacherid");
                case "/student/Mycourse/intoClassroom":
                    return enter(sc, r, user, 1);
                case "/teacher/Personalcourse/intoClassroom":
                    return enter(sc, r, user, 2);
                case "/student/Mycourse/getLessonsPlayback":
                    return studentPlayback(sc, r, user);
                case "/teacher/Personalcourse/getPeriodinfo":
                    return teacherPlayback(sc, r, user);
                case "/student/User/updateUserPass":
                    return changePassword(r, user, 1, "studentid");
                case "/teacher/Teacher/updatePass":
                    return changePassword(r, user, 2, "teacherid");
                default:
                    return StubServer.Reply.text(404, "application/json", "{\"code\":404,\"info\":\"no such endpoint\"}");
            }
        }
    }

    private static StubServer.Reply reply(int code, String info, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("info", info);
        if (data != null) {
            o.add("data", data);
        }
        return StubServer.Reply.json(o);
    }

    private static User user(JsonObject sc, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JsonObject t = find(sc, "tokens", "token", token);
        if (t == null) {
            return null;
        }
        int usertype = num(t, "usertype");
        JsonObject row = find(sc, usertype == 2 ? "teachers" : "students", "id", str(t, "uid"));
        return row == null ? null : new User(row, usertype, token);
    }

    // ---- signature ----

    /** The signature of these form fields, or null when it can't be computed. */
    static String sign(Map<String, String> params, String key, String starttime, String token) {
        HashMap<String, Object> map = new HashMap<>(params);
        try {
            Class<?> c = Class.forName("com.beltemex.utils.SignUtils", true, SchoolApi.class.getClassLoader());
            Method m = c.getMethod("getSign", HashMap.class, String.class, String.class, String.class);
            return (String) m.invoke(null, map, key, starttime, token);
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError absent) {
            return ownSign(map, key, starttime, token);
        } catch (ReflectiveOperationException | RuntimeException failed) {
            return null;
        }
    }

    /**
     * Used when the app's SignUtils is not on the class path (the server run by hand), the same
     * rule: each field sorted by name as "name=value&", then "key=K&starttime=T&token=TOKEN", MD5
     * in lower-case hex.
     */
    static String ownSign(Map<String, Object> params, String key, String starttime, String token) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key).append("&starttime=").append(starttime).append("&token=").append(token);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sign-in and out ----

    /** Params: mobile, password, usertype (2 teacher, else student). Not signed: no key yet. */
    private static StubServer.Reply login(Store s, Req r) {
        JsonObject sc = s.school;
        int usertype = "2".equals(r.param("usertype")) ? 2 : 1;
        JsonObject row = find(sc, usertype == 2 ? "teachers" : "students", "mobile", r.param("mobile"));
        if (row == null || !str(row, "password").equals(r.param("password")) || r.param("password").isEmpty()) {
            return reply(-3, "账号或密码错误", null);
        }
        String token = Store.newToken();
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        t.addProperty("usertype", usertype);
        t.addProperty("uid", num(row, "id"));
        arr(sc, "tokens").add(t);
        JsonObject organ = find(sc, "organs", "organid", str(row, "organid"));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("uid", num(row, "id"));
        data.addProperty("usertype", usertype);
        data.addProperty("organid", str(row, "organid"));
        data.addProperty("key", str(organ, "key"));
        data.addProperty("username", usertype == 2 ? str(row, "nickname") : str(row, "username"));
        data.addProperty("imageurl", str(row, "imageurl"));
        data.addProperty("mobile", str(row, "mobile"));
        return reply(0, "登录成功", data);
    }

    private static StubServer.Reply logout(JsonObject sc, String token) {
        JsonArray tokens = arr(sc, "tokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (str(tokens.get(i).getAsJsonObject(), "token").equals(token)) {
                tokens.remove(i);
            }
        }
        return reply(0, "退出成功", null);
    }

    private static boolean idMatches(Req r, User user, int usertype, String idField) {
        return user.usertype == usertype && r.param(idField).equals(user.id())
                && (!r.has("organid") || r.param("organid").equals(user.organid()));
    }

    // ---- lessons ----

    private static List<JsonObject> lessonsOf(JsonObject sc, User user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : list(sc, "lessons")) {
            boolean mine = user.usertype == 2 ? str(l, "teacherid").equals(user.id()) : contains(arr(l, "students"), user.id());
            if (mine) {
                out.add(l);
            }
        }
        out.sort((x, y) -> (str(x, "date") + str(x, "starttime")).compareTo(str(y, "date") + str(y, "starttime")));
        return out;
    }

    /** The month of date as weeks (Monday first) of {timestr, year, month, day, num}. */
    private static StubServer.Reply calendar(JsonObject sc, Req r, User user, int usertype, String idField) {
        if (!idMatches(r, user, usertype, idField)) {
            return reply(REFUSED, "参数错误", null);
        }
        LocalDate date;
        try {
            date = LocalDate.parse(r.param("date"));
        } catch (RuntimeException e) {
            return reply(REFUSED, "日期格式不正确", null);
        }
        YearMonth month = YearMonth.from(date);
        List<JsonObject> mine = lessonsOf(sc, user);
        JsonArray weeks = new JsonArray();
        JsonArray week = new JsonArray();
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            LocalDate d = month.atDay(day);
            if (d.getDayOfWeek() == DayOfWeek.MONDAY && week.size() > 0) {
                weeks.add(week);
                week = new JsonArray();
            }
            int n = 0;
            for (JsonObject l : mine) {
                if (str(l, "date").equals(d.toString())) {
                    n++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("timestr", d.toString());
            o.addProperty("year", String.valueOf(d.getYear()));
            o.addProperty("month", String.format("%02d", d.getMonthValue()));
            o.addProperty("day", String.format("%02d", d.getDayOfMonth()));
            o.addProperty("num", n);
            week.add(o);
        }
        if (week.size() > 0) {
            weeks.add(week);
        }
        return reply(0, "success", weeks);
    }

    /** Lesson state: 0 not started, 1 in class, 2 ended, 3 ended with replays. */
    private static int state(JsonObject l) {
        return num(l, "status");
    }

    private static String teacherName(JsonObject sc, JsonObject l) {
        return str(find(sc, "teachers", "id", str(l, "teacherid")), "nickname");
    }

    private static JsonObject organ(JsonObject sc, String organid) {
        return find(sc, "organs", "organid", organid);
    }

    private static StubServer.Reply lessons(JsonObject sc, Req r, User user, int usertype, String idField) {
        if (!idMatches(r, user, usertype, idField)) {
            return reply(REFUSED, "参数错误", null);
        }
        String date = r.param("date");
        List<JsonObject> day = new ArrayList<>();
        for (JsonObject l : lessonsOf(sc, user)) {
            if (str(l, "date").equals(date)) {
                day.add(l);
            }
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.param("pagenum")));
        } catch (NumberFormatException ignored) {
            // first page
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(day.size(), page * PAGE_SIZE); i++) {
            JsonObject l = day.get(i);
            JsonObject o = new JsonObject();
            if (usertype == 2) {
                int st = state(l);
                int classstatus = st == 0 ? 2 : st == 1 ? 1 : 0;
                o.addProperty("id", num(l, "id"));
                o.addProperty("schedulingid", num(l, "schedulingid"));
                o.addProperty("lessonsid", num(l, "lessonsid"));
                o.addProperty("status", st);
                o.addProperty("coursename", str(l, "coursename"));
                o.addProperty("type", num(l, "type"));
                o.addProperty("teacherid", num(l, "teacherid"));
                o.addProperty("starttime", str(l, "starttime"));
                o.addProperty("hourslong", str(l, "hourslong"));
                o.addProperty("periodname", str(l, "periodname"));
                o.addProperty("periodsort", num(l, "periodsort"));
                o.addProperty("curriculumid", num(l, "curriculumid"));
                o.addProperty("endtime", str(l, "endtime"));
                o.addProperty("classstatus", classstatus);
                o.addProperty("statusinfo", classstatus == 2 ? "未开始" : classstatus == 1 ? "上课中" : "已结束");
                o.addProperty("sum", arr(l, "students").size());
                o.addProperty("nickname", user.name());
                o.addProperty("courseimage", str(l, "imageurl"));
            } else {
                o.addProperty("organid", Integer.parseInt(user.organid()));
                o.addProperty("curriculumid", num(l, "curriculumid"));
                o.addProperty("gradename", str(l, "gradename"));
                o.addProperty("starttime", str(l, "starttime"));
                o.addProperty("endtime", str(l, "endtime"));
                o.addProperty("schedulingid", num(l, "schedulingid"));
                o.addProperty("intime", str(l, "date"));
                o.addProperty("timekey", str(l, "date") + " " + str(l, "starttime"));
                o.addProperty("coursename", str(l, "coursename"));
                o.addProperty("type", num(l, "type"));
                o.addProperty("teacherid", num(l, "teacherid"));
                o.addProperty("toteachid", num(l, "id"));
                o.addProperty("periodname", str(l, "periodname"));
                o.addProperty("periodsort", num(l, "periodsort"));
                o.addProperty("classhour", str(l, "classhour"));
                o.addProperty("lessonsid", num(l, "lessonsid"));
                o.addProperty("imageurl", str(l, "imageurl"));
                o.addProperty("generalize", str(l, "generalize"));
                o.addProperty("teachername", teacherName(sc, l));
                o.addProperty("buttonstatus", state(l));
                o.addProperty("organname", str(organ(sc, user.organid()), "organname"));
            }
            rows.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("data", rows);
        data.addProperty("pagenum", page);
        data.addProperty("total", day.size());
        return reply(0, "success", data);
    }

    private static JsonObject myLesson(JsonObject sc, User user, String id) {
        for (JsonObject l : lessonsOf(sc, user)) {
            if (str(l, "id").equals(id)) {
                return l;
            }
        }
        return null;
    }

    /** A teacher opens the class (state 1); students get in only once it is open. */
    private static StubServer.Reply enter(JsonObject sc, Req r, User user, int usertype) {
        if (user.usertype != usertype) {
            return reply(REFUSED, "参数错误", null);
        }
        JsonObject l = myLesson(sc, user, r.param("toteachid"));
        if (l == null) {
            return reply(REFUSED, "课程不存在", null);
        }
        int st = state(l);
        if (st >= 2) {
            return reply(-1, "课程已结束", null);
        }
        if (usertype == 1 && st == 0) {
            return reply(-60016, "老师还未进入教室", null);
        }
        if (usertype == 2) {
            l.addProperty("status", 1);
        }
        JsonObject p = new JsonObject();
        p.addProperty("serial", str(l, "serial"));
        p.addProperty("userpassword", usertype == 2 ? str(l, "chairmanpwd") : str(l, "confuserpwd"));
        p.addProperty("username", user.name());
        p.addProperty("usertype", usertype == 2 ? "0" : "2");
        p.addProperty("ts", System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.add("urlParam", p);
        return reply(0, "success", data);
    }

    private static JsonObject playback(JsonObject sc, JsonObject l) {
        JsonObject data = new JsonObject();
        data.addProperty("teachername", teacherName(sc, l));
        data.addProperty("starttime", str(l, "date") + " " + str(l, "starttime"));
        data.addProperty("lessonsname", str(l, "periodname"));
        data.add("video", arr(l, "replays").deepCopy());
        return data;
    }

    private static StubServer.Reply studentPlayback(JsonObject sc, Req r, User user) {
        if (user.usertype != 1) {
            return reply(REFUSED, "参数错误", null);
        }
        JsonObject l = myLesson(sc, user, r.param("toteachid"));
        if (l == null) {
            return reply(REFUSED, "课程不存在", null);
        }
        return reply(0, "success", playback(sc, l));
    }

    private static StubServer.Reply teacherPlayback(JsonObject sc, Req r, User user) {
        if (user.usertype != 2) {
            return reply(REFUSED, "参数错误", null);
        }
        JsonObject l = myLesson(sc, user, r.param("toteachtimeid"));
        if (l == null || !str(l, "lessonsid").equals(r.param("id"))) {
            return reply(REFUSED, "课程不存在", null);
        }
        JsonObject inner = new JsonObject();
        inner.add("data", playback(sc, l));
        JsonObject data = new JsonObject();
        data.add("playback", inner);
        return reply(0, "success", data);
    }

    private static StubServer.Reply changePassword(Req r, User user, int usertype, String idField) {
        if (!idMatches(r, user, usertype, idField)) {
            return reply(REFUSED, "参数错误", null);
        }
        String newpass = r.param("newpass");
        if (newpass.isEmpty()) {
            return reply(REFUSED, "新密码不能为空", null);
        }
        if (!newpass.equals(r.param("repass"))) {
            return reply(REFUSED, "两次输入的密码不一致", null);
        }
        user.row.addProperty("password", newpass);
        return reply(0, "修改成功", null);
    }
}
