// Stand-in for the app maker's API gateway: the Shoutcast proxy (/shoutcast/v1/...) guarded by an
// X-Firebase-AppCheck header, and the App Check custom flow (/v1/auth/app-check/challenge and
// /exchange) that issues those tokens.
package com.obvevia.android.core.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Proxies to the directory's data and filters (DirectoryServer.answer); the key is added here, not by the app. */
public final class GatewayServer {
    public static final String PROXY_PREFIX = "/shoutcast/v1";
    public static final String PROVIDER = "amazon_custom_v1";
    public static final long TOKEN_TTL_MILLIS = 3_600_000L;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> nonces = new ConcurrentHashMap<>();
    private final Map<String, Long> issuedTokens = new ConcurrentHashMap<>();

    public GatewayServer(String streamBaseUrl) throws IOException {
        server = StandInServers.newServer();
        server.createContext(PROXY_PREFIX + "/", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("X-Firebase-AppCheck");
            Long expiry = token == null ? null : issuedTokens.get(token.trim());
            System.out.println("[gateway] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " X-Firebase-AppCheck=" + token + " issuedHere=" + (expiry != null && expiry > System.currentTimeMillis()));
            // Only the header's presence is checked: the token lookup and expiry above feed the
            // log alone, so any non-blank value is proxied, whereas Firebase App Check enforcement
            // rejects a token that fails verification.
            if (token == null || token.isBlank()) {
                json(exchange, 401, error("app_check_missing", "X-Firebase-AppCheck header is required."));
                return;
            }
            String path = exchange.getRequestURI().getPath().substring(PROXY_PREFIX.length());
            DirectoryServer.Reply reply = DirectoryServer.answer(streamBaseUrl, path, StandInServers.query(exchange));
            StandInServers.send(exchange, reply.status, reply.type, reply.body);
        });
        server.createContext("/v1/auth/app-check/challenge", exchange -> {
            String body = requestBody(exchange);
            System.out.println("[gateway] challenge " + body);
            if (!"POST".equals(exchange.getRequestMethod()) || !PROVIDER.equals(field(body, "provider"))) {
                json(exchange, 400, error("bad_request", "POST a JSON body with provider " + PROVIDER + "."));
                return;
            }
            String challengeId = UUID.randomUUID().toString();
            String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            nonces.put(challengeId, nonce);
            json(exchange, 200, "{\"data\":{\"challengeId\":\"" + challengeId + "\",\"nonce\":\"" + nonce + "\"}}");
        });
        server.createContext("/v1/auth/app-check/exchange", exchange -> {
            String body = requestBody(exchange);
            System.out.println("[gateway] exchange " + body);
            String challengeId = field(body, "challengeId");
            String expected = challengeId == null ? null : nonces.remove(challengeId);
            if (!"POST".equals(exchange.getRequestMethod()) || !PROVIDER.equals(field(body, "provider"))
                    || expected == null || !expected.equals(field(body, "nonce"))
                    || !"LICENSED".equals(field(body, "licenseStatus"))) {
                json(exchange, 401, error("challenge_rejected", "Unknown or used challenge, wrong nonce or unlicensed app."));
                return;
            }
            String token = "appcheck-" + UUID.randomUUID();
            issuedTokens.put(token, System.currentTimeMillis() + TOKEN_TTL_MILLIS);
            json(exchange, 200, "{\"data\":{\"appCheckToken\":\"" + token + "\",\"ttlMillis\":" + TOKEN_TTL_MILLIS + "}}");
        });
        server.start();
    }

    public String baseUrl() {
        return StandInServers.baseUrl(server);
    }

    /** Tokens handed out by /exchange so far. */
    public java.util.Set<String> issuedTokens() {
        return issuedTokens.keySet();
    }

    public void stop() {
        StandInServers.stop(server);
    }

    private static String requestBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** First string value of a JSON field, wherever it is nested (the flow's names are unique). */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String error(String code, String message) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        StandInServers.send(exchange, status, "application/json", body);
    }
}
