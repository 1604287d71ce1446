/*
 * Drives a client logon session against a server's REST API under /__api__, from an
 * unauthenticated version check and configuration reads to starting a logon, answering
 * authentication and interrogation steps, reading session state, license, endpoints and Totp data,
 * downloading files and finally deleting the session. Every request goes through one HttpClient
 * built in the constructor, which shares a process-wide cookie manager, HTTP/1.1, redirect
 * following, a TLS context with client keys and a custom trust manager, and an optional proxy with
 * credentials. The mutable location field is the session handle: startLogon,
 * clientCertAuthentication or setLocation must set it before any method that builds its URL from
 * location. Except getAPIVersion, which rethrows, the methods log transport and parse failures and
 * report them through a null result or a default status code.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvivik.connect.util.KeyChain;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.util.AvX509TrustManager;
import com.dalvivik.nixconnect.util.Util;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * One instance tracks one logon session at a time through location, while the server host and the
 * HTTP client stay fixed for its lifetime.
 */
public class LogonAgent {
    private static final String TAG = "LogonAgent";

    private final Logger mLogger = Logger.getInstance();

    private final String server;
    /**
     * Built once in the constructor and shared by every request, so cookies set by one response,
     * such as the session cookie, are sent on later requests.
     */
    private final HttpClient client;
    private URI location;
    /**
     * Kept so getAPIVersion can return the proxy actually chosen, letting the caller tell a proxy
     * problem from a server problem.
     */
    private Proxy appProxy = null;

