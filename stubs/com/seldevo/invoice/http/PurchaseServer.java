// Stands in for the purchase server at api.billing-service.example:7778 that HttpUtil calls (the three
// calls of ApiService): it keeps each uploaded invoice or estimate and answers with its id, and refuses
// every purchase query, as for a token it has no purchase for. Runs on this machine at 127.0.0.1:7778
// over HTTPS, with the test key pair in purchase-server.p12 (test resources, issued for the host name);
// the test run points the host name here (jdk.net.hosts.file in Surefire's argLine) and trusts that
// certificate (javax.net.ssl.trustStore).
package com.seldevo.invoice.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PurchaseServer {
    private final Map<String, List<String>> uploads = new ConcurrentHashMap<>();
    private HttpServer server;

    public PurchaseServer start() throws IOException, GeneralSecurityException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 7778), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server = https;
        server.createContext("/invoice/upload", exchange -> upload("invoice", exchange));
        server.createContext("/estimates/upload", exchange -> upload("estimates", exchange));
        server.createContext("/purchases/query", this::query);
        server.start();
        return this;
    }

    /** The JDK's own TLS with the key pair of purchase-server.p12. */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "purchase-server".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = PurchaseServer.class.getResourceAsStream("/purchase-server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON bodies uploaded as "invoice" or "estimates", oldest first. */
    public List<String> uploads(String kind) {
        return uploads.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    /** Keeps the form field "body" and answers with the uploaded document's invoiceId as a JSON string. */
    private void upload(String kind, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "\"POST only\"");
            return;
        }
        String body = field(read(exchange.getRequestBody()), "body");
        if (body == null) {
            answer(exchange, 400, "\"no body\"");
            return;
        }
        JsonObject doc = JsonParser.parseString(body).getAsJsonObject();
        // Uploads are kept and shared by the document's id, so one without an id is refused.
        if (!doc.has("invoiceId")) {
            answer(exchange, 400, "\"no invoiceId\"");
            return;
        }
        uploads(kind).add(body);
        answer(exchange, 200, doc.get("invoiceId").toString());
    }

    /** Answers as the server does for a token without a live purchase: a refusal with no token data. */
    private void query(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = query == null ? null : field(query, "token");
        JsonObject refusal = new JsonObject();
        refusal.addProperty("statusCode", token == null ? 400 : 404);
        refusal.addProperty("message", token == null ? "token missing" : "no purchase for this token");
        refusal.add("data", null);
        answer(exchange, 200, refusal.toString());
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
