// Stand-in for the Shoutcast Radio Directory: its API host (/genre/primary, /station/nowplaying,
// /station/randomstations, /legacy/stationsearch, /legacy/genresearch, key k) and its tune-in
// host (/sbin/tunein-station.pls?id=), both mirrored under one local server.
package com.obvevia.android.core.standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Ships a small station list and answers the directory's XML with real filtering and paging. */
public final class DirectoryServer {

    public static final class Station {
        public final String id, name, genre, mt, ct;
        public final int br, lc;

        Station(String id, String name, String genre, String mt, int br, int lc, String ct) {
            this.id = id;
            this.name = name;
            this.genre = genre;
            this.mt = mt;
            this.br = br;
            this.lc = lc;
            this.ct = ct;
        }

        /** The stream path part: /stream/&lt;slug&gt; on the StreamServer. */
        public String slug() {
            return StandInServers.slug(name);
        }
    }

    private static final String MP3 = "audio/mpeg", AAC = "audio/aacp";
    /**
     * Seven fixed primary genres, where the live directory's /genre/primary returns a longer list.
     */
    public static final List<String> GENRES = List.of("Blues", "Classical", "Country", "Jazz", "Pop", "Rock", "Talk");
    public static final List<Station> STATIONS = List.of(
            new Station("1001", "Blue Harbor FM", "Blues", MP3, 128, 42, "Delta Slim - Muddy Morning"),
            new Station("1002", "Crossroads Blues FM", "Blues", AAC, 64, 17, "Lena Hart - Rail Yard Blues"),
            new Station("1003", "Night Owl Blues", "Blues", MP3, 192, 8, "Otis Graves - Low Lantern"),
            new Station("1004", "Baroque Hall FM", "Classical", MP3, 320, 55, "Chamber Ensemble - Suite No. 3"),
            new Station("1005", "Nocturne FM", "Classical", AAC, 96, 23, "Elsa Varga - Night Piece"),
            new Station("1006", "Symphony Lane FM", "Classical", MP3, 128, 31, "City Orchestra - Overture in D"),
            new Station("1007", "Prairie Road FM", "Country", MP3, 128, 64, "Dusty Miles - Long Fence"),
            new Station("1008", "Honky Tonk FM", "Country", AAC, 48, 12, "Ruby Lane - Jukebox Heart"),
            new Station("1009", "Open Range FM", "Country", MP3, 96, 9, "The Sagebrush Band - Campfire"),
            new Station("1010", "Blue Note Cellar FM", "Jazz", MP3, 256, 27, "Miles Avenue - Smoke Rings"),
            new Station("1011", "Late Set FM", "Jazz", AAC, 128, 14, "Quartet Nine - After Hours"),
            new Station("1012", "Swing Street FM", "Jazz", MP3, 128, 38, "Big Band Ten - Jump Street"),
            new Station("1013", "Smooth Corner FM", "Jazz", MP3, 64, 5, "Nina Soft - Velvet"),
            new Station("1014", "Top Hits FM", "Pop", MP3, 128, 120, "Skye Rivers - Summer Signal"),
            new Station("1015", "Chart Wave FM", "Pop", AAC, 64, 88, "The Neons - Bright Lights"),
            new Station("1016", "Sunny Pop FM", "Pop", MP3, 192, 47, "Mia Bloom - Paper Hearts"),
            new Station("1017", "Disco Ball FM", "Pop", MP3, 160, 19, "Glitter Club - Floor Filler"),
            new Station("1018", "Classic Rock FM", "Rock", MP3, 128, 96, "Iron Lantern - Thunder Road"),
            new Station("1019", "Garage Rock FM", "Rock", AAC, 96, 33, "The Loud Ones - Amp It Up"),
            new Station("1020", "Metal Forge FM", "Rock", MP3, 320, 21, "Anvil Storm - Heavy Sky"),
            new Station("1021", "Indie Basement FM", "Rock", MP3, 128, 15, "Paper Kites Club - Slow Tide"),
            new Station("1022", "Punk Alley", "Rock", MP3, 96, 11, "Safety Pins - Three Chords"),
            new Station("1023", "City Talk FM", "Talk", MP3, 64, 29, "Morning Show - Traffic and Weather"),
            new Station("1024", "News Desk 24", "Talk", AAC, 32, 40, "Hourly News - Headlines"),
            new Station("1025", "Sports Line FM", "Talk", MP3, 96, 22, "Match Night - Live Commentary"));
    static final int RANDOM_DEFAULT_COUNT = 10;

    private final HttpServer server;

