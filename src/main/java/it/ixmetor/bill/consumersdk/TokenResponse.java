/*
 * Parses a token reply in its constructor and reports through the listener. A null reply, an
 * unreadable expires_in, or a null access_token, scope or token_type gives a generic error, as
 * does an expires_in of zero. Otherwise it builds an AccessToken and sends it to onAccessToken for
 * APPLICATION_TOKEN, or to onTokenRequest for any other type.
 */
package it.ixmetor.bill.consumersdk;

import org.json.JSONException;
import org.json.JSONObject;

class TokenResponse extends ResponseParser {

    TokenResponse(BillRequestListener billRequestListener, JSONObject response, RequestType.Type requestType) {

        super(response, billRequestListener);

        if (response == null) {
            billRequestListener.onResponse(BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR);
            return;
        }

        String accessToken = getString(response, "access_token");
        String scope = getString(response, "scope");
        String tokenType = getString(response, "token_type");

        // Zero stands for absent, so a missing key and an explicit 0 both fail the check below.
        int expiresIn = 0;
        if (response.has("expires_in")) {
            try {
                expiresIn = response.getInt("expires_in");
            } catch (JSONException e) {
                billRequestListener.onResponse(BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR);
                return;
            }
        }

        if (accessToken == null || scope == null || tokenType == null || expiresIn == 0) {
            billRequestListener.onResponse(BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR);
            return;
        }

        // These two fields are not checked for null.
        String grantType = getString(response, "grant_type");
        String tenantDomain = getString(response, "tenantDomain");

        AccessToken token = new AccessToken(accessToken, scope, tokenType, expiresIn, grantType, tenantDomain);

        switch (requestType) {
            case APPLICATION_TOKEN:
                billRequestListener.onAccessToken(token);
                break;

            default:
                billRequestListener.onTokenRequest(token, requestType);
        }
    }
}
