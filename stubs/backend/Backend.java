/*
 * Stand-in for the app's backend, whose servers can't be had: one small HTTP (80) and HTTPS (443)
 * server on 127.0.0.1 for every host the app names (stubs/hosts maps them here). It keeps users,
 * groups, group icons and login codes while it runs, seeded from stubs/seed.json, and prints each
 * SMS the real backend would send.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    static final Map<String, JSONObject> users = new HashMap<>();
    static final List<JSONObject> groups = new ArrayList<>();
    static final Map<String, byte[]> icons = new HashMap<>();
    /** The last login code sent to each mobile number. */
    public static final Map<String, String> codes = new HashMap<>();
    static int lastSrno;
    static HttpServer http, https;

    public static synchronized void start() throws Exception {
        if (http != null) return;
        if (users.isEmpty()) seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https = secure;
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", Backend::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = https = null;
    }

    static void seed() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) users.put(list.getJSONObject(i).getString("mobile"), list.getJSONObject(i));
        list = seed.getJSONArray("groups");
        for (int i = 0; i < list.length(); i++) {
            groups.add(list.getJSONObject(i));
            lastSrno = Math.max(lastSrno, list.getJSONObject(i).getInt("srno"));
        }
    }

    static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "text/plain";
            if (path.startsWith("/groupicons/")) {
                body = icons.get(path.substring(12).replace(".jpg", ""));
                type = "image/jpeg";
            } else {
                String reply = answer(path.substring(path.lastIndexOf('/') + 1), form(exchange.getRequestBody()));
                body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** The posted form; the app's client encodes it in ISO-8859-1. Empty values count as absent. */
    static Map<String, String> form(InputStream in) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], "ISO-8859-1"), URLDecoder.decode(kv[1], "ISO-8859-1"));
            }
        }
        return form;
    }

    static synchronized String answer(String page, Map<String, String> p) throws JSONException {
        switch (page) {
            case "android_loginwithotp.php": {
                JSONObject user = users.get(p.get("mobile"));
                if (user == null) return "Login Failed=[]";
                codes.put(p.get("mobile"), p.get("vcode"));
                sms(p.get("mobile"), "Your FindWAG login code is " + p.get("vcode"));
                return "Login Success=[" + user + "]";
            }
            case "android_groups.php": {
                JSONArray list = new JSONArray();
                for (JSONObject group : groups) {
                    if (group.getString("groupcat").equals(p.get("category"))) list.put(group);
                }
                return list.length() == 0 ? "1" : list.toString();
            }
            case "android_addgroup.php": {
                JSONObject group = new JSONObject();
                group.put("srno", ++lastSrno);
                group.put("groupname", p.get("groupName"));
                group.put("groupcat", p.get("groupCat"));
                group.put("descr", p.get("desc"));
                group.put("members", p.get("mcount"));
                group.put("adminname", p.get("groupAdmin"));
                group.put("adminmobile", p.get("AdminMobile"));
                group.put("grouplink", p.containsKey("groupLink") ? p.get("groupLink") : "NOLINK");
                groups.add(group);
                if (p.containsKey("iconimage")) icons.put("" + lastSrno, Base64.getMimeDecoder().decode(p.get("iconimage")));
                return "Group Submited for Verification.";
            }
            case "android_updatelink.php":
                for (JSONObject group : groups) {
                    if (group.getString("srno").equals(p.get("groupId"))) {
                        group.put("grouplink", p.get("groupLink"));
                        return "Group link updated.";
                    }
                }
                return "No such group.";
            case "android_joingroupsms.php":
                sms(p.get("adminmobile"), p.get("name") + " (" + p.get("mobile") + ") asks to join " + p.get("groupname"));
                return "Join request sent to " + p.get("adminname") + ".";
            default:
                return null;
        }
    }

    static void sms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
    }
}
