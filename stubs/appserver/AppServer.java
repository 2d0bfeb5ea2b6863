// Stand-in for the app's promo server (https://appserver.example/www/serverdata/): a small HTTPS server
// on 127.0.0.1:443 serving its data files from stubs/appserver/data/ (paths from the project folder,
// where Maven runs): the promo apps (ads.json) and the default reminder configuration (config.json)
// over TLS only, and the apps' images, also over plain HTTP on 127.0.0.1:80. A run points
// appserver.example at it with -Djdk.net.hosts.file=stubs/appserver/hosts; its TLS key is the one the
// build makes (-Dappserver.keystore), whose certificate the test JVM trusts (javax.net.ssl.trustStore).
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

    private static final File DATA_DIR = new File("stubs/appserver/data");
    private static final String BASE = "/www/serverdata/";

    private static final char[] PASSWORD = "appserver".toCharArray();

    private static HttpServer server;
    private static HttpsServer tlsServer;

    /**
     * Starts the server; does nothing when it is already running.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    boolean tls = exchange instanceof HttpsExchange;
                    if (tls && path.equals(BASE + "getadsdata.php")) {
                        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                        send(exchange, 200, "application/json; charset=utf-8",
                                adsData(formParam(body, "pkg_id")).getBytes(StandardCharsets.UTF_8));
                    } else if (tls && path.equals(BASE + "defaultconfiguration.php")) {
                        send(exchange, 200, "application/json; charset=utf-8",
                                Files.readAllBytes(new File(DATA_DIR, "config.json").toPath()));
                    } else if (path.startsWith(BASE + "images/")
                            && new File(DATA_DIR, path.substring(BASE.length())).isFile()) {
                        send(exchange, 200, "image/png",
                                Files.readAllBytes(new File(DATA_DIR, path.substring(BASE.length())).toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    }
                } catch (JSONException e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        };
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        httpServer.createContext(BASE, handler);
        httpServer.start();
        server = httpServer;
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        httpsServer.createContext(BASE, handler);
        httpsServer.start();
        tlsServer = httpsServer;
    }

    /** TLS with the key made by the build (appserver.keystore), whose certificate the test JVM trusts. */
    private static SSLContext tlsContext() throws IOException {
        try (FileInputStream in = new FileInputStream(System.getProperty("appserver.keystore"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            tlsServer.stop(0);
            tlsServer = null;
        }
    }

    /**
     * The promo apps of ads.json (categories, each an object of named arrays of apps) without the
     * entries of the asking app itself.
     */
    static String adsData(String pkgId) throws IOException, JSONException {
        JSONObject categories = new JSONObject(
                new String(Files.readAllBytes(new File(DATA_DIR, "ads.json").toPath()), StandardCharsets.UTF_8));
        JSONArray categoryNames = categories.names();
        for (int i = 0; i < categoryNames.length(); i++) {
            JSONObject lists = categories.getJSONObject(categoryNames.getString(i));
            JSONArray listNames = lists.names();
            for (int j = 0; j < listNames.length(); j++) {
                JSONArray apps = lists.getJSONArray(listNames.getString(j));
                JSONArray others = new JSONArray();
                for (int k = 0; k < apps.length(); k++) {
                    if (!apps.getJSONObject(k).getString("pkg_name").equals(pkgId)) {
                        others.put(apps.getJSONObject(k));
                    }
                }
                lists.put(listNames.getString(j), others);
            }
        }
        return categories.toString();
    }

    /**
     * The value of one field of a form-encoded body, or null when it is absent.
     */
    static String formParam(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
