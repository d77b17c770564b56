/*
 * Stand-in for the picture server images.example, which can't be had here: a small file server
 * for GET /imgs/<name>.jpg, served from stubs/imgs (404 for any other name). The app keeps its
 * URLs; the JVM's http.proxyHost/http.proxyPort point them at this server on the loopback.
 */
package images.example;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PictureServer {

    /** Starts the server on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public static HttpServer startAsProxy(File imgDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/imgs/", exchange -> {
            File file = new File(imgDir, new File(exchange.getRequestURI().getPath()).getName());
            boolean found = file.getName().endsWith(".jpg") && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
