// Stand-in for the app's content server, which can't be had here: a small HTTP server on this
// machine that answers the app's calls from the data files in stubs/contentserver and serves the
// media they name (see README.md).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /start: the start data (start.json). POST /particle, /spectrum, /ringtone with a form field
 * "category": {"success":"1", "&lt;category as sent&gt;": [items]} from &lt;endpoint&gt;/&lt;category&gt;.json,
 * or {"success":"0"} for an unknown category. GET /media/&lt;file&gt;: the file. In the data, "{server}"
 * stands for this server's address as the client named it.
 */
public class ContentServer {

    private final HttpServer server;
    private final File dataDir;

    public ContentServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/start", exchange -> reply(exchange, 200, "application/json", json(exchange, new File(dataDir, "start.json"))));
        for (String endpoint : new String[]{"particle", "spectrum", "ringtone"}) {
            server.createContext("/" + endpoint, exchange -> category(exchange, endpoint));
        }
        server.createContext("/media/", this::media);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void category(HttpExchange exchange, String endpoint) throws IOException {
        String category = "";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            if (field.startsWith("category=")) {
                category = URLDecoder.decode(field.substring(9), StandardCharsets.UTF_8);
            }
        }
        // Names may hold "%20" for a space; the reply is keyed by the name as sent.
        String name = category.replace("%20", " ");
        File file = new File(dataDir, endpoint + "/" + name + ".json");
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
            reply(exchange, 200, "application/json", "{\"success\":\"0\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = category.replace("\\", "\\\\").replace("\"", "\\\"");
        String items = new String(json(exchange, file), StandardCharsets.UTF_8);
        reply(exchange, 200, "application/json", ("{\"success\":\"1\",\"" + key + "\":" + items + "}").getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = new File(dataDir, "media/" + name);
        if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "image/png";
        reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** The data file with "{server}" made this server's address. */
    private byte[] json(HttpExchange exchange, File file) throws IOException {
        String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{server}", server).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until it is stopped: [port, default 80] [data folder, default stubs/contentserver]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dir = new File(args.length > 1 ? args[1] : "stubs/contentserver");
        new ContentServer(dir, port).start();
        System.out.println("Content server on http://127.0.0.1:" + port + "/ serving " + dir);
    }
}
