// Stand-in for the app's backend API server, which can't be had (contract: ../shared/API.md); data in stubs/data.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
    private static final String NOTICE = "<html><head><meta charset=\"utf-8\"><title>お知らせ</title></head><body>"
            + "<h1>お知らせ</h1><p>ただいまアプリをご利用いただけません。しばらくしてから再度お試しください。</p></body></html>";

    private static class User {
        int reg, point, daily = -1;
        boolean first;
        String token, version, mail;
    }

    private HttpServer server;
    private boolean stopped;
    private int today;
    private List<String[]> movies, hidden;
    private final Map<String, Integer> seqs = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Map<String, Integer>> searches = new HashMap<>();

    public static ApiServer start(boolean stopped) throws IOException {
        ApiServer s = new ApiServer();
        s.stopped = stopped;
        s.movies = rows("movies.tsv");
        s.hidden = rows("hidden.tsv");
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", s);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.server.getAddress().getPort());
        return s;
    }

    public synchronized void addDays(int days) {
        today += days;
    }

    public void stop() {
        server.stop(0);
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/data", file))) {
            if (!line.isEmpty()) rows.add(line.split("\t"));
        }
        return rows;
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/img/")) {
                body = Files.readAllBytes(Paths.get("stubs/data/img", Paths.get(path).getFileName().toString()));
                type = "image/png";
            } else if (path.equals("/notice")) {
                body = NOTICE.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Object json = api(path, form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchFileException e) {
            body = null;
        } catch (Exception e) {
            // missing or bad fields, unknown userSeq, empty word, too few points
            x.sendResponseHeaders(400, -1);
            x.close();
            return;
        }
        if (body == null) {
            x.sendResponseHeaders(404, -1);
        } else {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(200, body.length);
            OutputStream out = x.getResponseBody();
            out.write(body);
        }
        x.close();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String img(String name) {
        return "http://api.example/img/" + name + ".png";
    }

    private JSONObject movie(String[] m) throws Exception {
        return new JSONObject().put("title", m[1]).put("time", Integer.parseInt(m[3]))
                .put("movie_id", m[0]).put("thumbnail", img(m[4]));
    }

    private User user(Map<String, String> p) {
        return users.get(Integer.parseInt(p.get("userSeq")) - 1);
    }

    private Object api(String path, Map<String, String> p) throws Exception {
        JSONArray list = new JSONArray();
        switch (path) {
            case "/api/setUser": {
                Integer seq = seqs.get(p.get("uuid"));
                if (seq == null) {
                    User u = new User();
                    u.reg = today;
                    u.version = p.get("version");
                    users.add(u);
                    seq = users.size();
                    seqs.put(p.get("uuid"), seq);
                }
                return new JSONObject().put("userSeq", seq);
            }
            case "/api/setSearch": {
                String word = p.get("word");
                if (word == null || word.isEmpty()) throw new IllegalArgumentException("empty word");
                user(p);
                Map<String, Integer> counts = searches.get(today);
                if (counts == null) searches.put(today, counts = new LinkedHashMap<>());
                counts.put(word, counts.containsKey(word) ? counts.get(word) + 1 : 1);
                for (String[] h : hidden) {
                    if (h[0].equals(word)) list.put(new JSONObject().put("title", h[1]).put("link", h[2]).put("thumbnail", img(h[3])));
                }
                return new JSONObject().put("movie", list);
            }
            case "/api/getDailyRanking": {
                final Map<String, Integer> counts = searches.containsKey(today) ? searches.get(today) : new HashMap<String, Integer>();
                List<String> words = new ArrayList<>(counts.keySet());
                words.sort(new Comparator<String>() {
                    public int compare(String a, String b) {
                        return counts.get(b) - counts.get(a);
                    }
                });
                for (String w : words) {
                    String icon = "";
                    for (String[] m : movies) {
                        if (m[2].equals(w)) {
                            icon = img(m[4]);
                            break;
                        }
                    }
                    list.put(new JSONObject().put("name", w).put("icon_image", icon));
                }
                return new JSONObject().put("ranking", list);
            }
            case "/api/getMovieRanking": {
                List<String[]> sorted = new ArrayList<>(movies);
                sorted.sort(new Comparator<String[]>() {
                    public int compare(String[] a, String[] b) {
                        return Integer.parseInt(b[5]) - Integer.parseInt(a[5]);
                    }
                });
                for (String[] m : sorted) list.put(movie(m).put("count", Integer.parseInt(m[5])));
                return new JSONObject().put("ranking", list);
            }
            case "/api/getMovieList": {
                String word = p.containsKey("word") ? p.get("word").toLowerCase() : "";
                for (String[] m : movies) {
                    if (m[1].toLowerCase().contains(word) || m[2].toLowerCase().contains(word)) list.put(movie(m));
                }
                return new JSONObject().put("movie", list);
            }
            case "/api/getStatus":
                user(p);
                return new JSONObject().put("canLaunch", !stopped);
            case "/api/getToken": {
                User u = user(p);
                if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
                return new JSONObject().put("token", u.token);
            }
            case "/api/setVersion":
                user(p).version = p.get("version");
                return new JSONObject();
            case "/api/setPoint": {
                User u = user(p);
                String kind = p.get("kind");
                int added = 0;
                if ("first".equals(kind) && !u.first) {
                    u.first = true;
                    added = 100;
                } else if ("daily".equals(kind) && today > u.reg && u.daily != today) {
                    u.daily = today;
                    added = 10;
                }
                u.point += added;
                return new JSONObject().put("added", added).put("point", u.point);
            }
            case "/api/setExchange": {
                User u = user(p);
                if (u.point < 100) throw new IllegalArgumentException("too few points");
                u.point -= 100;
                u.mail = p.get("mail");
                return new JSONObject().put("point", u.point);
            }
            default:
                return null;
        }
    }
}
