// Stand-in for the payment SDK's servers, which cannot be reached from here: a local HTTP server
// playing the pay gateway (/gateway.do) and the two log endpoints (/sdklog.do,
// /loggw/logUpload.do). It ungzips gzipped uploads, keeps what it received and answers from it.
// The gateway is a billing service, so it always answers unpaid. A gzipped upload gets a gzipped
// reply.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class PayServerStandIn implements AutoCloseable {
    public static final class Received {
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String path, Map<String, List<String>> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PayServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // For HttpClient.serverOverride.
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean gzipped = "true".equals(exchange.getRequestHeaders().getFirst("msp-gzip"))
                || "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        if (gzipped) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        received.add(new Received(path, exchange.getRequestHeaders(), new String(body, StandardCharsets.UTF_8)));
        String reply;
        if (path.equals("/gateway.do")) {
            reply = "{\"paid\":false,\"status\":\"unpaid\",\"received\":" + body.length + "}";
        } else if (path.equals("/sdklog.do") || path.equals("/loggw/logUpload.do")) {
            reply = "{\"logged\":" + body.length + "}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        if (gzipped) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(out);
            }
            out = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
