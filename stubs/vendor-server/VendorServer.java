// Stand-in for the vendor's server (stubs/, see README), for AnalyticsClient and MoreAppsManager:
// HTTPS on 127.0.0.1, which the hosts file beside it names vendor.example and api.vendor.example.
// Run: java stubs/vendor-server/VendorServer.java <keystore.p12> <catalogue> <records file> [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {
    static final Pattern ANALYTICS = Pattern.compile("/([^/]+)/v\\d+/(device|event|pageView)");
    static final Pattern ICON = Pattern.compile("/moreapps/android_img/([^/]+)\\.png");
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"");

    final Path catalogue;
    final Path records;
    /** Device ids issued, by uuid. */
    final Map<String, String> devices = new HashMap<>();

    VendorServer(Path catalogue, Path records) {
        this.catalogue = catalogue;
        this.records = records;
    }

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        VendorServer vendor = new VendorServer(Path.of(args[1]), Path.of(args[2]));
        Files.writeString(vendor.records, "");
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                vendor.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                vendor.reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("vendor server listening on 127.0.0.1:" + port);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Matcher analytics = ANALYTICS.matcher(path);
        Matcher icon = ICON.matcher(path);
        if (method.equals("POST") && analytics.matches()) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!authorized(exchange, analytics.group(1))) {
                reply(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> fields = new HashMap<>();
            for (Matcher m = FIELD.matcher(body); m.find(); ) fields.put(m.group(1), m.group(2));
            String endpoint = analytics.group(2);
            String answer;
            int status;
            synchronized (this) {
                if (endpoint.equals("device")) {
                    String uuid = fields.get("uuid");
                    if (uuid == null || uuid.isEmpty()) {
                        status = 400;
                        answer = "no uuid";
                    } else {
                        answer = devices.computeIfAbsent(uuid, u -> String.valueOf(devices.size() + 1));
                        status = 201;
                    }
                } else if (devices.containsValue(fields.get("id"))) {
                    status = 201;
                    answer = "recorded";
                } else {
                    status = 404;
                    answer = "unknown device id";
                }
                if (status == 201) {
                    String issued = endpoint.equals("device") ? " -> " + answer : "";
                    Files.writeString(records, endpoint + " " + body + issued + "\n", StandardOpenOption.APPEND);
                }
            }
            reply(exchange, status, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.equals("/moreapps/android")) {
            String line = String.join(";", Files.readAllLines(catalogue).stream().filter(l -> !l.isBlank()).toList());
            reply(exchange, 200, "text/plain", line.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && icon.matches()) {
            reply(exchange, 200, "image/png", placeholderIcon(icon.group(1)));
        } else if (method.equals("GET") && path.equals("/")) {
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Basic authorization whose user is the API name of the URL. */
    static boolean authorized(HttpExchange exchange, String apiName) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            return credentials.startsWith(apiName + ":");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A solid square whose colour comes from the icon's name. */
    static byte[] placeholderIcon(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
