// Stand-in for the prize-draw upload server: takes the multipart post of PhotoUploadActivity, stores the
// entry and its files, and answers {"Error":""}, or an error text when a required field is missing.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadServer {
    static final List<String> REQUIRED = Arrays.asList("Name", "Phone", "Identity", "Comment", "Email", "Address", "RouteID");
    /** The stored entries: each one's fields, and for each file field the path of the stored file. */
    public final List<Map<String, String>> entries = new ArrayList<>();
    private final HttpServer server;
    private final File folder;

    /** Listens on 127.0.0.1 at a free port; stores the uploaded files under folder. */
    public UploadServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", this::upload);
        server.start();
    }

    /** The address to set as App.upload_api. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php?m=Entry&a=Upload";
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> entry = new LinkedHashMap<>();
        File entryFolder = new File(folder, "entry" + (entries.size() + 1));
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                entry.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                entryFolder.mkdirs();
                File file = new File(entryFolder, name + "_" + new File(fileName).getName());
                Files.write(file.toPath(), content);
                entry.put(name, file.getPath());
            }
            start = next;
        }
        String error = "";
        for (String field : REQUIRED) {
            if (entry.get(field) == null || entry.get(field).isEmpty()) {
                error = "Missing " + field;
                break;
            }
        }
        if (error.isEmpty()) {
            entries.add(entry);
        }
        byte[] answer = new JSONObject(Collections.singletonMap("Error", error)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public void stop() {
        server.stop(0);
    }
}
