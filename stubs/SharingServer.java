/*
 * STAND-IN for the sharing/print server that SharingActivity talks to (the real one is not
 * reachable from here). A small working replacement on com.sun.net.httpserver:
 *
 *   POST ?module=/insert_record/   multipart/form-data with file field "imageFile" and field
 *                                  "clothes": stores the image as <key>.jpg, answers
 *                                  {"status":"success","key":"<new key>"}
 *   POST ?module=/require_print/   form fields "name", "key", "clothes": for a stored key and a
 *                                  name, appends "key<TAB>clothes<TAB>name" to prints.txt and
 *                                  answers {"status":"success"}; else {"status":"not_found"}
 *
 * Run: java stubs/SharingServer.java [port] [folder]   (port 0 picks a free one; the folder
 * defaults to target/sharing-server). It prints the base URL for -Dtwapp.server.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SharingServer {

    private final Path folder;

    SharingServer(Path folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "target/sharing-server");
        Files.createDirectories(folder);
        SharingServer server = new SharingServer(folder);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("http://127.0.0.1:" + http.getAddress().getPort() + "/mobile/");
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> module = parseForm(query == null ? "" : query);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("/insert_record/".equals(module.get("module"))) {
                reply = insertRecord(type, body);
            } else if ("/require_print/".equals(module.get("module"))) {
                reply = requirePrint(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else {
                reply = "{\"status\":\"unknown_module\"}";
            }
        } catch (RuntimeException e) {
            reply = "{\"status\":\"bad_request\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String insertRecord(String type, byte[] body) throws IOException {
        Map<String, byte[]> parts = parseMultipart(type, body);
        byte[] image = parts.get("imageFile");
        if (image == null || image.length == 0)
            return "{\"status\":\"no_image\"}";
        String key = UUID.randomUUID().toString().replace("-", "");
        Files.write(folder.resolve(key + ".jpg"), image);
        return "{\"status\":\"success\",\"key\":\"" + key + "\"}";
    }

    private synchronized String requirePrint(Map<String, String> form) throws IOException {
        String key = form.getOrDefault("key", "");
        String name = form.getOrDefault("name", "");
        if (!key.matches("[0-9a-f]+") || !Files.exists(folder.resolve(key + ".jpg")) || name.isEmpty())
            return "{\"status\":\"not_found\"}";
        String line = key + "\t" + form.getOrDefault("clothes", "") + "\t" + name + "\n";
        Files.write(folder.resolve("prints.txt"), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "{\"status\":\"success\"}";
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> parseMultipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0)
            return parts;
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;  // past the delimiter's CRLF
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next)
                break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] content = new byte[next - 2 - (headersEnd + 4)];  // the CRLF before the next delimiter
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
