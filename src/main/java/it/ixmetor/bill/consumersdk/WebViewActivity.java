/*
 * Shows the web checkout for a payment token in a WebView and turns the page flow into listener
 * callbacks. onCreate reads the token and timeout from the intent extras, loads the checkout URL
 * and lays out the view with a spinner. A timeout query parameter on any loaded page replaces the
 * timeout, and each overridden navigation restarts a countdown; the initial load starts none. When
 * a listener is set, any finished page other than the initial checkout URL reports success,
 * failure or cancel and closes the screen. Back and the close menu item report a cancel, and the
 * countdown running out reports a timeout.
 */
package it.ixmetor.bill.consumersdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Set;

public class WebViewActivity extends SdkBase {

    /**
     * Extra keys read in onCreate; timeoutQueryKey is the query parameter that parseTimeout reads.
     */
    final String timeoutKey = "timeout";
    final String tokenKey = "token";

    final String timeoutQueryKey = "timeout";

    private String token = null;
    private int timeout;

    private WebView webView;
    private ProgressBar progressBar;
    private CountDownTimer timer;
    /**
     * Static, so a listener set through the one-argument constructor is seen by every instance,
     * including those built with the no-argument constructor; nothing here clears it.
     */
    private static BillRequestListener billRequestListener = null;

    public WebViewActivity() {
    }

    public WebViewActivity(BillRequestListener _billRequestListener) {
        billRequestListener = _billRequestListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Without extras, token stays null and timeout stays 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            token = getIntent().getExtras().getString(tokenKey);
            timeout = getIntent().getExtras().getInt(timeoutKey);
        }

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(addMerchantHost(URL_CUSTOMER_COMMERCE) + token);
        webView.setWebViewClient(webViewClient);

        buildLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close) {
            closeWithCancel();
        }
        return super.onOptionsItemSelected(item);
    }

    private void buildLayout() {

        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#84B818"), PorterDuff.Mode.MULTIPLY);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        progressBar.setLayoutParams(params);
        // Added after the full-size WebView, so the centered spinner draws on top of it.
        mainLayout.addView(webView);
        mainLayout.addView(progressBar);

        setContentView(mainLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; with no history it falls to the default handling,
        // whose back press reaches the override below.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs on every page start, so a timeout parameter in any URL updates the value before
            // the next countdown starts.
            parseTimeout(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Keeps every navigation inside this WebView by loading it here and returning true.
            view.loadUrl(url);

            startTimeoutTimer();

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);

            // A null token becomes empty so that the URL built for the comparison ends without
            // extra text.
            if (token == null) {
                token = "";
            }

            // Any other finished URL counts as the end of checkout: a URL containing success
            // counts as success, then one containing failure as failure, and anything else as
            // canceled. A URL containing both words counts as success, because that test comes
            // first. Without a listener, nothing is reported and the screen stays open.
            if (!url.equals(addMerchantHost(URL_CUSTOMER_COMMERCE) + token)) {
                if (billRequestListener != null) {
                    if (url.contains("success")) {
                        billRequestListener.onPaymentResult(Outcome.SUCCESS);
                        finish();
                    } else if (url.contains("failure")) {
                        billRequestListener.onPaymentResult(Outcome.FAILURE);
                        finish();
                    } else {
                        billRequestListener.onPaymentResult(Outcome.CANCELED);
                        finish();
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only hides the spinner; a load error reports no outcome.
            progressBar.setVisibility(View.GONE);
        }
    };


    /**
     * Reads the timeout parameter as milliseconds, the unit CountDownTimer uses; a non-numeric
     * value throws NumberFormatException.
     */
    private void parseTimeout(String url) {
        Uri uri = Uri.parse(url);
        Set<String> queryParamNames = uri.getQueryParameterNames();

        for (String queryParamName : queryParamNames) {
            if (queryParamName.equals(timeoutQueryKey)) {
                timeout = Integer.parseInt(uri.getQueryParameter(queryParamName));
            }
        }
    }

    // Each navigation starts the timer again, and a closed checkout stops it.
    private void startTimeoutTimer() {
        if (timer != null) timer.cancel();
        // Ticks each second with no action, so only the end matters; with a timeout of 0 it
        // finishes almost at once.
        timer = new CountDownTimer(timeout, 1000) {
            public void onTick(long millisUntilFinished) { }

            // Reports a timeout only if a listener is set, but closes the screen in every case.
            public void onFinish() {
                if (billRequestListener != null)
                    billRequestListener.onTimeout();
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending countdown so it cannot call back after the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Runs the default back handling first, which already finishes the activity, then reports the
     * cancel.
     */
    private void closeWithCancel() {
        super.onBackPressed();
        if (billRequestListener != null) {
            billRequestListener.onCancel();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes the back press to closeWithCancel, so leaving by back always reports a cancel
        // when a listener is set.
        closeWithCancel();
    }
}