    /**
     * The cookie manager is installed as the JVM default before the builder reads it back with
     * getDefault, so the client and downloadFile, which casts the same default to CookieManager to
     * add a cookie, work on one store. The SSL context and proxy are fixed here; a change to proxy
     * settings needs a new instance.
     */
    public LogonAgent(String server) {
        this.server = server;

        // Install a shared default cookie manager
        CookieHandler.setDefault(new CookieManager());

        // Allocate an HTTP client
        HttpClient.Builder builder = HttpClient.newBuilder()
                .cookieHandler(CookieHandler.getDefault())
                .version(HttpClient.Version.HTTP_1_1)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .sslContext(getSSLContext());

        // Util.getProxy picks the proxy for this server; Proxy.NO_PROXY means requests go direct
        // and no selector or credentials are installed.
        appProxy = Util.getProxy(server);
        mLogger.logDebug(TAG, "Using Proxy: " + appProxy.toString());

        // ProxySelector.of pins every request of this client to the single proxy address,
        // regardless of the target URI.
        if (appProxy != Proxy.NO_PROXY) {
            builder.proxy(ProxySelector.of((InetSocketAddress)appProxy.address()));

            // Configure Proxy auth if provided
            String username = Util.getProxyAuthUsername();
            String password = Util.getProxyAuthPassword();
            // Credentials are attached only when both username and password exist; otherwise a 407
            // from the proxy reaches the caller, which getAPIVersion reports through its status
            // code without logging it as an API error.
            if (username != null && password != null) {
                builder.authenticator(new java.net.Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        // A fresh char array is built from the captured password on each
                        // authentication challenge.
                        return new PasswordAuthentication(username, password.toCharArray());
                    }
                });
            }
        }

        // The built client is immutable, so later changes to cookies happen only through the
        // shared CookieManager, not through the client.
        client = builder.build();
    }

    /**
     * Builds a TLS context whose key managers come from KeyChain, offering a client certificate
     * during the handshake as clientCertAuthentication relies on, and whose only trust manager
     * checks server certificates against the app context's trust store. On KeyManagementException
     * or NoSuchAlgorithmException it logs and returns null.
     */
    private SSLContext getSSLContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyManager[] kms = KeyChain.getKeyManagers(AvVpnServiceManager.getInstance());
            AvX509TrustManager trustMgr = new AvX509TrustManager(AvVpnServiceManager.getInstance().getAppContext().getTrustStore());
            TrustManager[] tms = {trustMgr};
            // SecureRandom supplies the randomness for TLS key exchange.
            sslContext.init(kms, tms, new SecureRandom());
            return sslContext;

        } catch (KeyManagementException | NoSuchAlgorithmException ex) {
            mLogger.logError(TAG, ex);
        }

        return null;
    }

    public URI getLocation() {
        return location;
    }

    /**
     * Lets a caller point the agent at an existing session so the location-based methods work
     * without calling startLogon first.
     */
    public void setLocation(URI location) {
        this.location = location;
    }

    /**
     * Treats only 200 through 299 as success: 204 passes, 304 or 401 do not; redirects are
     * followed by the client, so the code seen here is the final one.
     */
    private boolean isSuccessStatusCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Logs the status, then tries to read the body as an APIException JSON document for a more
     * detailed log line; a body that is empty, HTML or otherwise not matching makes readValue
     * throw JsonProcessingException, which is ignored so only the status gets logged.
     */
    private void handleError(HttpResponse<String> response) {
        mLogger.logError(TAG, "Status:[" + response.statusCode() +"]");
        try {
            ObjectMapper mapper = new ObjectMapper();
            APIException error = mapper.readValue(response.body(), APIException.class);
            mLogger.logError(TAG,  error.toString());
        } catch (JsonProcessingException ignored) {}
    }

    /**
     * First call of a session flow: an unauthenticated GET of /__api__/Version. Unlike the other
     * methods it does not swallow transport errors, so on return statusCode is always the
     * response's real code; version is null for any non-2xx code. A 407 is deliberately not passed
     * to handleError so the caller can react to proxy authentication through the returned status
     * and proxy.
     */
    public Triple<APIVersion, Integer, Proxy> getAPIVersion() throws Exception {
        mLogger.logInfo(TAG, "GetAPIVersion() ...");
        APIVersion version = null;
        int statusCode = 0;

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create("https://" + server + "/__api__/Version"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            // If successful, get version object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                version = mapper.readValue(response.body(), APIVersion.class);
                mLogger.logDebug(TAG, version.toString());

            } else if (statusCode != HttpURLConnection.HTTP_PROXY_AUTH) { // Log API error
                handleError(response);
            }

        } catch (IOException | InterruptedException  ex) {

            // Rethrow an underlying SSLHandshakeException to the caller
            mLogger.logError(TAG, ex);
            // HttpClient can wrap a failed TLS handshake in another IOException; unwrapping it
            // lets the caller catch SSLHandshakeException directly, for example to handle an
            // untrusted certificate, while every other exception, InterruptedException included,
            // is rethrown unchanged.
            Throwable error = ex.getCause();
            if (error != null && error instanceof SSLHandshakeException) {
                throw (SSLHandshakeException)error;

            } else throw ex;
        }

        return Triple.of(version, statusCode, appProxy);
    }

    /**
     * Reads one agent's configuration; agentName is appended to the path without encoding, so
     * characters illegal in a URI make URI.create throw IllegalArgumentException. Returns null on
     * a non-2xx code, a transport error or a body that fails to parse.
     */
    public Agent getAgent(String agentName) {
        mLogger.logInfo(TAG, "GetAgent(" + agentName + ") ...");
        Agent agent = null;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create("https://" + server + "/__api__/config/agents/" + agentName))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful, get agent object
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                agent = mapper.readValue(response.body(), Agent.class);
                mLogger.logDebug(TAG, agent.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return agent;
    }
    
    /**
     * Reads the realm list, typically so the caller can pick one for startLogon. The JSON array is
     * wrapped by Arrays.asList, so the list has fixed size and add or remove throw
     * UnsupportedOperationException; an empty array gives an empty list, while any failure gives
     * null.
     */
    public List<Realm> getRealms() {
        mLogger.logInfo(TAG, "GetRealms() ...");
        List<Realm> realms = null;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create("https://" + server + "/__api__/config/realms"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful, get realm objects in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                Realm[] arealms = mapper.readValue(response.body(), Realm[].class);
                realms = Arrays.asList(arealms);
                mLogger.logDebug(TAG, realms.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }
        
        return realms;
    }
    
    /**
     * Starts a session by posting the chosen realm as JSON to /__api__/logon. A 2xx response sets
     * location from its Location header, which every per-session method depends on. The returned
     * status stays 0 when the request never completed, so the caller can tell that case from an
     * HTTP error.
     */
    public Pair<Logon,Integer> startLogon(Realm realm) {
        mLogger.logInfo(TAG, "StartLogon(" + realm + ") ...");
        Logon logon = null;
        int statusCode = 0;

        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(realm);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create("https://" + server + "/__api__/logon"))
                    .header("Accept", "*/*")
                    .header("Content-Type", "application/json")
                    .header("User-Agent", Util.getUserAgentString())
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            if (isSuccessStatusCode(response.statusCode())) {

                // Get Location header
                Optional<String> loc = response.headers().firstValue("Location");
                if (loc.isPresent()) {
                    location = new URI(loc.get());
                    if (!location.isAbsolute()) {
                        location = new URI("https://" + server + loc.get());
                    }
                }

                // Get logon document object
                logon = mapper.readValue(response.body(), Logon.class);
                mLogger.logDebug(TAG, logon.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException | URISyntaxException ex) {
            mLogger.logError(TAG, ex);
        }

        return Pair.of(logon, statusCode);
    }
    
    public Pair<Logon, Integer> clientCertAuthentication(String requestUri) {
        mLogger.logInfo(TAG, "ClientCertAuthentication() ...");
        Logon logon = null;
        int statusCode = HttpURLConnection.HTTP_FORBIDDEN;

        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create("https://" + server + requestUri))
                    .header("Accept", "*/*")
                    .header("User-Agent", Util.getUserAgentString())
                    .GET()
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            if (isSuccessStatusCode(response.statusCode())) {

                // Get Location header
                Optional<String> loc = response.headers().firstValue("Location");
                if (loc.isPresent()) {
                    location = new URI(loc.get());
                    if (!location.isAbsolute()) {
                        location = new URI("https://" + server + loc.get());
                    }
                }

                // Get logon document object
                ObjectMapper mapper = new ObjectMapper();
                logon = mapper.readValue(response.body(), Logon.class);
                mLogger.logDebug(TAG, logon.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException | URISyntaxException ex) {
            mLogger.logError(TAG, ex);
        }

        return Pair.of(logon, statusCode);
    }    
    
    /**
     * Fetches the agentinfo document for the current session as a raw map and returns null on any
     * failure; location must already be set because its string form is the URL prefix.
     */
    public HashMap<String,Object> getMicroInterrogation() {
        mLogger.logInfo(TAG, "GetMicroInterrogation() ...");
        HashMap<String,Object> mi = null;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/agentinfo"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful, get mi object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                // The anonymous TypeReference subclass keeps the generic type at runtime, so
                // Jackson builds a HashMap<String,Object> with nested JSON objects as maps and
                // arrays as lists.
                TypeReference<HashMap<String,Object>> typeRef = new TypeReference<HashMap<String,Object>>() { };
                mi = mapper.readValue(response.body(), typeRef);
                mLogger.logDebug(TAG, mi.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }
        
        return mi;
    }
    
    /**
     * Posts the given map as JSON to the same agentinfo URL and returns the status only, 0 if the
     * request never completed; a success response body is not read.
     */
    public int postMicroInterrogation(HashMap<String,Object> mi) {
        mLogger.logInfo(TAG, "PostMicroInterrogation(" + mi + ") ...");
        int statusCode = 0;

        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(mi);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(location + "/agentinfo"))
                    .header("Accept", "*/*")
                    .header("Content-Type", "application/json")
                    .header("User-Agent", Util.getUserAgentString())
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            // If successful there is no response
            if (isSuccessStatusCode(response.statusCode())) {
                mLogger.logInfo(TAG, "MicroInterrogation SUCCESS");

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return statusCode;
    }
    
    /**
     * Sends an authentication reply and returns the server's next Authenticator step with the
     * status, 0 if the request never completed. Authenticator here is the API type of this
     * package, not the java.net.Authenticator used in the constructor, which is why that one is
     * written with its full name.
     */
    public Pair<Authenticator,Integer> reqAuthentication(AuthReply authReply) {
        mLogger.logInfo(TAG, "ReqAuthentication(" + authReply + ") ...");
        Authenticator authReq = null;
        int statusCode = 0;

        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(authReply);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(location + "/authenticate"))
                    .header("Accept", "*/*")
                    .header("Content-Type", "application/json")
                    .header("User-Agent", Util.getUserAgentString())
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            // If successful, get auth object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                authReq = mapper.readValue(response.body(), Authenticator.class);

                // Mask prompts on the OTP registration screens
                String authTitle = authReq.getTitle();
                // Titles are compared as exact strings; only these two trigger maskPrompts, and a
                // missing title skips the check entirely.
                if (authTitle != null) {
                    if (authTitle.equals("IDS_AUTHENTICATION_TITLE_OTP_REGISTER") ||
                            authTitle.equals("IDS_AUTHENTICATION_TITLE_OTP_REG_SUCC")) {
                        authReq.maskPrompts();
                    }
                }
                mLogger.logDebug(TAG, authReq.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return Pair.of(authReq, statusCode);
    }
    
    /**
     * Reads the interrogation document for the current session; null on a non-2xx code, a
     * transport error or a parse failure.
     */
    public Interrogation getInterrogation() {
        mLogger.logInfo(TAG, "GetInterrogation() ...");
        Interrogation interrogation = null;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/interrogation"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful, get interrogation object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                interrogation = mapper.readValue(response.body(), Interrogation.class);
                mLogger.logDebug(TAG, interrogation.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }
        
        return interrogation;
    }
    
    /**
     * Posts the answers to the interrogation URL and returns the parsed result with the status, 0
     * when the request never completed.
     */
    public Pair<InterrogationResult, Integer> postInterrogation(InterrogationResponse siResponse) {
        mLogger.logInfo(TAG, "PostInterrogation() ...");
        InterrogationResult siResult = null;
        int statusCode = 0;

        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(siResponse);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(location + "/interrogation"))
                    .header("Accept", "*/*")
                    .header("Content-Type", "application/json")
                    .header("User-Agent", Util.getUserAgentString())
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            // If successful, get interrogation result object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                siResult = mapper.readValue(response.body(), InterrogationResult.class);
                mLogger.logDebug(TAG, siResult.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return Pair.of(siResult, statusCode);
    }
    
    /**
     * Sends a PATCH to the same interrogation URL that GET and POST use, so the verb alone selects
     * the operation; HttpRequest.Builder has no PATCH shortcut, hence method("PATCH", ...). Only
     * the status is returned, 0 when the request never completed.
     */
    public int registerDeviceResult(RegisterDeviceResult result) {
        mLogger.logInfo(TAG, "RegisterDeviceResult(" + result + ") ...");
        int statusCode = 0;

        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(result);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(location + "/interrogation"))
                    .header("Accept", "*/*")
                    .header("Content-Type", "application/json")
                    .header("User-Agent", Util.getUserAgentString())
                    .method("PATCH", HttpRequest.BodyPublishers.ofString(json))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            // If successful, there is no response body
            if (isSuccessStatusCode(response.statusCode())) {
                mLogger.logInfo(TAG, "RegisterDevice SUCCESS");
            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return statusCode;
    }
    
    /**
     * Polls the session state. The status defaults to 403, so a request that never completed looks
     * like a refused session to the caller rather than a 0 code.
     */
    public Pair<ConnectionState,Integer> getConnectionState() {
        mLogger.logInfo(TAG, "GetConnectionState() ...");
        ConnectionState connectionState = null;
        int statusCode = HttpURLConnection.HTTP_FORBIDDEN;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/state"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            // If successful, get connection state object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                connectionState = mapper.readValue(response.body(), ConnectionState.class);
                mLogger.logDebug(TAG, connectionState.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return Pair.of(connectionState, statusCode);
    }
    
    /**
     * Reads the session's license state from the license URL; null on any failure.
     */
    public LicenseState getLicenseState() {
        mLogger.logInfo(TAG, "GetLicenseState() ...");
        LicenseState licenseState = null;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/license"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful, get license object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                licenseState = mapper.readValue(response.body(), LicenseState.class);
                mLogger.logDebug(TAG, licenseState.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return licenseState;
    }
    
    /**
     * Posts the given license state to the same URL that getLicenseState reads and returns the
     * state parsed from the response, or null on any failure; no status code is exposed.
     */
    public LicenseState releaseLicense(LicenseState license) {
        mLogger.logInfo(TAG, "ReleaseLicense() ...");
        LicenseState licenseState = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(license);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(location + "/license"))
                    .header("Accept", "*/*")
                    .header("Content-Type", "application/json")
                    .header("User-Agent", Util.getUserAgentString())
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful get license object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                licenseState = mapper.readValue(response.body(), LicenseState.class);
                mLogger.logDebug(TAG, licenseState.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }
        
        return licenseState;            
    }
    
    /**
     * Reads the endpoint list; as with getRealms, the result is a fixed-size list over the parsed
     * array, or null on any failure.
     */
    public List<TunnelConnection> getTunnelConnections() {
        mLogger.logInfo(TAG, "GetTunnelConnections() ...");
        List<TunnelConnection> tunnelConnections = null;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/endpoints"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String>response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful, get endpoints object in json
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                TunnelConnection[] connections = mapper.readValue(response.body(), TunnelConnection[].class);
                tunnelConnections = Arrays.asList(connections);
                mLogger.logDebug(TAG, tunnelConnections.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }
        
        return tunnelConnections;
    }
    
    /**
     * Reads the Totp object for the current session; null on any failure.
     */
    public Totp getTotp() {
        mLogger.logInfo(TAG, "GetTotp() ...");
        Totp totp = null;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/totp"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // If successful, get totp object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                totp = mapper.readValue(response.body(), Totp.class);
                mLogger.logDebug(TAG, totp.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }
        
        return totp;
    }
    
    /**
     * Posts an empty body, so no Content-Type header is sent. The status defaults to 403 when the
     * request never completed.
     */
    public Pair<Totp, Integer> resetTotp() {
        mLogger.logInfo(TAG, "ResetTotp() ...");
        Totp totp = null;
        int statusCode = HttpURLConnection.HTTP_FORBIDDEN;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/totp/reset"))
                .header("Accept", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .POST(HttpRequest.BodyPublishers.noBody())
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

            // If successful, get totp object in JSON
            if (isSuccessStatusCode(response.statusCode())) {
                ObjectMapper mapper = new ObjectMapper();
                totp = mapper.readValue(response.body(), Totp.class);
                mLogger.logDebug(TAG, totp.toString());

            } else {
                handleError(response);
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }
        
        return Pair.of(totp, statusCode);            
    }
    
    /**
     * Deletes the session's Totp registration and returns only the status, defaulting to 403 if
     * the send failed; a non-2xx response is not passed to handleError, so the caller's check of
     * the code is the only signal.
     */
    public int deregisterTotp() {
        mLogger.logInfo(TAG, "DeregisterTotp() ...");
        int statusCode = HttpURLConnection.HTTP_FORBIDDEN;

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/totp"))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .DELETE()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return statusCode;
    }

    /**
     * Downloads a branding file of the given type into the download folder. ofFileDownload takes
     * the file name from the response's Content-Disposition header and the options overwrite an
     * existing file of that name. Only on a 2xx code is the saved path returned; transport errors
     * log just the message.
     */
    public Pair<String, Integer> getBranding(String type) {
        mLogger.logInfo(TAG, "GetBranding(" + type + ") ...");
        String brandingFile = null;
        int statusCode = 0;

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location + "/branding/" + type))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        try {
            HttpResponse<Path> response = client.send(request,
                    HttpResponse.BodyHandlers.ofFileDownload(Path.of(Util.getDownloadFolder()),
                            StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                            StandardOpenOption.TRUNCATE_EXISTING));
            statusCode = response.statusCode();

            // If successful, get branding file path
            if (isSuccessStatusCode(response.statusCode())) {
                brandingFile = response.body().toString();
            }

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex.getMessage());
        }
        
        return Pair.of(brandingFile, statusCode);            
    }
    
    public int downloadFile(String path, String filePath) {
        mLogger.logInfo(TAG, "DownloadFile() ...");
        int statusCode = 0;
        URI requestUri = URI.create(location.getScheme() + "://" + location.getAuthority() + path);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(requestUri)
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .GET()
                .build();

        // Extract Logon ID from location
        String[] segments = location.getPath().split("/");
        // The last path segment of location is the logon id, e.g. "abc" for /__api__/logon/abc;
        // String.split drops trailing empty strings, so a trailing slash still yields "abc".
        String logonid = segments[segments.length - 1];

        // set session cookie
        HttpCookie sessionCookie = new HttpCookie("EXTRAWEB_ID", logonid);
        // The id is sent as the EXTRAWEB_ID cookie; path "/" and version 0 make it a plain cookie
        // for every path on that host, and adding it to the shared store keyed by requestUri makes
        // the client attach it to the request below.
        sessionCookie.setPath("/");
        sessionCookie.setVersion(0);
        ((CookieManager)CookieHandler.getDefault()).getCookieStore().add(requestUri, sessionCookie);

        try {
            // ofFile writes the response body to filePath whatever the status, so the caller must
            // check the returned code before using the file; 0 means the request never completed.
            HttpResponse<Path> response = client.send(request,
                    HttpResponse.BodyHandlers.ofFile(Path.of(filePath)));

            statusCode = response.statusCode();

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return statusCode;
    }

    /**
     * Ends the session with a DELETE on location itself. The status defaults to 500 so a failed
     * send is reported as a server-side failure; location is not cleared, so later calls still
     * target the ended session.
     */
    public int endLogon() {
        mLogger.logInfo(TAG, "EndLogon() ...");
        int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(location.toString()))
                .header("Content-Type", "*/*")
                .header("User-Agent", Util.getUserAgentString())
                .DELETE()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();

        } catch (IOException | InterruptedException ex) {
            mLogger.logError(TAG, ex);
        }

        return statusCode;
    }
}
