/*
 * Each test starts a token-only payment and builds the WebViewActivity from the intent the SDK
 * launched. It then finds the WebView and its WebViewClient and calls the client's callbacks
 * directly. Outcomes reach answers, and timers run only when the test idles the main looper.
 */
package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.BillConsumerSDKResponse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The checkout screen that a token-only payment opens; the test reports the pages as the browser would. */
public class WebViewActivityTest extends BillTestBase {
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openCheckout() {
        // Set before paying on the shared manager, so the payment goes on to the checkout whatever
        // status earlier tests left.
        BillManager.getInstance().setUpdateStatus(UpdateStatus.NOTHING);
        sdk.setContext(context);
        sdk.pay(payment(PayParameters.TRANSACTION_TOKEN_ONLY, "tok-pending-001-LOCAL", null), listener);
        // getNextStartedActivity takes the intent the SDK started, and setup carries the activity
        // through create, start and resume.
        controller = Robolectric.buildActivity(WebViewActivity.class, app.getNextStartedActivity()).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is the first child of the content view's first child; a change to that
        // layout breaks this lookup.
        webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void finishedPagesGiveTheOutcome() {
        String checkout = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL carries the token without its -LOCAL suffix.
        assertEquals("https://merchant-test.payments.example/customer-commerce/checkout?token=tok-pending-001", checkout);
        // Finishing the checkout page adds nothing; success, failure and back then give OK, KO and
        // CANCELED.
        client.onPageFinished(webView, checkout);
        client.onPageFinished(webView, "https://merchant-test.payments.example/checkout/success");
        client.onPageFinished(webView, "https://merchant-test.payments.example/checkout/failure");
        client.onPageFinished(webView, "https://merchant-test.payments.example/checkout/back");
        assertEquals(Arrays.asList(SDK_CONSUMER_TRANSACTION_OK, SDK_CONSUMER_TRANSACTION_KO,
                SDK_CONSUMER_TRANSACTION_CANCELED), answers);
    }

    @Test
    public void closeItemInTheActionBarCancels() {
        assertNotNull(activity.getSupportActionBar());
        // The PopupMenu only supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, webView).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals("Close", menu.findItem(R.id.close).getTitle().toString());
        activity.onOptionsItemSelected(menu.findItem(R.id.close));
        assertEquals(Arrays.asList(SDK_CONSUMER_TRANSACTION_CANCELED), answers);
    }

    @Test
    public void timerStartedByANavigationTimesOut() {
        // The started page's timeout parameter, 500 here, is the delay the next overridden
        // navigation arms; one idle second passes it.
        client.onPageStarted(webView, "https://merchant-test.payments.example/checkout/pay?timeout=500", null);
        client.shouldOverrideUrlLoading(webView, "https://merchant-test.payments.example/checkout/pay");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(SDK_CONSUMER_TRANSACTION_TIMEOUT), answers);
    }

    @Test
    public void aNewNavigationRestartsTheTimerAndAClosedCheckoutStopsIt() {
        client.onPageStarted(webView, "https://merchant-test.payments.example/checkout/pay?timeout=500", null);
        client.shouldOverrideUrlLoading(webView, "https://merchant-test.payments.example/checkout/pay");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This navigation comes 300 ms in and restarts the timer, so 600 ms pass in all without a
        // TIMEOUT.
        client.shouldOverrideUrlLoading(webView, "https://merchant-test.payments.example/checkout/confirm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        client.onPageFinished(webView, "https://merchant-test.payments.example/checkout/success");
        controller.pause().stop().destroy();
        // A full second after destroy adds no TIMEOUT, so closing the checkout stopped the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(SDK_CONSUMER_TRANSACTION_OK), answers);
    }

    @Test
    public void timerOfACheckoutOpenedWithoutTheSdkOnlyCloses() {
        // With no timeout parameter, the timer armed next still fires within two idle minutes and
        // finishes the activity.
        new WebViewActivity(null);
        client.shouldOverrideUrlLoading(webView, "https://merchant-test.payments.example/checkout/pay");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(activity.isFinishing());
    }
}
