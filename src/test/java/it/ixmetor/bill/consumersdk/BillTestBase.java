package it.ixmetor.bill.consumersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Runs the stand-in Bill services for a test class and waits on the main Looper for the SDK's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class BillTestBase {
    /**
     * A relative path, so tests run from the project root.
     */
    static final String DATA = "stubs/bill_data.json";
    static final String VAT = "01234567890";
    /**
     * Static and shared by every test of a class; stopServer at the end of the class ends it.
     */
    private static Process server;

    final BillConsumerSDK sdk = BillConsumerSDK.getInstance();
    final Application context = RuntimeEnvironment.getApplication();
    final ShadowApplication app = shadowOf(context);
    final List<BillConsumerSDKResponse> answers = new ArrayList<>();
    /**
     * Appends every response, and answer() takes them oldest first.
     */
    final BillResponseListener listener = answers::add;

    @BeforeClass
    public static void startDefaultServer() throws IOException {
        startServer(DATA);
    }

    /**
     * Stopping first keeps only one server running when a test restarts it with other data.
     */
    static void startServer(String data) throws IOException {
        stopServer();
        server = new ProcessBuilder("python3", "stubs/bill_server.py", "--port", "0", "--data", data).start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Reset after each start, because SdkBase.setHost reads it for "-LOCAL" keys, so sdk.set
        // must come after startServer.
        System.setProperty("bill.local.host", "http://127.0.0.1:" + port);
    }

    /** The default data with other SDK versions, in a file of its own. */
    static String withVersions(String lowestSupported, String latest) throws Exception {
        // Throws JSONException if the data has no "versions" object.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        data.getJSONObject("versions").put("lowestSupported", lowestSupported).put("latest", latest);
        // The temporary file is deleted when the JVM exits, and its path is meant for startServer.
        File file = File.createTempFile("bill_data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
        // Nulled so a second stopServer, or startServer's own stop, does nothing.
        server = null;
    }

    /** BillManager is a singleton: each test starts with no token, no update status and the phone not rooted. */
    @Before
    public void resetSdk() {
        BillManager manager = BillManager.getInstance();
        manager.setAccessToken(null);
        manager.setUpdateStatus(null);
        manager.setStatusOnly(false);
        // Cleared so a leftover flag cannot send the next onUpdateStatus back into startSdk.
        manager.startupPending = false;
        ShadowRootBeer.rooted = false;
    }

    Bundle payment(PayParameters tokenKey, String token, String vatCode) {
        Bundle bundle = new Bundle();
        bundle.putString(tokenKey.value(), token);
        bundle.putString(PayParameters.VAT_CODE.value(), vatCode);
        bundle.putFloat(PayParameters.AMOUNT.value(), 12.5f);
        bundle.putDouble(PayParameters.LATITUDE.value(), 45.452);
        bundle.putDouble(PayParameters.LONGITUDE.value(), 9.173);
        bundle.putString(PayParameters.CALLBACK.value(), "shop://back");
        // The web-view test expects this 60000 as the Intent's "timeout" extra.
        bundle.putInt(PayParameters.TIMEOUT.value(), 60000);
        return bundle;
    }

    void installBillApp() throws Exception {
        ComponentName bill = new ComponentName("test.bill.app", "test.bill.app.SdkActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(bill);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("bill");
        filter.addDataAuthority("sdk", null);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(bill, filter);
    }

    void await(BooleanSupplier done) {
        // When the deadline passes, the method returns without failing, and callers then see null
        // or an empty list.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown as AssertionError because BooleanSupplier callers cannot throw checked
                // exceptions, and the test then fails.
                throw new AssertionError(e);
            }
        }
    }

    /** The listener's next answer, or null when none came. */
    BillConsumerSDKResponse answer() {
        await(() -> !answers.isEmpty());
        return answers.isEmpty() ? null : answers.remove(0);
    }

    /** The next Intent that the SDK started, once it or an answer came. */
    Intent started() {
        // Also stops on an answer, so a test expecting an Intent gets null quickly when the SDK
        // answered instead.
        await(() -> app.peekNextStartedActivity() != null || !answers.isEmpty());
        return app.getNextStartedActivity();
    }
}
