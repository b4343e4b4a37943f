package com.teldatix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers the app talks to, which run the watches and can't be had here: the login proxy, the app
 * server, the file server, the mall/wallet/pay servers and the push server, all on 127.0.0.1 in this JVM.
 * HTTPS on 443 answers every host the code names (the hosts file given by -Djdk.net.hosts.file points them here; the
 * certificate, made with keytool at the trust store path -Djavax.net.ssl.trustStore names, holds them all); plain
 * HTTP on 80 (file server, http pages) and 8089 (app server); the push server on a free TCP port, the one login
 * answers. Everything answers from {@link StubState}; the tests and the start put in through it (and through
 * {@link PushServer}) what a watch or the back office would.
 */
public final class StubServers implements AutoCloseable {
    private static final String KEEPER_THREAD_NAME = "stand-in servers";
    private static final char[] PASSWORD =
            System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
    private static StubServers instance;
    private Thread keeper;
    private boolean closed;

    public final StubState state = new StubState();
    public final PushServer push = new PushServer(state);
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });

    /** Starts the stand-in servers once (later calls return the running ones) and gives the handle of its Java API. */
    public static synchronized StubServers start() {
        if (instance == null) {
            try {
                stopOthers();
                StubServers s = new StubServers();
                s.listen();
                // holds the ports for this class loader: interrupting it closes them
                s.keeper = new Thread(() -> {
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                        s.close();
                    }
                }, KEEPER_THREAD_NAME);
                s.keeper.setDaemon(true);
                s.keeper.start();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in servers: " + e, e);
            }
        }
        return instance;
    }

    /** Robolectric loads these classes again in each sandbox: the servers another sandbox started give way. */
    private static void stopOthers() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (KEEPER_THREAD_NAME.equals(t.getName())) {
                t.interrupt();
                t.join(10000);
            }
        }
    }

    /** Forgets everything the servers hold, for a test that wants to start from nothing. */
    public void reset() {
        state.clear();
    }

    private void listen() throws Exception {
        state.pushPort = push.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore ks = keyStore();
        https.setHttpsConfigurator(new HttpsConfigurator(tls(ks, true)));
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0));
        for (HttpServer s : servers) {
            s.createContext("/", this::exchange);
            s.setExecutor(pool);
            s.start();
        }
        firstHandshake(tls(ks, false));
    }

    /**
     * Inside Robolectric, Conscrypt and BouncyCastle come first among the JVM's security providers, and the JDK's TLS
     * classes, shared by every sandbox, break for the rest of the run if they first load with those. One handshake
     * with the JDK's own providers loads them soundly.
     */
    private static void firstHandshake(SSLContext client) throws Exception {
        Provider[] providers = Security.getProviders();
        for (Provider p : providers) {
            ClassLoader l = p.getClass().getClassLoader();
            if (l != null && l != ClassLoader.getPlatformClassLoader()) {
                Security.removeProvider(p.getName());
            }
        }
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", 443)) {
            socket.startHandshake();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (Security.getProvider(providers[i].getName()) == null) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
    }

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (HttpServer s : servers) {
            s.stop(0);
        }
        push.close();
        pool.shutdownNow();
        if (keeper != null) {
            keeper.interrupt();
        }
        synchronized (StubServers.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    // ---- TLS: a self-signed certificate for every name in the hosts file, kept in the JVM's trust store file

    private static KeyStore keyStore() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        File store = path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "stub-tls.p12");
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "-"));
        if (!store.exists() || store.lastModified() < hosts.lastModified()) {
            makeCertificate(store, new String(PASSWORD), hosts);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    /** The JDK's own TLS (inside Robolectric, Conscrypt would be the default): serving the key, or trusting it. */
    private static SSLContext tls(KeyStore ks, boolean server) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        if (server) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            ctx.init(kmf.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(ks);
            ctx.init(null, tmf.getTrustManagers(), null);
        }
        return ctx;
    }

    private static void makeCertificate(File store, String pw, File hosts) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        if (hosts.isFile()) {
            for (String line : Files.readAllLines(hosts.toPath())) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < f.length; i++) {
                    san.append(",dns:").append(f[i]);
                }
            }
        }
        store.getAbsoluteFile().getParentFile().mkdirs();
        Files.deleteIfExists(store.toPath());
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stand-in servers", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", pw, "-keypass", pw)
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
    }

    // ---- HTTP dispatch

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] in = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Object answer;
            synchronized (state) {
                if ("GET".equals(ex.getRequestMethod())) {
                    byte[] file = state.files.get(name);
                    if (file != null) {
                        reply(ex, 200, contentType(name), file);
                    } else if (name.endsWith(".html") || path.equals("/mobile")) {
                        reply(ex, 200, "text/html; charset=utf-8", state.page(path).getBytes(StandardCharsets.UTF_8));
                    } else {
                        reply(ex, 404, "text/plain", new byte[0]);
                    }
                    return;
                }
                answer = post(path, name, ex.getRequestURI().getRawQuery(), type, in);
            }
            byte[] out = (answer instanceof String ? (String) answer : JSON.toJSONString(answer))
                    .getBytes(StandardCharsets.UTF_8);
            reply(ex, 200, answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8", out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object post(String path, String name, String query, String type, byte[] in) {
        if (path.endsWith("/putfile.cgi")) {
            JSONObject q = form(query);
            StubState.Account a = state.account(q.getIntValue("id"));
            if (a == null || a.token == null || !a.token.equals(q.getString("token"))) {
                return StubState.status(18);
            }
            String url = state.putFile(q.getString("suffix"), in);
            return StubState.ok(StubState.obj("fileurl", url));
        }
        if (type.startsWith("multipart/form-data")) {
            String url = state.putFile(null, multipartFile(type, in));
            return StubState.obj("status", "1", "data", StubState.obj("url", url));
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return Mall.money(state, name, form(new String(in, StandardCharsets.UTF_8)));
        }
        String text = new String(in, StandardCharsets.UTF_8);
        if (name.equals("editionupdate.php")) {
            return state.update(JSON.parseObject(text).getIntValue("num"));
        }
        JSONObject env = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
        Object b = env.get("body");
        JSONObject body = b instanceof JSONObject ? (JSONObject) b : new JSONObject();
        if (path.endsWith("/loginproxy.cgi")) {
            return LoginProxy.handle(state, env, body);
        }
        if (path.endsWith("/appproxy.cgi")) {
            return AppServer.handle(state, env, body);
        }
        if (path.startsWith("/mall/apk/m1/")) {
            return Mall.mall(state, name, env, body);
        }
        if (name.equals("getadpic.php")) {
            return state.ad;
        }
        // the envoy order pages: a bare JSON object, no envelope
        return Envoy.php(state, name, env);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }

    private static JSONObject form(String s) {
        JSONObject o = new JSONObject();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    o.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
        }
        return o;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of the (one) file part of a multipart form. */
    private static byte[] multipartFile(String type, byte[] in) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                String data = part.substring(head + 4);
                return data.substring(0, data.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new byte[0];
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
