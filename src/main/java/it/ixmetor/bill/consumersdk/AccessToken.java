/*
 * Holds a token that TokenResponse parses, and fixes its absolute expiry when it is built.
 * isExpired compares the clock with that expiry, and getBearerHeader builds the Authorization
 * value from the token.
 */
package it.ixmetor.bill.consumersdk;

class AccessToken {

    // Attributes
    private String accessToken;
    private String scope;
    private String tokenType;
    private int expiresIn;
    /**
     * Epoch milliseconds, set once in the constructor from the clock plus expiresIn seconds.
     */
    private long expiresAt = 0;
    private String grantType;
    private String tenantDomain;

    AccessToken(String accessToken, String scope, String tokenType, int expiresIn, String grantType, String tenantDomain) {
        this.accessToken = accessToken;
        this.scope = scope;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.grantType = grantType;
        this.tenantDomain = tenantDomain;
        // Example: expiresIn 3600 at clock time t gives expiresAt t + 3,600,000 ms.
        this.expiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    String getAccessToken() {
        return accessToken;
    }

    String getBearerHeader() {
        return "Bearer " + accessToken;
    }

    boolean isExpired() {
        return System.currentTimeMillis() > expiresAt;
    }
}
