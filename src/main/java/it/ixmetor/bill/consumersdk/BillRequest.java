/*
 * Turns the shared request state kept in BillRequestBase into HTTP requests and into a deep link
 * for the companion app. For the current requestType, buildUrl, getMethod, buildHeaders and
 * buildBody or buildJsonBody pick the endpoint, verb, headers and payload. enqueue then sends the
 * request through one lazily created Volley queue. validateParameters and isValid check the fields
 * each request type needs, and the device checks and startBillIntent handle the hand-off to the
 * installed app.
 */
package it.ixmetor.bill.consumersdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.scottyab.rootbeer.RootBeer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BillRequest extends BillRequestBase {

    private RequestQueue requestQueue;
    private Context context;

    void setContext(Context context_) {
        context = context_;
    }

    Context getContext() {
        return context;
    }

    <T> void enqueue(Context context, Request<T> req) {
        // Uses the shared timeout with zero retries, so a failed call is not resent; caching is
        // off and the cache is cleared before each add.
        req.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMillis, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setShouldCache(false);
        req.setTag(VolleyLog.TAG);

        getRequestQueue(context).getCache().clear();
        getRequestQueue(context).add(req);
    }

    /**
     * Created on first use from the context passed at that time; later calls reuse the queue and
     * ignore their context argument.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Builds a form body only for APPLICATION_TOKEN and RETRIEVE_SHOPS; other types get an empty
     * string. Example for RETRIEVE_SHOPS with partner P1 and VAT code 123:
     * partnerId=P1&vatCode=123.
     */
    String buildBody() {
        String body = "";
        switch (requestType) {

            case APPLICATION_TOKEN:
                body = grantTypeKey + "=" + clientCredentialsGrant + "&" + tenantDomainKey + "=" + tenantDomainValue;
                break;

            case RETRIEVE_SHOPS:
                body = partnerIdKey + "=" + super.getPartnerId() + "&" + vatCodeKey + "=" + super.getVatCode();
                break;
        }

        return body;
    }

    /**
     * Builds JSON for RETRIEVE_SHOPS (partner, VAT code and a nested coord object) and for STARTUP
     * (SDK version name, Android API level, OS name and a fixed app value); every other type
     * yields an empty object.
     */
    JSONObject buildJsonBody() {

        JSONObject body = new JSONObject();
        try {
            switch (requestType) {

                case RETRIEVE_SHOPS:
                    body.put(partnerIdKey, super.getPartnerId());
                    body.put(vatCodeKey, super.getVatCode());

                    JSONObject coords = new JSONObject();
                    coords.put(longitudeKey, super.getLongitude());
                    coords.put(latitudeKey, super.getLatitude());

                    body.put(coordKey, coords);
                    break;

                case STARTUP:
                    body.put(installedVersionKey, BuildConfig.VERSION_NAME);
                    body.put(osVersionKey, String.valueOf(Build.VERSION.SDK_INT));
                    body.put(osNameKey, androidValue);
                    body.put(appKey, spValue);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
        }

        return body;
    }

    /**
     * The status lookups and RETRIEVE_SHOPS send a Bearer header built from the stored token, so
     * setAccessToken must have been called first. APPLICATION_TOKEN instead sends Basic auth from
     * the partner key and secret, with a form content type.
     */
    Map<String, String> buildHeaders() {

        Map<String, String> headers = new HashMap<>();
        switch (requestType) {

            case TRANSACTION_STATUS:
                headers.put(authorizationKey, super.getAccessToken().getBearerHeader());
                break;

            case PARTNER_STATE:
                headers.put(authorizationKey, super.getAccessToken().getBearerHeader());
                break;

            case APPLICATION_TOKEN:
                headers.put(authorizationKey, buildBasicAuth(super.getPartnerKey(), super.getClientSecret()));
                headers.put(contentTypeKey, formMimeType);
                break;

            case RETRIEVE_SHOPS:
                headers.put(contentTypeKey, jsonMimeType);
                headers.put(authorizationKey, super.getAccessToken().getBearerHeader());
                break;

            default:
                break;
        }

        return headers;
    }

    /**
     * Types without an endpoint, OPEN_BILL_INTENT included, get an empty URL. The GET endpoints
     * carry their parameters in the query string: TRANSACTION_STATUS with partner P1 and token T1
     * appends ?partnerId=P1&transactionToken=T1.
     */
    protected String buildUrl() {

        switch (requestType) {

            case APPLICATION_TOKEN:
                return addBasicHost(URL_APPLICATION_TOKEN);

            case PARTNER_STATE:
                return addBasicHost(URL_PARTNER_STATUS) + "?" + partnerIdKey + "=" + getPartnerId();

            case RETRIEVE_SHOPS:
                return addBasicHost(URL_MERCHANT_SHOPS);

            case TRANSACTION_STATUS:
                return addBasicHost(URL_TRANSACTION_STATUS) + "?" + partnerIdKey + "=" + getPartnerId() + "&" + transactionTokenKey + "=" + getTransactionToken();

            case STARTUP:
                return addBasicHost(URL_STARTUP);

            default:
                return "";
        }
    }

    /**
     * GET for the two status lookups and POST for everything else, including the default.
     */
    int getMethod() {

        switch (requestType) {

            case TRANSACTION_STATUS:
                return Request.Method.GET;

            case PARTNER_STATE:
                return Request.Method.GET;

            case APPLICATION_TOKEN:
                return Request.Method.POST;

            case RETRIEVE_SHOPS:
                return Request.Method.POST;

            case STARTUP:
                return Request.Method.POST;

            default:
                return Request.Method.POST;
        }
    }

    /**
     * Base64 of username:password in UTF-8; NO_WRAP keeps the header value on one line with no
     * trailing newline.
     */
    private String buildBasicAuth(String username, String password) {
        String clientCredentials = username + ":" + password;
        String credentialsBase64 = Base64.encodeToString(clientCredentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        return "Basic " + credentialsBase64;
    }

    /**
     * Asks the package manager whether any activity handles a VIEW intent on the SDK deep-link
     * URI; without a context it reports the app as not installed.
     */
    boolean isAppInstalled() {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bill://sdk"));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

    // Returns true when the device is not rooted.
    boolean isDeviceNotRooted(){
        // Runs RootBeer's root detection without the BusyBox check and inverts the result.
        RootBeer rootBeer = new RootBeer(context);
        return !rootBeer.isRootedWithoutBusyBoxCheck();
    }

    /**
     * Appends each non-null entry as key=value, URL-encoding the values but not the keys, and
     * removes it from the map. The caller's map is therefore left holding only its null-valued
     * entries. Parameter order follows HashMap iteration.
     */
    void startBillIntent(HashMap<String, String> parameters) {

        Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();

        StringBuilder deeplink = new StringBuilder("bill://sdk?");
        while (iterator.hasNext()) {
            Map.Entry<String, String> mapElement = iterator.next();
            if (mapElement.getValue() != null) {
                deeplink.append(mapElement.getKey()).append("=").append(Uri.encode(mapElement.getValue()));
                iterator.remove();
                if (iterator.hasNext()) {
                    deeplink.append("&");
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the stored context may be an application context rather than
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setData(Uri.parse(deeplink.toString()));
        getContext().startActivity(intent);
    }

    /**
     * Collects the names of missing or out-of-range fields for the current type into a
     * comma-separated list and only logs it; callers get no result back.
     */
    void validateParameters() {
        String params = "";

        switch (requestType) {
            case STARTUP:
                break;

            case APPLICATION_TOKEN:
                break;

            case PARTNER_STATE:
                if (!Validation.isNotEmpty(getPartnerId())) {
                    params = partnerIdKey;
                }
                break;

            case RETRIEVE_SHOPS:
                if (!Validation.isNotEmpty(getPartnerId())) {
                    params = Validation.appendParam(params, partnerIdKey);
                }
                if (!Validation.isNotEmpty(getVatCode())) {
                    params = Validation.appendParam(params, vatCodeKey);
                }
                // RETRIEVE_SHOPS also needs a positive amount and in-range, non-zero coordinates.
                if (!Validation.isPositive(getAmount())) {
                    params = Validation.appendParam(params, amountKey);
                }
                // invalidCoordinates returns the bad names as one string, so it is called once to
                // test and again to append.
                if (!Validation.invalidCoordinates(getLatitude(), getLongitude()).isEmpty()) {
                    params = Validation.appendParam(params, Validation.invalidCoordinates(getLatitude(), getLongitude()));
                }
                break;

            case TRANSACTION_STATUS:
                if (!Validation.isNotEmpty(getPartnerId())) {
                    params = Validation.appendParam(params, partnerIdKey);
                }
                if (!Validation.isNotEmpty(getTransactionToken())) {
                    params = Validation.appendParam(params, transactionTokenKey);
                }
                break;

            case OPEN_BILL_INTENT:
                if (!Validation.isNotEmpty(getTransactionToken())) {
                    params = Validation.appendParam(params, transactionTokenKey);
                }
                break;
        }

        if (!params.isEmpty()) {
            new SdkLogger("Invalid parameters: " + params);
        }
    }

    /**
     * Initialization counts as complete only with a context and a non-empty partner key, partner
     * id and client secret.
     */
    boolean isValid() {
        return getContext() != null &&
                Validation.isNotEmpty(getPartnerKey()) &&
                Validation.isNotEmpty(getPartnerId()) &&
                Validation.isNotEmpty(getClientSecret());
    }

    // True when opening Bill lacks the context or the transaction token.
    boolean hasInvalidParameters() {
        return getContext() == null || !Validation.isNotEmpty(getTransactionToken());
    }

    /**
     * Formats with two decimals in the Italian locale, then turns the decimal comma into a point;
     * 12.5f gives 12.50 and 1234.5f gives 1234.50.
     */
    static String formatAmount(float amount) {
        return String.format(Locale.ITALY, "%.02f", amount).replace(",", ".");
    }
}
