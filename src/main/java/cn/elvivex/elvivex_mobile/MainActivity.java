/*
 * Registers two method channels on the engine this activity hosts. One starts, stops or queries
 * FloatingBubbleService; the other runs a pay request on a worker thread and returns the reply
 * text. SdkGlobal receives the application context between the two registrations, before any pay
 * call can arrive.
 */
package cn.elvivex.elvivex_mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import unnamed.BubbleConfig;
import unnamed.EngineHostActivity;
import unnamed.HttpRequest;
import unnamed.Messenger;
import unnamed.NetResponse;
import unnamed.PayContext;
import unnamed.PayRequestProfile;
import unnamed.SdkGlobal;
import unnamed.SdkLogger;

public final class MainActivity extends EngineHostActivity {
   /**
    * Code passed to PayRequestProfile for each pay request.
    */
   public static final int DEFAULT_CODE = 0;
   public final String floatingChannelName = "cn.elvivex.elvivex_mobile/floating_bubble";
   public final String alipayChannelName = "cn.elvivex.elvivex_mobile/alipay";

   @Override
   public final void configureEngine(BubbleConfig engine) {
      Messenger messenger = engine.executor.messenger;
      new HttpRequest(messenger, floatingChannelName).setHandler((method, args, result) -> {
         Intent service = new Intent(this, FloatingBubbleService.class);
         if ("start".equals(method)) {
            // Without overlay permission the user is sent to grant it, and the bubble stays off.
            if (Settings.canDrawOverlays(this)) {
               // From API 26 a service started this way must go foreground, which the service's
               // onCreate does with startForeground.
               if (Build.VERSION.SDK_INT >= 26) {
                  startForegroundService(service);
               } else {
                  startService(service);
               }
               result.success(true);
            } else {
               startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
               result.success(false);
            }
         } else if ("stop".equals(method)) {
            stopService(service);
            result.success(null);
         } else if ("isRunning".equals(method)) {
            // Reports the static flag set in the service's onCreate and cleared in its onDestroy.
            result.success(FloatingBubbleService.isRunning);
         } else {
            result.notImplemented();
         }
      });
      SdkGlobal.getInstance().context = getApplicationContext();
      new HttpRequest(messenger, alipayChannelName).setHandler((method, args, result) -> {
         if (!"pay".equals(method)) {
            result.notImplemented();
            return;
         }
         // The request runs off the main thread; the answer goes back on it.
         Context app = getApplicationContext();
         Handler main = new Handler(Looper.getMainLooper());
         new Thread(() -> {
            NetResponse response = null;
            try {
               // args must be a String; any other type throws ClassCastException, which is caught
               // and logged like a failed request.
               response = new PayRequestProfile(DEFAULT_CODE).sendRequest(new PayContext(app), app, (String) args);
            } catch (Exception e) {
               SdkLogger.logException(e);
            }
            NetResponse reply = response;
            main.post(() -> {
               // A null reply, from either an exception or a null return, becomes a pay_failed
               // error.
               if (reply == null) {
                  result.error("pay_failed", "no reply", null);
               } else {
                  result.success(reply.text);
               }
            });
         }).start();
      });
   }
}
