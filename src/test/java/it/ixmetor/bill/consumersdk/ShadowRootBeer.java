package it.ixmetor.bill.consumersdk;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's root state: RootBeer says "rooted" on any machine with su on its PATH. */
@Implements(RootBeer.class)
public class ShadowRootBeer {
    static boolean rooted;

    @Implementation
    protected boolean isRootedWithoutBusyBoxCheck() {
        return rooted;
    }
}
