package cn.elvivex.elvivex_mobile;

import unnamed.EngineHostActivity;

public final class MainActivity extends EngineHostActivity {
   public static final int DEFAULT_CODE = 0;
   /**
    * Distinct from the floating_panel channel the service registers on its panel engine.
    */
   public final String floatingChannelName = "cn.elvivex.elvivex_mobile/floating_bubble";
   public final String alipayChannelName = "cn.elvivex.elvivex_mobile/alipay";

}
