package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ad network's server, on 127.0.0.1. The game reaches it as its HTTP proxy
 * (http.proxyHost and http.proxyPort), so every ad URL lands here. A POST (the ad request) is
 * answered with the ad file, read anew each time; a GET of the image URL that the ad file names
 * gets the banner image; any other GET (a tracker) gets an empty 200. Each request is printed.
 * Usage: AdServer PORT [FOLDER holding ad.txt and banner.png]
 */
public final class AdServer implements HttpHandler {

    private final File folder;

    public AdServer(File folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new AdServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs"));
        System.out.println("ad server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String url = exchange.getRequestURI().toString();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        System.out.println(method + " " + url + (body.length() > 0 ? " body: " + body : ""));
        byte[] answer = new byte[0];
        String type = "text/plain";
        if (method.equals("POST")) {
            answer = Files.readAllBytes(new File(folder, "ad.txt").toPath());
        } else {
            String ad = new String(Files.readAllBytes(new File(folder, "ad.txt").toPath()), "UTF-8");
            String[] lines = ad.split("\n");
            if (lines.length > 1 && lines[1].trim().equals(url)) {
                answer = Files.readAllBytes(new File(folder, "banner.png").toPath());
                type = "image/png";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
        System.out.flush();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
