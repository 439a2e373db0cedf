/*
 * Stand-in for the app's wallpaper server, which can't be had: a small HTTP server over the JDK's
 * com.sun.net.httpserver that answers every call the app makes (its API under /api, downloads at
 * /down, previews under /preview) from the catalogue in catalogue.json beside it, keeping the
 * favourites, download counts, captcha codes and deleted accounts of its run. Run alone (after mvn compile):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        ru.pelvaFen.server.WallpaperServer [port]
 */
package ru.pelvaFen.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WallpaperServer {
    private static final int PAGE = 100;
    /** The account call's tip for a forgotten password. */
    private static final String PASS = "pass";
    /** The account call's tip for deleting the account. */
    private static final String DELETE = "del";
    private static final Pattern PREVIEW = Pattern.compile("/preview/(\\d+)x(\\d+)/([^/]+)\\.jpg");

    private final Gson mGson = new Gson();
    private final Catalogue mData;
    private final HttpServer mHttp;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /** The favourite image ids of each user (the account's e-mail, else the install's id). */
    private final Map<String, Set<String>> mFavorites = new HashMap<>();
    /** Captcha codes sent and not yet used. */
    private final Set<String> mCaptchas = new HashSet<>();
    private final Random mRandom = new Random();

    public static void main(String[] args) throws IOException {
        WallpaperServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Wallpaper server stand-in at " + server.address());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static WallpaperServer start(int port) throws IOException {
        return new WallpaperServer(port);
    }

    private WallpaperServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(WallpaperServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            mData = mGson.fromJson(reader, Catalogue.class);
        }
        generate(mData);
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** The address the app's server setting takes, e.g. "http://127.0.0.1:8080". */
    public String address() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    public synchronized Set<String> favorites(String user) {
        return new HashSet<>(mFavorites.getOrDefault(user, Collections.emptySet()));
    }

    public synchronized int downloads(String id) {
        return image(id).down;
    }

    /** Whether email has an account. */
    public synchronized boolean isUser(String email) {
        return mData.users.contains(email);
    }

    /** The captcha codes sent and not yet used. */
    public synchronized Set<String> captchas() {
        return new HashSet<>(mCaptchas);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Matcher preview = PREVIEW.matcher(path);
            if (preview.matches()) {
                picture(exchange, preview.group(3), Integer.parseInt(preview.group(1)), Integer.parseInt(preview.group(2)), 0.75f);
            } else if (path.equals("/down")) {
                download(exchange, q);
            } else if (path.equals("/api/captcha")) {
                captcha(exchange);
            } else {
                Object answer = answer(exchange, path, q);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", mGson.toJson(answer));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private synchronized Object answer(HttpExchange exchange, String path, Map<String, String> q) {
        switch (path) {
            case "/api/sections":
                return sections(exchange, q);
            case "/api/images":
                return images(q);
            case "/api/favorite":
                return favorite(q);
            case "/api/user":
                return DELETE.equals(q.get("tip")) ? deleteUser(q) : forgotPassword(q);
            case "/api/ads/settings":
                return mData.ads;
            default:
                return null;
        }
    }

    /** The sections with their counts, downloads and alphabetical places in lang, and the app settings. */
    private Map<String, Object> sections(HttpExchange exchange, Map<String, String> q) {
        List<Map<String, Object>> sort = new ArrayList<>();
        for (Catalogue.Section section : mData.sections) {
            int count = 0;
            int down = 0;
            for (Catalogue.Image image : mData.images) {
                if (image.rzr.equals(section.rzr)) {
                    count++;
                    down += image.down;
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rzr", section.rzr);
            row.put("title", title(section, q));
            row.put("count", count);
            row.put("down", down);
            sort.add(row);
        }
        List<Map<String, Object>> byTitle = new ArrayList<>(sort);
        byTitle.sort(Comparator.comparing(row -> ((String) row.get("title")).toLowerCase()));
        for (int i = 0; i < byTitle.size(); i++) {
            byTitle.get(i).put("az", i + 1);
        }
        Catalogue.App app = mData.app;
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("sort", sort);
        res.put("nice", count(q, "nice"));
        res.put("new", count(q, "new"));
        res.put("domain", "http://" + exchange.getRequestHeaders().getFirst("Host"));
        res.put("admob", mData.ads);
        res.put("adShow", app.adShow);
        res.put("adStop", app.adStop);
        res.put("utime", System.currentTimeMillis() / 1000);
        res.put("version", app.version);
        res.put("noads", app.noads);
        res.put("rate", app.rate);
        res.put("rezerv", Collections.singletonMap("down", app.reserve));
        res.put("app", app.app);
        res.put("new_app", app.new_app);
        res.put("pro", app.pro);
        res.put("developer", app.developer);
        res.put("ads", app.ads);
        return res;
    }

    private int count(Map<String, String> q, String rzr) {
        Map<String, String> query = new HashMap<>(q);
        query.put("tip", "");
        query.put("rzr", rzr);
        return matching(query).size();
    }

    /** A page of the images the query asks for, in its order, with how many match in all. */
    private Map<String, Object> images(Map<String, String> q) {
        List<Catalogue.Image> list = matching(q);
        int order = number(q.get("sort")) != 0 ? number(q.get("sort")) : number(q.get("top"));
        if (order == 3) {
            Collections.shuffle(list, new Random(owner(q).hashCode()));
        } else {
            list.sort(Comparator.comparingDouble(image -> order == 1 ? -image.down : order == 2 ? -image.top : -image.dt));
        }
        String tip = q.getOrDefault("tip", "");
        String name = tip.equals("sch") ? q.get("sch") : tip.equals("color") ? q.get("color") : q.get("rzr");
        for (Catalogue.Section section : mData.sections) {
            if (section.rzr.equals(name)) {
                name = title(section, q);
            }
        }
        Map<String, Object> res = page(list, q);
        res.put("name", name);
        return res;
    }

    private List<Catalogue.Image> matching(Map<String, String> q) {
        String tip = q.getOrDefault("tip", "");
        String rzr = q.getOrDefault("rzr", "");
        long newest = 0;
        for (Catalogue.Image image : mData.images) {
            newest = Math.max(newest, image.dt);
        }
        float rate = number(q.get("rate"));
        List<Catalogue.Image> list = new ArrayList<>();
        for (Catalogue.Image image : mData.images) {
            boolean in;
            if (tip.equals("sch")) {
                in = image.title.contains(q.getOrDefault("sch", "").toLowerCase().trim());
            } else if (tip.equals("similar")) {
                Catalogue.Image of = image(q.get("sch"));
                in = of != null && image != of && (image.color.equals(of.color) || image.rzr.equals(of.rzr));
            } else if (tip.equals("color")) {
                in = image.color.equalsIgnoreCase(q.get("color"));
            } else if (rzr.equals("new")) {
                // The last newDays days before the newest image, or the days asked for
                in = image.dt >= newest - (q.containsKey("days") ? number(q.get("days")) : mData.app.newDays) * 86400L;
            } else if (rzr.equals("nice")) {
                in = image.top >= mData.app.nice;
            } else {
                in = rzr.isEmpty() || image.rzr.equals(rzr);
            }
            boolean fits = !"1".equals(q.get("size")) || image.w >= number(q.get("wd")) && image.h >= number(q.get("hd"));
            boolean shown = !image.ai || !"1".equals(q.get("noai"));
            if (in && fits && shown && image.top >= rate) {
                list.add(image);
            }
        }
        return list;
    }

    /** Adds or removes a favourite of the user and lists their favourites from spn. */
    private Map<String, Object> favorite(Map<String, String> q) {
        Set<String> favorites = mFavorites.computeIfAbsent(owner(q), user -> new LinkedHashSet<>());
        String act = q.getOrDefault("act", "");
        String mass = act;
        if (act.equals("add") || act.equals("del")) {
            Catalogue.Image image = image(q.get("id"));
            if (image == null) {
                mass = "unknown image";
            } else if (act.equals("add") ? favorites.add(image.id) : favorites.remove(image.id)) {
                image.like += act.equals("add") ? 1 : -1;
            }
        }
        List<Catalogue.Image> list = new ArrayList<>();
        for (String id : favorites) {
            list.add(image(id));
        }
        Map<String, Object> res = page(list, q);
        res.put("mass", mass);
        return res;
    }

    /** Succeeds for a known e-mail with an unused captcha code. */
    private Map<String, Object> forgotPassword(Map<String, String> q) {
        boolean code = mCaptchas.remove(q.get("captcha"));
        boolean known = mData.users.contains(q.get("email"));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("success", PASS.equals(q.get("tip")) && code && known);
        res.put("mass", !code ? "The code from the picture is wrong" : !known ? "No account has this e-mail" : "");
        return res;
    }

    /** Deletes a known account and its favourites. */
    private Map<String, Object> deleteUser(Map<String, String> q) {
        boolean known = mData.users.remove(q.get("email"));
        if (known) {
            mFavorites.remove(q.get("email"));
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("success", known);
        res.put("mass", known ? "" : "No account has this e-mail");
        return res;
    }

    private void captcha(HttpExchange exchange) throws IOException {
        String code;
        synchronized (this) {
            code = String.valueOf(1000 + mRandom.nextInt(9000));
            mCaptchas.add(code);
        }
        exchange.getResponseHeaders().add("Captcha", Base64.getEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8)));
        send(exchange, 200, "image/png", Pictures.captcha(code));
    }

    /** Counts the download; unless img=no, sends the picture at the screen size asked (wd, hd) or as it is (res=max). */
    private void download(HttpExchange exchange, Map<String, String> q) throws IOException {
        Catalogue.Image image;
        synchronized (this) {
            image = image(q.get("id"));
            if (image != null) {
                image.down++;
            }
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "unknown image");
        } else if ("no".equals(q.get("img"))) {
            send(exchange, 200, "application/json", "{\"mass\":\"down\"}");
        } else {
            int width = number(q.get("wd"));
            int height = number(q.get("hd"));
            boolean asked = !"max".equals(q.get("res")) && width > 0 && height > 0;
            float quality = Math.max(1, Math.min(3, number(q.getOrDefault("q", "2")))) * 0.15f + 0.45f;
            picture(exchange, image.id, asked ? width : image.w, asked ? height : image.h, quality);
        }
    }

    private void picture(HttpExchange exchange, String id, int width, int height, float quality) throws IOException {
        Catalogue.Image image;
        synchronized (this) {
            image = image(id);
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "unknown image");
            return;
        }
        byte[] jpeg = Pictures.jpeg(Color.decode(mData.colors.get(image.color)), width, height, quality);
        exchange.getResponseHeaders().add("Image-size", width + "x" + height);
        send(exchange, 200, "image/jpeg", jpeg);
    }

    /**
     * Adds the pictures of the sections that only give their number ("generate"): ids rzr1, rzr2 …,
     * older than the "new" days and below "nice", so the section runs over several pages.
     */
    private static void generate(Catalogue data) {
        List<String> colors = new ArrayList<>(data.colors.keySet());
        Collections.sort(colors);
        for (Catalogue.Section section : data.sections) {
            for (int i = 1; i <= section.generate; i++) {
                Catalogue.Image image = new Catalogue.Image();
                image.id = section.rzr + i;
                image.rzr = section.rzr;
                image.title = section.rzr + " " + i;
                image.color = colors.get(i % colors.size());
                image.w = 1080;
                image.h = 1920;
                image.top = 1 + i % 3;
                image.like = i % 10;
                image.down = i % 20;
                image.dt = 1700000000L - i * 3600L;
                data.images.add(image);
            }
        }
    }

    private Map<String, Object> page(List<Catalogue.Image> list, Map<String, String> q) {
        Set<String> favorites = mFavorites.getOrDefault(owner(q), Collections.emptySet());
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = number(q.get("spn")); i >= 0 && i < list.size() && items.size() < PAGE; i++) {
            Catalogue.Image image = list.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", image.id);
            item.put("top", image.top);
            item.put("vote", image.vote);
            item.put("like", image.like);
            item.put("down", image.down);
            item.put("liked", favorites.contains(image.id) ? "1" : "0");
            item.put("dt", image.dt);
            items.add(item);
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", items);
        res.put("mass", "");
        res.put("max", list.size());
        res.put("app", mData.app.app);
        return res;
    }

    private String title(Catalogue.Section section, Map<String, String> q) {
        String title = section.title.get(q.getOrDefault("lang", ""));
        if (title == null) title = section.title.get(q.getOrDefault("langdef", ""));
        return title != null ? title : section.title.get("en");
    }

    private static String owner(Map<String, String> q) {
        String email = q.get("email");
        return email != null && !email.isEmpty() ? email : q.getOrDefault("user", "");
    }

    private Catalogue.Image image(String id) {
        for (Catalogue.Image image : mData.images) {
            if (image.id.equals(id)) return image;
        }
        return null;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** The catalogue file's contents; images keep their like and download counts of this run. */
    static final class Catalogue {
        App app;
        Map<String, AdsSetting> ads;
        List<String> users;
        Map<String, String> colors;
        List<Section> sections;
        List<Image> images;

        static final class App {
            String app, new_app, pro, developer;
            int ads, version, noads, rate, adShow, adStop, newDays;
            float nice;
            String[] reserve;
        }

        static final class AdsSetting {
            String cod, state;
        }

        static final class Section {
            String rzr;
            Map<String, String> title;
            /** How many pictures the server makes for the section (generate()). */
            int generate;
        }

        static final class Image {
            String id, rzr, title, color;
            int w, h, vote, like, down;
            float top;
            long dt;
            /** Made by AI: left out when the query's noai is "1". */
            boolean ai;
        }
    }
}
