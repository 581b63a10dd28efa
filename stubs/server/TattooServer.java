// Stand-in for the app's own server, which cannot be had: a small HTTP server on this machine, on the
// port of the app's app_host setting (src/main/res/values/strings.xml). Under /MHT/tattoo/ it answers
// category, gallery, banner, app, print and share as {"code":200,"msg":"ok","content":...} from the data
// in stubs/server/data.txt; it also serves placeholder PNGs (/images/), the pages in stubs/server/pages
// (/pages/) and a placeholder download (/download/). JDK only. Run it alone from the project root with
//     java stubs/server/TattooServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class TattooServer {

    private static final Path DIR = Paths.get("stubs", "server");
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static TattooServer shared;

    private final URI host; // the app_host setting
    private final Map<Integer, String[]> categories = new LinkedHashMap<>(); // id -> {name, nameEn}
    private final Map<Integer, Integer> galleries = new HashMap<>(); // categoryId -> item count
    private final List<String[]> banners = new ArrayList<>(); // {type, httpUrl}
    private String[] app; // the fields of the data file's app line
    private final Map<String, Integer> prints = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final File shareFolder = new File("target", "server-share");
    private volatile boolean updateOffered = true;
    private HttpServer http;
    private ExecutorService executor;

    private TattooServer() throws IOException {
        String strings = Files.readString(Paths.get("src", "main", "res", "values", "strings.xml"));
        Matcher m = Pattern.compile("name=\"app_host\"[^>]*>\\s*([^<\\s]+)").matcher(strings);
        if (!m.find()) {
            throw new IllegalStateException("no app_host setting in strings.xml");
        }
        host = URI.create(m.group(1));
        for (String line : Files.readAllLines(DIR.resolve("data.txt"), UTF_8)) {
            String[] f = line.split("\\|", -1);
            switch (line.isBlank() || line.startsWith("#") ? "#" : f[0]) {
                case "#": break;
                case "category": categories.put(Integer.parseInt(f[1]), new String[] {f[2], f[3]}); break;
                case "gallery": galleries.put(Integer.parseInt(f[1]), Integer.parseInt(f[2])); break;
                case "banner": banners.add(new String[] {f[1], f[2]}); break;
                case "app": app = f; break;
                default: throw new IllegalStateException("data.txt: unknown line: " + line);
            }
        }
    }

    /** The server of this JVM, started (again) if it is not listening. */
    public static synchronized TattooServer shared() {
        try {
            shared = shared != null ? shared : new TattooServer();
            shared.start();
            return shared;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        int port = host.getPort() < 0 ? 80 : host.getPort();
        // Robolectric loads this class once per sandbox: the server of an earlier sandbox gives way.
        Object earlier = System.getProperties().get(TattooServer.class.getName());
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(host.getHost(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tattoo-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        System.getProperties().put(TattooServer.class.getName(), server);
        http = server;
    }

    /** Stops listening, so the app's requests fail; shared() starts it again. Counts are kept. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** Prints counted for a gallery item (its id as the gallery gives it). */
    public int printsOf(String id) {
        return prints.getOrDefault(id, 0);
    }

    /** Where `share` stores the files it gets (target/server-share). */
    public File shareFolder() {
        return shareFolder;
    }

    /** Whether `app` offers the data file's version (true) or answers content null (false). */
    public void offerUpdate(boolean offered) {
        updateOffered = offered;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (hostHeader != null ? hostHeader : host.getRawAuthority());
            String json = path.startsWith("/MHT/tattoo/") ? api(path.substring(12), ex, base) : null;
            if (json != null) {
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
            } else if (path.matches("/images/[\\w-]+\\.png")) {
                send(ex, 200, "image/png", image(path.substring(8, path.length() - 4)));
            } else if (path.matches("/pages/[\\w-]+\\.html") && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(DIR.resolve(path.substring(1))));
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        "placeholder for the app's installer (stand-in server)\n".getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path + "\n").getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON answer of an API path, or null when there is no such API. */
    private String api(String name, HttpExchange ex, String base) throws IOException {
        if (name.equals("share")) {
            return share(ex);
        }
        Map<String, String> p = params(ex);
        List<String> list = new ArrayList<>();
        switch (name) {
            case "category":
                categories.forEach((id, n) -> list.add("{\"categoryId\":" + id + ",\"name\":" + q(n[0])
                        + ",\"nameEn\":" + q(n[1]) + "}"));
                return ok("[" + String.join(",", list) + "]");
            case "gallery": {
                int category = number(p.get("categoryId"), -1);
                int page = number(p.get("pageNum"), 1);
                int size = number(p.get("pageSize"), 20);
                int count = galleries.getOrDefault(category, 0);
                long from = (long) (page - 1) * size + 1;
                for (long i = from; page > 0 && size > 0 && i <= count && i < from + size; i++) {
                    String id = String.valueOf(category * 1000L + i);
                    list.add("{\"categoryId\":" + q(String.valueOf(category)) + ",\"id\":" + q(id)
                            + ",\"imageUrl\":" + q(base + "/images/" + id + ".png") + ",\"md5\":" + q(md5(image(id)))
                            + ",\"printCount\":" + q(String.valueOf(printsOf(id))) + "}");
                }
                return ok("[" + String.join(",", list) + "]");
            }
            case "banner":
                for (int i = 0; i < banners.size(); i++) {
                    list.add("{\"type\":" + q(banners.get(i)[0]) + ",\"imageUrl\":" + q(base + "/images/banner-" + (i + 1)
                            + ".png") + ",\"httpUrl\":" + q(onServer(base, banners.get(i)[1])) + "}");
                }
                return ok("[" + String.join(",", list) + "]");
            case "app":
                if (!updateOffered || app == null) {
                    return ok("null");
                }
                return ok("{\"versionName\":" + q(app[1]) + ",\"versionCode\":" + Integer.parseInt(app[2])
                        + ",\"forceUpdate\":" + q(app[3]) + ",\"status\":" + q(app[4]) + ",\"uploadTime\":" + q(app[5])
                        + ",\"downloadUrl\":" + q(onServer(base, app[6])) + ",\"modifyContent\":" + q(app[7]) + "}");
            case "print": {
                String id = itemId(p.get("id"));
                if (id == null) {
                    return "{\"code\":404,\"msg\":" + q("no such item: " + p.get("id")) + ",\"content\":null}";
                }
                return ok(q(String.valueOf(prints.merge(id, 1, Integer::sum))));
            }
            default:
                return null;
        }
    }

    /** Stores the multipart shareImage in the share folder under its fileName. */
    private String share(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            return "{\"code\":400,\"msg\":\"expected a multipart POST\",\"content\":null}";
        }
        String delim = "\r\n--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = "\r\n" + new String(ex.getRequestBody().readAllBytes(), ISO_8859_1); // one char a byte
        Map<String, byte[]> parts = new HashMap<>();
        for (int pos = all.indexOf(delim); pos >= 0 && !all.startsWith("--", pos + delim.length()); ) {
            int head = all.indexOf("\r\n\r\n", pos);
            int next = head < 0 ? -1 : all.indexOf(delim, head + 4);
            if (next < 0) {
                break;
            }
            Matcher m = PART_NAME.matcher(all.substring(pos, head));
            if (m.find()) {
                parts.put(m.group(1), all.substring(head + 4, next).getBytes(ISO_8859_1));
            }
            pos = next;
        }
        if (parts.get("shareImage") == null) {
            return "{\"code\":400,\"msg\":\"no shareImage\",\"content\":null}";
        }
        String fileName = parts.containsKey("fileName") ? new String(parts.get("fileName"), UTF_8) : "share.png";
        String safe = fileName.replaceAll("[^\\w.-]", "_");
        safe = safe.isEmpty() || safe.startsWith(".") ? "_" + safe : safe;
        Files.createDirectories(shareFolder.toPath());
        Files.write(shareFolder.toPath().resolve(safe), parts.get("shareImage"));
        return ok(q(safe));
    }

    /** The canonical id of a gallery item, or null when there is no such item. */
    private String itemId(String id) {
        try {
            long n = Long.parseLong(id);
            int category = (int) (n / 1000);
            return n > 0 && category == n / 1000 && n % 1000 >= 1 && n % 1000 <= galleries.getOrDefault(category, 0)
                    ? String.valueOf(n) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A placeholder PNG of one colour that differs per name: 750x300 for banners, 210x250 otherwise. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            boolean banner = n.startsWith("banner");
            BufferedImage img = new BufferedImage(banner ? 750 : 210, banner ? 300 : 250, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(Math.floorMod(n.hashCode() * 37, 360) / 360f, 0.45f, 0.9f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** The query parameters (the app sends all but `share` as GET). */
    private static Map<String, String> params(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A URL of the data file: one starting with '/' is on this server. */
    private static String onServer(String base, String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private static String ok(String content) {
        return "{\"code\":200,\"msg\":\"ok\",\"content\":" + content + "}";
    }

    private static int number(String s, int otherwise) {
        return s != null && s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : otherwise;
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) { // every JDK has MD5
            throw new IllegalStateException(e);
        }
    }

    /** A JSON string. */
    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + "\"";
    }

    public static void main(String[] args) {
        TattooServer server = shared();
        System.out.println("TattooServer (stand-in for the app's server) listening on " + server.http.getAddress()
                + ", API at " + server.host + "MHT/tattoo/");
    }
}
