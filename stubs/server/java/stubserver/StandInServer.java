/*
 * Stand-in for the company's API server and content store, written for local runs and tests.
 * One HTTP server on 127.0.0.1: paths under any prefix ending in /Api/ or /ApiDev/ go to the API
 * (StandInApi); any other GET is a content-store object fetched by presigned URL, read
 * from <data>/store/<bucket>/<key>.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final Pattern API_PATH = Pattern.compile(".*/(?:Api|ApiDev)/(api/v1/.+)$");
    private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
    /**
     * Bucket of the chapter files. The app's object URLs name it in the host, so a path whose first
     * segment is no bucket folder is a key of this bucket.
     */
    private static final String CONTENT_BUCKET = "content-bucket";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final StandInApi mApi;
    private final Path mStore;
    private final boolean mLog;

    private StandInServer(HttpServer server, ExecutorService executor, StandInApi api, Path store, boolean log) {
        mServer = server;
        mExecutor = executor;
        mApi = api;
        mStore = store;
        mLog = log;
    }

    /** Loads the data folder and serves it on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port, File dataDir) {
        return start(port, dataDir, false);
    }

    private static StandInServer start(int port, File dataDir, boolean log) {
        try {
            StandInApi api = StandInApi.load(dataDir);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            StandInServer standIn = new StandInServer(server, executor, api,
                    new File(dataDir, "store").toPath().toAbsolutePath().normalize(), log);
            server.createContext("/", standIn::handle);
            server.setExecutor(executor);
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The chapter entry the user last sent through SaveUserProgress (merged over earlier sends, with
     * the CourseVersion, LessonId and LessonVersion it came under), or null when nothing was sent.
     */
    public JsonObject storedProgress(String company, String pno, String courseId, String contentId) {
        return mApi.storedProgress(company, pno, courseId, contentId);
    }

    private void handle(HttpExchange exchange) {
        int status = 500;
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher api = API_PATH.matcher(path);
            if (api.matches()) {
                byte[] request;
                try (InputStream in = exchange.getRequestBody()) {
                    request = in.readAllBytes();
                }
                StandInApi.Reply reply = mApi.handle(exchange.getRequestMethod(), api.group(1),
                        exchange.getRequestHeaders().getFirst("Authorization"), new String(request, StandardCharsets.UTF_8));
                status = reply.status;
                byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
            } else {
                status = serveObject(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were sent already: the client sees a cut answer
            }
        } finally {
            exchange.close();
            if (mLog) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
            }
        }
    }

    // ================ CONTENT STORE ================

    private int serveObject(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            return sendText(exchange, 405, "Method not allowed");
        }
        if (!isSignedAndValid(query(exchange.getRequestURI().getRawQuery()))) {
            return sendText(exchange, 403, "AccessDenied: missing, expired or unknown signature");
        }
        Path file = resolve(path);
        if (file == null || !Files.isRegularFile(file)) {
            return sendText(exchange, 404, "NoSuchKey: " + path);
        }
        // S3 returns the Content-Type stored with the object, but here it is guessed from the
        // file, falling back to application/octet-stream.
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
        return 200;
    }

    /**
     * A presigned query: SigV4 (X-Amz-Signature, X-Amz-Credential, X-Amz-Date + X-Amz-Expires) or
     * SigV2 (Signature, AWSAccessKeyId, Expires), not expired, signed with a known access key.
     */
    private boolean isSignedAndValid(Map<String, String> query) {
        try {
            String accessKey;
            Instant expiry;
            if (query.containsKey("X-Amz-Signature")) {
                String credential = query.get("X-Amz-Credential");
                // S3 also checks the date, region and service in the rest of the credential scope,
                // but here everything after the first slash is ignored.
                accessKey = credential.substring(0, credential.indexOf('/'));
                expiry = LocalDateTime.parse(query.get("X-Amz-Date"), AMZ_DATE).toInstant(ZoneOffset.UTC)
                        .plusSeconds(Long.parseLong(query.get("X-Amz-Expires")));
            } else if (query.containsKey("Signature")) {
                accessKey = query.get("AWSAccessKeyId");
                expiry = Instant.ofEpochSecond(Long.parseLong(query.get("Expires")));
            } else {
                return false;
            }
            // The signature value is never compared here, unlike S3, which recomputes it with the
            // secret key and rejects a mismatch, so any unexpired link that names a known access
            // key passes.
            return Instant.now().isBefore(expiry) && mApi.isKnownAccessKey(accessKey);
        } catch (RuntimeException e) {
            // a part is missing or malformed
            return false;
        }
    }

    private Path resolve(String path) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        int slash = key.indexOf('/');
        if (slash <= 0 || !Files.isDirectory(mStore.resolve(key.substring(0, slash)))) {
            key = CONTENT_BUCKET + "/" + key;
        }
        Path file = mStore.resolve(key).normalize();
        return file.startsWith(mStore) ? file : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static int sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        return status;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer server = start(port, dataDir, true);
        System.out.println("Stand-in server on " + server.url() + " (data: " + dataDir.getAbsolutePath() + ")");
    }
}
