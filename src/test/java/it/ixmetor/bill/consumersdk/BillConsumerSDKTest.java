/*
 * Drives BillConsumerSDK through set, setContext, pay and transactionStatus as an app would,
 * against the stub server that BillTestBase starts, and checks each listener answer or started
 * Intent. Every test depends on BillTestBase.resetSdk clearing the shared BillManager, and on the
 * partners and tokens in the server's data file.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.*;
import static it.ixmetor.bill.consumersdk.PayParameters.TRANSACTION_TOKEN;
import static it.ixmetor.bill.consumersdk.PayParameters.TRANSACTION_TOKEN_ONLY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

/** The SDK's jobs, through its public calls as an app makes them, against the stand-in services. */
public class BillConsumerSDKTest extends BillTestBase {

    /**
     * Returns the first answer to transactionStatus, or null when none comes within BillTestBase's
     * 10-second wait.
     */
    private BillConsumerSDKResponse status(String partnerId, String transactionToken) {
        sdk.transactionStatus(partnerId, transactionToken, listener);
        return answer();
    }

    @Test
    public void setUpStripsTheMarkerAndAWrongSecretIsRefused() {
        sdk.set(context, "P001", "partner-key-001-LOCAL", "wrong-secret");
        assertEquals(SDK_CONSUMER_GENERIC_ERROR, status("P001", "tok-pending-001-LOCAL"));

        // The same key with the right secret must recover after the refused call, and the pending
        // token then reads as SDK_CONSUMER_TRANSACTION_PENDING.
        sdk.set(context, "P001", "partner-key-001-LOCAL", "partner-secret-001");
        assertEquals(SDK_CONSUMER_TRANSACTION_PENDING, status("P001", "tok-pending-001-LOCAL"));
    }

    @Test
    public void partnerPaymentOpensTheWebViewOrTheBillApp() throws Exception {
        sdk.set(context, "P001", "partner-key-001-LOCAL", "partner-secret-001");
        sdk.pay(payment(TRANSACTION_TOKEN, "tok-pending-001-LOCAL", VAT), listener);
        Intent webView = started();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("tok-pending-001", webView.getStringExtra("token"));
        assertEquals(60000, webView.getIntExtra("timeout", 0));
        assertEquals(0, answers.size());

        installBillApp();
        sdk.pay(payment(TRANSACTION_TOKEN, "tok-pending-001-LOCAL", VAT), listener);
        Uri deepLink = started().getData();
        assertEquals("bill://sdk", deepLink.getScheme() + "://" + deepLink.getAuthority());
        assertEquals("tok-pending-001", deepLink.getQueryParameter("token"));
        assertEquals("shop://back", deepLink.getQueryParameter("return"));
        assertEquals(SDK_CONSUMER_BILL_OPENED, answer());
    }

    @Test
    public void mediatorPaymentOpensBillAtTheNearestShop() throws Exception {
        sdk.set(context, "M001", "mediator-key-001-LOCAL", "mediator-secret-001");
        sdk.pay(payment(TRANSACTION_TOKEN, "tok-linked-001-LOCAL", VAT), listener);
        assertEquals(SDK_CONSUMER_BILL_INSTALLATION_NOT_VALID, answer());

        installBillApp();
        sdk.pay(payment(TRANSACTION_TOKEN, "tok-linked-001-LOCAL", VAT), listener);
        Uri deepLink = started().getData();
        // Shop 102 is the first shop the server lists for this VAT code, and 12.5f formats to
        // "12.50".
        assertEquals("102", deepLink.getQueryParameter("shop"));
        assertEquals("12.50", deepLink.getQueryParameter("amount"));
        assertEquals("shop://back", deepLink.getQueryParameter("return"));
        assertEquals(SDK_CONSUMER_BILL_OPENED, answer());

        // A VAT code with no shops is answered with SDK_CONSUMER_NO_SHOP and starts nothing.
        sdk.pay(payment(TRANSACTION_TOKEN, "tok-linked-001-LOCAL", "99999999999"), listener);
        assertEquals(SDK_CONSUMER_NO_SHOP, answer());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void mediatorPaymentNeedsAPhoneThatIsNotRooted() throws Exception {
        // A rooted phone is refused even with Bill installed.
        ShadowRootBeer.rooted = true;
        installBillApp();
        sdk.set(context, "M001", "mediator-key-001-LOCAL", "mediator-secret-001");
        sdk.pay(payment(TRANSACTION_TOKEN, "tok-linked-001-LOCAL", VAT), listener);
        assertEquals(SDK_CONSUMER_BILL_INSTALLATION_NOT_VALID, answer());
    }

    @Test
    public void inactivePartnerIsNotValid() {
        sdk.set(context, "S001", "suspended-key-001-LOCAL", "suspended-secret-001");
        sdk.pay(payment(TRANSACTION_TOKEN, "tok-pending-001-LOCAL", VAT), listener);
        assertEquals(SDK_CONSUMER_PARTNER_NOT_VALID, answer());
    }

    @Test
    public void tokenOnlyPaymentOpensBillWithTheContextAlone() {
        // Only the context is set, with no partner credentials and a null VAT code.
        sdk.setContext(context);
        sdk.pay(payment(TRANSACTION_TOKEN_ONLY, "tok-pending-001-LOCAL", null), listener);
        Intent webView = started();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("tok-pending-001", webView.getStringExtra("token"));

        // An empty token gives SDK_CONSUMER_GENERIC_ERROR before any activity starts.
        sdk.pay(payment(TRANSACTION_TOKEN_ONLY, "", null), listener);
        assertEquals(SDK_CONSUMER_GENERIC_ERROR, answer());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void transactionStatusFollowsTheTransaction() {
        sdk.set(context, "P001", "partner-key-001-LOCAL", "partner-secret-001");
        assertEquals(SDK_CONSUMER_TRANSACTION_OK, status("P001", "tok-completed-001-LOCAL"));
        assertEquals(SDK_CONSUMER_TRANSACTION_TIMEOUT, status("P001", "tok-expired-001-LOCAL"));
        assertEquals(SDK_CONSUMER_TRANSACTION_PENDING, status("M001", "tok-linked-001-LOCAL"));
        // An unknown token yields SDK_CONSUMER_GENERIC_STATUS_ERROR rather than one of the codes
        // from onBillInfo.
        assertEquals(SDK_CONSUMER_GENERIC_STATUS_ERROR, status("P001", "tok-unknown-LOCAL"));
    }

    @Test
    public void anExpiredTokenIsRenewedBeforeTheNextRequest() {
        sdk.set(context, "P001", "partner-key-001-LOCAL", "partner-secret-001");
        assertEquals(SDK_CONSUMER_TRANSACTION_OK, status("P001", "tok-completed-001-LOCAL"));
        BillManager manager = BillManager.getInstance();
        // An expiry of -1 makes the stored token count as expired, so the next request must renew
        // it.
        manager.setAccessToken(new AccessToken("expired", "sdk", "Bearer", -1, null, null));
        manager.setStatusOnly(true);
        // NOTHING with statusOnly set and startupPending false goes to requestStatus and then
        // TRANSACTION_STATUS, which reuses the completed token stored by the earlier status call.
        manager.onUpdateStatus(UpdateStatus.NOTHING);
        assertEquals(SDK_CONSUMER_TRANSACTION_OK, answer());
    }
}
