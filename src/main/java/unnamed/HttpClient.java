/*
 * Sends one POST per call with HttpURLConnection and returns the status, content type, gzip flag
 * and raw body bytes as a NetResponse. Any IOException is logged and turned into null, and the
 * finally block disconnects whenever a connection was opened.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpClient {
    /**
     * When set, e.g. "http://127.0.0.1:8080", it replaces the scheme, host and port of every
     * request URL. Unset, URLs stay as they are.
     */
    public static String serverOverride;

    // POSTs the request's body with its headers. Null when no reply came.
    public static NetResponse execute(Context context, HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.url);
            if (serverOverride != null) {
                // getFile() is the path plus the query, so only the scheme, host and port come
                // from the override; the gateway's "/gateway.do" path is kept, as MainActivityTest
                // checks.
                url = new URL(new URL(serverOverride), url.getFile());
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Keys and values must be Strings; any other type throws a ClassCastException, which
            // the IOException catch does not handle.
            for (Object entry : request.headers.entrySet()) {
                Map.Entry header = (Map.Entry) entry;
                connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(request.body);
            out.close();
            // HttpURLConnection's getInputStream throws for a status of 400 or more, so such
            // replies come back as null rather than as a NetResponse.
            int code = connection.getResponseCode();
            byte[] body = IoUtils.readBytes(connection.getInputStream());
            boolean gzipped = "gzip".equalsIgnoreCase(connection.getContentEncoding());
            // Text stays null here; BaseRequest.sendToUrl inflates and decodes the body later.
            return new NetResponse(connection.getContentType(), null, code, gzipped, body);
        } catch (IOException e) {
            SdkLogger.logException(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
