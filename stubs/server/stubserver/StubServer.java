/*
 * Stand-in for the app's server and the school server (stubs/server), not the real services.
 * A small HTTPS server on this machine (JDK com.sun.net.httpserver + gson) that answers the
 * endpoints the app's code calls, from the state in stubs/server/data.json.
 *
 * How requests reach it: the JVM property jdk.net.hosts.file names a hosts file that this class
 * writes, mapping every host the code names to the loopback address the server listens on; the
 * property javax.net.ssl.trustStore names a trust store holding the server's self-signed
 * certificate, made here with the JDK's keytool. Surefire's argLine in the pom sets both; a JVM
 * started by hand must pass them too (see main), or call start() before anything resolves a name.
 *
 * Tests: StubServer.start() (idempotent, once per JVM), StubServer.reset() to go back to the data
 * file, StubServer.smsCode(domain, phone) to read the last SMS code the server "sent".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Hosts of the app's API: ApiHttpClient.HOST and the absolute URLs in the torroria code. */
    static final List<String> APP_HOSTS = Arrays.asList(
            "www.app-host.example", "www.school-app.example", "www.course-app.example",
            "www.course-host.example", "api.example", "www.media-service.example");
    /** Hosts of the school server: com.beltemex.Config's defaults. */
    static final List<String> SCHOOL_HOSTS = Arrays.asList(
            "school.edu-cloud.example", "schoolrel.edu-cloud.example");
    /**
     * Room and classroom hosts the code names (EnterCourseActivity's room host, com.daldatia
     * BuildVars, the room and whiteboard layers' defaults). Mapped here too, so that no request
     * leaves the machine; paths nobody serves answer 404.
     */
    static final List<String> ROOM_HOSTS = Arrays.asList(
            "api.roadofcloud.net", "api.vendor.example", "release.vendor.example", "demo.vendor.example",
            "fc.vendor.example", "docs.vendor.example", "api.service.example", "api.whiteboard.example");

    static final String STORE_PASSWORD = "changeit";

    private static HttpsServer https;
    private static HttpServer http;
    private static Store store;
    private static Path uploadDir;
    private static boolean log;

    private StubServer() {
    }

    /** Every host name the server answers for. */
    public static List<String> hosts() {
        List<String> all = new ArrayList<>(APP_HOSTS);
        all.addAll(SCHOOL_HOSTS);
        all.addAll(ROOM_HOSTS);
        return all;
    }

    /**
     * Starts the server once per JVM (later calls return at once). Needs port 443 and 80 on a
     * loopback address (root, or CAP_NET_BIND_SERVICE).
     */
    public static synchronized void start() {
        if (https != null || System.getProperty("stubserver.address") != null) {
            return;
        }
        try {
            doStart();
            RoomApi.install();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    private static void doStart() throws IOException {
        log = Boolean.getBoolean("stubserver.log");
        Path dir = Paths.get(System.getProperty("stubserver.dir", "target/stub-server")).toAbsolutePath();
        Files.createDirectories(dir);
        uploadDir = dir.resolve("uploads");
        Files.createDirectories(uploadDir);
        store = new Store(dataFile());

        SSLContext ssl = sslContext(dir);
        InetAddress address = null;
        IOException last = null;
        for (String candidate : candidateAddresses()) {
            try {
                address = InetAddress.getByAddress(parseIp(candidate));
                https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                http = HttpServer.create(new InetSocketAddress(address, 80), 50);
                break;
            } catch (BindException e) {
                last = e;
                if (https != null) {
                    https.stop(0);
                    https = null;
                }
                address = null;
            }
        }
        if (address == null) {
            throw last != null ? last : new IOException("no address to bind");
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpHandler handler = StubServer::handle;
        https.createContext("/", handler);
        http.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool(daemon()));
        http.setExecutor(Executors.newCachedThreadPool(daemon()));
        https.start();
        http.start();

        String ip = address.getHostAddress();
        writeHostsFile(dir, ip);
        System.setProperty("stubserver.address", ip);
        InetAddress resolved;
        try {
            resolved = InetAddress.getByName(APP_HOSTS.get(0));
        } catch (IOException e) {
            resolved = null;
        }
        if (resolved == null || !ip.equals(resolved.getHostAddress())) {
            throw new IllegalStateException("host names do not reach the stub server: start the JVM with -Djdk.net.hosts.file="
                    + System.getProperty("jdk.net.hosts.file") + " (the file this server writes)");
        }
        if (log) {
            System.err.println("stub server on " + ip + ":443 (https) and :80 (http), data " + dataFile());
        }
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        };
    }

    private static Path dataFile() {
        String f = System.getProperty("stubserver.data");
        if (f != null) {
            return Paths.get(f);
        }
        for (Path p : new Path[]{Paths.get("stubs/server/data.json"), Paths.get("../stubs/server/data.json")}) {
            if (Files.isRegularFile(p)) {
                return p.toAbsolutePath();
            }
        }
        throw new IllegalStateException("data file stubs/server/data.json not found (run from the project folder or set -Dstubserver.data)");
    }

    /** A loopback address of its own per JVM (Linux routes all of 127/8 to lo), 127.0.0.1 last. */
    private static List<String> candidateAddresses() {
        List<String> out = new ArrayList<>();
        String fixed = System.getProperty("stubserver.bind");
        if (fixed != null) {
            out.add(fixed);
            return out;
        }
        Random r = new Random();
        for (int i = 0; i < 4; i++) {
            out.add("127." + (16 + r.nextInt(230)) + "." + r.nextInt(256) + "." + (2 + r.nextInt(250)));
        }
        out.add("127.0.0.1");
        return out;
    }

    private static byte[] parseIp(String ip) {
        String[] p = ip.split("\\.");
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) Integer.parseInt(p[i]);
        }
        return b;
    }

    /**
     * Writes the hosts file that jdk.net.hosts.file names (the JDK reads it on every look-up).
     * When the property is unset, sets it to stub-server/hosts; that only works if nothing in
     * this JVM has resolved a name yet.
     */
    private static void writeHostsFile(Path dir, String ip) throws IOException {
        String name = System.getProperty("jdk.net.hosts.file");
        if (name == null) {
            name = dir.resolve("hosts").toString();
            System.setProperty("jdk.net.hosts.file", name);
        }
        StringBuilder sb = new StringBuilder("# written by the stub server (stubs/server): hosts the app's code names\n");
        sb.append(ip);
        for (String h : hosts()) {
            sb.append(' ').append(h);
        }
        sb.append('\n');
        sb.append("127.0.0.1 localhost");
        String machine = machineName();
        if (machine != null && !machine.isEmpty() && !"localhost".equals(machine)) {
            sb.append(' ').append(machine);
        }
        sb.append("\n::1 localhost ip6-localhost\n");
        Path target = Paths.get(name).toAbsolutePath();
        Files.createDirectories(target.getParent());
        Path tmp = Files.createTempFile(target.getParent(), "hosts", ".tmp");
        Files.write(tmp, sb.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String machineName() {
        try {
            Path p = Paths.get("/proc/sys/kernel/hostname");
            if (Files.isReadable(p)) {
                return new String(Files.readAllBytes(p), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException ignored) {
            // no name: localhost only
        }
        return System.getenv("HOSTNAME");
    }

    /**
     * The server's key and certificate (made once with keytool into the stub-server folder, for
     * every host above) and the trust store that javax.net.ssl.trustStore names.
     */
    private static SSLContext sslContext(Path dir) throws IOException {
        String stamp = String.join(",", hosts());
        Path keyStore = dir.resolve("server.p12");
        Path cert = dir.resolve("server.cer");
        Path stampFile = dir.resolve("server.hosts");
        String trustName = System.getProperty("javax.net.ssl.trustStore");
        if (trustName == null) {
            trustName = dir.resolve("truststore.p12").toString();
            System.setProperty("javax.net.ssl.trustStore", trustName);
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        Path trustStore = Paths.get(trustName).toAbsolutePath();
        boolean fresh = Files.isRegularFile(keyStore) && Files.isRegularFile(trustStore) && Files.isRegularFile(stampFile)
                && stamp.equals(new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8));
        if (!fresh) {
            Files.deleteIfExists(keyStore);
            Files.deleteIfExists(cert);
            Files.deleteIfExists(trustStore);
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : hosts()) {
                if (san.length() > 4) {
                    san.append(',');
                }
                san.append("dns:").append(h);
            }
            keytool("-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub server (stand-in)", "-ext", san.toString(),
                    "-keystore", keyStore.toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "stubserver", "-keystore", keyStore.toString(),
                    "-storepass", STORE_PASSWORD, "-file", cert.toString());
            Files.createDirectories(trustStore.getParent());
            keytool("-importcert", "-noprompt", "-alias", "stubserver", "-file", cert.toString(),
                    "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
            Files.write(stampFile, stamp.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            initJdkTls(ctx);
            return ctx;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The JDK's TLS classes set up their EC groups once, from the first provider that offers EC
     * parameters; Robolectric puts Conscrypt first, which can't describe all of them, and the JDK's
     * TLS then fails for good. So they are set up here with the JDK's providers in front.
     */
    private static void initJdkTls(SSLContext ctx) {
        java.security.Provider[] all = java.security.Security.getProviders();
        List<java.security.Provider> moved = new ArrayList<>();
        for (java.security.Provider p : all) {
            if (!p.getName().startsWith("Sun") && !"SUN".equals(p.getName()) && !p.getName().startsWith("Xml")
                    && !p.getName().startsWith("JdkLDAP") && !p.getName().startsWith("JdkSASL")) {
                moved.add(p);
            }
        }
        for (java.security.Provider p : moved) {
            java.security.Security.removeProvider(p.getName());
        }
        try {
            ctx.createSSLEngine().getSupportedCipherSuites();
        } finally {
            int pos = 1;
            for (java.security.Provider p : all) {
                if (moved.contains(p)) {
                    java.security.Security.insertProviderAt(p, pos);
                }
                pos++;
            }
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** Back to the data file's state: users, passwords, tokens, homework, feedback. */
    public static void reset() {
        start();
        if (store != null) {
            try {
                store.load();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            admin("/_stub/reset");
        }
    }

    /** The last SMS code "sent" to this phone of this institution, or "" if none. */
    public static String smsCode(String domain, String phone) {
        start();
        if (store != null) {
            synchronized (store) {
                String code = store.smsCodes.get(domain + "/" + phone);
                return code == null ? "" : code;
            }
        }
        return admin("/_stub/sms?domain=" + URLEncoder.encode(domain, StandardCharsets.UTF_8)
                + "&phone=" + URLEncoder.encode(phone, StandardCharsets.UTF_8));
    }

    /** Lets another stand-in answer a path prefix (e.g. "/ClientAPI/") on the same hosts. */
    public static void route(String pathPrefix, HttpHandler handler) {
        start();
        if (https == null) {
            throw new IllegalStateException("the stub server runs in another class loader of this JVM");
        }
        https.createContext(pathPrefix, handler);
        http.createContext(pathPrefix, handler);
    }

    /** Gives a path prefix that route gave to another stand-in back to the hosts' own handler. */
    public static void unroute(String pathPrefix) {
        https.removeContext(pathPrefix);
        http.removeContext(pathPrefix);
    }

    /** For a copy of this class in another class loader (e.g. another Robolectric sandbox). */
    private static String admin(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + APP_HOSTS.get(0) + pathAndQuery).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Store store() {
        return store;
    }

    static Path uploadDir() {
        return uploadDir;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            Reply reply;
            String path = req.path;
            if (path.startsWith("/_stub/")) {
                reply = adminReply(req);
            } else if (path.startsWith("/student/") || path.startsWith("/teacher/") || path.startsWith("/index/Login/")) {
                reply = SchoolApi.answer(store, req);
            } else {
                reply = AppApi.answer(store, req);
            }
            if (log) {
                System.err.println("stub server: " + req.method + " " + req.host + path + " " + req.params.keySet() + " -> " + reply.status + " " + reply.summary());
            }
            reply.send(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Reply.text(500, "text/plain", "stub server error: " + e).send(ex);
        } finally {
            ex.close();
        }
    }

    private static Reply adminReply(Req req) throws IOException {
        if ("/_stub/reset".equals(req.path)) {
            store.load();
            return Reply.text(200, "text/plain", "ok");
        }
        if ("/_stub/sms".equals(req.path)) {
            synchronized (store) {
                String code = store.smsCodes.get(req.param("domain") + "/" + req.param("phone"));
                return Reply.text(200, "text/plain", code == null ? "" : code);
            }
        }
        return Reply.text(404, "text/plain", "no such admin path");
    }

    /** Small reply holder: a status, a content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        private Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(com.google.gson.JsonElement e) {
            return text(200, "application/json", e.toString());
        }

        static Reply bytes(String type, byte[] data) {
            return new Reply(200, type, data);
        }

        String summary() {
            if (type.startsWith("application/json")) {
                String s = new String(body, StandardCharsets.UTF_8);
                return s.length() > 160 ? s.substring(0, 160) + "..." : s;
            }
            return type + " " + body.length + " bytes";
        }

        void send(HttpExchange ex) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    /**
     * Runs the server by hand until stopped. Start the JVM with the hosts-file and trust-store
     * properties when other programs in it should reach the server by name, e.g.
     * java -Djdk.net.hosts.file=target/stub-server/hosts -cp ... stubserver.StubServer
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 1 && "--stores".equals(args[0])) {
            // the build makes the certificate and trust store before the test JVMs start
            Path dir = Paths.get(System.getProperty("stubserver.dir", "target/stub-server")).toAbsolutePath();
            sslContext(Files.createDirectories(dir));
            return;
        }
        System.setProperty("stubserver.log", "true");
        if (System.getProperty("stubserver.bind") == null && args.length > 0) {
            System.setProperty("stubserver.bind", args[0]);
        }
        start();
        String ip = System.getProperty("stubserver.address");
        System.out.println("stub server listening on " + ip + " ports 443 (https) and 80 (http)");
        System.out.println("hosts file: " + System.getProperty("jdk.net.hosts.file"));
        System.out.println("trust store: " + System.getProperty("javax.net.ssl.trustStore") + " (password " + STORE_PASSWORD + ")");
        System.out.println("certificate (PEM): " + new File(System.getProperty("stubserver.dir", "target/stub-server"), "server.cer").getAbsolutePath());
        System.out.println("try: curl --resolve www.app-host.example:443:" + ip + " --cacert "
                + new File(System.getProperty("stubserver.dir", "target/stub-server"), "server.cer").getAbsolutePath()
                + " -d domain=sunrise -d username=13800000001 -d password=pass1234 https://www.app-host.example/index/login");
        Thread.currentThread().join();
    }
}
