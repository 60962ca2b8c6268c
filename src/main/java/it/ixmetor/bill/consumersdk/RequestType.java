/*
 * Kinds of request that BillRequest switches on to build each call.
 */
package it.ixmetor.bill.consumersdk;

interface RequestType {
    enum Type {
        STARTUP,
        APPLICATION_TOKEN,
        PARTNER_STATE,
        RETRIEVE_SHOPS,
        TRANSACTION_STATUS,
        OPEN_BILL_INTENT
    }
}
