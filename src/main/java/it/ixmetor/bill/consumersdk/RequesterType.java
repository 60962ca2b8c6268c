/*
 * Requester kinds with a string label; ERROR carries an empty label.
 */
package it.ixmetor.bill.consumersdk;

enum RequesterType {
    MEDIATOR("MEDIATOR"),
    PARTNER("PARTNER"),
    ERROR("");

    private String label;

    RequesterType(String type) {
        this.label = type;
    }
}
