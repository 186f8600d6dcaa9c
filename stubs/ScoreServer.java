// Stand-in for the score server that ScoreCanvas posts to (/scoreuppost/{signup,recvGS,chart}.aspx);
// nobody serves that address here. The game reaches it through the JVM's http proxy setting.
// Start: java stubs/ScoreServer.java [port]   (default 8080)
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ScoreServer {
    public final Set<String> players = new TreeSet<>();
    /** Per game id, each player's best score. */
    public final Map<String, Map<String, Integer>> scores = new HashMap<>();
    public HttpServer server;

    public static void main(String[] args) throws IOException {
        new ScoreServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("score server on 127.0.0.1:" + (args.length > 0 ? args[0] : "8080"));
    }

    public ScoreServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parse(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, answer.isEmpty() ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return this;
    }

    private synchronized String answer(String page, Map<String, String> form) {
        Map<String, Integer> game = scores.computeIfAbsent(form.getOrDefault("gameId", ""), g -> new HashMap<>());
        switch (page) {
            case "signup.aspx":
                players.add(form.get("userName"));
                return "1";
            case "recvGS.aspx":
                int score = Integer.parseInt(form.get("userScore"));
                game.merge(form.get("userName"), score, Math::max);
                return String.valueOf(rank(game, game.get(form.get("userName"))));
            case "chart.aspx":
                List<Map.Entry<String, Integer>> top = new ArrayList<>(game.entrySet());
                top.sort((a, b) -> b.getValue() - a.getValue());
                StringBuilder chart = new StringBuilder();
                int count = Math.min(top.size(), Integer.parseInt(form.get("top")));
                for (int i = 0; i < count; i++) {
                    Map.Entry<String, Integer> e = top.get(i);
                    chart.append(rank(game, e.getValue())).append(' ').append(e.getKey()).append(' ').append(e.getValue()).append(' ');
                }
                return count == 0 ? "0" : chart.toString();
            default:
                return "";
        }
    }

    private static int rank(Map<String, Integer> game, int score) {
        int higher = 0;
        for (int other : game.values()) {
            if (other > score) {
                higher++;
            }
        }
        return higher + 1;
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
