/*
 * Holds the endpoint paths of the SDK services and the two host prefixes they are joined to.
 * setHost picks both hosts from markers inside the partner key, and addBasicHost and
 * addMerchantHost put the chosen host in front of a path constant. The hosts are static, so one
 * setHost call serves every instance. Until setHost runs with a non-null key, both hosts stay
 * empty and the helpers return the bare path. The -LOCAL base host is the system property
 * bill.local.host, an emulator's address of the development machine by default.
 */
package it.ixmetor.bill.consumersdk;

import android.support.v7.app.AppCompatActivity;

class SdkBase extends AppCompatActivity {

    protected void setHost(String partnerKey) {
        if(partnerKey == null)
            return;
        if(partnerKey.contains("-LOCAL")) {
            baseHost = System.getProperty("bill.local.host", "http://10.0.2.2:3000");
            merchantHost = "https://merchant-test.payments.example";
        } else if(partnerKey.contains("-TEST")) {
            baseHost = "https://am-test.payments.example";
            merchantHost = "https://merchant-test.payments.example";
        } else if(partnerKey.contains("-PREPROD")) {
            baseHost = "https://am-preprod.payments.example";
            merchantHost = "https://business-preprod.wallet.example";
        } else if(partnerKey.contains("-EXTERNAL")) {
            baseHost = "https://public-am-test.payments.example";
            merchantHost = "https://business-preprod.wallet.example";
        } else {
            baseHost = "https://public-am.payments.example";
            merchantHost = "https://business.wallet.example";
        }
    }

    private static String baseHost = "";
    private static String merchantHost = "";
    final protected String URL_APPLICATION_TOKEN = "/platform/enabler/iam/token/generate/1.0.0";
    final protected String URL_PARTNER_STATUS = "/vertical/vendor/dp/ecg/sdk/application/1.0.0";
    final protected String URL_MERCHANT_SHOPS = "/vertical/vendor/dp/ecg/sdk/shops/1.0.0";
    final protected String URL_TRANSACTION_STATUS = "/vertical/vendor/dp/ecg/sdk/transaction/1.0.0";
    final protected String URL_STARTUP = "/vertical/vendor/wrapper/startup/1.0.0";
    final protected String URL_CUSTOMER_COMMERCE = "/customer-commerce/checkout?token=";

    protected String addBasicHost(String path) { return baseHost + path; }

    protected String addMerchantHost(String path) {
        return merchantHost + path;
    }

}
