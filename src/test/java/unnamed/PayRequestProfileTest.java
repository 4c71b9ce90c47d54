/*
 * Checks how PayRequestProfile's integer type picks each request's biz content, version, headers,
 * api path JSON and body, and sends real HTTP requests to a local PayServerStandIn. Before each
 * test, SdkGlobal gets the Robolectric application and HttpClient.serverOverride is pointed at a
 * freshly started server. After each test the server is stopped and the override is cleared. Tests
 * that change static state (AppRegistry.entries, LocalConfigHolder.config,
 * SecurityConfig.secureRandom) restore it in a finally block so later tests see the normal values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRequestProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets its own PayContext built from the
     * application.
     */
    private final PayContext payContext = new PayContext(app);
    private PayServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // Set before any profile call, so code that reads SdkGlobal's context, such as getUtdid,
        // finds the application.
        SdkGlobal.getInstance().context = app;
        server = new PayServerStandIn();
        HttpClient.serverOverride = server.url();
    }

    @After
    public void stopServer() {
        server.close();
        // Cleared so tests outside this class do not keep a URL to a stopped server.
        HttpClient.serverOverride = null;
    }

    /**
     * getApiPath returns a JSON string with "header" and "params" objects. getJSONObject throws if
     * one is missing, which fails the test.
     */
    private static JSONObject header(String apiPath) throws Exception {
        return new JSONObject(apiPath).getJSONObject("header");
    }

    private static JSONObject params(String apiPath) throws Exception {
        return new JSONObject(apiPath).getJSONObject("params");
    }

    /**
     * ap_req is itself a JSON string inside params, hence the second parse.
     */
    private JSONObject apReq() throws Exception {
        return new JSONObject(params(new PayRequestProfile(1).getApiPath(payContext)).getString("ap_req"));
    }

    @Test
    public void eachTypePicksItsBizContentVersionHeadersPathAndBody() throws Exception {
        // Indexed by type. Types 3 and 4 have no biz content, so null is expected. For example,
        // type 1 must give type "sdkConfig" and method "obtain".
        String[] biz = {"cashier/main", "sdkConfig/obtain", "cashier/main", null, null, "cashier/main", "cashier/sdkPreheat"};
        for (int type = 0; type < 7; type++) {
            JSONObject content = new PayRequestProfile(type).getBizContent();
            assertEquals(biz[type], content == null ? null : content.getString("type") + "/" + content.getString("method"));
        }
        PayRequestProfile base = new PayRequestProfile(0);
        assertEquals("5.0.0", new PayRequestProfile(1).getVersion());
        // Only type 1 is pinned to 5.0.0; type 5 must share type 0's version.
        assertEquals(base.getVersion(), new PayRequestProfile(5).getVersion());

        // Map.equals compares entries, so type 0 with gzip on must give exactly these two headers,
        // with the path passed through as api-path.
        assertEquals(Map.of("msp-gzip", "true", "api-path", "p"), base.getHeaders(true, "p"));
        assertEquals(Map.of("des-mode", "CBC"), new PayRequestProfile(2).getHeaders(true, "p"));
        assertEquals("false", new PayRequestProfile(3).getHeaders(false, "p").get("msp-gzip"));
        // Type 4 gets no headers here, yet the mdap test below sees utdId, logHeader and productId
        // at the server, so those are added on the send path.
        assertTrue(new PayRequestProfile(4).getHeaders(true, "p").isEmpty());

        JSONObject baseHeader = header(base.getApiPath(payContext));
        assertEquals("/cashier/main", baseHeader.getString("api_name"));
        assertEquals(base.getVersion(), baseHeader.getString("api_version"));
        // Type 2's header object has no keys at all.
        assertEquals(0, header(new PayRequestProfile(2).getApiPath(payContext)).length());
        String logPath = new PayRequestProfile(3).getApiPath(payContext);
        assertEquals("/sdk/log", header(logPath).getString("api_name"));
        assertEquals("1.0", params(logPath).getString("log_v"));
        assertEquals(SdkGlobal.getInstance().getUtdid(), params(logPath).getString("utdid"));

        JSONObject content = base.getBizContent();
        // The base body wraps the data string as "data" next to the biz content.
        JSONObject body = new JSONObject(base.buildBody(payContext, "order", content));
        assertEquals("order", body.getString("data"));
        assertEquals("main", body.getJSONObject("biz_content").getString("method"));
        // Type 3 with null content returns the data unchanged, not wrapped in JSON.
        assertEquals("order", new PayRequestProfile(3).buildBody(payContext, "order", null));
        JSONObject local = new JSONObject(new PayRequestProfile(2).buildBody(payContext, "order", content));
        // Type 2 adds h5_local_version from the static LocalConfigHolder.config while keeping
        // data.
        assertEquals(LocalConfigHolder.config.version, local.getString("h5_local_version"));
        assertEquals("order", local.getString("data"));
        JSONObject preheat = new JSONObject(new PayRequestProfile(6).buildBody(payContext, "order", content));
        // Type 6 adds an env object whose invokeFromAppName is the context's package name.
        assertEquals(app.getPackageName(), preheat.getJSONObject("env").getString("invokeFromAppName"));
    }

    @Test
    public void sdkConfigRequestCarriesApReq() throws Exception {
        JSONObject path = new JSONObject(new PayRequestProfile(1).getApiPath(payContext));
        assertEquals("/sdkConfig/obtain", path.getJSONObject("header").getString("api_name"));
        assertEquals("5.0.0", path.getJSONObject("header").getString("api_version"));
        JSONObject req = new JSONObject(path.getJSONObject("params").getString("ap_req"));
        // 32 characters while a token or secure random is available. apQStaysEmptyWithoutAToken
        // covers the empty case.
        assertEquals(32, req.getString("ap_q").length());
        assertEquals(payContext.linkToken, req.getString("ap_link_token"));
        assertEquals(String.valueOf(android.os.Process.myUid()), req.getString("u_pd"));
        assertEquals(String.valueOf(payContext.pid), req.getString("u_pi"));
        // False while AppRegistry holds no entry for this package. Adding one below must flip it
        // to "true".
        assertEquals("false", req.getString("u_lk"));
        assertTrue(req.getString("u_fu").matches("\\d+"));
        assertTrue(req.getString("u_oi").startsWith("Android "));

        AppRegistry.entries.add(new AppEntry(app.getPackageName()));
        try {
            assertEquals("true", apReq().getString("u_lk"));
        } finally {
            // clear empties the whole static list, so it relies on the list being empty before the
            // test.
            AppRegistry.entries.clear();
        }
    }

    @Test
    public void sdkLogUploadGoesGzippedToSdklog() throws Exception {
        // The pay context may be null for type 3. 8 in the reply is the byte length of "log line"
        // after the server ungzipped it. The server also gzips its reply, so the plain text proves
        // the client ungzipped it.
        NetResponse response = new PayRequestProfile(3).sendRequest(null, app, "log line");
        assertEquals("{\"logged\":8}", response.text);
        PayServerStandIn.Received got = server.received.get(0);
        assertEquals("/sdklog.do", got.path);
        assertEquals("log line", got.body);
        assertEquals("true", got.header("msp-gzip"));
        assertEquals("CBC", got.header("des-mode"));
    }

    @Test
    public void mdapLogUploadSendsGzippedBodyAndDecodesReply() throws Exception {
        // "mdap line" is 9 bytes, hence logged 9 in the reply.
        NetResponse response = new PayRequestProfile(4).sendRequest(null, app, "mdap line");
        assertEquals("{\"logged\":9}", response.text);
        assertEquals(27, response.code);
        PayServerStandIn.Received got = server.received.get(0);
        assertEquals("/loggw/logUpload.do", got.path);
        assertEquals("mdap line", got.body);
        assertEquals(SdkGlobal.getInstance().getUtdid(), got.header("utdId"));
        assertEquals("RAW", got.header("logHeader"));
        assertEquals("alipaysdk_android", got.header("productId"));
    }

    @Test
    public void extendedBodiesFallBackToTheBaseBody() throws Exception {
        JSONObject content = new PayRequestProfile(0).getBizContent();
        String baseBody = new PayRequestProfile(0).buildBody(payContext, "order", content);
        LocalConfig config = LocalConfigHolder.config;
        // With no local config, type 2 must produce exactly the base body. The old value is put
        // back in finally.
        LocalConfigHolder.config = null;
        try {
            assertEquals(baseBody, new PayRequestProfile(2).buildBody(payContext, "order", content));
        } finally {
            LocalConfigHolder.config = config;
        }
        // A PayContext with a null context gives type 6 no package name, and it must fall back to
        // the base body.
        assertEquals(baseBody, new PayRequestProfile(6).buildBody(new PayContext(null), "order", content));
    }

    @Test
    public void apQStaysEmptyWithoutAToken() throws Exception {
        java.security.SecureRandom random = SecurityConfig.secureRandom;
        TokenProvider.token = null;
        SecurityConfig.secureRandom = null;
        try {
            // With both token and secure random gone, ap_q must be the empty string rather than
            // missing.
            assertEquals("", apReq().getString("ap_q"));
        } finally {
            SecurityConfig.secureRandom = random;
        }
    }

    @Test
    public void unreachableServerGivesNullReply() throws Exception {
        // Closed before sending, so the connection fails. sendRequest must return null rather than
        // throw.
        server.close();
        assertNull(new PayRequestProfile(4).sendRequest(null, app, "mdap line"));
    }

    @Test
    public void plainReplyIsNotUngzipped() throws Exception {
        // Gzip off sends msp-gzip "false", so the server neither ungzips the body nor gzips its
        // reply. The text is the gateway's plain unpaid JSON.
        NetResponse response = new PayRequestProfile(0).sendToUrl(payContext, app, "order", BaseRequest.GATEWAY_URL, false);
        assertTrue(response.text.startsWith("{\"paid\":false"));
        assertEquals("false", server.received.get(0).header("msp-gzip"));
        assertEquals("order", new JSONObject(server.received.get(0).body).getString("data"));
    }
}
