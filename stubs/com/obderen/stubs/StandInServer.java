/*
 * STAND-IN, not the ad network: a plain local replacement for the Obderen servers (ad server,
 * app wall server, user data and event server, install tracking), so that the SDK's own code can
 * run here. Tests and the example start it on 127.0.0.1; the ObderenConfig.properties on the test
 * class path points the SDK at it. It prints one line for each request it gets.
 *
 * Its rules: an ad request gets a small HTML ad of the asked size (by adTypeId 4 to 10) for the
 * asked siteId, except that site 404 has no ads (HTTP 204, empty body), nor does an unknown
 * adTypeId. The wall URL gets a wall page for the siteId. User data and installs are taken with
 * "OK"; an event is answered "tracked EVENT for site SITEID".
 */
package com.obderen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int PORT = 18765;
    public static final int SITE_WITHOUT_ADS = 404;
    private static final String[] SIZES_BY_AD_TYPE = {"300x50", "320x50", "300x250", "320x480", "480x320", "768x1024", "1024x768"};

    /** One request as the stand-in received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final List<Request> received = new CopyOnWriteArrayList<Request>();
    private static HttpServer server;

    /** Starts the stand-in once for this process. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The requests received so far, oldest first. */
    public static List<Request> received() {
        return new ArrayList<Request>(received);
    }

    /** The requests received so far whose path starts with the given prefix. */
    public static List<Request> received(String pathPrefix) {
        List<Request> matching = new ArrayList<Request>();
        for (Request request : received) {
            if (request.path.startsWith(pathPrefix)) {
                matching.add(request);
            }
        }
        return matching;
    }

    public static void forget() {
        received.clear();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String form = read(exchange.getRequestBody());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(form));
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
        System.out.println("[stand-in] " + request);
        received.add(request);

        String site = params.get("siteId");
        String body;
        if (request.path.startsWith("/ads")) {
            String size = sizeOf(params.get("adTypeId"));
            body = (size == null || String.valueOf(SITE_WITHOUT_ADS).equals(site)) ? ""
                    : "<html><body style=\"margin:0\"><a href=\"http://127.0.0.1:" + PORT + "/click?siteId=" + site
                    + "\">Ad " + size + " for site " + site + "</a></body></html>";
        } else if (request.path.startsWith("/wall")) {
            body = "<html><body><h1>App wall for site " + site + "</h1>"
                    + "<a href=\"market://details?id=com.example.game\">Example game</a></body></html>";
        } else if (request.path.startsWith("/v2/user/event")) {
            body = "tracked " + params.get("event") + " for site " + params.get("siteID");
        } else if (request.path.startsWith("/v2/user/data") || request.path.startsWith("/install")) {
            body = "OK";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(bytes.length == 0 ? 204 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String sizeOf(String adTypeId) {
        try {
            return SIZES_BY_AD_TYPE[Integer.parseInt(adTypeId) - 4];
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
