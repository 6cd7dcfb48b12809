// A stand-in for the server's plain HTTPS endpoints that the app calls itself: GET {domain}/group
// (GroupManager), the bot postback POST {domain}/board/{id}/callback/{seq} and a transaction's
// callback URL, and a resource's address (GET, its file's content). It listens on the loopback
// address only, with a self-signed certificate that it makes with the JDK's keytool and that
// this process alone is told to trust, answers each call with success and keeps each call it
// received, in order. Robolectric loads this class once per
// sandbox, so the server and its state are kept in the system properties, shared by them all.
package com.belrazo.shadows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {
    private static final char[] PASS = "standin".toCharArray();
    private static final String SERVER = "standin.server";
    private static final String SSL = "standin.ssl";
    private static final String CALLS = "standin.calls";
    private static final String GROUP = "standin.group";
    private static final String FILES = "standin.files";

    private StandInServer() {
    }

    /**
     * Starts the server once, on the loopback port of the given https domain (for example
     * "https://127.0.0.1:18443"); a domain that is not on the loopback address is left alone.
     */
    public static void startFor(String domain) {
        synchronized (System.class) {
            start(domain);
        }
    }

    private static void start(String domain) {
        if (domain == null) {
            return;
        }
        SSLContext shared = (SSLContext) System.getProperties().get(SSL);
        if (shared != null) {
            SSLContext.setDefault(shared);
            HttpsURLConnection.setDefaultSSLSocketFactory(shared.getSocketFactory());
            return;
        }
        URI uri = URI.create(domain);
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null) {
            return;
        }
        try {
            InetAddress address = InetAddress.getByName(uri.getHost());
            if (!address.isLoopbackAddress()) {
                return;
            }
            SSLContext ssl = makeSslContext();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, uri.getPort() > 0 ? uri.getPort() : 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StandInServer::answer);
            https.start();
            SSLContext.setDefault(ssl);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            System.getProperties().put(SERVER, https);
            System.getProperties().put(SSL, ssl);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start on " + domain, e);
        }
    }

    /** Every call received, oldest first, as "METHOD path body". */
    public static List<String> getCalls() {
        List<String> calls = calls();
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> calls() {
        synchronized (System.class) {
            Object calls = System.getProperties().get(CALLS);
            if (calls == null) {
                calls = Collections.synchronizedList(new ArrayList<String>());
                System.getProperties().put(CALLS, calls);
            }
            return (List<String>) calls;
        }
    }

    /** Sets the group that GET /group answers with. */
    public static void setGroup(JSONObject value) {
        System.setProperty(GROUP, value.toString());
    }

    public static void reset() {
        calls().clear();
        System.clearProperty(GROUP);
        files().clear();
    }

    /** Serves the local file at GET path (a resource's address). */
    public static void serve(String path, String file) {
        files().put(path, file);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> files() {
        synchronized (System.class) {
            Object files = System.getProperties().get(FILES);
            if (files == null) {
                files = Collections.synchronizedMap(new HashMap<String, String>());
                System.getProperties().put(FILES, files);
            }
            return (Map<String, String>) files;
        }
    }

    private static JSONObject group() throws JSONException {
        String group = System.getProperty(GROUP);
        return group != null ? new JSONObject(group) : new JSONObject().put("id", "G1").put("name", "Stand-in group");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        calls().add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        String file = "GET".equals(exchange.getRequestMethod()) ? files().get(path) : null;
        if (file != null) {
            byte[] content = Files.readAllBytes(Paths.get(file));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
            return;
        }
        String response;
        try {
            JSONObject json = new JSONObject();
            json.put("code", "RESPONSE_SUCCESS");
            if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/group")) {
                json.put("object", new JSONObject().put("group", group()));
            }
            response = json.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A key pair for 127.0.0.1 and localhost, made by the JDK's keytool; trusted by this process only. */
    private static SSLContext makeSslContext() throws Exception {
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        read(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // OkHttp (the bot postback) reads the platform trust store rather than the default context.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return ssl;
    }
}
