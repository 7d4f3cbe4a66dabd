// Stand-in for the Gmail API server (not reachable here): a small HTTP server on this machine
// that answers users.messages.send and keeps each message sent to it. A run points the app at it
// with the system property MakeRequest.ROOT_URL_SETTING set to rootUrl().
package gmailserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class GmailServer {
    private static final Pattern SEND = Pattern.compile("/gmail/v1/users/([^/]+)/messages/send");

    /** One message as it arrived: the sending user, the bearer token and the decoded MIME text. */
    public static class SentMessage {
        public final String userId;
        public final String token;
        public final String mime;

        SentMessage(String userId, String token, String mime) {
            this.userId = userId;
            this.token = token;
            this.mime = mime;
        }
    }

    private final HttpServer server;
    private final List<SentMessage> messages = new ArrayList<>();

    public GmailServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handleRequest(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}");
                }
            }
        });
        server.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<SentMessage> messages() {
        return new ArrayList<>(messages);
    }

    public void stop() {
        server.stop(0);
    }

    private void handleRequest(HttpExchange exchange) throws IOException {
        Matcher matcher = SEND.matcher(exchange.getRequestURI().getPath());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the plain send path is served, so Gmail's media upload path under /upload answers
        // 404 here.
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
        } else if (auth == null || !auth.startsWith("Bearer ")) {
            reply(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
        } else {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                raw.write(buffer, 0, n);
            }
            InputStream in = new ByteArrayInputStream(raw.toByteArray());
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            JsonObject body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String mime = new String(Base64.getUrlDecoder().decode(body.get("raw").getAsString()), StandardCharsets.UTF_8);
            int id;
            synchronized (this) {
                messages.add(new SentMessage(matcher.group(1), auth.substring(7), mime));
                id = messages.size();
            }
            // Ids here count messages from 1, and each reply's thread id equals its message id,
            // unlike Gmail's opaque ids.
            reply(exchange, 200, "{\"id\":\"" + id + "\",\"threadId\":\"" + id + "\",\"labelIds\":[\"SENT\"]}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
