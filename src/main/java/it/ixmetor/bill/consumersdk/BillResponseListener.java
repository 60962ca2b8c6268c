package it.ixmetor.bill.consumersdk;

import android.support.annotation.NonNull;

public interface BillResponseListener {

    /**
     * onResponse called when the request finish.
     *
     * @param result Response from request
     */
    void onResponse(@NonNull BillConsumerSDKResponse result);
}
