package it.ixmetor.bill.consumersdk;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class BillConsumerSDK implements RequestType {

    @Nullable
    private static BillConsumerSDK instance = null;

    /**
     * Gets the BillConsumerSDK library instance (Singleton)
     *
     * @return An instance of this library
     */
    @NonNull
    public static BillConsumerSDK getInstance() {
        if (instance == null) {
            instance = new BillConsumerSDK();
        }
        return instance;
    }

    /**
     * Set the necessary parameters for SDK Initialization
     *
     * @param context         The current application context
     * @param partnerID        The Partner Id
     * @param partnerKey       The Partner Key
     * @param partnerSecret    The Partner Secret
     */
    public void set(@NonNull Context context,
                    @NonNull String partnerID,
                    @NonNull String partnerKey,
                    @NonNull String partnerSecret) {
        BillManager.getInstance().setContext(context);
        BillManager.getInstance().setPartnerKey(partnerKey);
        BillManager.getInstance().setPartnerId(partnerID);
        BillManager.getInstance().setClientSecret(partnerSecret);

        if (!BillManager.getInstance().isValid()) {
            new SdkLogger("Missing SDK parameters");
        }
    }

    /**
     * Set the Context parameters for SDK Initialization
     *
     * @param context The current application context
     */
    public void setContext(@NonNull Context context) {
        BillManager.getInstance().setContext(context);

        if (BillManager.getInstance().getContext() == null) {
            new SdkLogger("Missing SDK parameter");
        }
    }

    /**
     * Pay a transaction with bill
     *
     * @param parameters             Pay Service Parameters
     * @param billResponseListener The callback class
     */
    public void pay(@NonNull Bundle parameters,
                    @NonNull BillResponseListener billResponseListener) {

        BillManager.getInstance().setVatCode(parameters.getString(PayParameters.VAT_CODE.value()));
        BillManager.getInstance().setAmount(parameters.getFloat(PayParameters.AMOUNT.value()));
        BillManager.getInstance().setLongitude(parameters.getDouble(PayParameters.LONGITUDE.value()));
        BillManager.getInstance().setLatitude(parameters.getDouble(PayParameters.LATITUDE.value()));
        BillManager.getInstance().setTransactionToken(parameters.getString(PayParameters.TRANSACTION_TOKEN.value()));
        BillManager.getInstance().setTimeout(parameters.getInt(PayParameters.TIMEOUT.value(), 1800000));
        BillManager.getInstance().setCallback(parameters.getString(PayParameters.CALLBACK.value()));
        String transactionToken = parameters.getString(PayParameters.TRANSACTION_TOKEN_ONLY.value());
        if (transactionToken != null) {
            BillManager.getInstance().setTransactionToken(transactionToken);
            BillManager.getInstance().startSdk(billResponseListener);
        } else {
            BillManager.getInstance().start(billResponseListener);
        }


    }

    /**
     * Get the Transaction Status after a Pay Service Request
     *
     * @param partnerID           The Partner Id
     * @param transactionToken      The given Transaction Token
     * @param billResponseListener   The callback class
     */
    public void transactionStatus(@NonNull String partnerID,
                                  @NonNull String transactionToken,
                                  @NonNull BillResponseListener billResponseListener) {

        BillManager.getInstance().setPartnerId(partnerID);
        BillManager.getInstance().setTransactionToken(transactionToken);
        BillManager.getInstance().setStatusOnly(true);
        BillManager.getInstance().resume(billResponseListener);

    }

}
