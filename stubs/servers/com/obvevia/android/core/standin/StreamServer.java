// Stand-in for the internet radio stations the app plays: a local Shoutcast/Icecast-style server
// sending a live MP3 stream (silent MPEG-1 Layer III frames paced in real time, ICY headers and
// StreamTitle metadata) and .pls playlists pointing at it.
package com.obvevia.android.core.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /stream/&lt;slug&gt; plays a station, GET /&lt;slug&gt;.pls returns its playlist, GET /stream is
 * "Test Station". Raw sockets, so the body is close-delimited as real stations send it.
 */
public final class StreamServer {
    public static final int METAINT = 16000;
    static final int SAMPLE_RATE = 44100, SAMPLES_PER_FRAME = 1152;
    static final int BURST_SECONDS = 5, MAX_SECONDS = 600, TITLE_EVERY_BLOCKS = 5;
    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    private final ServerSocket serverSocket;
    private final Map<String, String[]> stations = new ConcurrentHashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    public StreamServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        addStation("test", "Test Station", "Test", 128);
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-stream");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** Names a station for its icy headers; any other slug still plays, named after the slug. */
    public String addStation(String slug, String name, String genre, int bitrate) {
        stations.put(slug, new String[] {name, genre, String.valueOf(bitrate)});
        return streamUrl(slug);
    }

    public String streamUrl(String slug) {
        return baseUrl() + "/stream/" + slug;
    }

    public String plsUrl(String slug) {
        return baseUrl() + "/" + slug + ".pls";
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) close(s);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "stand-in-stream-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        String path = "?";
        try {
            String[] head = readHead(socket.getInputStream()).split("\r\n");
            String[] requestLine = head[0].split(" ");
            path = requestLine.length > 1 ? requestLine[1].replaceFirst("\\?.*", "") : "/";
            boolean wantsMeta = false;
            for (String line : head) {
                if (line.toLowerCase().startsWith("icy-metadata:")) wantsMeta = line.substring(13).trim().equals("1");
            }
            System.out.println("[stream] " + head[0] + " icy-metadata=" + (wantsMeta ? 1 : 0));
            OutputStream out = socket.getOutputStream();
            if (path.equals("/stream") || path.startsWith("/stream/")) {
                String slug = path.equals("/stream") ? "test" : path.substring(8);
                stream(out, station(slug), wantsMeta);
            } else if (path.endsWith(".pls") && path.lastIndexOf('/') == 0) {
                String slug = path.substring(1, path.length() - 4);
                String pls = "[playlist]\nNumberOfEntries=1\nFile1=" + streamUrl(slug) + "\nTitle1="
                        + station(slug)[0] + "\nLength1=-1\nVersion=2\n";
                byte[] body = pls.getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.0 200 OK\r\ncontent-type: audio/x-scpls\r\ncontent-length: " + body.length
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            } else {
                out.write("HTTP/1.0 404 Not Found\r\ncontent-length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            out.flush();
        } catch (IOException | InterruptedException e) {
            System.out.println("[stream] client left " + path + ": " + e.getMessage());
        } finally {
            clients.remove(socket);
            close(socket);
        }
    }

    private String[] station(String slug) {
        String[] known = stations.get(slug);
        // An unknown slug gets a made-up entry (name is the slug, genre Misc, 128 kbps), whereas
        // Icecast answers 404 for a mount point it does not serve.
        return known != null ? known : new String[] {slug, "Misc", "128"};
    }

    private void stream(OutputStream out, String[] station, boolean wantsMeta)
            throws IOException, InterruptedException {
        int bitrate = Integer.parseInt(station[2]);
        int index = 0;
        for (int i = 1; i < BITRATES.length; i++) if (BITRATES[i] == bitrate) index = i;
        if (index == 0) {
            index = 9;
            bitrate = 128;
        }
        StringBuilder headers = new StringBuilder("HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\n")
                .append("icy-name: ").append(station[0]).append("\r\nicy-genre: ").append(station[1])
                .append("\r\nicy-br: ").append(bitrate).append("\r\nicy-pub: 0\r\n");
        if (wantsMeta) headers.append("icy-metaint: ").append(METAINT).append("\r\n");
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));

        // MPEG-1 Layer III, 44.1 kHz, mono: 144 * bitrate / 44.1 kHz bytes a frame, one padding
        // byte whenever the fractions add up to a whole byte. Side info and main data stay zero.
        int slotsNumerator = 144000 * bitrate;
        byte[] frame = new byte[slotsNumerator / SAMPLE_RATE + 1];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[3] = (byte) 0xC4;
        int remainder = 0, untilMeta = METAINT, blocks = 0;
        String lastTitle = null;
        long frameNanos = 1_000_000_000L * SAMPLES_PER_FRAME / SAMPLE_RATE;
        long burstFrames = (long) BURST_SECONDS * SAMPLE_RATE / SAMPLES_PER_FRAME;
        long start = System.nanoTime();
        // Each connection ends after MAX_SECONDS (600 s) of wall time, unlike a live station,
        // which keeps sending until the listener disconnects.
        for (long n = 0; System.nanoTime() - start < MAX_SECONDS * 1_000_000_000L; n++) {
            remainder += slotsNumerator % SAMPLE_RATE;
            int padding = remainder >= SAMPLE_RATE ? 1 : 0;
            remainder -= padding * SAMPLE_RATE;
            frame[2] = (byte) (index << 4 | padding << 1);
            int length = slotsNumerator / SAMPLE_RATE + padding;
            for (int off = 0; off < length; ) {
                int chunk = wantsMeta ? Math.min(length - off, untilMeta) : length - off;
                out.write(frame, off, chunk);
                off += chunk;
                untilMeta -= chunk;
                if (wantsMeta && untilMeta == 0) {
                    String title = station[0] + " - Song " + (blocks++ / TITLE_EVERY_BLOCKS + 1);
                    out.write(metaBlock(title.equals(lastTitle) ? "" : title));
                    lastTitle = title;
                    untilMeta = METAINT;
                }
            }
            long wait = start + (n - burstFrames) * frameNanos - System.nanoTime();
            if (wait > 0) {
                out.flush();
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            }
        }
    }

    /** One length byte (units of 16 bytes), then the NUL-padded text; a lone 0 when nothing changed. */
    static byte[] metaBlock(String title) {
        if (title.isEmpty()) return new byte[1];
        byte[] text = ("StreamTitle='" + title + "';StreamUrl='';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, last4 = 0;
        while (last4 != 0x0D0A0D0A && head.size() < 16384 && (c = in.read()) >= 0) {
            head.write(c);
            last4 = last4 << 8 | c;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
