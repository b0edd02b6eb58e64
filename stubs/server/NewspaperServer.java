// Stand-in for the app's server (the real one can't be had): serves GET /newspapers.json and
// /parameters.json on 127.0.0.1 from the data files beside this file, read on each request.
// Run from the project root: java stubs/server/NewspaperServer.java [port]   (default port 8642)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewspaperServer {

    private static final Path DATA_DIR = Paths.get("stubs", "server");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", NewspaperServer::handle);
        server.start();
        System.out.println("Serving " + DATA_DIR.toAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = DATA_DIR.resolve(path.substring(1));
        if (exchange.getRequestMethod().equals("GET")
                && (path.equals("/newspapers.json") || path.equals("/parameters.json"))
                && Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }
}
