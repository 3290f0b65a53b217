import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import com.sun.net.httpserver.HttpServer;

/** Test base: Karta starts for each test, which begins behind the purchase gate, on the map. */
public abstract class BehindGate {

    Karta k;
    MapG m;
    HttpServer server;

    @Before
    public void startBehindGate() throws Exception {
        k = Phone.map();
        m = k.maploc;
    }

    @After
    public void close() {
        k.notifyDestroyed();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points the JVM's proxy setting, and so every request to places.example, at this port. */
    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the places.example stand-in on a free port and points the proxy at it. */
    void serve() throws IOException {
        server = PlacesServer.start(0);
        proxy(server.getAddress().getPort());
    }
}
