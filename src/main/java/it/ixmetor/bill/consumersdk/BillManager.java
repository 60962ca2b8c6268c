/*
 * Runs the SDK flow as one shared instance that is both the request handler and the listener for
 * its own requests, and forwards outcomes to the caller's BillResponseListener. start and resume
 * first obtain an access token, then a STARTUP update status, then ask for either the transaction
 * status or the partner status; the partner answer leads through onPartnerInfo to opening Bill or
 * fetching shops. startSdk instead sets startupPending, so the update status leads to
 * continueStart and openBill. The token, update status and statusOnly flag live in the base
 * classes and decide which branch each callback takes.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_BILL_OPENED;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_PARTNER_NOT_VALID;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_STARTUP_SDK_NOT_SUPPORTED;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_TRANSACTION_CANCELED;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_TRANSACTION_KO;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_TRANSACTION_OK;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_TRANSACTION_PENDING;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_TRANSACTION_TIMEOUT;

import java.util.ArrayList;
import java.util.HashMap;

class BillManager extends BillRequestHandler implements BillRequestListener {

    private static BillManager instance = null;

    /**
     * Creates the single instance on first use; every later call returns the same object and its
     * state.
     */
    static BillManager getInstance() {
        if (instance == null) instance = new BillManager();
        return instance;
    }

    private BillResponseListener listener = null;
    /**
     * Set by startSdk so the next onUpdateStatus goes back to startSdk, and through continueStart to
     * Bill, instead of requesting a status; continueStart clears it.
     */
    Boolean startupPending = false;

    void start(BillResponseListener callback) {
        this.listener = callback;
        // A missing or expired token restarts the chain from APPLICATION_TOKEN; onAccessToken then
        // requests STARTUP, and that status arrives in onUpdateStatus.
        if (super.getAccessTokenString() == null || isTokenExpired()) {
            sendRequest(RequestType.Type.APPLICATION_TOKEN);
        } else {
            handleStartupStatus(super.getUpdateStatus());
        }
    }

    void startSdk(BillResponseListener callback) {
        this.listener = callback;
        startupPending = true;
        // Without a stored update status, a STARTUP request is sent, and because startupPending is
        // set its answer, once stored, comes back here. SDK_NOT_SUPPORTED stops here; an optional
        // update is only logged.
        if (this.getUpdateStatus() == null) {
            sendRequest(RequestType.Type.STARTUP);
        } else if (super.getUpdateStatus() == UpdateStatus.SDK_NOT_SUPPORTED) {
            this.listener.onResponse(SDK_CONSUMER_STARTUP_SDK_NOT_SUPPORTED);
        } else if (super.getUpdateStatus() == UpdateStatus.UPDATE_OPTIONAL) {
            new SdkLogger("A new version of SDK Bill Consumer, is available.\nMore information at : [iOS and Android link]");
            continueStart();
        } else {
            continueStart();
        }
    }

    private void continueStart() {
        startupPending = false;
        // Invalid parameters give SDK_CONSUMER_GENERIC_ERROR; otherwise openBill runs with this
        // object as its listener.
        if (!hasInvalidParameters()) {
            super.openBill(this);
        } else {
            this.listener.onResponse(SDK_CONSUMER_GENERIC_ERROR);
        }
    }

    void resume(BillResponseListener callback) {
        this.listener = callback;
        if (super.getAccessTokenString() == null || isTokenExpired())
            sendRequest(RequestType.Type.APPLICATION_TOKEN);
        else handleStartupStatus(super.getUpdateStatus());
    }

    private void sendRequest(RequestType.Type requestType) {
        super.request(requestType, this);
    }

    /**
     * Only an applicationStatus of exactly "ACTIVE" reaches handleApplicationType; any other value
     * gives SDK_CONSUMER_PARTNER_NOT_VALID.
     */
    private void handlePartnerState(PartnerInfo partnerInfo) {
        switch (partnerInfo.getApplicationStatus()) {
            default:
                listener.onResponse(SDK_CONSUMER_PARTNER_NOT_VALID);
                break;
            case activeStatus:
                super.handleApplicationType(partnerInfo, this);
                break;
        }
    }

    private boolean isStartupInvalid(UpdateStatus ustatus){
        return (ustatus == null || ustatus == UpdateStatus.ERROR || ustatus == UpdateStatus.NOTHING);
    }

    /**
     * Only SDK_NOT_SUPPORTED stops the flow. Null, ERROR, NOTHING, UPDATE_OPTIONAL and every other
     * status go on to requestStatus, and an optional update first logs a line.
     */
    private void handleStartupStatus(UpdateStatus ustatus) {
        if(isStartupInvalid(ustatus)){
            requestStatus();
        }else if (ustatus == UpdateStatus.SDK_NOT_SUPPORTED) {
            listener.onResponse(SDK_CONSUMER_STARTUP_SDK_NOT_SUPPORTED);
        } else if (ustatus == UpdateStatus.UPDATE_OPTIONAL) {
            new SdkLogger("A new version of SDK Bill Consumer, is available.\nMore information at : [iOS and Android link]");
            requestStatus();
        } else {
            requestStatus();
        }
    }


    /*      CALLBACKS BODIES     */
    @Override
    public void onUpdateStatus(final UpdateStatus uStatus) {
        // The status is stored first, so a later start or resume with a valid token uses it
        // without a new STARTUP request. ERROR, NOTHING and null go straight to requestStatus;
        // other statuses go through handleStartupStatus.
        super.setUpdateStatus(uStatus);
        if (startupPending) startSdk(listener);
        else if(isStartupInvalid(uStatus)){
            requestStatus();
        } else {
            handleStartupStatus(uStatus);
        }
    }

    /**
     * statusOnly chooses between checking an existing transaction (TRANSACTION_STATUS, answered in
     * onBillInfo) and checking the partner (PARTNER_STATE, answered in onPartnerInfo).
     */
    private void requestStatus() {
        if (this.isStatusOnly()) sendRequest(RequestType.Type.TRANSACTION_STATUS);
        else sendRequest(RequestType.Type.PARTNER_STATE);
    }

    /*      WEBVIEW CALLBACKS      */

    @Override
    public void onBillOpened() {
        if (listener != null) listener.onResponse(SDK_CONSUMER_BILL_OPENED);
    }

    @Override
    public void onResponse(BillConsumerSDKResponse response) {
        // statusOnly is cleared before any response is forwarded, so the next flow checks the
        // partner again.
        if(this.isStatusOnly()) this.setStatusOnly(false);
        if (listener != null) listener.onResponse(response);
    }

    @Override
    public void onTimeout() {
        this.notifyEvent(WebViewEvent.TIMEOUT);
    }

    @Override
    public void onCancel() {
        this.notifyEvent(WebViewEvent.WEBVIEW_DESTROYED);
    }

    /**
     * The URL_CHANGED event sends nothing, so the outcome alone picks the code; an outcome other
     * than the three listed sends nothing.
     */
    @Override
    public void onPaymentResult(Outcome result){
        this.notifyEvent(WebViewEvent.URL_CHANGED);
        switch (result){
            case SUCCESS: listener.onResponse(SDK_CONSUMER_TRANSACTION_OK); break;
            case FAILURE: listener.onResponse(SDK_CONSUMER_TRANSACTION_KO); break;
            case CANCELED: listener.onResponse(SDK_CONSUMER_TRANSACTION_CANCELED); break;
        }
    }
    /*      VOLLEY CALLBACKS      */

    @Override
    public void onAccessToken(final AccessToken accessTokenObj) {
        super.setAccessToken(accessTokenObj);
        sendRequest(RequestType.Type.STARTUP);
    }

    /**
     * Sends the named request again through request, which checks the stored token before building
     * it.
     */
    @Override
    public void onTokenRequest(final AccessToken accessTokenObj, final RequestType.Type request) {
        super.request(request, this);
    }

    /**
     * partnerStatus must be exactly "ACTIVE" to go on to the applicationStatus check; anything
     * else reports SDK_CONSUMER_PARTNER_NOT_VALID.
     */
    @Override
    public void onPartnerInfo(PartnerInfo partnerInfo) {
       switch (partnerInfo.getPartnerStatus()) {
               default:
                    notifyPartnerNotValid();
                    break;
                case activeStatus:
                    handlePartnerState(partnerInfo);
                    break;
            }
    }
    public void notifyPartnerNotValid() {
        if (listener != null) listener.onResponse(SDK_CONSUMER_PARTNER_NOT_VALID);
    }

    /**
     * Only the first shop is used, and ShopListResponse calls onShops only with a non-empty list.
     * The amount goes through formatAmount, and the return callback is added when set.
     */
    @Override
    public void onShops(ArrayList<Shop> shops) {
        HashMap<String, String> params = new HashMap<>();
        params.put(amountKey, formatAmount(super.getAmount().floatValue()));
        params.put(shopKey, String.valueOf(shops.get(0).getId()));
        if (getCallback() != null)
            params.put(returnKey, getCallback());
        startBillIntent(params);
        listener.onResponse(SDK_CONSUMER_BILL_OPENED);
    }

    @Override
    public void onBillInfo(BillInfo transaction) {
        // COMPLETED maps to OK, LINKED and PENDING map to pending, EXPIRED maps to timeout, and
        // every other status maps to KO; statusOnly is cleared afterwards.
        switch (transaction.getStatus()) {
            default: listener.onResponse(SDK_CONSUMER_TRANSACTION_KO);
                break;
            case COMPLETED: listener.onResponse(SDK_CONSUMER_TRANSACTION_OK);
                break;
            case ERROR: listener.onResponse(SDK_CONSUMER_TRANSACTION_KO);
                break;
            case LINKED: listener.onResponse(SDK_CONSUMER_TRANSACTION_PENDING);
                break;
            case EXPIRED: listener.onResponse(SDK_CONSUMER_TRANSACTION_TIMEOUT);
                break;
            case FAILED: listener.onResponse(SDK_CONSUMER_TRANSACTION_KO);
                break;
            case CANCELLED: listener.onResponse(SDK_CONSUMER_TRANSACTION_KO);
                break;
            case PENDING: listener.onResponse(SDK_CONSUMER_TRANSACTION_PENDING);
                break;
            case DECLINED: listener.onResponse(SDK_CONSUMER_TRANSACTION_KO);
                break;
        }
        this.setStatusOnly(false);
    }

    /**
     * Reached from handleApplicationType for a MEDIATOR partner; the shop-list answer continues in
     * onShops.
     */
    @Override
    public void onRetrieveShops() {
        sendRequest(RequestType.Type.RETRIEVE_SHOPS);
    }

    /*      WEBVIEW OBSERVER     */
    public void notifyEvent(WebViewEvent event) {
        // WEBVIEW_DESTROYED gives SDK_CONSUMER_TRANSACTION_CANCELED, TIMEOUT gives
        // SDK_CONSUMER_TRANSACTION_TIMEOUT, and URL_CHANGED reports nothing.
        switch (event){
            default: listener.onResponse(SDK_CONSUMER_TRANSACTION_KO);
                break;
            case WEBVIEW_DESTROYED: listener.onResponse(SDK_CONSUMER_TRANSACTION_CANCELED);
                break;
            case TIMEOUT: listener.onResponse(SDK_CONSUMER_TRANSACTION_TIMEOUT);
                break;
            case URL_CHANGED: break;
        }
    }
}
