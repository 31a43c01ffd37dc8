/*
 * Stand-in for the plug-in's backend server, which cannot be had here. A small HTTP server on this
 * machine's loopback address that serves the URLs the pack config names: the plugin config and the
 * plugin digest list from the data files in its folder (stubs/backend), the network time, and the
 * real-name POST, whose data it keeps and which it answers with the plugin config.
 */
package com.teltavel.plugin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private final HttpServer server;
    private final File dataDir;
    /** Every request line received, as "METHOD /path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The decoded "data" field of each real-name POST. */
    public final List<String> postedData = new CopyOnWriteArrayList<>();

    public BackendServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/plugin/config", exchange -> serveFile(exchange, "plugin_config.json"));
        server.createContext("/plugin/digest", exchange -> serveFile(exchange, "plugin_digest.json"));
        server.createContext("/time", exchange -> {
            record(exchange);
            reply(exchange, 200, "{\"time\": " + System.currentTimeMillis() / 1000 + "}");
        });
        server.createContext("/realname", exchange -> {
            record(exchange);
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                if (pair.startsWith("data=")) {
                    postedData.add(URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                }
            }
            sendFile(exchange, "plugin_config.json");
        });
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        record(exchange);
        sendFile(exchange, name);
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(dataDir, name);
        if (file.isFile()) {
            reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "not found: " + name);
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
