/*
 * Stand-in for the app's server: its HTTP/1.1 front end, one request per connection (Content-Length
 * bodies, "Connection: close" answers). Written out instead of the JDK's HttpServer because that one
 * refuses request targets starting with "//", which the OSS SDK sends (see StubServer.oss()).
 */
package com.welverex.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class StubHttp {

    static class Request {
        String method;
        /** URL-decoded, without leading slashes: "api/User.Info/getInfo", "images/x.jpg". */
        String path;
        /** The raw query string, or null. */
        String query;
        /** Header names in lower case. */
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    static class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final ServerSocket serverSocket;
    private final Handler handler;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Binds the port (0 = a free one) at once; start() begins answering. */
    StubHttp(int port, Handler handler) throws IOException {
        this.serverSocket = new ServerSocket(port);
        this.handler = handler;
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void start() {
        executor.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket connection = serverSocket.accept();
                    executor.execute(() -> serve(connection));
                } catch (IOException e) {
                    return; // closed by stop()
                }
            }
        });
    }

    void stop() throws IOException {
        serverSocket.close();
        executor.shutdownNow();
    }

    private void serve(Socket connection) {
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            Request request = new Request();
            request.method = requestLine[0];
            String target = requestLine[1];
            int q = target.indexOf('?');
            request.query = q < 0 ? null : target.substring(q + 1);
            request.path = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B")).replaceAll("^/+", "");
            // A header line without a colon makes substring throw, so a malformed request is
            // closed with no 400 answer.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(request.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            // Only Content-Length bodies are read, so a chunked request body (Transfer-Encoding:
            // chunked) is taken as empty, where an HTTP/1.1 server must decode it.
            request.body = new byte[Integer.parseInt(request.headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(request.body);

            Response response;
            try {
                response = handler.handle(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = new Response(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Every status of 300 or more gets the reason phrase "Error" and every lower one "OK",
            // rather than the standard phrase for each code.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + (response.status < 300 ? " OK" : " Error") + "\r\n");
            if (response.type != null) {
                head.append("Content-Type: ").append(response.type).append("\r\n");
            }
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken or malformed request: the connection is dropped
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** A form body or query string, URL-decoded as UTF-8. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
