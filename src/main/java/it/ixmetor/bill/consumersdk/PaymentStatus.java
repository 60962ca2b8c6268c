/*
 * Lists payment states, each paired with its matching text except ERROR, which has null.
 */
package it.ixmetor.bill.consumersdk;

enum PaymentStatus {
    PENDING("PENDING"),
    EXPIRED("EXPIRED"),
    LINKED("LINKED"),
    CANCELLED("CANCELLED"),
    DECLINED("DECLINED"),
    COMPLETED("COMPLETED"),
    FAILED("FAILED"),
    ERROR(null);

    private String value;

    PaymentStatus(String value){
        this.value = value;
    }
}
