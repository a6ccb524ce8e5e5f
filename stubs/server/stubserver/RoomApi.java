/*
 * Stand-in for the classroom's web API (the /ClientAPI/ calls of the room and whiteboard layers
 * and of the classroom, and the sign-in and flower calls of BuildVars), not the real service.
 * Rooms come from stubs/server/rooms.json: serial, type, video settings, chairmancontrol flags,
 * a password per role, the most users at once, the course files. It keeps what the calls change
 * (uploaded and deleted files, class start and end, gifts, sign-ins, flowers) and reads the live
 * room (who is in it, the recorded answers) from the room server stand-in, gardavex.rtcjni.
 *
 * Plugs into StubServer: install() starts it and routes /ClientAPI/, /roomfile/ (course file
 * pages; also /<serial>/, what a request for //roomfile/<serial>/... arrives as) and
 * /2016-08-15/proxy/ (sign-in, flowers) here, on every host StubServer answers for.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import gardavex.rtcjni.RoomServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoomApi {
    /** checkroom / checkroomtype results the app knows. */
    static final int OK = 0;
    static final int ROOM_NOT_FOUND = 4007;
    static final int WRONG_PASSWORD = 4008;
    static final int PASSWORD_NEEDED = 4110;
    static final int ROOM_FULL = 4111;
    static final int ROLE_NOT_ALLOWED = 4012;

    private static RoomApi instance;

    private final Path dataFile;
    private final Path roomFiles;
    private final Path uploads;
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> gifts = new LinkedHashMap<>();
    private final List<JsonObject> signIns = new ArrayList<>();
    private final List<JsonObject> flowers = new ArrayList<>();
    private long nextFileId = 1;

    private RoomApi(Path dataFile, Path uploads) throws IOException {
        this.dataFile = dataFile;
        this.roomFiles = dataFile.getParent().resolve("roomfiles");
        this.uploads = uploads;
        Files.createDirectories(uploads);
        load();
    }

    /** Starts StubServer if needed and routes the classroom's paths here (once per JVM). */
    public static synchronized void install() {
        StubServer.start();
        if (instance != null) {
            return;
        }
        try {
            instance = new RoomApi(dataFile(), StubServer.uploadDir().resolve("roomfile"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route("/ClientAPI/", instance::handle);
        StubServer.route("/roomfile/", instance::handle);
        // The whiteboard puts a "/" between its document host and a page path that starts with
        // "/": the server then reads "//roomfile/<serial>/<page>" as host "roomfile" and path
        // "/<serial>/<page>".
        for (String serial : instance.rooms.keySet()) {
            StubServer.route("/" + serial + "/", instance::handle);
        }
        StubServer.route("/2016-08-15/proxy/", instance::handle);
    }

    /** Back to the data file's rooms; forgets uploads, gifts, sign-ins and flowers. */
    public static synchronized void reset() {
        install();
        try {
            instance.load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The flowers sent since the last reset, as the server stored them. */
    public static synchronized List<JsonObject> flowers() {
        install();
        synchronized (instance) {
            return new ArrayList<>(instance.flowers);
        }
    }

    private static Path dataFile() {
        String f = System.getProperty("roomapi.data");
        if (f != null) {
            return Paths.get(f).toAbsolutePath();
        }
        for (Path p : new Path[]{Paths.get("stubs/server/rooms.json"), Paths.get("../stubs/server/rooms.json")}) {
            if (Files.isRegularFile(p)) {
                return p.toAbsolutePath();
            }
        }
        throw new IllegalStateException("stubs/server/rooms.json not found (run from the project folder or set -Droomapi.data)");
    }

    private synchronized void load() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        rooms.clear();
        gifts.clear();
        signIns.clear();
        flowers.clear();
        for (JsonElement e : data.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            room.addProperty("starttime", time(room, "starttime"));
            room.addProperty("endtime", time(room, "endtime"));
            rooms.put(room.get("serial").getAsString(), room);
        }
    }

    /** "today HH:mm" or "today+N HH:mm" (or a number of seconds) as seconds since 1970. */
    private static long time(JsonObject room, String key) {
        JsonElement v = room.get(key);
        if (v == null) {
            return 0;
        }
        String s = v.getAsString().trim();
        if (!s.startsWith("today")) {
            return Long.parseLong(s);
        }
        String[] parts = s.split(" ");
        int days = parts[0].length() > 5 ? Integer.parseInt(parts[0].substring(5).replace("+", "")) : 0;
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("HH:mm").parse(parts.length > 1 ? parts[1] : "00:00"));
        } catch (ParseException ex) {
            throw new IllegalArgumentException(s);
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            StubServer.Reply reply;
            synchronized (this) {
                reply = answer(req);
            }
            reply.send(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            StubServer.Reply.text(500, "text/plain", "room api stand-in error: " + e).send(ex);
        } finally {
            ex.close();
        }
    }

    private StubServer.Reply answer(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/roomfile/")) {
            return roomFile(path);
        }
        for (String serial : rooms.keySet()) {
            if (path.startsWith("/" + serial + "/")) {
                return roomFile("/roomfile" + path);
            }
        }
        if (path.contains("/addsignin")) {
            return signIn(r);
        }
        if (path.contains("/sendflowers")) {
            return sendFlowers(r);
        }
        switch (path) {
            case "/ClientAPI/checkroom":
                return checkRoom(r);
            case "/ClientAPI/checkroomtype":
                return checkRoomType(r);
            case "/ClientAPI/getroomfile":
                return getRoomFile(r);
            case "/ClientAPI/uploaddocument":
                return uploadDocument(r);
            case "/ClientAPI/delroomfile":
                return delRoomFile(r);
            case "/ClientAPI/roomstart":
                return roomStart(r);
            case "/ClientAPI/roomover":
                return roomOver(r);
            case "/ClientAPI/sendgift":
                return sendGift(r);
            case "/ClientAPI/getgiftinfo":
                return getGiftInfo(r);
            case "/ClientAPI/getroomusers":
                return getRoomUsers(r);
            case "/ClientAPI/simplifyAnswer":
                return simplifyAnswer(r);
            default:
                return StubServer.Reply.text(404, "text/plain", "no such call: " + path);
        }
    }

    private static StubServer.Reply result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        return StubServer.Reply.json(o);
    }

    private static String param(Req r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }

    private static int intParam(Req r, String name, int def) {
        try {
            return Integer.parseInt(param(r, name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private JsonObject room(Req r) {
        return rooms.get(param(r, "serial"));
    }

    // ---- entering a room ----

    /**
     * The room of serial for userrole: unknown room 4007; a role the room has no password entry
     * for 4012; a password the role needs but was not given 4110, a wrong one 4008; a room that
     * has its most users 4111. Else the room, the role, the nickname and the user id (thirdid).
     */
    private StubServer.Reply checkRoom(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        int role = intParam(r, "userrole", 2);
        JsonObject passwords = room.getAsJsonObject("passwords");
        if (!passwords.has(String.valueOf(role))) {
            return result(ROLE_NOT_ALLOWED);
        }
        String expected = passwords.get(String.valueOf(role)).getAsString();
        String given = param(r, "password");
        if (!expected.isEmpty()) {
            if (given.isEmpty()) {
                return result(PASSWORD_NEEDED);
            }
            if (!expected.equals(given)) {
                return result(WRONG_PASSWORD);
            }
        }
        String serial = room.get("serial").getAsString();
        String userId = param(r, "userid");
        int inRoom = 0;
        for (String[] user : RoomServer.onlineUsers(serial)) {
            if (!user[0].equals(userId)) {
                inRoom++;
            }
        }
        if (room.has("maxusers") && inRoom >= room.get("maxusers").getAsInt()) {
            return result(ROOM_FULL);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", OK);
        o.add("room", publicRoom(room));
        o.addProperty("serial", serial);
        o.addProperty("roomrole", role);
        o.addProperty("nickname", param(r, "nickname"));
        o.addProperty("thirdid", userId);
        String host = r.host + (r.exchange.getLocalAddress().getPort() == 80 ? ":80" : ":443");
        o.addProperty("ClassDocServerAddr", host);
        o.addProperty("DocServerAddrBackup", host);
        return StubServer.Reply.json(o);
    }

    /** The room as the client reads it: no passwords, files or user limit. */
    private static JsonObject publicRoom(JsonObject room) {
        JsonObject o = room.deepCopy();
        o.remove("passwords");
        o.remove("files");
        o.remove("maxusers");
        if (!o.has("auto_video")) {
            JsonObject size = new JsonObject();
            size.addProperty("videowidth", room.get("videowidth").getAsInt());
            size.addProperty("videoheight", room.get("videoheight").getAsInt());
            JsonObject auto = new JsonObject();
            auto.add("high", size);
            auto.add("middle", size);
            auto.add("lower", size);
            o.add("auto_video", auto);
        }
        return o;
    }

    /** The room's type, and whether a student needs a password (needpwd 1). */
    private StubServer.Reply checkRoomType(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        JsonObject passwords = room.getAsJsonObject("passwords");
        JsonObject data = new JsonObject();
        data.addProperty("roomtype", room.get("roomtype").getAsInt());
        boolean studentPassword = passwords.has("2") && !passwords.get("2").getAsString().isEmpty();
        data.addProperty("needpwd", studentPassword ? 1 : 0);
        JsonObject o = new JsonObject();
        o.addProperty("result", OK);
        o.add("data", data);
        return StubServer.Reply.json(o);
    }

    // ---- course files ----

    private StubServer.Reply getRoomFile(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : room.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.remove("pages");
            list.add(f);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", OK);
        o.add("roomfile", list);
        return StubServer.Reply.json(o);
    }

    /**
     * Keeps the uploaded file as the one page of a new document of the room (listed by
     * getroomfile when writedb is 1) and answers with that document.
     */
    private StubServer.Reply uploadDocument(Req r) throws IOException {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        Req.Upload upload = null;
        for (Req.Upload u : r.uploads) {
            if (upload == null || "filedata".equals(u.field)) {
                upload = u;
            }
        }
        if (upload == null || upload.bytes.length == 0) {
            return result(-1);
        }
        String name = param(r, "fileoldname");
        if (name.isEmpty()) {
            name = upload.filename;
        }
        String type = param(r, "filetype");
        if (type.isEmpty() || type.contains("/")) {
            int dot = name.lastIndexOf('.');
            type = dot >= 0 ? name.substring(dot + 1) : "png";
        }
        String serial = room.get("serial").getAsString();
        String fileId = "u" + (nextFileId++);
        String page = fileId + "-1." + type;
        Path dir = uploads.resolve(serial);
        Files.createDirectories(dir);
        Files.write(dir.resolve(page), upload.bytes);

        JsonObject f = new JsonObject();
        f.addProperty("fileid", fileId);
        f.addProperty("filename", name);
        f.addProperty("filetype", type);
        f.addProperty("pagenum", 1);
        f.addProperty("swfpath", "/roomfile/" + serial + "/" + fileId + "." + type);
        f.addProperty("downloadpath", "/roomfile/" + serial + "/" + page);
        f.addProperty("size", upload.bytes.length);
        f.addProperty("status", 1);
        f.addProperty("fileprop", 0);
        f.addProperty("uploaduserid", param(r, "userid"));
        if (!"0".equals(param(r, "writedb"))) {
            JsonObject listed = f.deepCopy();
            JsonArray pages = new JsonArray();
            pages.add("upload:" + page);
            listed.add("pages", pages);
            room.getAsJsonArray("files").add(listed);
        }
        JsonObject o = f.deepCopy();
        o.addProperty("result", OK);
        return StubServer.Reply.json(o);
    }

    private StubServer.Reply delRoomFile(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return code(ROOM_NOT_FOUND);
        }
        JsonArray files = room.getAsJsonArray("files");
        String fileId = param(r, "fileid");
        for (int i = 0; i < files.size(); i++) {
            if (fileId.equals(files.get(i).getAsJsonObject().get("fileid").getAsString())) {
                files.remove(i);
                return code(OK);
            }
        }
        return code(-1);
    }

    /** {"code": n}: the whiteboard's delete reads this key, not "result". */
    private static StubServer.Reply code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return StubServer.Reply.json(o);
    }

    /** GET /roomfile/<serial>/<fileid>-<page>.<ext>: that page of a document of the room. */
    private StubServer.Reply roomFile(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 4) {
            return StubServer.Reply.text(404, "text/plain", "not found");
        }
        JsonObject room = rooms.get(parts[2]);
        String file = parts[3];
        int dash = file.lastIndexOf('-');
        int dot = file.lastIndexOf('.');
        if (room == null || dash < 0 || dot < dash) {
            return StubServer.Reply.text(404, "text/plain", "not found");
        }
        String fileId = file.substring(0, dash);
        int pageNo;
        try {
            pageNo = Integer.parseInt(file.substring(dash + 1, dot));
        } catch (NumberFormatException e) {
            return StubServer.Reply.text(404, "text/plain", "not found");
        }
        for (JsonElement e : room.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            JsonArray pages = f.getAsJsonArray("pages");
            if (!fileId.equals(f.get("fileid").getAsString()) || pages == null || pageNo < 1 || pageNo > pages.size()) {
                continue;
            }
            String page = pages.get(pageNo - 1).getAsString();
            Path p = page.startsWith("upload:") ? uploads.resolve(parts[2]).resolve(page.substring(7)) : roomFiles.resolve(page);
            String ext = page.substring(page.lastIndexOf('.') + 1).toLowerCase();
            String mime = ext.equals("png") ? "image/png" : ext.equals("pdf") ? "application/pdf"
                    : ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4" : "image/jpeg";
            return StubServer.Reply.bytes(mime, Files.readAllBytes(p));
        }
        return StubServer.Reply.text(404, "text/plain", "not found");
    }

    // ---- class start and end ----

    /** Only the teacher (roleid 0) starts the class; the room keeps when it began. */
    private StubServer.Reply roomStart(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        if (intParam(r, "roleid", -1) != 0) {
            return result(ROLE_NOT_ALLOWED);
        }
        room.addProperty("classbegin", System.currentTimeMillis() / 1000);
        room.remove("classover");
        return result(OK);
    }

    private StubServer.Reply roomOver(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        if (!room.has("classbegin")) {
            return result(-1);
        }
        room.addProperty("classover", System.currentTimeMillis() / 1000);
        return result(OK);
    }

    // ---- gifts, sign-ins, flowers ----

    /** receivearr[<peer id>]=<nickname>: one gift from sendid to each. */
    private StubServer.Reply sendGift(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        int count = 0;
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith("receivearr[") || !k.endsWith("]")) {
                continue;
            }
            JsonObject g = new JsonObject();
            g.addProperty("sendid", param(r, "sendid"));
            g.addProperty("sendname", param(r, "sendname"));
            g.addProperty("receiveid", k.substring("receivearr[".length(), k.length() - 1));
            g.addProperty("receivename", e.getValue());
            g.addProperty("ts", System.currentTimeMillis() / 1000);
            gifts.computeIfAbsent(room.get("serial").getAsString(), s -> new ArrayList<>()).add(g);
            count++;
        }
        return result(count > 0 ? OK : -1);
    }

    /** The gifts that receiveid got in the room, one entry per sender with its giftnumber. */
    private StubServer.Reply getGiftInfo(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        Map<String, JsonObject> bySender = new LinkedHashMap<>();
        List<JsonObject> list = gifts.get(room.get("serial").getAsString());
        if (list != null) {
            for (JsonObject g : list) {
                if (!param(r, "receiveid").equals(g.get("receiveid").getAsString())) {
                    continue;
                }
                JsonObject entry = bySender.get(g.get("sendid").getAsString());
                if (entry == null) {
                    entry = new JsonObject();
                    entry.addProperty("sendid", g.get("sendid").getAsString());
                    entry.addProperty("sendname", g.get("sendname").getAsString());
                    entry.addProperty("giftnumber", 0);
                    bySender.put(g.get("sendid").getAsString(), entry);
                }
                entry.addProperty("giftnumber", entry.get("giftnumber").getAsInt() + 1);
            }
        }
        JsonArray info = new JsonArray();
        for (JsonObject e : bySender.values()) {
            info.add(e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", OK);
        o.add("giftinfo", info);
        return StubServer.Reply.json(o);
    }

    private StubServer.Reply signIn(Req r) {
        JsonObject room = room(r);
        if (room == null || param(r, "userId").isEmpty() || param(r, "callrollid").isEmpty()) {
            return result(room == null ? ROOM_NOT_FOUND : -1);
        }
        for (JsonObject s : signIns) {
            if (s.get("serial").getAsString().equals(param(r, "serial")) && s.get("userId").getAsString().equals(param(r, "userId"))
                    && s.get("callrollid").getAsString().equals(param(r, "callrollid"))) {
                return result(-1);
            }
        }
        JsonObject s = new JsonObject();
        for (String k : new String[]{"serial", "userId", "nickname", "callrollid"}) {
            s.addProperty(k, param(r, k));
        }
        s.addProperty("ts", System.currentTimeMillis() / 1000);
        signIns.add(s);
        return result(OK);
    }

    private StubServer.Reply sendFlowers(Req r) {
        JsonObject room = room(r);
        if (room == null || param(r, "flowerid").isEmpty()) {
            return result(room == null ? ROOM_NOT_FOUND : -1);
        }
        JsonObject f = new JsonObject();
        for (String k : new String[]{"serial", "senderid", "sendername", "flowerid", "flowername"}) {
            f.addProperty(k, param(r, k));
        }
        f.addProperty("number", intParam(r, "number", 1));
        flowers.add(f);
        return result(OK);
    }

    // ---- the live room ----

    /**
     * The users now in the room whose role is in role (a JSON array), whose nickname contains
     * search, from start, at most max, in joining order.
     */
    private StubServer.Reply getRoomUsers(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        List<Integer> roles = new ArrayList<>();
        String roleParam = param(r, "role");
        if (!roleParam.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(roleParam).getAsJsonArray()) {
                roles.add(e.getAsInt());
            }
        }
        String search = param(r, "search");
        int start = intParam(r, "start", 0);
        int max = intParam(r, "max", Integer.MAX_VALUE);
        JsonArray users = new JsonArray();
        int index = 0;
        for (String[] u : RoomServer.onlineUsers(room.get("serial").getAsString())) {
            JsonObject props = JsonParser.parseString(u[1]).getAsJsonObject();
            int role = props.has("role") ? props.get("role").getAsInt() : -1;
            String nickname = props.has("nickname") ? props.get("nickname").getAsString() : "";
            if ((!roles.isEmpty() && !roles.contains(role)) || !nickname.contains(search)) {
                continue;
            }
            if (index++ < start || users.size() >= max) {
                continue;
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", u[0]);
            user.addProperty("properties", props.toString());
            for (Map.Entry<String, JsonElement> e : props.entrySet()) {
                user.add(e.getKey(), e.getValue());
            }
            user.addProperty("id", u[0]);
            users.add(user);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", OK);
        o.add("userlist", users);
        o.addProperty("total", index);
        return StubServer.Reply.json(o);
    }

    /** The recorded answers to question id (AnswerCommit messages), page by page. */
    private StubServer.Reply simplifyAnswer(Req r) {
        JsonObject room = room(r);
        if (room == null) {
            return result(ROOM_NOT_FOUND);
        }
        int page = intParam(r, "page", 0);
        int pageNum = intParam(r, "pageNum", 200);
        List<String[]> answers = RoomServer.records(room.get("serial").getAsString(), param(r, "id"));
        JsonArray data = new JsonArray();
        for (int i = page * pageNum; i < answers.size() && data.size() < pageNum; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("userid", answers.get(i)[0]);
            a.addProperty("data", answers.get(i)[1]);
            a.addProperty("ts", Long.parseLong(answers.get(i)[2]));
            data.add(a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", OK);
        o.add("data", data);
        o.addProperty("page", page);
        o.addProperty("count", answers.size());
        return StubServer.Reply.json(o);
    }
}
