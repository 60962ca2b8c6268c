/*
 * Builds a VersionResolver from a mask and entries and checks the one UpdateStatus it resolves to.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.UpdateStatus.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class VersionResolverTest {

    /** Each entry is "valueMaskid:key:value". */
    private static UpdateStatus resolve(String valueMask, String... entries) {
        ArrayList<ValueMaskEntry> list = new ArrayList<>();
        for (String entry : entries) {
            // Splitting on ':' means no value here may hold a colon, and each entry needs all
            // three parts.
            String[] parts = entry.split(":");
            list.add(new ValueMaskEntry(parts[0], parts[1], parts[2]));
        }
        return new VersionResolver(valueMask, list).resolve();
    }

    @Test
    public void eachSetDigitRulesByItsPositionAndTheLowestStatusWins() {
        // Under "01" only the second digit is set, so entry 2 decides. "11" also brings in entry
        // 1, whose result prevails. "10" points the first digit at a suggest entry, which gives
        // ERROR.
        assertEquals(UPDATE_OPTIONAL, resolve("01", "1:sdkVersion:1.0.7", "2:suggest:true"));
        assertEquals(SDK_NOT_SUPPORTED, resolve("11", "1:sdkVersion:1.0.7", "2:suggest:true"));
        assertEquals(NOTHING, resolve("001", "3:suggest:true"));
        assertEquals(ERROR, resolve("10", "1:suggest:true"));
    }

    @Test
    public void malformedSuggestOrBlockSdkGivesError() {
        assertEquals(ERROR, resolve("01", "2:suggest:yes"));
        assertEquals(ERROR, resolve("01", "2:blockSdk:TRUE"));
    }

    @Test
    public void aMaskOfOtherThanDigitsGivesErrorAndAllZerosNothing() {
        // One non-digit spoils the whole mask, while all zeros consult no entry.
        assertEquals(ERROR, resolve("1x", "1:sdkVersion:1.0.7"));
        assertEquals(NOTHING, resolve("00", "1:sdkVersion:1.0.7", "2:suggest:true"));
    }
}
