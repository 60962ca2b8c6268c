/*
 * Holds the request constants and every consumer parameter that BillRequest reads: partner
 * credentials, payment data, the current request type and the cached access token. The partner key
 * and transaction token go to setHost raw, before their environment suffixes are stripped. setHost
 * therefore sees the suffixed value, while the field keeps the bare one. Switching to a different
 * bare partner key drops the cached token.
 */
package it.ixmetor.bill.consumersdk;

class BillRequestBase extends SdkBase {

    /**
     * Keys and fixed values used by BillRequest to build form, JSON and header payloads.
     */
    final String grantTypeKey = "grant_type";
    final String tenantDomainKey = "tenantDomain";
    final String tenantDomainValue = "cpaas.dcpp";
    final String clientCredentialsGrant = "client_credentials";
    final String contentTypeKey = "Content-Type";
    final String jsonMimeType = "application/json";
    final String formMimeType = "application/x-www-form-urlencoded";

    final String authorizationKey = "Authorization";
    final String amountKey = "amount";
    final String vatCodeKey = "vatCode";
    final String shopKey = "shop";
    final String latitudeKey = "latitude";
    final String longitudeKey = "longitude";
    final String partnerIdKey = "partnerId";
    final String coordKey = "coord";
    final String returnKey = "return";
    final String tokenKey = "token";
    final String transactionTokenKey = "transactionToken";
    final String timeoutKey = "timeout";
    final String activeStatus = "ACTIVE";

    final String installedVersionKey = "installedMappVersion";
    final String osVersionKey = "osVersion";
    final String osNameKey = "osName";
    final String androidValue = "Android";
    final String appKey = "app";
    final String spValue = "SP";

    // Consumer Parameters
    private String partnerId;
    /**
     * Stored without its environment suffix; see setPartnerKey.
     */
    private String partnerKey;
    private String clientSecret;
    private String vatCode;
    /**
     * Boxed, so each of these stays null until its setter is called.
     */
    private Float amount;
    private Double longitude;
    private Double latitude;
    private String transactionToken;
    private int timeout;
    private String callback;
    private boolean statusOnly = false;
    private UpdateStatus updateStatus = null;

    /**
     * Selects the endpoint, verb, headers, body and validation rules in BillRequest; set it before
     * building a request.
     */
    RequestType.Type requestType;
    private AccessToken accessToken;

    /**
     * Per-request timeout passed to Volley's retry policy: 30,000 ms.
     */
    int requestTimeoutMillis = 30 * 1000;

    void setRequestType(RequestType.Type requestType) {
        this.requestType = requestType;
    }

    /**
     * Strips -LOCAL, -TEST, -PREPROD and -EXTERNAL from both the old and the new key before
     * comparing them. Moving from ABC to ABC-TEST therefore keeps the token, while a different
     * bare key clears it. The first call, with no old key, never clears the token, and partnerKey
     * must not be null.
     */
    void setPartnerKey(String partnerKey) {
        super.setHost(partnerKey);

        if (this.partnerKey != null) {
            this.partnerKey = this.partnerKey.replace("-LOCAL", "");
            this.partnerKey = this.partnerKey.replace("-TEST", "");
            this.partnerKey = this.partnerKey.replace("-PREPROD", "");
            this.partnerKey = this.partnerKey.replace("-EXTERNAL", "");
        }

        String newPartnerKey = partnerKey;
        newPartnerKey = newPartnerKey.replace("-LOCAL", "");
        newPartnerKey = newPartnerKey.replace("-TEST", "");
        newPartnerKey = newPartnerKey.replace("-PREPROD", "");
        newPartnerKey = newPartnerKey.replace("-EXTERNAL", "");

        if (this.partnerKey != null && !this.partnerKey.equals(newPartnerKey)) {
            this.setAccessToken(null);
        }

        this.partnerKey = newPartnerKey;
    }

    void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    void setVatCode(String vatCode) {
        this.vatCode = vatCode;
    }

    void setAmount(Float amount) {
        this.amount = amount;
    }

    void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    void setCallback(String callback) {
        this.callback = callback;
    }

    String getPartnerKey() {
        return partnerKey;
    }

    String getPartnerId() {
        return partnerId;
    }

    String getVatCode() {
        return vatCode;
    }

    Double getLongitude() {
        return longitude;
    }

    Double getLatitude() {
        return latitude;
    }

    String getCallback() {
        return callback;
    }

    String getClientSecret() {
        return clientSecret;
    }

    void setAccessToken(AccessToken token) {
        this.accessToken = token;
    }

    AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Returns null when no token is cached.
     */
    String getAccessTokenString() {
        if (accessToken == null) {
            return null;
        }

        return accessToken.getAccessToken();
    }

    /**
     * A missing token reports false here; only getAccessToken shows whether a token is missing.
     */
    boolean isTokenExpired() {
        if (accessToken == null) {
            return false;
        }

        return accessToken.isExpired();
    }

    Float getAmount() {
        return amount;
    }

    String getTransactionToken() {
        return transactionToken;
    }

    /**
     * A null token is stored as null and skips setHost. Any other value reaches setHost with its
     * suffix, and the field keeps it stripped: T1-PREPROD is stored as T1.
     */
    void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;

        if (this.transactionToken != null) {
            super.setHost(this.transactionToken);
            this.transactionToken = this.transactionToken.replace("-LOCAL", "");
            this.transactionToken = this.transactionToken.replace("-TEST", "");
            this.transactionToken = this.transactionToken.replace("-PREPROD", "");
            this.transactionToken = this.transactionToken.replace("-EXTERNAL", "");
        }
    }

    int getTimeout() {
        return timeout;
    }

    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    boolean isStatusOnly() {
        return statusOnly;
    }

    void setStatusOnly(boolean statusOnly) {
        this.statusOnly = statusOnly;
    }

    protected UpdateStatus getUpdateStatus() {
        return this.updateStatus;
    }

    protected void setUpdateStatus(UpdateStatus newValue) {
        this.updateStatus = newValue;
    }
}
