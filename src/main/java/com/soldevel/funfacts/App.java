package com.soldevel.funfacts;

import com.ht.commons.BillingApplication;
import com.ht.commons.Config;

public class App extends BillingApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Config.getInstance().init(this, "config.dat", BuildConfig.CONFIG_URL);
        registerScreenReceiver();
        setupSkus("sku_pro_inapp", "sku_pro_sub_weekly", "sku_pro_sub_monthly", "sku_pro_sub_yearly");
    }
}
