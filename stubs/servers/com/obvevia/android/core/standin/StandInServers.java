// Starts the local stand-ins for the servers the app talks to (radio stations, the Shoutcast
// directory, the maker's gateway and partner API) and points the app at them through the Java
// system properties it reads for its base URLs. Also holds their small shared HTTP helpers.
package com.obvevia.android.core.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServers {
    public static final String SHOUTCAST_API_PROPERTY = "obvevia.shoutcastApiBaseUrl";
    public static final String SHOUTCAST_TUNE_IN_PROPERTY = "obvevia.shoutcastTuneInBaseUrl";
    public static final String SHOUTCAST_PROXY_PROPERTY = "obvevia.shoutcastProxyBaseUrl";
    public static final String PARTNERS_API_PROPERTY = "obvevia.partnersApiBaseUrl";
    private static final List<String> PROPERTIES =
            List.of(SHOUTCAST_API_PROPERTY, SHOUTCAST_TUNE_IN_PROPERTY, SHOUTCAST_PROXY_PROPERTY, PARTNERS_API_PROPERTY);

    public final StreamServer stream;
    public final DirectoryServer directory;
    public final GatewayServer gateway;
    public final PartnersServer partners;

    private StandInServers() throws IOException {
        stream = new StreamServer();
        for (DirectoryServer.Station s : DirectoryServer.STATIONS) stream.addStation(s.slug(), s.name, s.genre, s.br);
        for (PartnersServer.Partner p : PartnersServer.PARTNERS) stream.addStation(p.slug(), p.stationName, p.genre, 128);
        directory = new DirectoryServer(stream.baseUrl());
        gateway = new GatewayServer(stream.baseUrl());
        partners = new PartnersServer(stream.baseUrl());
    }

    /** Starts all four and sets the base-URL properties; set them before the app's classes read them. */
    public static StandInServers start() throws IOException {
        StandInServers servers = new StandInServers();
        servers.pointAppHere();
        return servers;
    }

    /** Sets the app's base-URL properties to these servers. */
    public void pointAppHere() {
        System.setProperty(SHOUTCAST_API_PROPERTY, directory.baseUrl());
        System.setProperty(SHOUTCAST_TUNE_IN_PROPERTY, directory.baseUrl());
        System.setProperty(SHOUTCAST_PROXY_PROPERTY, gateway.baseUrl());
        System.setProperty(PARTNERS_API_PROPERTY, partners.apiUrl());
    }

    /** Stops all four and clears the properties. */
    public void stop() {
        partners.stop();
        gateway.stop();
        directory.stop();
        stream.stop();
        for (String name : PROPERTIES) System.clearProperty(name);
    }

    public static void main(String[] args) throws Exception {
        StandInServers servers = start();
        System.out.println("stream     " + servers.stream.streamUrl("test") + "  (and /<slug>.pls)");
        for (String name : PROPERTIES) System.out.println(name + "=" + System.getProperty(name));
        System.out.println("Press Enter to stop.");
        System.in.read();
        servers.stop();
    }

    static HttpServer newServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void stop(HttpServer server) {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Form-decoded query parameters (the app encodes values with URLEncoder: space as '+'). */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A station name as the StreamServer's path part: /&lt;slug&gt;.pls and /stream/&lt;slug&gt;. */
    static String slug(String stationName) {
        return stationName.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }
}
