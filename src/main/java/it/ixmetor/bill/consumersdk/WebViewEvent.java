/*
 * Events a web view session can raise, each paired with a text label.
 */
package it.ixmetor.bill.consumersdk;

enum WebViewEvent {
    WEBVIEW_DESTROYED("OnWebviewDestroyed"),
    TIMEOUT("OnTimeout"),
    URL_CHANGED("OnUrlChanged");

    private String label;

    WebViewEvent(String label) {
        this.label = label;
    }
}
