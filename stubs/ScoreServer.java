/*
 * Stand-in for the game's backend at www.pebblegames.example, which cannot be had: the global
 * score list, score submission and the multiplayer hand-off. The game reaches it as its HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). Start: java stubs/ScoreServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** Submitted scores, best first: name, country, score. */
    private static final List<String[]> scores = new ArrayList<>();
    /** Each game's posted turns in order, a game being one client address. */
    private static final Map<String, List<String>> games = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/globalhighscore1.asp", ScoreServer::globalScores);
        server.createContext("/backend/submitscore.asp", ScoreServer::submit);
        server.createContext("/backend/multiplayer.asp", ScoreServer::multiplayer);
        server.start();
        System.out.println("score server stand-in listening on 127.0.0.1:" + port);
    }

    /** The best ten, each followed by "~~", then "{" and the count; empty places are "---". */
    private static synchronized void globalScores(HttpExchange exchange) throws IOException {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            answer.append(i + 1).append(". ");
            if (i < scores.size()) {
                String[] entry = scores.get(i);
                answer.append(entry[0]).append(" (").append(entry[1]).append(") ").append(entry[2]);
            } else {
                answer.append("---");
            }
            answer.append("~~");
        }
        reply(exchange, answer.append("{10").toString());
    }

    /** Keeps the posted score and answers with its rank. */
    private static synchronized void submit(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        int score = Integer.parseInt(form.get("score"));
        int rank = 0;
        while (rank < scores.size() && Integer.parseInt(scores.get(rank)[2]) >= score) {
            rank++;
        }
        scores.add(rank, new String[] {form.get("name"), form.get("country"), String.valueOf(score)});
        reply(exchange, "Rank " + (rank + 1) + " of " + scores.size());
    }

    /** Keeps the posted Data ("a" board "b" moves "c" turn "d") and answers with what it holds. */
    private static synchronized void multiplayer(HttpExchange exchange) throws IOException {
        String data = form(exchange).get("Data");
        String game = exchange.getRemoteAddress().getAddress().getHostAddress();
        List<String> turns = games.computeIfAbsent(game, key -> new ArrayList<>());
        turns.add(data);
        String moves = data.substring(data.indexOf('b') + 1, data.indexOf('c'));
        int moveCount = moves.length() - moves.replace(",", "").length();
        String side = data.substring(data.indexOf('c') + 1, data.indexOf('d'));
        reply(exchange, "Turn " + turns.size() + ": side " + side + ", " + moveCount + " moves");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
