package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's API server (the hosts under .example), which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers the paths the app calls, whatever host the URL names. The
 * app reaches it through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
 * Answers are computed from its data folder and from what it was sent, in the shape the app
 * parses: {"status":{"code":"1","msg":""},"data":...}.
 *
 * HTTPS URLs reach it through https.proxyHost=127.0.0.1 and https.proxyPort=TLS_PORT: it answers
 * the proxy's CONNECT and speaks TLS with a certificate for the app's hosts that it makes at start
 * with the JDK's keytool; a client trusts it through trustStore (password TRUST_STORE_PASSWORD).
 *
 * Data folder: pages.json (page type to URL), typelist.json (the file type lists),
 * viewer/TYPE/VERSION/FILE (viewer packages), uploads/ (what UploadFile stored) and any other file,
 * served by its path.
 *
 * Run: mvn -q compile exec:java -Dexec.args="PORT DATA_DIR"
 */
public class ApiServer {
    private static final Gson GSON = new Gson();

    public static final String TRUST_STORE_PASSWORD = "apiserver";

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final File dataDir;

    /**
     * The certificate's key store (PKCS12), to trust on the app's side.
     */
    public final File trustStore;

    /**
     * What SetUserMobileInfo and SetPushState were sent, each with its "path".
     */
    public final List<Map<String, String>> posted = Collections.synchronizedList(new ArrayList<>());

    public ApiServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        HttpHandler handler = exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newFixedThreadPool(4));
        trustStore = makeCertificate();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
        tlsServer.createContext("/", handler);
        tlsServer.setExecutor(Executors.newFixedThreadPool(4));
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public ApiServer start() {
        server.start();
        tlsServer.start();
        daemon(() -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    daemon(() -> connect(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() throws IOException {
        server.stop(0);
        tlsServer.stop(0);
        tunnel.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The port for https.proxyPort.
     */
    public int tlsPort() {
        return tunnel.getLocalPort();
    }

    /**
     * TLS with the certificate made at start: the server's side (its key) or a client's (trusting it).
     */
    public SSLContext tls(boolean serverSide) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            keys.load(in, TRUST_STORE_PASSWORD.toCharArray());
        }
        SSLContext tls = SSLContext.getInstance("TLS");
        if (serverSide) {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, TRUST_STORE_PASSWORD.toCharArray());
            tls.init(keyManagers.getKeyManagers(), null, null);
        } else {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("apiserver", keys.getCertificate("apiserver"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            tls.init(null, trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    private static File makeCertificate() throws Exception {
        File store = File.createTempFile("apiserver", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", TRUST_STORE_PASSWORD, "-alias", "apiserver", "-keyalg", "RSA", "-validity", "3650",
                "-dname", "CN=api-server.example",
                "-ext", "SAN=dns:api-server.example,dns:api.example,dns:web.example,dns:web.upload-service.example")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        return store;
    }

    /**
     * A proxy client's CONNECT: once its head is read, its bytes and the HTTPS server's are passed
     * between the two.
     */
    private void connect(Socket client) {
        try (Socket c = client; Socket https = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            String headEnd = "\r\n\r\n";
            for (int matched = 0; matched < headEnd.length(); ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == headEnd.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> pass(in, https));
            pass(https.getInputStream(), c);
        } catch (IOException ignored) {
        }
    }

    private static void pass(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/apiserver-data");
        ApiServer apiServer = new ApiServer(port, data).start();
        System.out.println("API server on 127.0.0.1:" + apiServer.port() + ", data " + data.getAbsolutePath());
        System.out.println("HTTPS through 127.0.0.1:" + apiServer.tlsPort() + ", trust store " + apiServer.trustStore
                + " (password " + TRUST_STORE_PASSWORD + ")");
    }

    private void handle(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = parseQuery(uri.getRawQuery());
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }

        switch (path) {
            case "/api/common/GetPageInfo": {
                JsonElement url = readJson("pages.json").getAsJsonObject().get(params.get("type"));
                if (url == null) {
                    answer(exchange, "0", "no page of type " + params.get("type"), null);
                } else {
                    answer(exchange, "1", "", Collections.singletonMap("url", url.getAsString()));
                }
                break;
            }
            case "/api/common/SetUserMobileInfo":
            case "/api/common/SetPushState":
                params.put("path", path);
                posted.add(params);
                answer(exchange, "1", "", Collections.singletonMap("received", posted.size()));
                break;
            case "/api/Project/GetTypeList":
                answer(exchange, "1", "", readJson("typelist.json"));
                break;
            case "/api/Project/CheckFileMD5Exist": {
                Map<String, String> data = new LinkedHashMap<>();
                data.put("exist", "0");
                File[] uploads = new File(dataDir, "uploads").listFiles();
                for (File file : uploads == null ? new File[0] : uploads) {
                    if (md5(Files.readAllBytes(file.toPath())).equals(params.get("md5"))) {
                        data.put("exist", "1");
                        data.put("md5", params.get("md5"));
                        data.put("url", "http://" + host + "/uploads/" + file.getName());
                    }
                }
                answer(exchange, "1", "", data);
                break;
            }
            case "/api/Project/GetAndUpdateViewer":
                answer(exchange, "1", "", viewers(host));
                break;
            case "/api/common/UploadFile":
                upload(exchange, host, contentType, body);
                break;
            default: {
                File file = new File(dataDir, path);
                if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Each file under viewer/TYPE/VERSION/ is a viewer package of that type and version.
     */
    private List<Map<String, String>> viewers(String host) {
        List<Map<String, String>> list = new ArrayList<>();
        File[] types = new File(dataDir, "viewer").listFiles(File::isDirectory);
        for (File type : types == null ? new File[0] : types) {
            for (File version : type.listFiles(File::isDirectory)) {
                for (File pkg : version.listFiles(File::isFile)) {
                    Map<String, String> viewer = new LinkedHashMap<>();
                    viewer.put("type", type.getName());
                    viewer.put("version", version.getName());
                    viewer.put("fileURL", "http://" + host + "/viewer/" + type.getName() + "/" + version.getName() + "/" + pkg.getName());
                    list.add(viewer);
                }
            }
        }
        return list;
    }

    /**
     * Stores the multipart part named "file" in uploads/ and answers its URL, in the scheme the
     * upload came by, as data.imgUrl. The form must carry the time stamp that its apiKeyData was
     * made with.
     */
    private void upload(HttpExchange exchange, String host, String contentType, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(contentType == null ? "" : contentType);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher part = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(text);
        if (!boundary.find() || !part.find()) {
            answer(exchange, "0", "no file", null);
            return;
        }
        if (!text.contains("name=\"timeStampData\"")) {
            answer(exchange, "0", "no timeStampData", null);
            return;
        }
        int start = text.indexOf("\r\n\r\n", part.end()) + 4;
        int end = text.indexOf("\r\n--" + boundary.group(1), start);
        if (end < 0) {
            answer(exchange, "0", "file cut short", null);
            return;
        }
        String name = new File(new String(part.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName();
        File uploads = new File(dataDir, "uploads");
        uploads.mkdirs();
        Files.write(new File(uploads, name).toPath(), Arrays.copyOfRange(body, start, end));
        String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
        answer(exchange, "1", "", Collections.singletonMap("imgUrl", scheme + host + "/uploads/" + name));
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, String code, String msg, Object data) throws IOException {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", code);
        status.put("msg", msg);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("data", data);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
