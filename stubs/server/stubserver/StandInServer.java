package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers this app talks to, which are not part of this project: the book
 * backend (path /book/, {@link BackendService}) and the operator's sign-in and subscription
 * services (paths /auth/ and /subscriptions/, {@link OperatorService}). One https server on a
 * loopback port; its data are the files in stubs/server/data.
 *
 * <p>Settings (system properties), the same in the JVM of the server and of the app:
 * <ul>
 * <li>{@code javax.net.ssl.keyStore}/{@code javax.net.ssl.trustStore} (+ {@code ...Password}):
 * target/stub-server/stand-in.p12 with password {@code stand-in}, the self-signed certificate
 * for "localhost" made by stubs/build.sh: the server serves it, the app trusts it;</li>
 * <li>{@code bee.clientSecret}: the client secret; the native stand-in hands it to the app;</li>
 * <li>{@code stubserver.data}: the data folder (default stubs/server/data).</li>
 * </ul>
 * {@link #pointAppHere()} sets the app's host settings ({@code books.api.baseUrl},
 * {@code authlib.authUrl}, {@code authlib.subscriptionsUrl}) to this server.
 */
public class StandInServer {
    /** The client id of the app, as ApiHelper and AuthActionHelper send it. */
    static final String CLIENT_ID = "YOUR_CLIENT_ID";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpsServer server;
    private final ExecutorService executor;
    final OperatorService operator;
    final BackendService backend;

    private StandInServer(HttpsServer server, ExecutorService executor, File dataDir) throws IOException {
        this.server = server;
        this.executor = executor;
        operator = new OperatorService();
        backend = new BackendService(dataDir, operator);
    }

    /**
     * Starts the server on the given loopback port (0 picks a free one).
     */
    public static StandInServer start(int port) throws IOException {
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        StandInServer standIn = new StandInServer(httpsServer, executor,
                new File(System.getProperty("stubserver.data", "stubs/server/data")));
        httpsServer.createContext("/book/", standIn.backend::handle);
        httpsServer.createContext("/covers/", standIn.backend::handleCover);
        httpsServer.createContext("/auth/", standIn.operator::handleAuth);
        httpsServer.createContext("/subscriptions/", standIn.operator::handleSubscription);
        httpsServer.setExecutor(executor);
        httpsServer.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root URL of this server, e.g. https://localhost:8443/. */
    public String getUrl() {
        return "https://localhost:" + getPort() + "/";
    }

    /** Points the app's hosts at this server (the app reads these settings when it connects). */
    public void pointAppHere() {
        System.setProperty("books.api.baseUrl", getUrl() + "book/");
        System.setProperty("authlib.authUrl", getUrl() + "auth/");
        System.setProperty("authlib.subscriptionsUrl", getUrl() + "subscriptions/");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts the server on the port given as the first argument (default 8443). */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stand-in server: " + standIn.getUrl()
                + " (-Dbooks.api.baseUrl=" + standIn.getUrl() + "book/"
                + " -Dauthlib.authUrl=" + standIn.getUrl() + "auth/"
                + " -Dauthlib.subscriptionsUrl=" + standIn.getUrl() + "subscriptions/)");
    }

    // Helpers shared by both services

    /** Query parameters in order, each name with its first value, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        return pairs(exchange.getRequestURI().getRawQuery(), true);
    }

    /** Form fields of a request body (application/x-www-form-urlencoded). */
    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Splits "a=1&b=2" into a map, first value of each name, decoded or as it is. */
    static Map<String, String> pairs(String text, boolean decode) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                name = decode(name);
                value = decode(value);
            }
            if (!result.containsKey(name)) {
                result.put(name, value);
            }
        }
        return result;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sendJson(HttpExchange exchange, int code, Object answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {"status": status} plus the given name/value pairs. */
    static Map<String, Object> answer(String status, Object... namesAndValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            answer.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return answer;
    }

    /** Runs a handler body, answering 500 with the message when it throws. */
    interface Handler {
        void run() throws IOException;
    }

    static void guarded(HttpExchange exchange, Handler handler) throws IOException {
        try {
            handler.run();
        } catch (RuntimeException e) {
            sendJson(exchange, 500, answer("error: " + e));
        } finally {
            exchange.close();
        }
    }
}
