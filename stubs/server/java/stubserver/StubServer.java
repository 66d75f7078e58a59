/*
 * Stand-in for the app's own HTTP API server (the backend behind BaseActivity.baseUrl + "/app/..."), which
 * can't be had: a small working replacement on the JDK alone (a plain ServerSocket speaking HTTP/1.1: the
 * JDK's com.sun.net.httpserver would send the header "Set-cookie", and LoginActivity looks for "Set-Cookie")
 * and Gson. Its seed data is stubs/server/data.json (system property "stubserver.data"), read afresh on
 * every start and then kept in memory; its placeholder images and attachments are stubs/server/files/,
 * served under /files/. Exports go to the outbox folder (system property "stubserver.outbox", default
 * target/outbox). The endpoints are in Api.
 *
 * In tests: StubServer server = StubServer.start(0); ... server.port() ...
 * Alone:    java -cp <test classes>:<gson>:<zxing core> stubserver.StubServer 8080
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

    private final ServerSocket socket;
    private final Path filesDir;
    private final File outbox;
    private final Path dataFile;
    private volatile Api api;

    private StubServer(int port) throws IOException {
        dataFile = Path.of(System.getProperty("stubserver.data", "stubs/server/data.json")).toAbsolutePath();
        filesDir = dataFile.getParent().resolve("files").normalize();
        outbox = new File(System.getProperty("stubserver.outbox", "target/outbox"));
        reset();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Reads the data file afresh, dropping every change the requests made. */
    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            api = new Api(JsonParser.parseReader(reader).getAsJsonObject(), outbox);
        }
    }

    /** Starts a server on the port (0 = a free one) with the data file read afresh. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        new Thread(server::serve, "stub-api-server").start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The live data the server now holds (events, users, notices ...), for tests to check. */
    public synchronized JsonObject data() {
        return api.data;
    }

    /** The folder that exports are written to, one sub-folder per addressee. */
    public File outbox() {
        return outbox;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server on http://localhost:" + server.port());
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> exchange(client), "stub-api-request");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return; // the socket is closed
            }
        }
    }

    /** One request and its answer; the connection is then closed. */
    private void exchange(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.indexOf(' ') < 0) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            Api.Call call = new Api.Call("http://" + headers.getOrDefault("host", "localhost:" + port()),
                    headers.get("cookie"));
            int query = target.indexOf('?');
            if (query >= 0) {
                parse(target.substring(query + 1), call.params);
            }
            parse(new String(body, StandardCharsets.UTF_8), call.params);
            Reply reply;
            try {
                reply = respond(query >= 0 ? target.substring(0, query) : target, call);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e));
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                    + (call.setCookie != null ? "\r\nSet-Cookie: " + call.setCookie : "")
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken connection: nothing to answer
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String text) {
            this(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Reply respond(String path, Api.Call call) throws IOException {
        if (path.startsWith("/files/")) {
            return file(decode(path.substring("/files/".length())));
        }
        if (path.startsWith("/events/")) {
            String page = api.eventPage(path.substring("/events/".length()));
            return page == null ? new Reply(404, "text/plain", "Not found") : new Reply(200, "text/html; charset=utf-8", page);
        }
        JsonObject answer = api.handle(path, call);
        if (answer == null) {
            return new Reply(404, "text/plain", "No such endpoint: " + path);
        }
        return new Reply(200, "application/json; charset=utf-8", answer.toString());
    }

    /** Placeholder files from stubs/server/files/, and ticket QR codes made from their activation codes. */
    private Reply file(String name) throws IOException {
        if (name.startsWith("qr/") && name.endsWith(".png") && api.isCaptcha(name.substring(3, name.length() - 4))) {
            return new Reply(200, "image/png", qrPng(name.substring(3, name.length() - 4)));
        }
        Path file = filesDir.resolve(name).normalize();
        if (!file.startsWith(filesDir) || !Files.isRegularFile(file)) {
            return new Reply(404, "text/plain", "Not found");
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : "text/plain; charset=utf-8";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    private static byte[] qrPng(String text) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A line of the request head, without its CR LF; UTF-8, so a URL with raw non-ASCII bytes reads right. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** Form-encoded pairs (query or body) into params. */
    private static void parse(String pairs, Map<String, String> params) {
        for (String pair : pairs.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
