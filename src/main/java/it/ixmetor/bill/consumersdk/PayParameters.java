/*
 * Bundle keys a caller uses to pass payment data to pay; value() returns the key string, which
 * equals the constant's name.
 */
package it.ixmetor.bill.consumersdk;

/**
 * Parameters in request information
 */
public enum PayParameters {
    VAT_CODE("VAT_CODE"),
    AMOUNT("AMOUNT"),
    LONGITUDE("LONGITUDE"),
    LATITUDE("LATITUDE"),
    TIMEOUT("TIMEOUT"),
    CALLBACK("CALLBACK"),
    TRANSACTION_TOKEN("TRANSACTION_TOKEN"),
    TRANSACTION_TOKEN_ONLY("TRANSACTION_TOKEN_ONLY");

    private String value;

    PayParameters(String requestParam) {
        this.value = requestParam;
    }

    public String value() {
        return this.value;
    }
}
