/*
 * Wraps HttpURLConnection for GET calls and form POST calls. open resolves the URL through siteUrl
 * and sets the timeouts; the caller then sets the method and, for POST, writes the body. readBody
 * checks the status, reads the whole body as UTF-8 and always disconnects. siteUrl lets the system
 * property SERVER_PROPERTY redirect every URL on the maker's site.
 */
package rallabex.droid.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain HTTP calls behind RallabexApi. Each returns the response body and throws when the call
 * fails (no answer, or a status other than 2xx).
 */
public class RallabexApiCall {

    /** The maker's site, as RallabexApi's URLs name it. */
    public static final String SITE = "https://www.tileapp.example";
    /** The setting that points the app at another server, e.g. http://127.0.0.1:8080. */
    public static final String SERVER_PROPERTY = "rallabex.server";

    /**
     * The URL with the maker's site replaced by the server the setting names; unset, the URL
     * stands.
     */
    public static String siteUrl(String url) {
        // Read on every call, so setting or clearing the property takes effect on the next
        // request. For instance, SITE + "/search?keyword=a" becomes the property's value +
        // "/search?keyword=a"; URLs not starting with SITE pass through unchanged.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && url.startsWith(SITE)) {
            return server + url.substring(SITE.length());
        }
        return url;
    }

    public static String getWebserviceCall(String url) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("GET");
        return readBody(connection);
    }

    /**
     * Sends the parameters form-encoded, in the map's order.
     */
    public static String postWebserviceCall(String url, LinkedHashMap<String, String> params) throws IOException {
        // Each key and value is URL-encoded and a null value is sent as empty: a map of a to "1"
        // and b to null gives "a=1&b=".
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The form is built before any connection opens; the stream is closed after writing, and
        // the status is read only afterwards, in readBody.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return readBody(connection);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(siteUrl(url)).openConnection();
        // 15000 ms, i.e. 15 seconds, to connect and again to read; a timeout surfaces as an
        // IOException from the call.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 throws, e.g. 404 gives "HTTP 404 from" followed by the
            // URL, and the body is not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
