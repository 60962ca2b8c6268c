/*
 * Builds, sends and answers the SDK's Volley requests, and opens Bill either as an external intent
 * or in the SDK's web view. request chooses a string or a JSON request for the given type, and
 * each response goes to the matching response parser, which reports back through the stored
 * requestListener. The URL, headers and body come from the BillRequest base class, which
 * setRequestType and validateParameters prepare first. handleApplicationType and openBill decide
 * how Bill is launched once the partner data is known.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_BILL_INSTALLATION_NOT_VALID;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_SHOP_ERROR;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_STATUS_ERROR;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import it.ixmetor.bill.consumersdk.RequestType.Type;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BillRequestHandler extends BillRequest {
    /**
     * Listener for every response and error of the current flow; each request or openBill call
     * replaces it, so replies to an earlier request reach the newest listener.
     */
    private BillRequestListener requestListener;

    void request(Type requestType, BillRequestListener callback) {
        this.requestListener = callback;
        // With an expired token and any other type, a nested call enqueues only an
        // APPLICATION_TOKEN request; its answer reaches onAccessToken, which starts the chain
        // again from STARTUP.
        if (isTokenExpired() && requestType != Type.APPLICATION_TOKEN) {
            request(Type.APPLICATION_TOKEN, requestListener);
            return;
        }
        // These run before the request object is created, because the constructors below call
        // getMethod and buildUrl at once.
        setRequestType(requestType);
        validateParameters();
        Request request = null;
        // APPLICATION_TOKEN, PARTNER_STATE and TRANSACTION_STATUS go out as a StringRequest with a
        // hand-built body; STARTUP, RETRIEVE_SHOPS and any other type use a JsonObjectRequest.
        switch (requestType) {
            default:
                request = createJsonRequest(requestType);
                break;
            case APPLICATION_TOKEN:
            case PARTNER_STATE:
            case TRANSACTION_STATUS:
                request = createStringRequest(requestType);
                break;
        }
        enqueue(super.getContext(), request);
    }

    private Request createStringRequest(Type requestType) {
        return new StringRequest(getMethod(), buildUrl(),
                (String response) -> {
                    // The reply text is parsed into a JSONObject here, and text that is not a JSON
                    // object gives SDK_CONSUMER_GENERIC_ERROR. Each parser reports through
                    // requestListener from its constructor, so the created object is not kept.
                    try {
                        switch (requestType) {
                            case PARTNER_STATE:
                                new PartnerStatusResponse(requestListener, new JSONObject(response));
                                break;
                            case TRANSACTION_STATUS:
                                new TransactionStatusResponse(requestListener, new JSONObject(response));
                                break;
                            case APPLICATION_TOKEN:
                                new TokenResponse(requestListener, new JSONObject(response), requestType);
                                break;
                            case RETRIEVE_SHOPS:
                                new ShopListResponse(requestListener, new JSONObject(response));
                                break;
                            default:
                                requestListener.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                                break;
                        }
                    } catch (JSONException e) {
                        requestListener.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                    }
                },
                (VolleyError error) -> {
                    // Network and HTTP failures map to a code for each type: status checks get
                    // SDK_CONSUMER_GENERIC_STATUS_ERROR, shop lists get
                    // SDK_CONSUMER_GENERIC_SHOP_ERROR, and everything else gets the generic error.
                    switch (requestType) {
                        case TRANSACTION_STATUS:
                            requestListener.onResponse(SDK_CONSUMER_GENERIC_STATUS_ERROR);
                            break;
                        case RETRIEVE_SHOPS:
                            requestListener.onResponse(SDK_CONSUMER_GENERIC_SHOP_ERROR);
                            break;
                        default:
                            requestListener.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                            break;
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                try {
                    // A null buildBody result sends no body; otherwise the text is sent as UTF-8
                    // bytes.
                    return buildBody() == null ? null : buildBody().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", buildBody(), "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }

            @Override
            public Map<String, String> getParams() {
                return null;
            }
        };
    }

    private Request createJsonRequest(Type requestType) {
        return new JsonObjectRequest(getMethod(), buildUrl(), buildJsonBody(),
                (JSONObject response) -> {
                    switch (requestType) {
                        case TRANSACTION_STATUS:
                            new TransactionStatusResponse(requestListener, response);
                            break;
                        case PARTNER_STATE:
                            new PartnerStatusResponse(requestListener, response);
                            break;
                        case STARTUP:
                            new StartupResponse(requestListener, response);
                            break;
                        case RETRIEVE_SHOPS:
                            new ShopListResponse(requestListener, response);
                            break;
                        default:
                            requestListener.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                            break;
                    }
                },
                (VolleyError error) -> {
                    // A failed STARTUP request is reported as UpdateStatus.ERROR through
                    // onUpdateStatus, not as an SDK response code, so the startup flow still goes
                    // on.
                    switch (requestType) {
                        case STARTUP:
                            requestListener.onUpdateStatus(UpdateStatus.ERROR);
                            break;
                        default:
                            requestListener.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                            break;
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                return null;
            }
        };
    }

    /**
     * Launches Bill through the base class, then calls onBillOpened on requestListener, which
     * BillManager turns into SDK_CONSUMER_BILL_OPENED.
     */
    private void startBillWithParams(HashMap<String, String> params) {
        super.startBillIntent(params);
        requestListener.onBillOpened();
    }

    /**
     * PARTNER opens Bill directly. MEDIATOR calls onRetrieveShops, which BillManager answers with a
     * shop-list request, only when isAppInstalled and isDeviceNotRooted both return true; otherwise
     * it reports SDK_CONSUMER_BILL_INSTALLATION_NOT_VALID. Any other type gives the generic error.
     */
    void handleApplicationType(PartnerInfo partnerInfo, BillRequestListener callback) {
        switch (partnerInfo.getApplicationType()) {
            case PARTNER:
                openBill(callback);
                break;
            case MEDIATOR:
                if (isAppInstalled()) {
                    if (isDeviceNotRooted())
                        callback.onRetrieveShops();
                    else
                        callback.onResponse(SDK_CONSUMER_BILL_INSTALLATION_NOT_VALID);
                } else {
                    callback.onResponse(SDK_CONSUMER_BILL_INSTALLATION_NOT_VALID);
                }
                break;
            default:
                callback.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                break;
        }
    }

    /**
     * Takes over the listener and prepares the OPEN_BILL_INTENT parameters. When isAppInstalled
     * and isDeviceNotRooted both return true, Bill starts by intent with the transaction token and,
     * if set, the return callback; in every other case the web view opens.
     */
    protected void openBill(BillRequestListener callback) {
        this.requestListener = callback;
        setRequestType(Type.OPEN_BILL_INTENT);
        validateParameters();

        if (isAppInstalled()) {
            if (isDeviceNotRooted()) {
                HashMap<String, String> intentParams = new HashMap<>();
                intentParams.put(tokenKey, getTransactionToken());
                if (getCallback() != null)
                    intentParams.put(returnKey, getCallback());
                startBillWithParams(intentParams);
            } else {
                openWebView();
            }
        } else {
            openWebView();
        }
    }

    /**
     * With no context set, nothing opens and nothing is reported. The WebViewActivity instance
     * only supplies its class for the Intent. FLAG_ACTIVITY_NEW_TASK is required when the context
     * is not an Activity. The token and the timeout travel as extras.
     */
    private void openWebView() {
        if (getContext() != null) {
            WebViewActivity webview = new WebViewActivity(requestListener);
            Intent intent = new Intent(getContext(), webview.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putString(tokenKey, getTransactionToken());
            b.putInt(timeoutKey, getTimeout());
            intent.putExtras(b);
            getContext().startActivity(intent);
        }
    }
}
