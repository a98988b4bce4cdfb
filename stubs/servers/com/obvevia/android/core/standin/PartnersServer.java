// Stand-in for the app maker's partner web API (getPartners.php, getPartnerInfo.php under
// /search_links/API2.0/) with the partners' logos; their stations' .pls files are on the StreamServer.
package com.obvevia.android.core.standin;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** Ships a partner list; checks the key, filters by name and pages for real. */
public final class PartnersServer {
    /** The only key accepted: the placeholder the app sends (RBAPIUtil.DEV_KEY). */
    public static final String DEV_KEY = "YOUR_DEV_KEY";
    public static final String API_PATH = "/search_links/API2.0/";
    public static final int DEFAULT_RESULTS = 20;
    static final int OK = 0, KEY_ERROR = 1, MISSING_PARAMETERS = 8;

    public static final class Partner {
        public final String id, name, stationName, genre, city, country;

        Partner(String id, String name, String stationName, String genre, String city, String country) {
            this.id = id;
            this.name = name;
            this.stationName = stationName;
            this.genre = genre;
            this.city = city;
            this.country = country;
        }

        /** Its station's path part on the StreamServer: /&lt;slug&gt;.pls and /stream/&lt;slug&gt;. */
        public String slug() {
            return StandInServers.slug(stationName);
        }
    }

    public static final List<Partner> PARTNERS = List.of(
            new Partner("P101", "Harbor City Radio", "Harbor City 101.5", "Pop", "Portsea", "Westland"),
            new Partner("P102", "Valley Radio", "Valley 94", "Country", "Greendale", "Westland"),
            new Partner("P103", "Riverside Radio", "Riverside Hits", "Pop", "Millbrook", "Westland"),
            new Partner("P104", "North Coast Radio", "North Coast 88.2", "Rock", "Capehill", "Northmark"),
            new Partner("P105", "Lakeside Radio", "Lakeside Classics", "Classical", "Lakemoor", "Northmark"),
            new Partner("P106", "Metro Radio", "Metro 105", "Pop", "Centrum", "Northmark"),
            new Partner("P107", "Hilltop Radio", "Hilltop Country", "Country", "Highfield", "Eastvale"),
            new Partner("P108", "Campus Radio", "Campus Live", "Rock", "Oxbridge", "Eastvale"),
            new Partner("P109", "Sunrise Radio", "Sunrise 97.3", "Pop", "Easton", "Eastvale"),
            new Partner("P110", "Old Town Radio", "Old Town Jazz", "Jazz", "Burgh", "Eastvale"),
            new Partner("P111", "Seaside Radio", "Seaside Waves", "Pop", "Saltmarsh", "Southreach"),
            new Partner("P112", "Forest Radio", "Forest 90.1", "Talk", "Woodley", "Southreach"),
            new Partner("P113", "Mountain Radio", "Mountain Blues", "Blues", "Peakton", "Southreach"),
            new Partner("P114", "Station Square Radio", "Square FM", "Pop", "Plaza", "Southreach"),
            new Partner("P115", "Bridge Radio", "Bridge 99", "Rock", "Spanford", "Westland"),
            new Partner("P116", "Airport Radio", "Runway Radio 103", "Talk", "Skyport", "Westland"),
            new Partner("P117", "Market Radio", "Market Mix", "Pop", "Tradeham", "Northmark"),
            new Partner("P118", "Festival Radio", "Festival 106", "Rock", "Fairfield", "Northmark"),
            new Partner("P119", "Garden Radio", "Garden Classics", "Classical", "Bloomvale", "Eastvale"),
            new Partner("P120", "Island Radio", "Island Reggae 92", "Pop", "Isleby", "Southreach"),
            new Partner("P121", "Canal Radio", "Canal Jazz 95", "Jazz", "Lockton", "Southreach"),
            new Partner("P122", "Desert Radio", "Desert Country", "Country", "Dunemoor", "Eastvale"),
            new Partner("P123", "Night Owl Sound", "Night Owl 89", "Jazz", "Duskford", "Westland"),
            new Partner("P124", "Blue Wave Media", "Blue Wave 104", "Blues", "Portsea", "Westland"),
            new Partner("P125", "Echo Broadcasting", "Echo 100", "Talk", "Centrum", "Northmark"));

