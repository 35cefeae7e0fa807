// Stand-in for the app's update server (App.version_api) and its content download host: serves the
// version JSON from the values it is given, and the database file it is given at /route/wr.db.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {
    /** "version" object: ANDROID_Version, ANDROID_DBVersion, ANDROID_Link. */
    public final Map<String, String> version = new LinkedHashMap<>();
    /** "Data" object: lastupdate, shownum, link_zhHant, link_zhHans, link_en, link_pt, link_ko, link_ja. */
    public final Map<String, String> data = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final File database;

    /** Listens on 127.0.0.1 at each port (the api port of App.version_api, and 80 for the download host). */
    public UpdateServer(File database, int... ports) throws IOException {
        this.database = database;
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/news_json_v2.php", exchange -> send(exchange, "application/json",
                    json().getBytes("UTF-8")));
            server.createContext("/route/wr.db", exchange -> send(exchange, "application/octet-stream",
                    Files.readAllBytes(this.database.toPath())));
            server.start();
            servers.add(server);
        }
    }

    private String json() {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("version", version);
        root.put("Data", data);
        return new JSONObject(root).toString();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }
}
