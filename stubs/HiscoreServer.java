/*
 * Stand-in for the online hi-score server of the llama push-and-match puzzle (014_galsavel),
 * whose real server is not available. Plain Java SE (com.sun.net.httpserver), in memory.
 *
 * It takes what the game's Hiscore.getStatus() sends, an HTTP GET with s<t>=score, m<t>=moves and
 * u<t>=name ('+' for a space) for each game type t (0..2) that has a score, and key =
 * Base64(SHA-1(the query before "key=" without its last '&', followed by SCORE_KEY_SALT)). A bad
 * key is refused. Every new entry is kept (a space in a name as '_'); the answer is the form
 * Hiscore parses, lines ending in CR LF:
 *   OK
 *   GameType <t>              for t = 0, 1, 2
 *   <name> <score> <moves>    ten lines, best first (1000 * score / moves, as the game orders)
 *   <rank>                    only for a type sent in this request: the place of its entry
 *
 * Start by hand:  java stubs/HiscoreServer.java [port]     (default port 18614)
 * and set the application property HiscoreURL to http://localhost:<port>/hiscore
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class HiscoreServer {

    static final String SALT = "SCORE_KEY_SALT";

    /** Entries kept per game type: {name, score, moves}. */
    private final List<List<Object[]>> tables = new ArrayList<>();

    private HttpServer server;

    public HiscoreServer() {
        for (int t = 0; t < 3; t++) {
            tables.add(new ArrayList<>());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18614;
        new HiscoreServer().start(port);
        System.out.println("hi-score stand-in listening on http://localhost:" + port + "/hiscore");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String answer = answer(query == null ? "" : query);
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(String query) {
        int keyAt = query.startsWith("key=") ? 0 : query.indexOf("&key=") + 1;
        if (keyAt == 0 && !query.startsWith("key=")) {
            return "ERROR no key\r\n";
        }
        String scores = keyAt == 0 ? "" : query.substring(0, keyAt - 1);
        String key = query.substring(keyAt + 4);
        if (!key.equals(hash(scores + SALT))) {
            return "ERROR bad key\r\n";
        }
        String[][] sent = new String[3][3];
        for (String pair : scores.isEmpty() ? new String[0] : scores.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 2) {
                return "ERROR bad parameter\r\n";
            }
            int field = "smu".indexOf(pair.charAt(0));
            int type = pair.charAt(1) - '0';
            if (field < 0 || type < 0 || type > 2 || eq != 2) {
                return "ERROR bad parameter\r\n";
            }
            sent[type][field] = pair.substring(eq + 1);
        }
        int[] rank = new int[3];
        for (int t = 0; t < 3; t++) {
            if (sent[t][0] == null && sent[t][1] == null && sent[t][2] == null) {
                continue;
            }
            Object[] entry;
            try {
                String name = sent[t][2] == null || sent[t][2].isEmpty() ? "?" : URLDecoder.decode(sent[t][2], StandardCharsets.ISO_8859_1).replace(' ', '_');
                entry = new Object[] { name, Integer.parseInt(sent[t][0]), Integer.parseInt(sent[t][1]) };
            } catch (RuntimeException e) {
                return "ERROR bad score\r\n";
            }
            List<Object[]> table = tables.get(t);
            rank[t] = 0;
            for (int i = 0; i < table.size() && rank[t] == 0; i++) {
                Object[] e = table.get(i);
                if (e[0].equals(entry[0]) && e[1].equals(entry[1]) && e[2].equals(entry[2])) {
                    rank[t] = i + 1; // sent before: kept once
                }
            }
            if (rank[t] == 0) {
                int at = 0;
                while (at < table.size() && rating(table.get(at)) >= rating(entry)) {
                    at++;
                }
                table.add(at, entry);
                rank[t] = at + 1;
            }
        }
        StringBuilder out = new StringBuilder("OK\r\n");
        for (int t = 0; t < 3; t++) {
            out.append("GameType ").append(t).append("\r\n");
            List<Object[]> table = tables.get(t);
            for (int i = 0; i < 10; i++) {
                Object[] e = i < table.size() ? table.get(i) : new Object[] { ".....", 0, 0 };
                out.append(e[0]).append(' ').append(e[1]).append(' ').append(e[2]).append("\r\n");
            }
            if (rank[t] > 0) {
                out.append(rank[t]).append("\r\n");
            }
        }
        return out.toString();
    }

    /** What the game orders its tables by: 1000 * score per move. */
    private static int rating(Object[] e) {
        int moves = (Integer) e[2];
        return 1000 * (Integer) e[1] / (moves != 0 ? moves : 1);
    }

    static String hash(String s) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(sha);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
