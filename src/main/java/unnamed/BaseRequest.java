/*
 * Turns a subclass's biz content and the caller's text into a POST, sends it through HttpClient
 * and decodes the reply to UTF-8 text. sendToUrl drives the flow: buildBody gives the body,
 * getApiPath through fillParams gives the api-path header value, getHeaders packs that value with
 * the gzip flag, and the reply's gzipped flag decides whether it is inflated. Subclasses supply
 * getBizContent, usually through createBizContent, and may override getVersion. fillParams reads
 * SdkGlobal's device id, so SdkGlobal.context must be set before any request.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the payment requests: body, api path and headers of a request to the pay gateway,
 * and the decoded reply.
 */
public abstract class BaseRequest {
    public static final String GATEWAY_URL = "https://mcgw.alipay.com/gateway.do";

    // None by default.
    public JSONObject getBizContent() throws JSONException {
        return null;
    }

    /**
     * For example, createBizContent("order", "pay") gives {"type":"order","method":"pay"}, which
     * getApiPath turns into the api name "/order/pay".
     */
    public JSONObject createBizContent(String type, String method) throws JSONException {
        return new JSONObject().put("type", type).put("method", method);
    }

    public String getVersion() {
        return "4.0.0";
    }

    // The caller's text and the biz content, as the text of one JSON object.
    public String buildBody(PayContext payContext, String text, JSONObject bizContent) {
        HashMap body = new HashMap();
        body.put("data", text);
        body.put("biz_content", bizContent);
        return new JSONObject(body).toString();
    }

    // The api name is "/type/method" of the biz content.
    public String getApiPath(PayContext payContext) throws JSONException {
        JSONObject bizContent = getBizContent();
        HashMap header = new HashMap();
        // optString gives "" for an absent key, so content missing both keys yields "//", while no
        // content at all yields "".
        header.put("api_name", bizContent == null ? "" : "/" + bizContent.optString("type") + "/" + bizContent.optString("method"));
        header.put("api_version", getVersion());
        // The result is the whole header-and-params JSON text, not just the api name, and
        // sendToUrl sends all of it as the api-path header.
        return fillParams(payContext, header, new HashMap());
    }

    // Both maps as JSON, the params with this device's id added.
    public String fillParams(PayContext payContext, HashMap headerMap, HashMap paramMap) throws JSONException {
        JSONObject params = new JSONObject(paramMap);
        // Calls getUtdid, which reads preferences through SdkGlobal.context and throws a
        // NullPointerException while that is unset.
        params.put("utdid", SdkGlobal.getInstance().getUtdid());
        return new JSONObject().put("header", new JSONObject(headerMap)).put("params", params).toString();
    }

    public HashMap getHeaders(boolean gzip, String apiPath) {
        HashMap headers = new HashMap();
        headers.put("msp-gzip", String.valueOf(gzip));
        headers.put("api-path", apiPath);
        return headers;
    }

    /**
     * Always gzips and posts to GATEWAY_URL, which HttpClient.serverOverride can redirect.
     */
    public NetResponse sendRequest(PayContext payContext, Context context, String text) throws IOException, JSONException {
        return sendToUrl(payContext, context, text, GATEWAY_URL, true);
    }

    // Null when no reply came.
    public NetResponse sendToUrl(PayContext payContext, Context context, String text, String url, boolean gzip) throws IOException, JSONException {
        Charset utf8 = Charset.forName("UTF-8");
        // getBizContent runs here and again inside getApiPath, so the body and the header agree
        // only if it returns the same content each time.
        byte[] body = buildBody(payContext, text, getBizContent()).getBytes(utf8);
        HashMap headers = getHeaders(gzip, getApiPath(payContext));
        // Only the request body is compressed; the msp-gzip header carries the same flag.
        if (gzip) {
            body = GzipUtil.compress(body);
        }
        // execute returns null after logging any IOException, so that failure is also reported
        // here and passed on as null.
        NetResponse response = HttpClient.execute(context, new HttpRequest(url, headers, body));
        if (response == null) {
            ErrorLogger.report("Response is null");
            return null;
        }
        byte[] data = response.body;
        // Inflates only when HttpClient saw a gzip Content-Encoding; otherwise the bytes are
        // decoded as received.
        if (isGzipped(response)) {
            data = GzipUtil.decompress(data);
        }
        // The decoded reply keeps the content type as header and the status code, with gzipped
        // false and no body bytes, so isGzipped on it is false.
        return new NetResponse(response.header, new String(data, utf8), response.code, false);
    }

    public static boolean isGzipped(NetResponse response) {
        return response.gzipped;
    }
}
