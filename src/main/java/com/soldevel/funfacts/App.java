package com.soldevel.funfacts;

import com.ht.commons.BillingApplication;

public class App extends BillingApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
        setupSkus("sku_pro_inapp", "sku_pro_sub_weekly", "sku_pro_sub_monthly", "sku_pro_sub_yearly");
    }
}
