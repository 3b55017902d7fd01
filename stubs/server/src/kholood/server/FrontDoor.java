// Stand-in for the app's backend, used for development and tests only: a relay that mends request
// lines before the JDK HTTP server reads them.
package kholood.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * The app sends raw JSON arrays such as communityId=["1","2"] in its query strings. The JDK server
 * answers 400 to any request line holding characters like '"' (java.net.URI refuses them), and the
 * app counts any status but 200 as a network failure. So the public port belongs to this relay: it
 * reads each request, percent-encodes what URI refuses, folds a leading "//" into "/", and passes
 * the request to the JDK server on a private loopback port, one backend connection per request.
 */
final class FrontDoor {
    private static final String REFUSED = "\"<>\\^`{|} ";

    private final ServerSocket listener;
    private final int backendPort;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    FrontDoor(int port, int backendPort, ExecutorService pool) throws IOException {
        this.listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.backendPort = backendPort;
        this.pool = pool;
        Thread acceptor = new Thread(this::acceptLoop, "kholood-stub-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() { return listener.getLocalPort(); }

    /** Stops listening and drops the open client connections. */
    void close() {
        try { listener.close(); } catch (IOException ignored) { }
        for (Socket s : open) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                pool.execute(() -> serve(client));
            } catch (IOException | RuntimeException e) {
                if (listener.isClosed()) return;
            }
        }
    }

    /** Relays requests from one client connection until it closes. */
    private void serve(Socket client) {
        open.add(client);
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                String head = readHead(in);
                if (head == null) return;
                String[] lines = head.split("\r\n");
                StringBuilder forward = new StringBuilder(mendRequestLine(lines[0])).append("\r\n");
                long length = 0;
                boolean chunked = false, expectContinue = false, clientCloses = false;
                for (int i = 1; i < lines.length; i++) {
                    String line = lines[i];
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                    String value = line.substring(colon + 1).trim();
                    if (name.equals("content-length")) length = Long.parseLong(value);
                    else if (name.equals("transfer-encoding")) chunked = value.toLowerCase(Locale.ROOT).contains("chunked");
                    else if (name.equals("expect")) expectContinue = value.equalsIgnoreCase("100-continue");
                    else if (name.equals("connection")) clientCloses = value.equalsIgnoreCase("close");
                    else forward.append(line).append("\r\n");
                }
                if (expectContinue) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = chunked ? readChunked(in) : readExactly(in, length);
                forward.append("Content-Length: ").append(body.length).append("\r\n");
                forward.append("Connection: close\r\n\r\n");
                if (!relay(forward.toString(), body, out) || clientCloses) return;
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away or sent garbage: drop the connection
        } finally {
            open.remove(client);
        }
    }

    /** Sends one request to the JDK server and copies its whole response back. */
    private boolean relay(String head, byte[] body, OutputStream out) throws IOException {
        try (Socket back = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
            OutputStream bout = back.getOutputStream();
            bout.write(head.getBytes(StandardCharsets.ISO_8859_1));
            bout.write(body);
            bout.flush();
            InputStream bin = new BufferedInputStream(back.getInputStream());
            String responseHead = readHead(bin);
            if (responseHead == null) return false;
            out.write(responseHead.getBytes(StandardCharsets.ISO_8859_1));
            long length = -1;
            for (String line : responseHead.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
                }
            }
            if (length >= 0) {
                out.write(readExactly(bin, length));
                out.flush();
                return true;
            }
            bin.transferTo(out); // no length: the body ends when the connection does
            out.flush();
            return false;
        }
    }

    /** Percent-encodes what java.net.URI refuses in the request target, and folds a leading "//". */
    static String mendRequestLine(String line) {
        int first = line.indexOf(' '), last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) return line;
        String target = line.substring(first + 1, last);
        while (target.startsWith("//")) target = target.substring(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i); // one char per byte (ISO-8859-1)
            boolean escape = c == '%' && isHex(target, i + 1) && isHex(target, i + 2);
            if (escape || (c > 0x20 && c < 0x7f && c != '%' && REFUSED.indexOf(c) < 0)) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", (int) c & 0xff));
            }
        }
        return line.substring(0, first + 1) + sb + line.substring(last);
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** Reads up to and including the blank line after the headers; null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (buf.size() == 0 && (b == '\r' || b == '\n')) continue; // stray line ends between requests
            buf.write(b);
            if (b == '\n') {
                String text = buf.toString(StandardCharsets.ISO_8859_1);
                if (text.endsWith("\r\n\r\n")) return text;
                if (text.endsWith("\n\n")) return text.replaceAll("\r?\n", "\r\n"); // bare LF sender
            }
            if (buf.size() > 1 << 20) throw new IOException("header too large");
        }
        return null;
    }

    private static byte[] readExactly(InputStream in, long length) throws IOException {
        byte[] data = in.readNBytes((int) length);
        if (data.length < length) throw new IOException("body cut short");
        return data;
    }

    /** Reads a chunked body and returns it joined. */
    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            int semicolon = sizeLine.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                while (!readLine(in).isEmpty()) { } // trailers
                return body.toByteArray();
            }
            body.write(readExactly(in, size));
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') if (b != '\r') buf.write(b);
        if (b == -1 && buf.size() == 0) throw new IOException("end of stream");
        return buf.toString(StandardCharsets.ISO_8859_1);
    }
}
