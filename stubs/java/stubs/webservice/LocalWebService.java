/*
 * Stand-in for the web services the app posts to, which cannot be reached from here: a small HTTP
 * server on this machine (loopback) that takes each POST and answers as the app reads it.
 * - /verify/forgetpassword.php (SendPasswordTask): records the recovery mail it was asked to send
 *   (email, passcode, name, appname) and answers "Message has been sent".
 * - /mobileAPI/index.php (NotificationLoader): answers Method=Suggestion with the suggestions added
 *   to this server, as the JSON that the loader reads; any other method gets status "failure".
 * The app's URLs point here through the system property that each caller names; the given URL
 * stays the default.
 */
package stubs.webservice;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalWebService implements AutoCloseable {

    private final HttpServer server;
    private final List<Map<String, String>> sentMails = Collections.synchronizedList(new ArrayList<>());
    private final JSONArray suggestions = new JSONArray();

    /** Starts the server on a free loopback port. */
    public LocalWebService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/verify/forgetpassword.php", exchange -> {
            Map<String, String> mail = form(exchange.getRequestBody());
            answer(exchange, "Message has been sent");
            sentMails.add(mail);
        });
        server.createContext("/mobileAPI/index.php", exchange -> {
            boolean suggestion = "Suggestion".equals(form(exchange.getRequestBody()).get("Method"));
            try {
                JSONObject output = new JSONObject().put("Result", new JSONObject().put("status", suggestion ? "success" : "failure"));
                synchronized (suggestions) {
                    if (suggestion) output.put("Suggestion", new JSONArray(suggestions.toString()));
                }
                answer(exchange, new JSONObject().put("output", output).toString(2));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    /** The base of the server's URLs, such as http://127.0.0.1:40123. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The recovery mails asked for so far, each as its form fields. */
    public List<Map<String, String>> sentMails() {
        return new ArrayList<>(sentMails);
    }

    /** Adds a suggestion (an app) to the list that the server answers with. */
    public void addSuggestion(String title, String description, String link, String imagePath, boolean notification)
            throws JSONException {
        synchronized (suggestions) {
            suggestions.put(new JSONObject().put("Title", title).put("Description", description).put("Link", link)
                    .put("ImgPath", imagePath).put("Notification", notification ? "1" : "0"));
        }
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.transferTo(bytes);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].isEmpty()) continue;
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