    public DirectoryServer(String streamBaseUrl) throws IOException {
        server = StandInServers.newServer();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StandInServers.query(exchange);
            String key = query.getOrDefault("k", "");
            Reply reply = !path.startsWith("/sbin/") && key.isBlank()
                    ? new Reply(200, "text/xml", statusXml(401, "Unauthorized: missing developer key k"))
                    : answer(streamBaseUrl, path, query);
            StandInServers.send(exchange, reply.status, reply.type, reply.body);
        });
        server.start();
    }

    public String baseUrl() {
        return StandInServers.baseUrl(server);
    }

    public void stop() {
        StandInServers.stop(server);
    }

    static final class Reply {
        final int status;
        final String type, body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One directory request, path relative to the API root; the gateway answers through this too. */
    static Reply answer(String streamBaseUrl, String path, Map<String, String> q) {
        switch (path) {
            case "/genre/primary": {
                StringBuilder xml = new StringBuilder("<genrelist>");
                for (int i = 0; i < GENRES.size(); i++) {
                    xml.append("<genre name=\"").append(GENRES.get(i)).append("\" id=\"").append(i + 1)
                            .append("\" parentid=\"0\" haschildren=\"false\"/>");
                }
                return xmlReply(wrapped(xml.append("</genrelist>").toString()));
            }
            case "/station/nowplaying":
                return xmlReply(wrapped(stationList(page(filter(q, s -> contains(s.ct, q.get("ct"))), q))));
            case "/legacy/stationsearch":
                return xmlReply(stationList(page(filter(q, s -> contains(s.name, q.get("search"))
                        || contains(s.genre, q.get("search"))), q)));
            case "/legacy/genresearch":
                return xmlReply(stationList(page(filter(q, s -> s.genre.equalsIgnoreCase(q.getOrDefault("genre", ""))), q)));
            case "/station/randomstations": {
                List<Station> all = filter(q, s -> true);
                Collections.shuffle(all);
                String limit = q.getOrDefault("limit", "").replaceFirst("^\\d+,", "");
                int count = limit.matches("\\d+") ? Integer.parseInt(limit) : RANDOM_DEFAULT_COUNT;
                return xmlReply(wrapped(stationList(all.subList(0, Math.min(count, all.size())))));
            }
            case "/sbin/tunein-station.pls":
                for (Station s : STATIONS) {
                    if (s.id.equals(q.get("id"))) {
                        // Popular stations also list a relay; it is offline (the stream host answers 404).
                        boolean relay = s.lc >= 50;
                        return new Reply(200, "audio/x-scpls", "[playlist]\nNumberOfEntries=" + (relay ? 2 : 1)
                                + "\nFile1=" + streamBaseUrl + "/stream/" + s.slug() + "\nTitle1=" + s.name + "\nLength1=-1\n"
                                + (relay ? "File2=" + streamBaseUrl + "/relay/" + s.slug() + "\nTitle2=" + s.name
                                + " (relay)\nLength2=-1\n" : "") + "Version=2\n");
                    }
                }
                return new Reply(404, "text/plain", "Station not found\n");
            default:
                return new Reply(404, "text/xml", statusXml(404, "Not found"));
        }
    }

    private static boolean contains(String value, String term) {
        return value.toLowerCase().contains(term == null ? "" : term.toLowerCase());
    }

    /** mt: exact media type; br: highest bitrate allowed. */
    private static List<Station> filter(Map<String, String> q, java.util.function.Predicate<Station> match) {
        String mt = q.getOrDefault("mt", "");
        String br = q.getOrDefault("br", "");
        List<Station> out = new ArrayList<>();
        for (Station s : STATIONS) {
            if (match.test(s) && (mt.isBlank() || s.mt.equalsIgnoreCase(mt))
                    && (!br.matches("\\d+") || s.br <= Integer.parseInt(br))) {
                out.add(s);
            }
        }
        return out;
    }

    /** limit=&lt;offset&gt;,&lt;count&gt; or limit=&lt;count&gt;; no limit gives everything. */
    private static List<Station> page(List<Station> all, Map<String, String> q) {
        String[] limit = q.getOrDefault("limit", "").split(",");
        int offset = 0, count = all.size();
        if (limit.length == 2 && limit[0].matches("\\d+") && limit[1].matches("\\d+")) {
            offset = Integer.parseInt(limit[0]);
            count = Integer.parseInt(limit[1]);
        } else if (limit[0].matches("\\d+")) {
            count = Integer.parseInt(limit[0]);
        }
        int from = Math.min(offset, all.size());
        return all.subList(from, Math.min(all.size(), from + count));
    }

    private static String stationList(List<Station> stations) {
        StringBuilder xml = new StringBuilder("<stationlist><tunein base=\"/sbin/tunein-station.pls\"/>");
        for (Station s : stations) {
            xml.append("<station name=\"").append(StandInServers.xml(s.name)).append("\" mt=\"").append(s.mt)
                    .append("\" id=\"").append(s.id).append("\" br=\"").append(s.br)
                    .append("\" genre=\"").append(s.genre).append("\" ct=\"").append(StandInServers.xml(s.ct))
                    .append("\" lc=\"").append(s.lc).append("\"/>");
        }
        return xml.append("</stationlist>").toString();
    }

    private static String wrapped(String data) {
        return "<response><statusCode>200</statusCode><statusText>Ok</statusText><data>" + data + "</data></response>";
    }

    private static String statusXml(int code, String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statusCode>" + code + "</statusCode><statusText>"
                + StandInServers.xml(text) + "</statusText></response>";
    }

    private static Reply xmlReply(String body) {
        return new Reply(200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }
}
