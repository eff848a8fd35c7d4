package com.valteno.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a local HTTP server that the JVM's http.proxyHost/http.proxyPort point at, so the
 * app's own (unchanged) host names reach it. It receives absolute URLs and answers each with the
 * body registered for the longest part of "METHOD url" that it contains (so a part may name the
 * method, as in "PUT http://..."); anything else is a 404.
 */
public final class LocalServer implements AutoCloseable {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String url;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String url, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.headers = headers;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Object[]> mAnswers = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    /** Answers every URL that contains {@code urlPart} with status 200 and {@code body}. */
    public LocalServer answer(String urlPart, String body) {
        return answer(urlPart, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer answer(String urlPart, int status, byte[] body) {
        mAnswers.put(urlPart, new Object[] {status, body});
        return this;
    }

    /** The requests whose URL contains {@code urlPart}. */
    public List<Request> requestsTo(String urlPart) {
        List<Request> found = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.url.contains(urlPart)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestURI().toString();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        try (InputStream body = exchange.getRequestBody()) {
            body.transferTo(in);
        }
        requests.add(new Request(exchange.getRequestMethod(), url, in.toString(StandardCharsets.UTF_8),
                exchange.getRequestHeaders()));
        Object[] answer = null;
        int matched = -1;
        String target = exchange.getRequestMethod() + " " + url;
        synchronized (mAnswers) {
            for (Map.Entry<String, Object[]> entry : mAnswers.entrySet()) {
                if (target.contains(entry.getKey()) && entry.getKey().length() > matched) {
                    answer = entry.getValue();
                    matched = entry.getKey().length();
                }
            }
        }
        int status = answer == null ? 404 : (Integer) answer[0];
        byte[] body = answer == null ? new byte[0] : (byte[]) answer[1];
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }
}
