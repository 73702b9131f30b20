/*
 * Stand-in for the app's own HTTP server (port 10080 under the placeholder hosts
 * api.stepapp.example, stepserver.example, ...; the real server cannot be had here).
 * StubServer binds 127.0.0.1:port with the JDK's com.sun.net.httpserver, routes each path to the
 * feature handlers (themes, comments, travels, social, backup, calorie, articles, service) and
 * keeps what it is sent in memory plus JSON files under the data folder. Point the app's host
 * names at 127.0.0.1 with the "hosts" file beside this folder (-Djdk.net.hosts.file=...).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint: answers the request through Req. */
    interface Action {
        void run(Req r) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Action> routes = new TreeMap<>();
    final Store store;
    final Community community;
    private final ThemeHandler themes;

    private StubServer(int port, File dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = new Store(dataDir);
        community = new Community(store);
        themes = new ThemeHandler(store, community);
        TravelHandler travels = new TravelHandler(store, community);
        themes.register(this);
        travels.register(this);
        new CommentHandler(store, community, themes, travels).register(this);
        new SocialHandler(store, community).register(this);
        new BackupHandler(store).register(this);
        new CalorieHandler(store).register(this);
        new ArticleHandler(store, community).register(this);
        new ServiceHandler(store, community, themes).register(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Binds 127.0.0.1:port and returns once the server is listening. */
    public static StubServer start(int port, File dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port + ": " + e.getMessage(), e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        themes.shutdown();
    }

    /** The bound port (useful when started on port 0). */
    public int port() {
        return http.getAddress().getPort();
    }

    void route(String prefix, Action action) {
        routes.put(prefix, action);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Req r;
        try {
            r = new Req(ex);
        } catch (Exception e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        String best = null;
        for (String prefix : routes.keySet()) {
            if ((r.path.equals(prefix) || r.path.startsWith(prefix + "/"))
                    && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        try {
            if (best == null) {
                r.error(404, "no such endpoint: " + r.path);
                return;
            }
            r.setArgs(best);
            synchronized (store) {
                routes.get(best).run(r);
            }
            if (!r.answered()) {
                r.error(404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.error(500, String.valueOf(e));
        }
    }

    /** Starts on 10080 with the data folder from args[0] (default ./target/server-data) and keeps running. */
    public static void main(String[] args) throws Exception {
        File dataDir = new File(args.length > 0 ? args[0] : "target/server-data");
        StubServer s = start(10080, dataDir);
        System.out.println("stub server listening on 127.0.0.1:" + s.port() + ", data in " + dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
