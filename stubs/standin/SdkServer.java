/*
 * Local stand-in for the SDK's own server, not vendor code: written from the callers
 * (com/dalvevo/android/ESDKInitReceiver.java, core/SearchManager.java,
 * com/dalvevo/analytics/ESDKStatsCommunicationService.java). One HTTP server on 127.0.0.1 (a free
 * port) answers from the data folder given to start():
 *   config.json    GET /init?apikey=..&guid=..&rseq=..: the client configuration, as it is (its
 *                  keys, "reEngagements" among them, are listed in ESDKInitReceiver);
 *                  without the file 404.
 *   numbers.json   {"<phone number>": <search answer, e.g. {"ret":0,"items":[...]}>, ...};
 *                  GET /search?phone=..&apikey=..&guid=..&rseq=..: the number's answer; a number
 *                  not in the file (or no file) gets {"ret":1}, no result.
 *   POST /stats    keeps each body (a form-urlencoded stats event) for received(); answers 200.
 * start() sets the system properties esdk.server (base address) and esdk.stats.url (its /stats),
 * which ClientConfig reads as its default server address and stats url; start() again while
 * running keeps the server, changes the folder and sets both again. stop() also forgets the
 * received bodies.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SdkServer {

    private static HttpServer server;
    private static File data;
    private static final List<String> received = new ArrayList<>();

    /** Serves dataDir; returns the base address, e.g. "http://127.0.0.1:4711". */
    public static synchronized String start(File dataDir) {
        data = dataDir;
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override public void handle(HttpExchange ex) throws IOException {
                    answer(ex);
                }
            });
            server.start();
        }
        // Each time: a test in another Robolectric sandbox may have pointed them at its own server.
        System.setProperty("esdk.server", base());
        System.setProperty("esdk.stats.url", base() + "/stats");
        return base();
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        received.clear();
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            File config = new File(data, "config.json");
            if (path.equals("/stats") && "POST".equals(ex.getRequestMethod())) {
                String body = IOUtils.toString(ex.getRequestBody(), "UTF-8");
                synchronized (SdkServer.class) {
                    received.add(body);
                }
                reply(ex, 200, "text/plain", "OK");
            } else if (path.equals("/init") && config.isFile()) {
                reply(ex, 200, "application/json", FileUtils.readFileToString(config, "UTF-8"));
            } else if (path.equals("/search")) {
                File numbers = new File(data, "numbers.json");
                JSONObject all = numbers.isFile() ? new JSONObject(FileUtils.readFileToString(numbers, "UTF-8"))
                        : new JSONObject();
                Object hit = all.opt(phone(ex.getRequestURI().getRawQuery()));
                reply(ex, 200, "application/json", hit != null ? hit.toString() : "{\"ret\":1}");
            } else {
                reply(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString());
        }
    }

    private static String phone(String query) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith("phone=")) {
                return URLDecoder.decode(pair.substring(6), "UTF-8");
            }
        }
        return "";
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
