package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's data server (GOSU_Settings.WEBSITE), which is not part of the app.
 * It serves the databases kept in a folder, one sub-folder a database: its file "version" holds
 * the version, every other file is one table, one row a line.
 *   ?db=NAME                      -> the version, then the number of data lines
 *   ?db=NAME&version=V&file=TABLE -> the table's rows
 * Anything else, or a database or table that the folder lacks, gets HTTP 404. It listens on
 * 127.0.0.1 and answers for any host name, so the app reaches it through the JVM's proxy
 * settings and keeps its own address.
 */
public class Data_Server {
    private final File data_folder;
    private final HttpServer server;

    public Data_Server(File data_folder) throws IOException {
        this.data_folder = data_folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Points the JVM's HTTP proxy at this server.
     */
    public void use_as_proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) query.put(pair.substring(0, split), pair.substring(split + 1));
            }
        }
        String body = null;
        String db = query.get("db");
        File folder = new File(data_folder, db == null ? "" : db);
        File version = new File(folder, "version");
        if (db != null && !db.contains("/") && !db.contains("..") && version.isFile()) {
            String table = query.get("file");
            if (table == null) {
                int lines = 0;
                for (File file : folder.listFiles()) {
                    if (!file.equals(version)) lines += read(file).size();
                }
                body = read(version).get(0).trim() + "\n" + lines + "\n";
            } else if (!table.contains("/") && !table.equals("version") && new File(folder, table).isFile()) {
                StringBuilder rows = new StringBuilder();
                for (String row : read(new File(folder, table))) rows.append(row).append('\n');
                body = rows.toString();
            }
        }
        byte[] bytes = (body == null ? "not found\n" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String> read(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
