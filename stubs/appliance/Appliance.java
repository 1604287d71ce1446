/*
 * STAND-IN for the VPN appliance's REST API (/__api__), for trying the client here. It is not an
 * appliance: it grants no network access. It serves HTTPS on 127.0.0.1 with a self-signed
 * certificate made at start, and answers the calls the client's LogonAgent makes from its own
 * state: realms, logon sessions, the authentication forms (user name and password, then an
 * optional second form), device interrogation, device authorization, connection state, TOTP
 * management, license and logoff.
 *
 * Run:  stubs/appliance/appliance --port PORT [--config FILE] [--set key=value ...]
 * Settings (a properties file, or --set):
 *   realms=A,B                  realms offered, in order (default: one realm "Default")
 *   realm.A.default=true        the realm the client may pick by itself
 *   realm.A.certificate=true    logon to A needs a TLS client certificate
 *   user.U.password=P           a user and password (default: test / test)
 *   user.U.otp=CODE             a second form asks for this code
 *   user.U.totp=true            the user has TOTP backup codes and may deregister
 *   user.U.device=true          the device must be authorized before the tunnel starts
 *   user.U.zone=DENY            the interrogation ends in zone DENY
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class Appliance {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String API = "/__api__";

    /** One logon: who is logging on to which realm, and how far they got. */
    static class Session {
        final String id;
        final String realm;
        String user;
        int stage = 0;          // 0 first form, 1 second form, 2 authenticated
        boolean interrogated = false;
        boolean deviceAuthorized = false;
        List<String> backupCodes = new ArrayList<>();
        boolean totpRegistered = true;

        Session(String id, String realm) {
            this.id = id;
            this.realm = realm;
        }
    }

    final Properties settings = new Properties();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        Appliance appliance = new Appliance();
        int port = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
            case "--port": port = Integer.parseInt(args[++i]); break;
            case "--config":
                try (InputStream in = new FileInputStream(args[++i])) {
                    appliance.settings.load(in);
                }
                break;
            case "--set": {
                String[] kv = args[++i].split("=", 2);
                appliance.settings.setProperty(kv[0], kv.length > 1 ? kv[1] : "");
                break;
            }
            default:
                System.err.println("unknown argument: " + args[i]);
                System.exit(2);
            }
        }
        appliance.settings.putIfAbsent("user.test.password", "test");
        HttpsServer server = appliance.start(port);
        System.out.println("appliance listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    HttpsServer start(int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SSLContext ssl = selfSignedContext();
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setWantClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made with the JDK's keytool. */
    static SSLContext selfSignedContext() throws Exception {
        Path dir = Files.createTempDirectory("appliance");
        Path store = dir.resolve("appliance.p12");
        char[] pass = "appliance".toCharArray();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "appliance", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1, O=Appliance Stand-in",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "appliance").inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            ks.load(in, pass);
        }
        Files.delete(store);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // Any client certificate is taken; the logon to a certificate realm only checks that one
        // was presented.
        X509TrustManager anyClient = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[] { anyClient }, null);
        return ctx;
    }

    String setting(String key, String def) {
        return settings.getProperty(key, def);
    }

    boolean flag(String key) {
        return Boolean.parseBoolean(settings.getProperty(key, "false"));
    }

    List<String> realms() {
        List<String> realms = new ArrayList<>();
        for (String r : setting("realms", "Default").split(",")) {
            if (!r.isBlank()) {
                realms.add(r.trim());
            }
        }
        return realms;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println(method + " " + path);
            if (path.equals(API + "/Version") && method.equals("GET")) {
                send(ex, 200, JSON.createObjectNode().put("defaultVersion", 1.0)
                        .set("availableVersions", JSON.createArrayNode().add(1.0)));
            } else if (path.equals(API + "/config/realms") && method.equals("GET")) {
                ArrayNode list = JSON.createArrayNode();
                for (String r : realms()) {
                    list.addObject().put("name", r).put("method", 1)
                            .put("is_default", flag("realm." + r + ".default")).put("is_device_vpn", false);
                }
                send(ex, 200, list);
            } else if (path.equals(API + "/logon") && method.equals("POST")) {
                logon(ex, JSON.readTree(body));
            } else if (path.startsWith(API + "/logon/")) {
                String[] parts = path.substring((API + "/logon/").length()).split("/", 2);
                Session s = sessions.get(parts[0]);
                if (s == null) {
                    send(ex, 404, null);
                } else {
                    session(ex, s, method, parts.length > 1 ? parts[1] : "", body);
                }
            } else {
                send(ex, 404, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null);
        }
    }

    void logon(HttpExchange ex, JsonNode request) throws IOException {
        String realm = request.path("name").asText("");
        if (!realms().contains(realm)) {
            send(ex, 404, JSON.createObjectNode().put("error", "unknown realm"));
            return;
        }
        byte[] idBytes = new byte[16];
        random.nextBytes(idBytes);
        Session s = new Session(HexFormat.of().formatHex(idBytes), realm);
        sessions.put(s.id, s);
        String location = API + "/logon/" + s.id;
        boolean certificate = flag("realm." + realm + ".certificate");
        ex.getResponseHeaders().add("Location", location);
        send(ex, 200, JSON.createObjectNode().put("location", certificate ? location + "/certificate" : location)
                .put("logonid", certificate ? "" : s.id).put("subauthenticate", !certificate));
    }

    void session(HttpExchange ex, Session s, String method, String rest, byte[] body) throws Exception {
        String user = s.user;
        switch (method + " " + rest) {
        case "GET certificate": {
            boolean hasCert = false;
            try {
                hasCert = ((HttpsExchange) ex).getSSLSession().getPeerCertificates().length > 0;
            } catch (Exception noCert) {
                hasCert = false;
            }
            if (!hasCert) {
                send(ex, 403, null);
                return;
            }
            s.user = "certificate";
            s.stage = 2;
            send(ex, 200, JSON.createObjectNode().put("location", API + "/logon/" + s.id)
                    .put("logonid", s.id).put("subauthenticate", false));
            return;
        }
        case "GET agentinfo":
            ObjectNode info = JSON.createObjectNode();
            for (String key : new String[] { "platform", "linux", "x64", "arm64", "userAgent", "userLocale",
                    "modernTunnelClient", "qrcodeCapable", "captchaCapable" }) {
                info.putNull(key);
            }
            send(ex, 200, info);
            return;
        case "POST agentinfo":
            send(ex, 200, JSON.createObjectNode());
            return;
        case "POST authenticate":
            authenticate(ex, s, JSON.readTree(body));
            return;
        case "DELETE ":
            sessions.remove(s.id);
            send(ex, 204, null);
            return;
        default:
            break;
        }
        if (s.stage < 2) {
            send(ex, 403, null);
            return;
        }
        switch (method + " " + rest) {
        case "GET interrogation": {
            ObjectNode interrogation = JSON.createObjectNode();
            interrogation.putArray("zone_interrogation_list")
                    .add(JSON.createObjectNode().put("key", "OS").put("id", "os-linux").put("values", "linux"))
                    .add(JSON.createObjectNode().put("key", "FILE").put("id", "file-hosts").put("values", "/etc/hosts"));
            send(ex, 200, interrogation);
            return;
        }
        case "POST interrogation": {
            JsonNode results = JSON.readTree(body).path("interrogation_info");
            boolean allFound = results.size() > 0;
            for (JsonNode result : results) {
                allFound &= result.path("result").asBoolean(false);
            }
            String zone = setting("user." + user + ".zone", allFound ? "ALLOW" : "DENY");
            s.interrogated = true;
            boolean device = flag("user." + user + ".device") && !s.deviceAuthorized;
            send(ex, 200, JSON.createObjectNode().put("zoneCommand", zone).put("zoneName", "Stand-in Zone")
                    .put("zoneType", "standard").put("epcUpdateInterval", 0).put("inactivityTimeout", 0)
                    .put("is_ct_allow", true)
                    .put("registerDeviceState", device ? "PDA_MUST_REGISTER" : "PDA_DISABLED"));
            return;
        }
        case "PATCH interrogation":
            s.deviceAuthorized = JSON.readTree(body).path("registerDeviceResult").asBoolean(false);
            send(ex, 200, JSON.createObjectNode());
            return;
        case "GET state": {
            ObjectNode state = JSON.createObjectNode().put("ALPNSupported", false).put("alwaysOnEnabled", false)
                    .put("autoCredentialLogon", "always").put("autoUpdateConnectTunnel", "off")
                    .put("realmName", s.realm).put("userCommunityName", "Stand-in Community")
                    .put("username", user).put("zoneName", "Stand-in Zone").put("zoneType", "standard");
            state.putObject("secureNetworkDetection").put("enabled", false);
            send(ex, 200, state);
            return;
        }
        case "GET endpoints":
            send(ex, 200, JSON.createArrayNode());
            return;
        case "GET totp":
            send(ex, 200, totp(s));
            return;
        case "POST totp/reset":
            s.backupCodes.clear();
            send(ex, 200, totp(s));
            return;
        case "DELETE totp":
            s.totpRegistered = false;
            send(ex, 204, null);
            return;
        case "GET license":
        case "POST license":
            send(ex, 200, JSON.createObjectNode().put("licensed", true).put("destroy_connections", false)
                    .put("release", false).put("status", true));
            return;
        default:
            send(ex, 404, null);
        }
    }

    /** The user's TOTP state: a fresh set of backup codes when there are none. */
    ObjectNode totp(Session s) {
        boolean enabled = flag("user." + s.user + ".totp") && s.totpRegistered;
        if (enabled && s.backupCodes.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                s.backupCodes.add(String.format("%08d", random.nextInt(100_000_000)));
            }
        }
        ObjectNode totp = JSON.createObjectNode().put("use_backup_codes", enabled).put("deregister", enabled);
        ArrayNode codes = totp.putArray("backup_codes");
        if (enabled) {
            s.backupCodes.forEach(codes::add);
        }
        return totp;
    }

    /**
     * The first form asks for user name and password; a user with an OTP code then gets a
     * second form. A wrong answer gives the same form again with an error message.
     */
    void authenticate(HttpExchange ex, Session s, JsonNode reply) throws IOException {
        if (reply != null && !reply.isNull()) {
            String button = reply.path("button").asText("ok");
            List<String> replies = new ArrayList<>();
            reply.path("replies").forEach(r -> replies.add(r.asText()));
            if (button.equals("cancel")) {
                sessions.remove(s.id);
                send(ex, 401, null);
                return;
            }
            if (s.stage == 0) {
                String user = replies.isEmpty() ? "" : replies.get(0);
                String password = replies.size() > 1 ? replies.get(1) : "";
                String expected = settings.getProperty("user." + user + ".password");
                if (expected == null || !expected.equals(password)) {
                    send(ex, 200, form(s, "IDS_AUTHENTICATION_MESSAGE_BADCREDENTIALS"));
                    return;
                }
                s.user = user;
                s.stage = settings.getProperty("user." + user + ".otp") != null ? 1 : 2;
            } else if (s.stage == 1) {
                String code = replies.isEmpty() ? "" : replies.get(0);
                if (!code.equals(settings.getProperty("user." + s.user + ".otp"))) {
                    send(ex, 200, form(s, "IDS_AUTHENTICATION_MESSAGE_OTP_ERR"));
                    return;
                }
                s.stage = 2;
            }
        }
        if (s.stage == 2) {
            send(ex, 200, JSON.createObjectNode().put("title", "IDS_AUTHENTICATION_DIALOG_TITLE")
                    .put("authenticated", true));
        } else {
            send(ex, 200, form(s, null));
        }
    }

    ObjectNode form(Session s, String error) {
        ObjectNode form = JSON.createObjectNode().put("authenticated", false);
        ArrayNode messages = form.putArray("messages");
        ArrayNode fields = form.putArray("fields");
        if (error != null) {
            messages.addObject().put("type", "error").put("prompt", error);
        }
        if (s.stage == 0) {
            form.put("title", "IDS_AUTHENTICATION_DIALOG_TITLE");
            messages.addObject().put("type", "text").put("prompt", "IDS_AUTHENTICATION_DIALOG_MESSAGE");
            fields.addObject().put("type", "text is-username").put("prompt", "IDS_AUTHENTICATION_PROMPT_USERNAME");
            fields.addObject().put("type", "password is-password").put("prompt", "IDS_AUTHENTICATION_PROMPT_PASSWORD");
        } else {
            form.put("title", "IDS_AUTHENTICATION_TITLE_OTP_NOTIFICATION");
            messages.addObject().put("type", "text").put("prompt", "IDS_AUTHENTICATION_MESSAGE_ENTER_OTP_NO_MAIL");
            fields.addObject().put("type", "password").put("prompt", "IDS_AUTHENTICATION_PROMPT_OTP");
        }
        form.putArray("buttons").add("ok").add("cancel");
        return form;
    }

    static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] data = body == null ? new byte[0] : JSON.writeValueAsBytes(body);
        if (body != null) {
            ex.getResponseHeaders().add("Content-Type", "application/json");
        }
        ex.sendResponseHeaders(status, status == 204 || data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
