/*
 * Turns a partner-status reply into one listener call: any error code gives
 * SDK_CONSUMER_GENERIC_ERROR, a "result" object becomes a PartnerInfo passed to onPartnerInfo, and
 * a reply with neither also gives the generic error.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR;

import org.json.JSONException;
import org.json.JSONObject;

class PartnerStatusResponse extends ResponseParser {

    PartnerStatusResponse(BillRequestListener delegate, JSONObject response) {
        super(response, delegate);
        if (getError() != null) {
            switch (getError().getCode()) {
                default:
                    delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                    break;
                case "DP_ECG.00.000.001":
                    delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
                    break;
            }
        }else if (response.has("result")) {
            try {
                JSONObject result = response.getJSONObject("result");
                String partnerStatus = getString(result, "partnerStatus");
                String applicationStatus = getString(result, "applicationStatus");
                String applicationType = getString(result, "applicationType");
                // applicationType must equal a RequesterType constant name exactly, because
                // valueOf is case-sensitive, else the generic error is reported; the two status
                // strings are null when their keys are absent.
                delegate.onPartnerInfo( new PartnerInfo(partnerStatus, applicationStatus, RequesterType.valueOf(applicationType)));
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
            }
        } else {
            delegate.onResponse(SDK_CONSUMER_GENERIC_ERROR);
        }
    }
}
