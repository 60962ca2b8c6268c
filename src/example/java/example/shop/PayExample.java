/*
 * An example of a shop's app calling the SDK, on Robolectric (the device here) against the stand-in
 * Bill services of stubs/: mvn -B test -Pexample [-Dbill.partnerId=... and the other bill.* properties].
 * It pays, then asks the transaction's status, and prints each answer and each Intent that the SDK started.
 */
package example.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import it.ixmetor.bill.consumersdk.BillConsumerSDK;
import it.ixmetor.bill.consumersdk.BillConsumerSDKResponse;
import it.ixmetor.bill.consumersdk.PayParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs as a JUnit test under Robolectric, so RuntimeEnvironment supplies the Application and
 * shadowOf can idle the main Looper and read the activities the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the answers::add listener for both calls; report prints and then clears it, so
     * each call's output holds only its own answers.
     */
    private final List<BillConsumerSDKResponse> answers = new ArrayList<>();

    @Test
    public void payThenAskTheStatus() throws Exception {
        // Port 0 is passed to the server, and the first line the server prints is read as the port
        // it took; the relative script path needs the working directory to be the project root.
        List<String> server = new ArrayList<>(Arrays.asList("python3", "stubs/bill_server.py", "--port", "0"));
        if (System.getProperty("bill.data") != null) server.addAll(Arrays.asList("--data", System.getProperty("bill.data")));
        Process process = new ProcessBuilder(server).start();
        try {
            // readLine blocks until the server writes its first line.
            String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            // SdkBase.setHost reads this property as the base host when the partner key contains
            // "-LOCAL", as the default key here does, so it is set before sdk.set passes that key.
            System.setProperty("bill.local.host", "http://127.0.0.1:" + port);

            String partnerId = System.getProperty("bill.partnerId", "P001");
            String token = System.getProperty("bill.token", "tok-pending-001-LOCAL");
            BillConsumerSDK sdk = BillConsumerSDK.getInstance();
            sdk.set(context, partnerId, System.getProperty("bill.partnerKey", "partner-key-001-LOCAL"),
                    System.getProperty("bill.partnerSecret", "partner-secret-001"));

            Bundle parameters = new Bundle();
            // Boolean.getBoolean is true only when the property is "true", ignoring case:
            // -Dbill.tokenOnly=true picks TRANSACTION_TOKEN_ONLY, and an absent property picks
            // TRANSACTION_TOKEN.
            PayParameters tokenKey = Boolean.getBoolean("bill.tokenOnly") ? PayParameters.TRANSACTION_TOKEN_ONLY : PayParameters.TRANSACTION_TOKEN;
            parameters.putString(tokenKey.value(), token);
            parameters.putString(PayParameters.VAT_CODE.value(), System.getProperty("bill.vatCode", "01234567890"));
            // A malformed bill.amount throws NumberFormatException here, before pay is called.
            parameters.putFloat(PayParameters.AMOUNT.value(), Float.parseFloat(System.getProperty("bill.amount", "12.50")));
            parameters.putDouble(PayParameters.LATITUDE.value(), Double.parseDouble(System.getProperty("bill.latitude", "45.452")));
            parameters.putDouble(PayParameters.LONGITUDE.value(), Double.parseDouble(System.getProperty("bill.longitude", "9.173")));
            parameters.putString(PayParameters.CALLBACK.value(), System.getProperty("bill.callback", "shop://back"));
            sdk.pay(parameters, answers::add);
            // Draining after pay keeps its answers and Intents apart from those of
            // transactionStatus.
            report("pay");

            sdk.transactionStatus(partnerId, token, answers::add);
            report("transactionStatus");
        } finally {
            // In finally, so the server process ends even when a call or a parse throws.
            process.destroy();
        }
    }

    /** Idles the main Looper until the SDK answers or starts an activity, then prints what came. */
    private void report(String call) throws InterruptedException {
        // After 15 seconds the wait gives up; report then prints only what has come, and does not
        // fail.
        long deadline = System.currentTimeMillis() + 15000;
        while (answers.isEmpty() && shadowOf(context).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            // Idling runs the tasks posted to the main Looper, where the SDK's answers arrive; the
            // 10 ms sleep gives the server time to reply.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getNextStartedActivity removes each Intent it returns, so this loop drains them all,
        // while the peek in the wait leaves them in place.
        for (Intent started; (started = shadowOf(context).getNextStartedActivity()) != null; ) {
            System.out.println(call + " started " + started.toUri(0));
        }
        for (BillConsumerSDKResponse answer : answers) {
            System.out.println(call + " answered " + answer);
        }
        // Cleared so the next report waits for new answers, not for ones already printed.
        answers.clear();
    }
}
