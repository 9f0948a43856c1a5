/*
 * Reads the titles once when constructed, then one daemon thread accepts connections and starts a
 * daemon thread for each, which reads each request's head and body and writes one answer. Sessions
 * sit in a shared concurrent map, and each session guards its clock under its own lock.
 */
package host;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the operator's RTSP VOD server, on 127.0.0.1 at a free port: it serves the titles of
 * rtsp-titles.txt (name, duration, optional clock start) and keeps each session's position and speed
 * on the host's clock. It answers OPTIONS, DESCRIBE (SDP with the title's range), SETUP (session id,
 * transport with server ports), PLAY (Range, Scale), PAUSE, GET_PARAMETER (position) and TEARDOWN;
 * an unknown title gets 404, an unknown session 454. It sends no media. The head of each request it
 * gets is kept in requests, in order.
 */
public class RtspServer implements Closeable {

    static final File TITLES = new File("stubs/host/host/rtsp-titles.txt");

    /** One session: its title and where it plays. */
    public static class Session {
        public final String title;
        public float scale = 1;
        public boolean paused = true;
        private final long durationMs;
        private long positionMs;
        private long playedAt;

        Session(String title, long durationMs) {
            this.title = title;
            this.durationMs = durationMs;
        }

        public synchronized long positionMs() {
            long position = paused ? positionMs : positionMs + (long) ((SystemClock.elapsedRealtime() - playedAt) * scale);
            return Math.max(0, Math.min(position, durationMs));
        }

        synchronized void play(long fromMs, float newScale) {
            positionMs = fromMs >= 0 ? fromMs : positionMs();
            scale = newScale;
            paused = false;
            playedAt = SystemClock.elapsedRealtime();
        }

        synchronized void pause() {
            positionMs = positionMs();
            paused = true;
        }
    }

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** name -> {duration ms, clock start ms or -1} */
    private final Map<String, long[]> titles = new HashMap<>();
    private final AtomicInteger lastSession = new AtomicInteger(4000);
    private final ServerSocket socket;

    public RtspServer() throws IOException {
        for (String line : Files.readAllLines(TITLES.toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length >= 2 && !fields[0].startsWith("#")) {
                titles.put(fields[0], new long[]{Long.parseLong(fields[1]) * 1000, fields.length > 2 ? clockMs(fields[2]) : -1});
            }
        }
        socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "rtsp-server");
        accept.setDaemon(true);
        accept.start();
    }

    public String url(String title) {
        return "rtsp://127.0.0.1:" + socket.getLocalPort() + "/" + title;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread serve = new Thread(() -> serve(client), "rtsp-server-session");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket connection = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
             Writer out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.ISO_8859_1)) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isEmpty()) continue;
                StringBuilder head = new StringBuilder(line);
                Map<String, String> headers = new HashMap<>();
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    head.append('\n').append(header);
                    int colon = header.indexOf(':');
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
                }
                char[] body = new char[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                for (int n = 0, read; n < body.length; n += read) {
                    if ((read = in.read(body, n, body.length - n)) < 0) return;
                }
                requests.add(head.toString());
                String[] request = line.split(" ");
                out.write(answer(request[0], request[1], headers, new String(body), connection.getInetAddress().getHostAddress()));
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent what this stand-in does not read
        }
    }

    private String answer(String method, String url, Map<String, String> headers, String body, String clientAddress)
            throws IOException {
        String cseq = headers.get("cseq");
        String name = url.substring(url.lastIndexOf('/') + 1);
        long[] title = titles.get(name);
        String id = headers.containsKey("session") ? headers.get("session").split(";")[0] : null;
        Session session = id == null ? null : sessions.get(id);
        if ((method.equals("DESCRIBE") || method.equals("SETUP")) && title == null) {
            return reply(cseq, "404 Not Found", "", "");
        }
        switch (method) {
            case "OPTIONS":
                return reply(cseq, "200 OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, GET_PARAMETER, TEARDOWN\r\n", "");
            case "DESCRIBE":
                String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=" + name + "\r\nt=0 0\r\na=range:" + range(title, 0)
                        + "\r\nm=video 0 RTP/AVP 33\r\n";
                return reply(cseq, "200 OK", "Content-Base: " + url + "/\r\nContent-Type: application/sdp\r\n", sdp);
            case "SETUP":
                // A SETUP always opens a new session, even when it carries a Session header; in
                // RTSP, such a SETUP must join that existing session or be refused.
                id = String.valueOf(lastSession.incrementAndGet());
                sessions.put(id, new Session(name, title[0]));
                String clientPort = headers.get("transport").replaceAll(".*client_port=([0-9-]+).*", "$1");
                int serverPort = 2 * (lastSession.get() % 1000) + 6970;
                return reply(cseq, "200 OK", "Session: " + id + ";timeout=60\r\nTransport: RTP/AVP;unicast;destination="
                        + clientAddress + ";client_port=" + clientPort + ";server_port=" + serverPort + "-" + (serverPort + 1) + "\r\n", "");
        }
        if (session == null) {
            return reply(cseq, "454 Session Not Found", "", "");
        }
        title = titles.get(session.title);
        switch (method) {
            case "PLAY":
                String from = headers.containsKey("range") ? headers.get("range").replaceAll("^[a-z]+=([^-]*)-.*$", "$1") : "";
                long fromMs = from.isEmpty() ? -1 : title[1] >= 0 ? clockMs(from) - title[1] : Math.round(Double.parseDouble(from) * 1000);
                session.play(fromMs, headers.containsKey("scale") ? Float.parseFloat(headers.get("scale")) : session.scale);
                return reply(cseq, "200 OK", "Session: " + id + "\r\nRange: " + range(title, session.positionMs())
                        + "\r\nScale: " + session.scale + "\r\n", "");
            case "PAUSE":
                session.pause();
                return reply(cseq, "200 OK", "Session: " + id + "\r\n", "");
            case "GET_PARAMETER":
                String position = body.contains("position")
                        ? String.format(Locale.US, "position: %.3f\r\n", session.positionMs() / 1000.0) : "";
                return reply(cseq, "200 OK", "Session: " + id + "\r\nContent-Type: text/parameters\r\n", position);
            case "TEARDOWN":
                sessions.remove(id);
                return reply(cseq, "200 OK", "Session: " + id + "\r\n", "");
            // The 405 reply lists no allowed methods, which RTSP asks of a 405 answer.
            default:
                return reply(cseq, "405 Method Not Allowed", "", "");
        }
    }

    /** The title's range from positionMs: npt seconds, or clock times for a clock title. */
    private static String range(long[] title, long positionMs) {
        return title[1] >= 0 ? "clock=" + clock(title[1] + positionMs) + "-" + clock(title[1] + title[0])
                : String.format(Locale.US, "npt=%.3f-%.3f", positionMs / 1000.0, title[0] / 1000.0);
    }

    private static String reply(String cseq, String status, String headers, String body) {
        return "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers
                + (body.isEmpty() ? "" : "Content-Length: " + body.length() + "\r\n") + "\r\n" + body;
    }

    private static SimpleDateFormat clockFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static long clockMs(String clock) throws IOException {
        try {
            return clockFormat().parse(clock).getTime();
        } catch (ParseException e) {
            throw new IOException("bad clock time: " + clock);
        }
    }

    private static String clock(long timeMs) {
        return clockFormat().format(new java.util.Date(timeMs));
    }
}
