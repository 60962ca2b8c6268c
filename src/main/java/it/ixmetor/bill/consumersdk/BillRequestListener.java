/*
 * The callback contract through which the token parser and the checkout screen report results. It
 * covers generic responses, tokens, update status, partner, shop and bill data, and payment
 * outcomes, timeouts and cancels. It extends Serializable.
 */
package it.ixmetor.bill.consumersdk;

import java.io.Serializable;
import java.util.ArrayList;

interface BillRequestListener extends Serializable {

    /**
     * onResponse called when the request finish.
     *
     * @param result Response from request
     */
    void onResponse(BillConsumerSDKResponse result);

    void onAccessToken(AccessToken accessToken);

    /**
     * Receives a token fetched for any request type other than APPLICATION_TOKEN, together with
     * that type.
     */
    void onTokenRequest(AccessToken accessToken, RequestType.Type type);

    void onUpdateStatus(UpdateStatus updateStatus);

    void onPartnerInfo(PartnerInfo partnerInfo);

    void onShops(ArrayList<Shop> shops);

    void onBillInfo(BillInfo billInfo);

    void onTimeout();

    void onRetrieveShops();

    void onCancel();

    void onBillOpened();

    void onPaymentResult(Outcome paymentResult);
}
