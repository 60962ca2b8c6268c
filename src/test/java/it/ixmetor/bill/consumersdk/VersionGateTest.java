/*
 * Checks how the STARTUP answer steers a payment. An unsupported SDK ends a token-only payment
 * with a response and opens nothing. An optional update is only logged, and the checkout opens. An
 * unreachable server leaves the update status at ERROR, and the checkout still opens.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.SDK_CONSUMER_STARTUP_SDK_NOT_SUPPORTED;
import static it.ixmetor.bill.consumersdk.PayParameters.TRANSACTION_TOKEN;
import static it.ixmetor.bill.consumersdk.PayParameters.TRANSACTION_TOKEN_ONLY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/** The STARTUP answer against the installed version 1.0.6, through a payment. */
public class VersionGateTest extends BillTestBase {

    @Test
    public void unsupportedVersionStopsTheTokenOnlyPayment() throws Exception {
        startServer(withVersions("1.0.7", "1.0.7"));
        sdk.setContext(context);
        sdk.pay(payment(TRANSACTION_TOKEN_ONLY, "tok-pending-001-LOCAL", null), listener);
        assertEquals(SDK_CONSUMER_STARTUP_SDK_NOT_SUPPORTED, answer());
        // No activity was started, so the check ends the payment before the checkout opens.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void optionalUpdateIsLoggedAndThePaymentGoesOn() throws Exception {
        startServer(withVersions("1.0.0", "1.0.7"));
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The root logger gets records from any logger that passes them up. The handler is removed
        // in finally so later tests do not add to this list.
        Logger.getLogger("").addHandler(handler);
        try {
            // Unlike the token-only payments, this one sets partner credentials and pays with a
            // token and a VAT value.
            sdk.set(context, "P001", "partner-key-001-LOCAL", "partner-secret-001");
            sdk.pay(payment(TRANSACTION_TOKEN, "tok-pending-001-LOCAL", VAT), listener);
            assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("A new version of SDK Bill Consumer")));
    }

    @Test
    public void failedStartupLetsThePaymentGoOn() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the STARTUP call to that address fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("bill.local.host", "http://127.0.0.1:" + closedPort);
        sdk.setContext(context);
        sdk.pay(payment(TRANSACTION_TOKEN_ONLY, "tok-pending-001-LOCAL", null), listener);
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(UpdateStatus.ERROR, BillManager.getInstance().getUpdateStatus());
    }
}
