/*
 * Drives each reply parser straight from a JSON object, with no network, and checks what it
 * reports. A dynamic proxy stands in for the listener. It appends every call it gets, as method
 * name plus first argument, to calls. Each test compares that whole ordered list, so a missing,
 * extra or reordered call fails it. Building a parser is enough to get its report.
 */
package it.ixmetor.bill.consumersdk;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answers' parsers, each reporting to a listener that records the calls it gets. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    /**
     * JUnit makes a new instance per test method, so this list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();
    private final BillRequestListener delegate = (BillRequestListener) Proxy.newProxyInstance(
            BillRequestListener.class.getClassLoader(), new Class<?>[]{BillRequestListener.class},
            (proxy, method, args) -> {
                // Every listener method lands here, so onResponse and onUpdateStatus calls share
                // one list. Only the first argument is kept, so each method the parsers call must
                // take at least one; args is null for a method that takes none.
                calls.add(method.getName() + " " + args[0]);
                return null;
            });

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void errorCodesGiveEachServicesError() throws Exception {
        // A code in the error object, or none at all as in the last three replies, gives each
        // service its own generic error: plain for partner status, SHOP for the shop list and
        // STATUS for the transaction status.
        new PartnerStatusResponse(delegate, json("{'error': {'code': 'DP_ECG.00.000.001'}}"));
        new ShopListResponse(delegate, json("{'error': {'code': 'DP_ECG.01.005.001'}}"));
        new TransactionStatusResponse(delegate, json("{'error': {'code': 'DP_ECG.01.004.001'}}"));
        new PartnerStatusResponse(delegate, json("{'error': {'message': 'no code'}}"));
        new ShopListResponse(delegate, json("{'error': {'message': 'no code'}}"));
        new TransactionStatusResponse(delegate, json("{'error': {'message': 'no code'}}"));
        assertEquals(Arrays.asList("onResponse SDK_CONSUMER_GENERIC_ERROR", "onResponse SDK_CONSUMER_GENERIC_SHOP_ERROR",
                "onResponse SDK_CONSUMER_GENERIC_STATUS_ERROR", "onResponse SDK_CONSUMER_GENERIC_ERROR",
                "onResponse SDK_CONSUMER_GENERIC_SHOP_ERROR", "onResponse SDK_CONSUMER_GENERIC_STATUS_ERROR"), calls);
    }

    @Test
    public void aReplyWithoutResult() throws Exception {
        // Four parsers get a reply with neither result nor error, yet only two generic errors are
        // recorded, so two of them report nothing.
        new PartnerStatusResponse(delegate, json("{}"));
        new TransactionStatusResponse(delegate, json("{}"));
        new ShopListResponse(delegate, json("{}"));
        new StartupResponse(delegate, json("{}"));
        assertEquals(Arrays.asList("onResponse SDK_CONSUMER_GENERIC_ERROR", "onResponse SDK_CONSUMER_GENERIC_ERROR"), calls);
    }

    @Test
    public void aTokenReplyMissingAFieldDeliversNoToken() throws Exception {
        // An access token, its type and a lifetime are still not enough for an application token,
        // so the reply gives a generic error instead of a token.
        new TokenResponse(delegate, json("{'access_token': 'a', 'token_type': 'Bearer', 'expires_in': 3600}"), RequestType.Type.APPLICATION_TOKEN);
        assertEquals(Arrays.asList("onResponse SDK_CONSUMER_GENERIC_ERROR"), calls);
    }

    @Test
    public void anUnknownApplicationTypeOrPaymentStatus() throws Exception {
        // An unknown applicationType, an absent one, a REFUNDED status and an absent status each
        // give one generic error.
        new PartnerStatusResponse(delegate, json("{'result': {'partnerStatus': 'ACTIVE', 'applicationStatus': 'ACTIVE', 'applicationType': 'partner'}}"));
        new PartnerStatusResponse(delegate, json("{'result': {'partnerStatus': 'ACTIVE', 'applicationStatus': 'ACTIVE'}}"));
        new TransactionStatusResponse(delegate, json("{'result': {'amount': '12.50', 'status': 'REFUNDED', 'partnerName': 'P'}}"));
        new TransactionStatusResponse(delegate, json("{'result': {'amount': '12.50', 'partnerName': 'P'}}"));
        assertEquals(Arrays.asList("onResponse SDK_CONSUMER_GENERIC_ERROR", "onResponse SDK_CONSUMER_GENERIC_ERROR",
                "onResponse SDK_CONSUMER_GENERIC_ERROR", "onResponse SDK_CONSUMER_GENERIC_ERROR"), calls);
    }

    @Test
    public void aShopWithoutShopIdDiscardsTheList() throws Exception {
        // Shop A is complete but shop B lacks shopId, and the result is one generic error rather
        // than a list holding only A.
        new ShopListResponse(delegate, json("{'result': {'shopList': [{'shopName': 'A', 'shopId': 1}, {'shopName': 'B'}]}}"));
        assertEquals(Arrays.asList("onResponse SDK_CONSUMER_GENERIC_ERROR"), calls);
    }

    @Test
    public void aTransactionNeedsAnAmountAndADate() throws Exception {
        // Each case below alters one thing in this valid result: an amount of 0, a date not in ISO
        // form with an offset, and the date under another key.
        String valid = "{'amount': '12.50', 'status': 'PENDING', 'tokenExpirationDate': '2030-01-01T10:00:00+01:00', 'partnerName': 'P'}";
        new TransactionStatusResponse(delegate, json("{'result': " + valid.replace("12.50", "0") + "}"));
        new TransactionStatusResponse(delegate, json("{'result': " + valid.replace("2030-01-01T10:00:00+01:00", "1 Jan 2030") + "}"));
        new TransactionStatusResponse(delegate, json("{'result': " + valid.replace("tokenExpirationDate", "validUntil") + "}"));
        assertEquals(Arrays.asList("onResponse SDK_CONSUMER_GENERIC_ERROR", "onResponse SDK_CONSUMER_GENERIC_ERROR",
                "onResponse SDK_CONSUMER_GENERIC_ERROR"), calls);
    }

    @Test
    public void aStartupResultWithoutListMaskOrGroupGivesError() throws Exception {
        // Startup failures come through onUpdateStatus with ERROR, not onResponse: the list is
        // missing, then valueMask, then an entry's valueMaskid.
        new StartupResponse(delegate, json("{'result': {'valueMask': '01'}}"));
        new StartupResponse(delegate, json("{'result': {'list': [{'valueMaskid': '1', 'key': 'sdkVersion', 'value': '1.0.7'}]}}"));
        new StartupResponse(delegate, json("{'result': {'valueMask': '1', 'list': [{'key': 'sdkVersion', 'value': '1.0.7'}]}}"));
        assertEquals(Arrays.asList("onUpdateStatus ERROR", "onUpdateStatus ERROR", "onUpdateStatus ERROR"), calls);
    }
}
