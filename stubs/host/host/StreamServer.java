package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the streaming and ad servers the stream and ad tag addresses point at: a JDK HTTP
 * server on 127.0.0.1 serving the small manifests, ad tags and one audio file under
 * stubs/host/streams; any other path is a 404. It keeps the headers of the last request for each path, as an access log would.
 */
public final class StreamServer {

    private static final Path ROOT = Paths.get("stubs/host/streams").toAbsolutePath().normalize();

    /** The headers of the last request for each path (without the leading "/"). */
    public static final Map<String, Headers> requests = new ConcurrentHashMap<>();

    private static HttpServer server;

    private StreamServer() {
    }

    /** The address of a path on the server, which is started on first use. */
    public static synchronized String url(String path) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StreamServer::serve);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.put(path, exchange.getRequestHeaders());
        Path file = ROOT.resolve(path).normalize();
        if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".mpd") ? "application/dash+xml" : name.endsWith(".xml") ? "application/xml" : "audio/mpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
