/*
 * Turns a shop-list reply into either onShops with the parsed shops or an error code on the
 * listener. Error replies map to SDK_CONSUMER_GENERIC_SHOP_ERROR, while failures inside "result"
 * map to SDK_CONSUMER_GENERIC_ERROR; a reply without "error" or "result" produces no callback.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_SHOP_ERROR;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_NO_SHOP;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopListResponse extends ResponseParser {

    ShopListResponse(BillRequestListener delegate, JSONObject response) {
        super(response, delegate);
        if (getError() != null) {
            switch (getError().getCode()) {
                default:
                    delegate.onResponse(SDK_CONSUMER_GENERIC_SHOP_ERROR);
                    break;
                case "DP_ECG.00.005.001":
                case "DP_ECG.01.005.001":
                case "DP_ECG.04.005.001":
                case "DP_ECG.04.005.002":
                    delegate.onResponse(SDK_CONSUMER_GENERIC_SHOP_ERROR);
                    break;
            }
        } else if (response.has("result")) {
            try {
                // A missing "result" object or "shopList" array throws JSONException, which the
                // catch below turns into the generic error.
                JSONArray shops = response.getJSONObject("result").getJSONArray("shopList");
                ArrayList<Shop> shopList = new ArrayList<>();
                for (int i = 0; i < shops.length(); ++i) {
                    JSONObject shop = shops.getJSONObject(i);
                    String shopName = getString(shop,"shopName");
                    int shopId = getInt(shop,"shopId");
                    String shopAddress = getString(shop, "shopAddress");
                    String shopCity = getString(shop,"shopCity");
                    String shopProvince = getString(shop,"shopProvince");
                    String shopZipCode = getString(shop,"shopZipCode");

                    // shopName and shopId are required, and getString and getInt return null and
                    // -1 for missing keys. One bad entry discards the whole list: if there are two
                    // shops and the second lacks shopId, the listener gets only
                    // SDK_CONSUMER_GENERIC_ERROR.
                    if (shopName == null || shopId == -1) throw new Exception();
                    shopList.add(new Shop(shopName, shopId, shopAddress, shopCity,shopProvince, shopZipCode));
                }
                // An empty "shopList" array reports SDK_CONSUMER_NO_SHOP, so onShops always
                // receives at least one shop.
                if (!shopList.isEmpty() ) delegate.onShops(shopList);
                else
                    delegate.onResponse(SDK_CONSUMER_NO_SHOP);

            } catch (Exception e) {
                delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
            }
        }
    }
}
