/*
 * Holds the settings parsed for one rule group and the UpdateStatus later computed for it. The
 * boolean setters accept only the exact strings "true" and "false" and signal anything else with
 * FormatException.
 */
package it.ixmetor.bill.consumersdk;

import android.nfc.FormatException;

import java.io.Serializable;

class VersionRule implements Serializable {
    private static final long serialVersionUID = -4249633264253602166L;

    private boolean suggest = false;
    private boolean blockSdk = false;
    private String sdkVersion = null;
    private int index = 0;

    private UpdateStatus result; //esito calcolato per la regola

    /**
     * The group number is the 1-based position of a digit, and it is compared against each entry's
     * group.
     */
    VersionRule(int group){
        this.index = group;
    }

    int getIndex() {
        return index;
    }

    /**
     * Matching is case-sensitive, so "True" or " true" throws FormatException, and a null value
     * throws NullPointerException from the string switch.
     */
    void setSuggest(String value) throws FormatException {
        switch (value){
            case "true":
                this.suggest = true;
                break;
            case "false":
                this.suggest = false;
                break;
            default:
                throw new FormatException("Invalid format");
        }
    }

    void setResult(UpdateStatus eval) {
        this.result = eval;
    }

    UpdateStatus getResult() {
        return result;
    }

    void setBlockSdk(String value) throws FormatException {
        switch (value){
            case "true":
                this.blockSdk = true;
                break;
            case "false":
                this.blockSdk = false;
                break;
            default:
                throw new FormatException("Invalid format");
        }
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
