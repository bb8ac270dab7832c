/* Stand-in for the maker's ads server (not reachable here): answers get_all_ads.php with the rows of
 * ads.tsv (pid, name, image, link, tab separated) and serves the icons in icon/, on 127.0.0.1. */
package com.syrovio.echo.adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdsServer {
    private final HttpServer server;

    public AdsServer(final File dataDir, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/public_html/android_ads/get_all_ads.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONArray rows = new JSONArray();
                JSONObject answer = new JSONObject();
                try {
                    for (String line : Files.readAllLines(new File(dataDir, "ads.tsv").toPath(), StandardCharsets.UTF_8)) {
                        String[] cells = line.split("\t");
                        if (cells.length == 4) {
                            rows.put(new JSONObject().put("pid", cells[0]).put("name", cells[1])
                                    .put("image", cells[2]).put("link", cells[3]));
                        }
                    }
                    answer.put("success", rows.length() > 0 ? 1 : 0).put("table_ads", rows);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/public_html/android_ads/image/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File icon = new File(new File(dataDir, "icon"), path.substring(path.lastIndexOf('/') + 1));
                if (icon.isFile()) {
                    send(exchange, 200, Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The address to give AppConst.URL_SEVER. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdsServer adsServer = new AdsServer(new File("stubs/ads-server"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ads server on " + adsServer.getUrl());
    }
}
