/*
 * Holds a transaction-status reply; BillManager maps its PaymentStatus to a response code.
 */
package it.ixmetor.bill.consumersdk;

import java.util.Calendar;

/**
 * Every field is set once by the constructor and never changed here, and getStatus is the only
 * accessor.
 */
class BillInfo {
    private float amount;
    private PaymentStatus status;
    private Calendar validUntil;
    private String partnerName;
    private String partnerImage;

    BillInfo(float amount, PaymentStatus status, Calendar validUntil, String partnerName, String partnerImage) {
        this.amount = amount;
        this.status = status;
        this.validUntil = validUntil;
        this.partnerName = partnerName;
        this.partnerImage = partnerImage;
    }

    /**
     * BillManager.onBillInfo switches on this value, so it must not be null: a switch on a null
     * enum throws NullPointerException.
     */
    PaymentStatus getStatus() {
        return status;
    }
}
