/*
 * Update states, each with a string value; NOTHING maps to NONE and the others to their own names.
 */
package it.ixmetor.bill.consumersdk;

enum UpdateStatus {
    SDK_NOT_SUPPORTED("SDK_NOT_SUPPORTED"),
    UPDATE_OPTIONAL("UPDATE_OPTIONAL"),
    NOTHING("NONE"),
    ERROR("ERROR");

    private String value;

    UpdateStatus(String updateStatus) {
        this.value = updateStatus;
    }
}
