/*
 * Holds one entry of a startup reply's "list": the group is the valueMaskid, the 1-based position
 * of the valueMask digit that the entry belongs to.
 */
package it.ixmetor.bill.consumersdk;

class ValueMaskEntry {
    private String group;
    private String key;
    private String value;

    ValueMaskEntry(String group, String key, String value) {
        this.group = group;
        this.key = key;
        this.value = value;
    }

    String getGroup() {
        return group;
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }
}
