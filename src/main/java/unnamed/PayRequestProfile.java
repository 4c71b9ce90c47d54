package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request profile whose behaviour is chosen by type; each override falls back to BaseRequest for
 * any type it does not handle.
 */
public final class PayRequestProfile extends BaseRequest {
	// Selects which request variant each method builds.
	public final int type;

	public PayRequestProfile(int i) {
		this.type = i;
	}

	@Override
	public final JSONObject getBizContent() throws JSONException {
		// Types 3 and 4 carry no biz content; type 6 and any unlisted type request sdkPreheat.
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
				// Only type 1 overrides the version; all other types use the base version.
				return "5.0.0";
			default:
				return super.getVersion();
		}
	}

	@Override
	public final String buildBody(PayContext payContext, String str, JSONObject jSONObject) {
		switch (this.type) {
			case 2:
				// Any failure while parsing or extending the base body sends the base body
				// unchanged rather than failing the request.
				String buildBody = super.buildBody(payContext, str, jSONObject);
				try {
					LocalConfig localConfig = LocalConfigHolder.config;
					SdkLogger.log("LocalWebPayManager", "getLocalConfigVersion=" + localConfig.version);
					String str2 = localConfig.version;
					TraceLogger.record(payContext, "biz", "localConfigVersion", str2);
					JSONObject jSONObject2 = new JSONObject(buildBody);
					jSONObject2.put("h5_local", "true");
					jSONObject2.put("h5_local_version", str2);
					jSONObject2.put("route_pay_from", "h5");
					jSONObject2.put("init_from", "SDKLite");
					jSONObject2.put("cc", "y");
					return jSONObject2.toString();
				} catch (Throwable th) {
					TraceLogger.recordException(payContext, "biz", "buildBody", th);
					SdkLogger.logException(th);
					return buildBody;
				}
			case 3:
				// Types 3 and 4 send the caller's string as the body unchanged.
				return str;
			case 4:
				return str;
			case 6:
				String buildBody2 = super.buildBody(payContext, str, jSONObject);
				try {
					JSONObject jSONObject3 = new JSONObject(buildBody2);
					jSONObject3.put("trdfrom", "0");
					// The host app's package name is sent both at top level and inside env.
					jSONObject3.put("sourceBundleId", payContext.context.getPackageName());
					JSONObject jSONObject4 = new JSONObject();
					jSONObject4.put("invokeFromAppName", payContext.context.getPackageName());
					jSONObject3.put("env", jSONObject4);
					return jSONObject3.toString();
				} catch (Throwable th2) {
					TraceLogger.recordException(payContext, "biz", "buildBody", th2);
					SdkLogger.logException(th2);
					return buildBody2;
				}
			default:
				return super.buildBody(payContext, str, jSONObject);
		}
	}

	@Override
	public final String getApiPath(PayContext payContext) throws JSONException {
		switch (this.type) {
			case 2:
				// Empty maps, so the path holds only what fillParams adds itself.
				return fillParams(payContext, new HashMap(), new HashMap());
			case 3:
				HashMap hashMap = new HashMap();
				hashMap.put("api_name", "/sdk/log");
				hashMap.put("api_version", "1.0.0");
				HashMap hashMap2 = new HashMap();
				hashMap2.put("log_v", "1.0");
				return fillParams(payContext, hashMap, hashMap2);
			default:
				return super.getApiPath(payContext);
		}
	}

	@Override
	public final NetResponse sendRequest(PayContext payContext, Context context, String str) throws IOException, JSONException {
		switch (this.type) {
			case 3:
				return sendToUrl(null, context, str, "https://mcgw.alipay.com/sdklog.do", true);
			case 4:
				SdkLogger.log("mspl", "mdap post");
				// The body is gzipped UTF-8, matching the Content-Encoding header set below.
				byte[] compressed = GzipUtil.compress(str.getBytes(Charset.forName("UTF-8")));
				HashMap hashMap = new HashMap();
				hashMap.put("utdId", SdkGlobal.getInstance().getUtdid());
				hashMap.put("logHeader", "RAW");
				hashMap.put("bizCode", "alipaysdk");
				hashMap.put("productId", "alipaysdk_android");
				hashMap.put("Content-Encoding", "Gzip");
				hashMap.put("productVersion", "15.8.42");
				NetResponse response = HttpClient.execute(context, new HttpRequest("https://loggw-exsdk.alipay.com/loggw/logUpload.do", hashMap, compressed));
				SdkLogger.log("mspl", "mdap got " + response);
				if (response != null) {
					// Only a gzipped response is decompressed; otherwise the body bytes are
					// decoded as they are.
					boolean gzipped = BaseRequest.isGzipped(response);
					try {
						byte[] bArr = (byte[]) response.body;
						if (gzipped) {
							bArr = GzipUtil.decompress(bArr);
						}
						return new NetResponse("", new String(bArr, Charset.forName("UTF-8")), 27, false);
					} catch (Exception e) {
						SdkLogger.logException(e);
						return null;
					}
				} else {
					// A null response and an undecodable body both give the caller null.
					ErrorLogger.report("Response is null");
					return null;
				}
			default:
				return super.sendRequest(payContext, context, str);
		}
	}

	@Override
	public final HashMap getHeaders(boolean z, String str) {
		switch (this.type) {
			case 2:
				HashMap hashMap = new HashMap();
				hashMap.put("des-mode", "CBC");
				return hashMap;
			case 3:
				HashMap hashMap2 = new HashMap();
				// Mirrors the gzip flag passed in, as "true" or "false".
				hashMap2.put("msp-gzip", String.valueOf(z));
				hashMap2.put("content-type", "application/octet-stream");
				hashMap2.put("des-mode", "CBC");
				return hashMap2;
			case 4:
				// Type 4 builds its own headers in sendRequest, so none are added here.
				return new HashMap();
			default:
				return super.getHeaders(z, str);
		}
	}

	@Override
	public final String fillParams(PayContext payContext, HashMap hashMap, HashMap hashMap2) throws JSONException {
		String str;
		int myUid;
		switch (this.type) {
			case 1:
				HashMap hashMap3 = new HashMap();
				try {
					SecurityToken token = TokenProvider.getToken();
					JSONObject jSONObject = new JSONObject();
					// Without a PayContext, the SDK-wide application context is used instead.
					Context applicationContext = payContext != null ? payContext.context : null;
					if (applicationContext == null) {
						applicationContext = SdkGlobal.getInstance().context.getApplicationContext();
					}
					String fuValue = PackageUtil.getUfu(payContext, applicationContext);
					String oiValue = DeviceInfo.getUoi(payContext, applicationContext);
					String str2 = "";
					if (token != null) {
						byte[] bArr = (byte[]) token.data;
						SecureRandom secureRandom = SecurityConfig.secureRandom;
						// Flags 3 are NO_PADDING | NO_WRAP, giving one line with no trailing '='.
						// With no token, ap_q stays empty.
						str2 = Base64.encodeToString(bArr, 3);
					}
					jSONObject.put("ap_q", str2);
					jSONObject.put("ap_link_token", payContext != null ? payContext.linkToken : "");
					try {
						myUid = android.os.Process.myUid();
					} catch (Throwable th) {
						SdkLogger.logException(th);
						// Sentinel uid for when the process uid cannot be read.
						myUid = -200;
					}
					jSONObject.put("u_pd", String.valueOf(myUid));
					try {
						// An empty registry throws here, and the fixed package name is used
						// instead.
						str = ((AppEntry) AppRegistry.entries.get(0)).packageName;
					} catch (Throwable unused) {
						str = "com.eg.android.AlipayGphone";
					}
					jSONObject.put("u_lk", String.valueOf(PackageUtil.getUlk(str)));
					jSONObject.put("u_pi", String.valueOf(payContext != null ? payContext.pid : "_"));
					jSONObject.put("u_fu", fuValue);
					jSONObject.put("u_oi", oiValue);
					// An exception before this line leaves ap_req out, but the request is still
					// built below.
					hashMap3.put("ap_req", jSONObject.toString());
					StringBuilder builder = new StringBuilder();
					if (token != null) {
						byte[] bArr2 = (byte[]) token.data;
						SecureRandom secureRandom2 = SecurityConfig.secureRandom;
						// Encodes the same token again, only for the trace record "ap_q|u_fu".
						str2 = Base64.encodeToString(bArr2, 3);
					}
					TraceLogger.record(payContext, "biz", "ap_q", builder.append(str2).append("|").append(fuValue).toString());
				} catch (Exception e) {
					TraceLogger.recordException(payContext, "biz", "APMEx1", e);
				}
				hashMap2.putAll(hashMap3);
				SdkLogger.log("mspl", "cf " + hashMap2);
				return super.fillParams(payContext, hashMap, hashMap2);
			default:
				return super.fillParams(payContext, hashMap, hashMap2);
		}
	}
}
