/*
 * Stand-in for the radio station's back-end servers, which can't be had here. It answers on port 80
 * of this machine for every URL the app requests (stubs/hosts points their host names here) and
 * computes each reply from a data folder:
 *   config.*       /theme.xml, /stations.plist        files under data/config/
 *   provisioning.* /player/livestream?callsign=X      live_stream_config from data/streams.properties
 *   publicapi.*    /public/nowplaying?mountName=M&numberToFetch=N
 *                                                     the N newest plays of M in data/plays.txt
 *   admin.*        /links/KEY                         config/mobile label/link pairs from data/links/KEY.txt
 *   news.*, images.*, ads.*                           files under data/news/, data/images/, data/ads/
 * A name it lacks gets 404. The audio stream itself is not served: the device's player is the host's.
 *
 * The data folder is the system property station.data (default stubs/station/data), read at each
 * request, so a test or a new user can point it at stations of their own.
 *
 * Run it alone: java stubs/station/radiohost/StationServer.java [data folder]
 */
package radiohost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StationServer {
    public static final String DATA_PROPERTY = "station.data";
    private static HttpServer sServer;

    private File mData;

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty(DATA_PROPERTY, args[0]);
        }
        start();
        System.out.println("Station stand-in on port 80, data from " + data().getAbsolutePath());
    }

    private static File data() {
        return new File(System.getProperty(DATA_PROPERTY, "stubs/station/data"));
    }

    /**
     * Starts the server once for this process; a port already taken is taken to be another copy
     * of it, started before.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        sServer.createContext("/", exchange -> {
            try {
                new StationServer().handle(exchange);
            } finally {
                exchange.close();
            }
        });
        sServer.start();
    }

    void handle(HttpExchange exchange) throws IOException {
        mData = data();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String service = host == null ? "" : host.split("[.:]")[0];
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        switch (service) {
        case "provisioning":
            reply(exchange, 200, "text/xml", provisioning(query.get("callsign")));
            break;
        case "publicapi":
            reply(exchange, 200, "text/xml", nowPlaying(query.get("mountName"), query.get("numberToFetch")));
            break;
        case "admin":
            String links = links(path.substring(path.lastIndexOf('/') + 1));
            if (links == null) {
                reply(exchange, 404, "text/plain", "no such links");
            } else {
                reply(exchange, 200, "text/xml", links);
            }
            break;
        default:
            serveFile(exchange, new File(new File(mData, service), path));
        }
    }

    private String provisioning(String callSign) throws IOException {
        Properties streams = load(new File(mData, "streams.properties"));
        String ports = callSign == null ? null : streams.getProperty(callSign + ".ports");
        StringBuilder sb = new StringBuilder("<live_stream_config version=\"1.2\"><mountpoints><mountpoint>");
        if (ports == null) {
            sb.append("<status><status-code>404</status-code><status-message>Station not found: ")
                    .append(escape(callSign)).append("</status-message></status>");
        } else {
            sb.append("<status><status-code>200</status-code><status-message>OK</status-message></status>");
            sb.append("<servers><server sid=\"").append(escape(streams.getProperty(callSign + ".sid", "1")))
                    .append("\"><ip>127.0.0.1</ip><ports>");
            for (String port : ports.split(",")) {
                sb.append("<port>").append(port.trim()).append("</port>");
            }
            sb.append("</ports></server></servers>");
            sb.append("<mount>").append(escape(callSign)).append("</mount>");
            sb.append("<format>").append(escape(streams.getProperty(callSign + ".format", "MP3"))).append("</format>");
            sb.append("<bitrate>").append(escape(streams.getProperty(callSign + ".bitrate", "128000")))
                    .append("</bitrate>");
        }
        return sb.append("</mountpoint></mountpoints></live_stream_config>").toString();
    }

    /**
     * Plays are lines "mount|epoch seconds|title|artist|album|product url|cover url"; empty fields
     * are left out of the reply.
     */
    private String nowPlaying(String mount, String numberToFetch) throws IOException {
        List<String[]> plays = new ArrayList<>();
        File file = new File(mData, "plays.txt");
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\\|", -1);
                if (fields.length >= 4 && fields[0].equals(mount)) {
                    plays.add(fields);
                }
            }
        }
        plays.sort((a, b) -> Long.compare(Long.parseLong(b[1].trim()), Long.parseLong(a[1].trim())));
        int count = numberToFetch == null ? plays.size() : Math.min(plays.size(), Integer.parseInt(numberToFetch));
        String[] names = { "cue_title", "track_artist_name", "track_album_name", "track_product_url", "track_cover_url" };
        StringBuilder sb = new StringBuilder("<nowplaying-info-list>");
        for (String[] play : plays.subList(0, count)) {
            sb.append("<nowplaying-info mountName=\"").append(escape(mount)).append("\" timestamp=\"")
                    .append(play[1].trim()).append("\" type=\"track\">");
            for (int i = 0; i < names.length && i + 2 < play.length; i++) {
                if (!play[i + 2].isEmpty()) {
                    sb.append("<property name=\"").append(names[i]).append("\">").append(escape(play[i + 2]))
                            .append("</property>");
                }
            }
            sb.append("</nowplaying-info>");
        }
        return sb.append("</nowplaying-info-list>").toString();
    }

    /**
     * Links are lines "label|url", numbered in their order from 1.
     */
    private String links(String key) throws IOException {
        File file = new File(new File(mData, "links"), key + ".txt");
        if (key.contains("..") || !file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<config><mobile>");
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", 2);
            if (fields.length == 2) {
                n++;
                sb.append("<label").append(n).append('>').append(escape(fields[0])).append("</label").append(n)
                        .append('>');
                sb.append("<link").append(n).append('>').append(escape(fields[1])).append("</link").append(n)
                        .append('>');
            }
        }
        return sb.append("</mobile></config>").toString();
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(mData.getCanonicalPath()) || !file.isFile()) {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "text/xml";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.transferTo(out);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
