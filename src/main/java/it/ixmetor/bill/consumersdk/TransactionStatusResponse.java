/*
 * Turns a transaction-status reply into onBillInfo when the result passes validation, or into an
 * error code otherwise. Error replies always give SDK_CONSUMER_GENERIC_STATUS_ERROR, whatever code
 * they carry, and a reply without "error" or "result" gives SDK_CONSUMER_GENERIC_ERROR.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR;
import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_STATUS_ERROR;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class TransactionStatusResponse extends ResponseParser {

    TransactionStatusResponse(BillRequestListener delegate, JSONObject response) {
        super(response, delegate);
        if (getError() != null) {
            switch (getError().getCode()) {
                default:
                    delegate.onResponse(SDK_CONSUMER_GENERIC_STATUS_ERROR);
                    break;
                case "DP_ECG.00.004.001":
                case "DP_ECG.01.004.001":
                case "DP_ECG.01.004.002":
                case "DP_ECG.04.004.001":
                    delegate.onResponse(SDK_CONSUMER_GENERIC_STATUS_ERROR);
                    break;
            }
        }else if (response.has("result")) {
            try {
                JSONObject result = response.getJSONObject("result");
                float amount = getFloat(result, "amount");
                // "status" must equal a PaymentStatus constant name exactly for valueOf to
                // succeed, else the generic error is reported.
                PaymentStatus status = PaymentStatus.valueOf(getString(result, "status"));
                Calendar validUntil = getDate(result, "tokenExpirationDate");
                String partnerName = getString(result, "partnerName");
                String partnerImage = getString(result, "partnerImage");
                // All four checks must pass. An "amount" of "0" or a missing one (-1), status
                // ERROR, an unparseable "tokenExpirationDate" or a missing "partnerName" each give
                // SDK_CONSUMER_GENERIC_ERROR; only "partnerImage" may be null.
                if (amount > 0 && status != PaymentStatus.ERROR && validUntil != null && partnerName != null)
                    delegate.onBillInfo(new BillInfo(amount, status, validUntil, partnerName, partnerImage));
                else
                    delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
            }
        } else {
            delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
        }
    }
}
