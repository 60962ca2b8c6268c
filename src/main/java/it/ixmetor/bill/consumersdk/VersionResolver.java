/*
 * Turns a digit string plus a list of key/value entries into one UpdateStatus. resolve walks the
 * digits, and for every nonzero digit buildRule gathers the entries whose group equals that
 * digit's 1-based position. applyEntry copies recognised keys into a VersionRule, and
 * applyDefaults then assigns the rule's status by position. The lowest-ordered status among those
 * rules is returned.
 */
package it.ixmetor.bill.consumersdk;

import android.nfc.FormatException;

import java.util.ArrayList;
import java.util.Collections;

class VersionResolver {

    private String digits;
    private ArrayList<ValueMaskEntry> entries;


    VersionResolver(String digits, ArrayList<ValueMaskEntry> entries){
        this.digits = digits;
        this.entries = entries;
    }

    /**
     * resolve costruisce una regola per ogni cifra diversa da zero di DIGITS (posizione a partire da 1)
     * @return restituisce il valore di UpdateStatus con ordinale minore tra le regole costruite
     */

    UpdateStatus resolve() {
        ArrayList<VersionRule> rules = new ArrayList<>();

        // controlla numero di regole
        if(entries.size()==0)
            return UpdateStatus.NOTHING;

        // controlla DIGITS
        if (!digits.matches("[0-9]+"))
            return UpdateStatus.ERROR;

        int idx;
        int pos;
        // For digits "102", positions 1 and 3 are nonzero, so rules for groups 1 and 3 are built
        // and group 2 is skipped.
        for (pos = 0, idx = 1; pos < digits.length(); pos++, idx++) {
            if (digits.charAt(pos) != '0')
                rules.add(buildRule(entries, idx));
        }

        if(rules.size()==0)
            return UpdateStatus.NOTHING;
        else{
            // Sorting by enum order leaves the lowest status first; in the "102" example it
            // compares group 1's SDK_NOT_SUPPORTED or ERROR against group 3's NOTHING.
            Collections.sort(rules, (u1, u2) -> u1.getResult().compareTo(u2.getResult()));
            return rules.get(0).getResult();
        }
    }

    private VersionRule buildRule(ArrayList<ValueMaskEntry> entries, int idx) {
        VersionRule rule = new VersionRule(idx);
        for (ValueMaskEntry entry : entries) {
            // A group that is not a decimal integer makes parseInt throw NumberFormatException,
            // which propagates out of resolve.
            if (Integer.parseInt(entry.getGroup()) == idx)
                applyEntry(entry, rule);
        }
        return applyDefaults(rule);
    }

    private void applyEntry(ValueMaskEntry entry, VersionRule dest) {
        //applicazione della regola
        if (entry.getKey().equals(RuleKey.SUGGEST.getValue())) {
            try {
                dest.setSuggest(entry.getValue());
            } catch (FormatException e) {
                dest.setResult(UpdateStatus.ERROR);
            }
        } else if (entry.getKey().equals(RuleKey.BLOCK_SDK.getValue())) {
            try {
                dest.setBlockSdk(entry.getValue());
            } catch (FormatException e) {
                dest.setResult(UpdateStatus.ERROR);
            }
        } else if (entry.getKey().equals(RuleKey.SDK_VERSION.getValue())) {
            dest.setSdkVersion(entry.getValue());
        }
    }


    private VersionRule applyDefaults(VersionRule rule) {
        // An ERROR set by a malformed suggest or blockSdk value is kept, skipping the positional
        // defaults below.
        if(rule.getResult()!=null && rule.getResult()== UpdateStatus.ERROR){
            return rule;
        }

        switch (rule.getIndex()){
            case 1:
                if(rule.getSdkVersion()==null || rule.getSdkVersion().trim().isEmpty()) {
                    rule.setResult(UpdateStatus.ERROR);
                }else {
                    rule.setResult(UpdateStatus.SDK_NOT_SUPPORTED);
                }
                break;
            case 2:
                rule.setResult(UpdateStatus.UPDATE_OPTIONAL);
                break;
            default:
                rule.setResult(UpdateStatus.NOTHING);
                break;
        }
        return rule;
    }

}
