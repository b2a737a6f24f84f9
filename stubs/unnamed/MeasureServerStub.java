// Stand-in for the app's server, which is not at hand: serves the version file, takes the install
// report and the measure upload, and hands out upload tokens, on the paths MeasureRepository calls.
// Runs on the JDK's com.sun.net.httpserver alone, for tests and by hand:
//   java -cp target/classes unnamed.MeasureServerStub <port> [version-file]
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MeasureServerStub {
    private static final String OK = "{\"code\":0,\"msg\":\"ok\"}";

    private final HttpServer server;
    private volatile String versionJson;
    private final List<String> installReports = new CopyOnWriteArrayList<>();
    private final List<String> measureUploads = new CopyOnWriteArrayList<>();
    private final List<String> issuedTokens = new CopyOnWriteArrayList<>();
    private final AtomicInteger tokenCounter = new AtomicInteger();

    /** Starts listening on 127.0.0.1 at port, or at a free port when it is 0. */
    public MeasureServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version.json", this::version);
        server.createContext("/app/install", exchange -> keep(exchange, installReports));
        server.createContext("/measure/upload", exchange -> keep(exchange, measureUploads));
        server.createContext("/upload/token", this::token);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON served at /version.json; until one is set it answers 404. */
    public void setVersionJson(String json) {
        versionJson = json;
    }

    /** Bodies of the install reports received, oldest first. */
    public List<String> installReports() {
        return new ArrayList<>(installReports);
    }

    /** Bodies of the measure uploads received, oldest first. */
    public List<String> measureUploads() {
        return new ArrayList<>(measureUploads);
    }

    /** Tokens handed out, oldest first. */
    public List<String> issuedTokens() {
        return new ArrayList<>(issuedTokens);
    }

    private void version(HttpExchange exchange) throws IOException {
        String json = versionJson;
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
        } else if (json == null) {
            answer(exchange, 404, "");
        } else {
            answer(exchange, 200, json);
        }
    }

    private void keep(HttpExchange exchange, List<String> received) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        answer(exchange, 200, OK);
    }

    private void token(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        int no = tokenCounter.incrementAndGet();
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"no\":\"" + no
                + "\",\"token\":\"" + token + "\",\"key\":\"upload/" + no + "\"}}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!body.isEmpty()) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs until killed; point the app at it with -Dhealthymeasure.server=http://127.0.0.1:PORT. */
    public static void main(String[] args) throws IOException {
        MeasureServerStub stub = new MeasureServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            stub.setVersionJson(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        }
        System.out.println("MeasureServerStub listening on http://127.0.0.1:" + stub.port());
    }
}
