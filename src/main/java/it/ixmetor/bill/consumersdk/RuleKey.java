/*
 * Maps rule keys to the exact entry-key strings that applyEntry compares with equals.
 */
package it.ixmetor.bill.consumersdk;

enum RuleKey{
    SUGGEST("suggest"),
    SDK_VERSION("sdkVersion"),
    BLOCK_SDK("blockSdk");

    private String value;

    RuleKey(String value){
        this.value = value;
    }

    final String getValue(){
        return value;
    }
}