    private final HttpServer server;

    public PartnersServer(String streamBaseUrl) throws IOException {
        server = StandInServers.newServer();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = StandInServers.query(exchange);
            String key = q.get("key");
            int code = key == null || key.isEmpty() ? MISSING_PARAMETERS : DEV_KEY.equals(key) ? OK : KEY_ERROR;
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rb_response>");
            if (path.startsWith("/logo/") && path.endsWith(".png")) {
                Partner p = find(path.substring(6, path.length() - 4));
                if (p == null) StandInServers.send(exchange, 404, "text/plain", "No such logo\n");
                else StandInServers.send(exchange, 200, "image/png", logo(PARTNERS.indexOf(p)));
                return;
            } else if (path.endsWith("/getPartners.php")) {
                if (code == OK) {
                    String name = q.getOrDefault("name", "").toLowerCase();
                    int page = q.getOrDefault("page", "").matches("\\d+") ? Integer.parseInt(q.get("page")) : 0;
                    int results = q.getOrDefault("results", "").matches("[1-9]\\d*")
                            ? Integer.parseInt(q.get("results")) : DEFAULT_RESULTS;
                    xml.append("<response_code>0</response_code><partners>");
                    int matched = 0;
                    for (Partner p : PARTNERS) {
                        if (!p.name.toLowerCase().contains(name)) continue;
                        if (matched++ / results != page) continue;
                        xml.append("<partner><partner_id>").append(p.id).append("</partner_id><partner_name>")
                                .append(StandInServers.xml(p.name)).append("</partner_name><logo_url>")
                                .append(baseUrl()).append("/logo/").append(p.id).append(".png</logo_url><station_name>")
                                .append(StandInServers.xml(p.stationName)).append("</station_name></partner>");
                    }
                    xml.append("</partners>");
                } else {
                    xml.append("<response_code>").append(code).append("</response_code>");
                }
            } else if (path.endsWith("/getPartnerInfo.php")) {
                String partnerId = q.getOrDefault("partnerId", "").trim();
                if (code == OK && partnerId.isEmpty()) code = MISSING_PARAMETERS;
                xml.append("<response_code>").append(code).append("</response_code>");
                Partner p = code == OK ? find(partnerId) : null;
                // An unknown code is still answer 0, without a partner: the app reads the empty name.
                if (p != null) {
                    xml.append("<partner><partner_name>").append(StandInServers.xml(p.name))
                            .append("</partner_name><logo_url>").append(baseUrl()).append("/logo/").append(p.id)
                            .append(".png</logo_url><station><name>").append(StandInServers.xml(p.stationName))
                            .append("</name><streaming_url>").append(streamBaseUrl).append('/').append(p.slug())
                            .append(".pls</streaming_url><genre>").append(p.genre).append("</genre><country>")
                            .append(p.country).append("</country><city>").append(p.city)
                            .append("</city></station></partner>");
                }
            } else {
                StandInServers.send(exchange, 404, "text/plain", "Not found\n");
                return;
            }
            StandInServers.send(exchange, 200, "text/xml;charset=UTF-8", xml.append("</rb_response>").toString());
        });
        server.start();
    }

    public String baseUrl() {
        return StandInServers.baseUrl(server);
    }

    /** What stands for RBAPIUtil's API constant: base URL + /search_links/API2.0/ (ends in '/'). */
    public String apiUrl() {
        return baseUrl() + API_PATH;
    }

    public void stop() {
        StandInServers.stop(server);
    }

    private static Partner find(String id) {
        for (Partner p : PARTNERS) if (p.id.equalsIgnoreCase(id)) return p;
        return null;
    }

    /** A plain 48x48 square, one hue per partner. */
    private static byte[] logo(int index) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(index / (float) PARTNERS.size(), 0.6f, 0.8f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
