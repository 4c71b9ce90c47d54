/*
 * Provides a request profile whose integer type chooses, in each overridden hook, between custom
 * behaviour and the BaseRequest default. The hooks cover the business content, the version, the
 * body, the API path, the headers, the parameters and the transport. Types 3 and 4 send the
 * caller's text as the body. Type 3 posts it to a fixed log endpoint, while type 4 gzips it, sends
 * it with its own header set and decodes the reply itself. Type 2 adds local-H5 fields and a
 * des-mode header, type 6 adds the calling package, and type 1 uses version 5.0.0 with an extra
 * ap_req parameter.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayRequestProfile extends BaseRequest {
	// Selects which request variant each method builds.
	public final int type;

	public PayRequestProfile(int type) {
		this.type = type;
	}

	@Override
	public final JSONObject getBizContent() throws JSONException {
		// Types 0, 2 and 5 request cashier/main, types 3 and 4 send no business content, and any
		// other value, including 6 and negatives, requests cashier/sdkPreheat.
		switch (this.type) {
			case 0:
				return createBizContent("cashier", "main");
			case 1:
				return createBizContent("sdkConfig", "obtain");
			case 2:
				return createBizContent("cashier", "main");
			case 3:
				return null;
			case 4:
				return null;
			case 5:
				return createBizContent("cashier", "main");
			default:
				return createBizContent("cashier", "sdkPreheat");
		}
	}

	@Override
	public final String getVersion() {
		switch (this.type) {
			case 1:
				return "5.0.0";
			default:
				return super.getVersion();
		}
	}

	@Override
	public final String buildBody(PayContext payContext, String text, JSONObject bizContent) {
		switch (this.type) {
			case 2:
				// Type 2 parses the default body as JSON and adds its fields to it. Any failure,
				// such as an unset LocalConfigHolder.config, is logged and the unmodified default
				// body is returned.
				String h5Base = super.buildBody(payContext, text, bizContent);
				try {
					LocalConfig localConfig = LocalConfigHolder.config;
					SdkLogger.log("LocalWebPayManager", "getLocalConfigVersion=" + localConfig.version);
					String version = localConfig.version;
					TraceLogger.record(payContext, "biz", "localConfigVersion", version);
					JSONObject h5Body = new JSONObject(h5Base);
					h5Body.put("h5_local", "true");
					h5Body.put("h5_local_version", version);
					h5Body.put("route_pay_from", "h5");
					h5Body.put("init_from", "SDKLite");
					h5Body.put("cc", "y");
					return h5Body.toString();
				} catch (Throwable t) {
					TraceLogger.recordException(payContext, "biz", "buildBody", t);
					SdkLogger.logException(t);
					return h5Base;
				}
			case 3:
				return text;
			case 4:
				return text;
			case 6:
				// Type 6 works the same way. A null payContext or context also ends in the catch
				// and yields the default body.
				String preheatBase = super.buildBody(payContext, text, bizContent);
				try {
					JSONObject preheatBody = new JSONObject(preheatBase);
					preheatBody.put("trdfrom", "0");
					preheatBody.put("sourceBundleId", payContext.context.getPackageName());
					JSONObject env = new JSONObject();
					env.put("invokeFromAppName", payContext.context.getPackageName());
					preheatBody.put("env", env);
					return preheatBody.toString();
				} catch (Throwable t) {
					TraceLogger.recordException(payContext, "biz", "buildBody", t);
					SdkLogger.logException(t);
					return preheatBase;
				}
			default:
				return super.buildBody(payContext, text, bizContent);
		}
	}

	@Override
	public final String getApiPath(PayContext payContext) throws JSONException {
		switch (this.type) {
			case 2:
				// Type 2 builds its path from two empty maps and skips the base class's getApiPath
				// logic.
				return fillParams(payContext, new HashMap(), new HashMap());
			case 3:
				HashMap headerMap = new HashMap();
				headerMap.put("api_name", "/sdk/log");
				headerMap.put("api_version", "1.0.0");
				HashMap paramMap = new HashMap();
				paramMap.put("log_v", "1.0");
				return fillParams(payContext, headerMap, paramMap);
			default:
				return super.getApiPath(payContext);
		}
	}

	@Override
	public final NetResponse sendRequest(PayContext payContext, Context context, String text) throws IOException, JSONException {
		switch (this.type) {
			case 3:
				return sendToUrl(null, context, text, "https://mcgw.alipay.com/sdklog.do", true);
			case 4:
				SdkLogger.log("mspl", "mdap post");
				// The log text is encoded as UTF-8 and gzipped, matching the Content-Encoding
				// header set below.
				byte[] compressed = GzipUtil.compress(text.getBytes(Charset.forName("UTF-8")));
				HashMap headers = new HashMap();
				headers.put("utdId", SdkGlobal.getInstance().getUtdid());
				headers.put("logHeader", "RAW");
				headers.put("bizCode", "alipaysdk");
				headers.put("productId", "alipaysdk_android");
				headers.put("Content-Encoding", "Gzip");
				headers.put("productVersion", "15.8.42");
				NetResponse response = HttpClient.execute(context, new HttpRequest("https://loggw-exsdk.alipay.com/loggw/logUpload.do", headers, compressed));
				SdkLogger.log("mspl", "mdap got " + response);
				if (response != null) {
					// The reply is decompressed only when it is flagged as gzipped. A decoding
					// failure, like a null response, yields null for the caller.
					boolean gzipped = BaseRequest.isGzipped(response);
					try {
						byte[] data = response.body;
						if (gzipped) {
							data = GzipUtil.decompress(data);
						}
						return new NetResponse("", new String(data, Charset.forName("UTF-8")), 27, false);
					} catch (Exception e) {
						SdkLogger.logException(e);
						return null;
					}
				} else {
					ErrorLogger.report("Response is null");
					return null;
				}
			default:
				return super.sendRequest(payContext, context, text);
		}
	}

	@Override
	public final HashMap getHeaders(boolean gzip, String apiPath) {
		switch (this.type) {
			case 2:
				HashMap desHeaders = new HashMap();
				desHeaders.put("des-mode", "CBC");
				return desHeaders;
			case 3:
				HashMap logHeaders = new HashMap();
				// msp-gzip carries the caller's gzip flag as the text "true" or "false".
				logHeaders.put("msp-gzip", String.valueOf(gzip));
				logHeaders.put("content-type", "application/octet-stream");
				logHeaders.put("des-mode", "CBC");
				return logHeaders;
			case 4:
				// Type 4 uses no base headers, because its own request above sets everything it
				// sends.
				return new HashMap();
			default:
				return super.getHeaders(gzip, apiPath);
		}
	}

	@Override
	public final String fillParams(PayContext payContext, HashMap headerMap, HashMap paramMap) throws JSONException {
		String walletPackage;
		int myUid;
		switch (this.type) {
			case 1:
				// ap_req is added to extraParams only after the whole JSON object is built, so an
				// exception thrown earlier leaves the parameters without ap_req.
				HashMap extraParams = new HashMap();
				try {
					SecurityToken token = TokenProvider.getToken();
					JSONObject apReq = new JSONObject();
					Context applicationContext = payContext != null ? payContext.context : null;
					if (applicationContext == null) {
						// Without a payContext context, the SDK's global application context is
						// used.
						applicationContext = SdkGlobal.getInstance().context.getApplicationContext();
					}
					String fuValue = PackageUtil.getUfu(payContext, applicationContext);
					String oiValue = DeviceInfo.getUoi(payContext, applicationContext);
					String apQ = "";
					if (token != null) {
						// One line with no trailing '='. With no token, ap_q stays empty.
						apQ = Base64.encodeToString(token.data, Base64.NO_PADDING | Base64.NO_WRAP);
					}
					apReq.put("ap_q", apQ);
					apReq.put("ap_link_token", payContext != null ? payContext.linkToken : "");
					try {
						myUid = android.os.Process.myUid();
					} catch (Throwable t) {
						SdkLogger.logException(t);
						// If reading the uid throws, -200 is sent in its place.
						myUid = -200;
					}
					apReq.put("u_pd", String.valueOf(myUid));
					try {
						// The first registry entry's package is used. An empty list or any other
						// error falls back to a fixed package name.
						walletPackage = AppRegistry.entries.get(0).packageName;
					} catch (Throwable t) {
						walletPackage = "com.eg.android.AlipayGphone";
					}
					apReq.put("u_lk", String.valueOf(PackageUtil.getUlk(walletPackage)));
					// u_pi becomes "_" when there is no payContext.
					apReq.put("u_pi", String.valueOf(payContext != null ? payContext.pid : "_"));
					apReq.put("u_fu", fuValue);
					apReq.put("u_oi", oiValue);
					extraParams.put("ap_req", apReq.toString());
					StringBuilder builder = new StringBuilder();
					if (token != null) {
						apQ = Base64.encodeToString(token.data, Base64.NO_PADDING | Base64.NO_WRAP);
					}
					// The trace value has the form "ap_q|u_fu".
					TraceLogger.record(payContext, "biz", "ap_q", builder.append(apQ).append("|").append(fuValue).toString());
				} catch (Exception e) {
					TraceLogger.recordException(payContext, "biz", "APMEx1", e);
				}
				// The extra parameters are merged into the caller's paramMap in place before the
				// base class fills the rest.
				paramMap.putAll(extraParams);
				SdkLogger.log("mspl", "cf " + paramMap);
				return super.fillParams(payContext, headerMap, paramMap);
			default:
				return super.fillParams(payContext, headerMap, paramMap);
		}
	}
}
