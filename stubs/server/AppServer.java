// Stand-in for the app's own backend and WeChat's order server (/pay/unifiedorder), for local testing.
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

public class AppServer {
    static Path root;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        root = Paths.get(args.length > 1 ? args[1] : "stubs/server/www").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AppServer::handle);
        server.start();
        System.out.println("Serving " + root + " on port " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] in = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("GET")) {
                Path file = root.resolve(path.substring(1)).normalize();
                if (file.startsWith(root) && Files.isRegularFile(file)) {
                    send(ex, 200, Files.probeContentType(file), Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            } else if (path.equals("/pay/unifiedorder")) {
                send(ex, 200, "text/xml; charset=utf-8", unifiedOrder(in));
            } else if (type.startsWith("multipart/form-data")) {
                send(ex, 200, "application/json", upload(type, in));
            } else {
                send(ex, 400, "text/plain", "unsupported");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * Answers SUCCESS for any posted body and never checks the sign or required fields, unlike
     * WeChat's unified order, which answers FAIL when the sign does not match. Here the prepay id
     * is "wx" plus the first 24 hex digits of the body's MD5.
     */
    static String unifiedOrder(byte[] in) throws Exception {
        // Echo every posted element: everything between <xml> and </xml>.
        String echo = new String(in, UTF_8).replaceAll("(?s).*?<xml>(.*)</xml>.*", "$1").trim();
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(in));
        return "<xml>" + echo + "<return_code>SUCCESS</return_code><prepay_id>wx" + md5.substring(0, 24)
                + "</prepay_id><trade_state>NOTPAY</trade_state></xml>";
    }

    // Body decoded as ISO-8859-1 (one char per byte), so file parts keep their exact bytes.
    static String upload(String type, byte[] in) throws IOException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String[] parts = new String(in, ISO_8859_1).split(Pattern.quote(boundary));
        StringJoiner fields = new StringJoiner(","), files = new StringJoiner(",");
        for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
            int split = parts[i].indexOf("\r\n\r\n");
            String head = parts[i].substring(0, split);
            String data = parts[i].substring(split + 4, parts[i].length() - 2);
            String name = field(head, "name"), filename = field(head, "filename");
            if (filename == null) {
                fields.add(json(name) + ":" + json(utf8(data)));
                continue;
            }
            if (!filename.isBlank()) {
                Path dir = Files.createDirectories(root.resolve("upload"));
                Files.write(dir.resolve(Paths.get(filename).getFileName()), data.getBytes(ISO_8859_1));
            }
            files.add("{\"name\":" + json(name) + ",\"filename\":" + json(filename)
                    + ",\"size\":" + data.length() + "}");
        }
        return "{\"fields\":{" + fields + "},\"files\":[" + files + "]}";
    }

    static String field(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? utf8(m.group(1)) : null;
    }

    static String utf8(String latin1) {
        return new String(latin1.getBytes(ISO_8859_1), UTF_8);
    }

    static String json(String s) {
        s = s.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + s.replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
