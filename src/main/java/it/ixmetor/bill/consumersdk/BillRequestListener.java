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

    void onTokenRequest(AccessToken accessToken, RequestType.Type type);

    void onUpdateStatus(UpdateStatus updateStatus);

    void onTransaction(PartnerInfo partnerInfo);

    void onShops(ArrayList<Shop> shops);

    void onBillInfo(BillInfo billInfo);

    void onSuccess();

    void onClose();

    void onCancel();

    void onTimeout();

    void onPaymentResult(Outcome paymentResult);
}
