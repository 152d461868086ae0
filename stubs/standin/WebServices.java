/*
 * Local stand-in for the two web services the player reads, not vendor code: written from the
 * callers (media/lastfm/SongLyrics.java, media/lastfm/LastFMApi.java). One HTTP server on
 * 127.0.0.1 (a free port) answers from the data folder given to start():
 *   lyrics/<Artist>/<Track>.txt   UTF-8 text, page GET /<artist>/<track>-lyrics/ (spaces as "-",
 *                                 any case), the text in <p class="songLyricsV14">; else 404.
 *   artists/<any>.properties      UTF-8; name=, url=, bio=, image.<size>= (small, medium, large,
 *                                 extralarge, mega; a value without "://" names a file in images/).
 *                                 GET /2.0/?method=artist.search|artist.getInfo&artist=..: Last.fm
 *                                 JSON; a miss gives no match, or error 6.
 *   images/<file>                 GET /images/<file>.
 * start() sets the system properties lastfm.url and lyrics.url to this server (LastFMApi and
 * SongLyrics read them when they load); start() again while running keeps the server, changes
 * the folder and sets both again.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Entities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WebServices {

    private static final String[] SIZES = {"small", "medium", "large", "extralarge", "mega"};

    private static HttpServer server;
    private static File data;

    /** Serves dataDir; returns the base address, e.g. "http://127.0.0.1:4711/". */
    public static synchronized String start(File dataDir) throws IOException {
        data = dataDir;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override public void handle(HttpExchange ex) throws IOException {
                    answer(ex);
                }
            });
            server.start();
        }
        // Each time: a test in another Robolectric sandbox may have pointed them at its own server.
        System.setProperty("lastfm.url", base() + "2.0/?");
        System.setProperty("lyrics.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return base();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/2.0/")) {
                lastFm(ex);
            } else if (path.startsWith("/images/")) {
                File file = new File(data, path.substring(1));
                if (file.isFile()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    reply(ex, 200, type != null ? type : "application/octet-stream", FileUtils.readFileToByteArray(file));
                } else {
                    reply(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
                }
            } else {
                lyrics(ex, path.split("/"));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    private static void lyrics(HttpExchange ex, String[] parts) throws IOException {
        File file = null;
        if (parts.length == 3 && parts[2].endsWith("-lyrics")) {
            File artist = find(new File(data, "lyrics"), parts[1], "");
            if (artist != null) {
                file = find(artist, parts[2].substring(0, parts[2].length() - 7), ".txt");
            }
        }
        if (file == null) {
            reply(ex, 404, "text/html; charset=utf-8", "<html><body>Page not found</body></html>".getBytes("UTF-8"));
            return;
        }
        String text = Entities.escape(FileUtils.readFileToString(file, "UTF-8")).replace("\n", "<br>\n");
        reply(ex, 200, "text/html; charset=utf-8", ("<html><body><p class=\"songLyricsV14\">" + text
                + "</p></body></html>").getBytes("UTF-8"));
    }

    /** The file in dir whose name, less ext and with spaces as "-", is slug in any case. */
    private static File find(File dir, String slug, String ext) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith(ext) && name.substring(0, name.length() - ext.length()).replace(" ", "-")
                        .equalsIgnoreCase(slug)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void lastFm(HttpExchange ex) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String method = query.get("method");
        Properties artist = artist(query.get("artist"));
        JSONObject json;
        if ("artist.search".equals(method)) {
            JSONArray matches = new JSONArray();
            if (artist != null) {
                matches.put(artistJson(artist));
            }
            json = new JSONObject().put("results", new JSONObject()
                    .put("@attr", new JSONObject().put("for", query.get("artist")))
                    .put("artistmatches", new JSONObject().put("artist", matches)));
        } else if ("artist.getInfo".equals(method) && artist != null) {
            String url = artist.getProperty("url");
            String content = artist.getProperty("bio") + " <a href=\"" + url + "\">Read more on Last.fm</a>. "
                    + "User-contributed text is available under the Creative Commons By-SA License and may also be available under the GNU FDL.";
            json = new JSONObject().put("artist", artistJson(artist).put("bio", new JSONObject().put("content", content)));
        } else if ("artist.getInfo".equals(method)) {
            reply(ex, 404, "application/json", new JSONObject().put("error", 6)
                    .put("message", "The artist you supplied could not be found").toString().getBytes("UTF-8"));
            return;
        } else {
            reply(ex, 400, "application/json", new JSONObject().put("error", 3)
                    .put("message", "Invalid Method - No method with that name in this package").toString()
                    .getBytes("UTF-8"));
            return;
        }
        reply(ex, 200, "application/json", json.toString().getBytes("UTF-8"));
    }

    /** The artists/*.properties whose name= is name in any case, or null. */
    private static Properties artist(String name) throws IOException {
        File[] files = new File(data, "artists").listFiles();
        if (files != null && name != null) {
            for (File f : files) {
                Properties p = new Properties();
                Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
                if (name.equalsIgnoreCase(p.getProperty("name"))) {
                    return p;
                }
            }
        }
        return null;
    }

    private static JSONObject artistJson(Properties artist) throws Exception {
        JSONArray images = new JSONArray();
        for (String size : SIZES) {
            String image = artist.getProperty("image." + size);
            if (image != null) {
                images.put(new JSONObject().put("#text", image.contains("://") ? image : base() + "images/" + image)
                        .put("size", size));
            }
        }
        return new JSONObject().put("name", artist.getProperty("name")).put("url", artist.getProperty("url"))
                .put("image", images);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
