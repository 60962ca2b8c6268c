package it.ixmetor.bill.consumersdk;

import static it.ixmetor.bill.consumersdk.RequestType.Type.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How BillRequest builds each request, its base's partner key, the deep link and Validation's rules. */
@RunWith(RobolectricTestRunner.class)
public class BillRequestTest {
    /**
     * The base host that SdkBase.setHost picks for a key containing "-TEST".
     */
    private static final String HOST = "https://am-test.payments.example";
    /**
     * JUnit makes a new instance for each test method, so each test gets a new request.
     */
    private final BillRequest request = new BillRequest();


    @Test
    public void buildsEachRequestAsTheServicesTakeIt() throws Exception {
        // "key-TEST" selects HOST, and the key is used with "-TEST" stripped.
        request.setPartnerKey("key-TEST");
        request.setClientSecret("secret");
        request.setPartnerId("P1");
        request.setVatCode("0123");
        request.setLatitude(45.4);
        request.setLongitude(9.1);
        request.setTransactionToken("tok-TEST");
        request.setAccessToken(new AccessToken("abc", "scope", "Bearer", 3600, null, null));

        request.setRequestType(APPLICATION_TOKEN);
        assertEquals(HOST + "/platform/enabler/iam/token/generate/1.0.0", request.buildUrl());
        assertEquals(Request.Method.POST, request.getMethod());
        // The token request authorises with Basic credentials, and every later type uses "Bearer"
        // with the access token.
        assertEquals("Basic a2V5OnNlY3JldA==", request.buildHeaders().get("Authorization"));
        assertEquals("application/x-www-form-urlencoded", request.buildHeaders().get("Content-Type"));
        assertEquals("grant_type=client_credentials&tenantDomain=cpaas.dcpp", request.buildBody());

        request.setRequestType(STARTUP);
        assertEquals(HOST + "/vertical/vendor/wrapper/startup/1.0.0", request.buildUrl());
        assertEquals(Request.Method.POST, request.getMethod());
        // Compared as strings, so the request must put the keys in this order; osVersion is the
        // SDK level that Robolectric runs.
        assertEquals(new JSONObject().put("installedMappVersion", "1.0.6").put("osVersion", String.valueOf(Build.VERSION.SDK_INT))
                .put("osName", "Android").put("app", "SP").toString(), request.buildJsonBody().toString());

        request.setRequestType(PARTNER_STATE);
        // A GET carries its parameters in the query string.
        assertEquals(HOST + "/vertical/vendor/dp/ecg/sdk/application/1.0.0?partnerId=P1", request.buildUrl());
        assertEquals(Request.Method.GET, request.getMethod());
        assertEquals("Bearer abc", request.buildHeaders().get("Authorization"));

        request.setRequestType(RETRIEVE_SHOPS);
        assertEquals(HOST + "/vertical/vendor/dp/ecg/sdk/shops/1.0.0", request.buildUrl());
        assertEquals(Request.Method.POST, request.getMethod());
        assertEquals("Bearer abc", request.buildHeaders().get("Authorization"));
        assertEquals("application/json", request.buildHeaders().get("Content-Type"));
        // The coordinates are nested under "coord", with longitude written before latitude.
        assertEquals("{\"partnerId\":\"P1\",\"vatCode\":\"0123\",\"coord\":{\"longitude\":9.1,\"latitude\":45.4}}",
                request.buildJsonBody().toString());

        request.setRequestType(TRANSACTION_STATUS);
        // The transaction token "tok-TEST" is sent as "tok", with its marker stripped.
        assertEquals(HOST + "/vertical/vendor/dp/ecg/sdk/transaction/1.0.0?partnerId=P1&transactionToken=tok", request.buildUrl());
        assertEquals(Request.Method.GET, request.getMethod());
        assertEquals("Bearer abc", request.buildHeaders().get("Authorization"));
    }

    @Test
    public void partnerKeyMarkersChooseTheHostAndAreStripped() {
        // The empty marker stands for a key with no marker, which falls to the default public
        // host.
        String[][] hosts = {{"-PREPROD", "https://am-preprod.payments.example"},
                {"-EXTERNAL", "https://public-am-test.payments.example"}, {"", "https://public-am.payments.example"}};
        request.setRequestType(STARTUP);
        for (String[] host : hosts) {
            request.setPartnerKey("key" + host[0]);
            // The stripped key reads as "key" for each marker.
            assertEquals("key", request.getPartnerKey());
            assertEquals(host[1] + "/vertical/vendor/wrapper/startup/1.0.0", request.buildUrl());
        }
    }

    @Test
    public void theTokenIsDroppedOnlyWhenTheKeyChanges() {
        request.setPartnerKey("key-TEST");
        request.setAccessToken(new AccessToken("abc", "scope", "Bearer", 3600, null, null));
        // "key-PREPROD" strips to the same "key", so the token survives even though the host
        // changes; "other-key" differs and drops it.
        request.setPartnerKey("key-PREPROD");
        assertNotNull(request.getAccessToken());
        request.setPartnerKey("other-key");
        assertNull(request.getAccessToken());
    }

    @Test
    public void theDeepLinkCarriesEachParameter() {
        Application context = RuntimeEnvironment.getApplication();
        // startBillIntent starts its activity from this context, so the context is set first.
        request.setContext(context);
        HashMap<String, String> parameters = new HashMap<>();
        // formatAmount always writes two decimals: 1234.5f becomes "1234.50".
        parameters.put("amount", BillRequest.formatAmount(1234.5f));
        parameters.put("shop", "7");
        request.startBillIntent(parameters);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an Application context rather
        // than an Activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Uri link = intent.getData();
        assertEquals("bill://sdk", link.getScheme() + "://" + link.getAuthority());
        assertEquals("1234.50", link.getQueryParameter("amount"));
        assertEquals("7", link.getQueryParameter("shop"));
    }

    @Test
    public void invalidCoordinatesNameEachBadValue() {
        // The result is empty when both values are valid, and otherwise names each bad value in
        // order, so both bad gives "latitudelongitude"; 0.0 counts as bad, as does anything beyond
        // ±90 or ±180.
        assertEquals("", Validation.invalidCoordinates(45.4, 9.1));
        assertEquals("latitude", Validation.invalidCoordinates(0.0, 9.1));
        assertEquals("longitude", Validation.invalidCoordinates(45.4, 180.5));
        assertEquals("latitudelongitude", Validation.invalidCoordinates(-90.5, 0.0));
    }
}
