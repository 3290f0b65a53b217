/*
 * Stand-in for Karta's server, places.example, which can't be had here: a small HTTP server on
 * 127.0.0.1 at the port given as its argument. The emulator's JVM reaches it through the proxy
 * setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so Karta's URLs stay as written.
 * /more.php?id=N answers the current info for place N from stubs/more.txt (id|text lines), an
 * empty body where N has none. /share.php?cat=..&x=..&y=..&desc=.. keeps the post and answers its
 * new id: 1, 2, ... counting up.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PlacesServer {

    private static final List<String> posts = new ArrayList<String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/more.php", exchange -> {
            String id = exchange.getRequestURI().getQuery().replaceFirst("^id=", "");
            String text = "";
            for (String line : Files.readAllLines(Paths.get("stubs", "more.txt"), StandardCharsets.UTF_8)) {
                if (line.startsWith(id + "|")) {
                    text = line.substring(id.length() + 1);
                }
            }
            answer(exchange, text);
        });
        server.createContext("/share.php", exchange -> {
            int id;
            synchronized (posts) {
                posts.add(exchange.getRequestURI().getRawQuery());
                id = posts.size();
            }
            answer(exchange, String.valueOf(id));
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("places.example stand-in on 127.0.0.1:" + args[0]);
    }
}
