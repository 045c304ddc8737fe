/*
 * Extends the Capacitor bridge activity to give the web app two native hooks: a
 * JavaScript-callable print bridge, and back-button handling that asks the web page first. The
 * back callback calls the page's window.handleAndroidBackButton through evaluateJavascript and
 * falls back to the normal back behaviour unless that call returns true.
 */
package com.oblezo.audit;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WebView webView = getBridge().getWebView();

        // Exposes printing to the web app as window.AndroidPrint.
        webView.addJavascriptInterface(new AndroidPrintBridge(), "AndroidPrint");

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                webView.evaluateJavascript(
                    "(function(){ return window.handleAndroidBackButton ? window.handleAndroidBackButton() : false; })()",
                    value -> {
                        // evaluateJavascript passes the result as a JSON string, so only a literal
                        // true counts as handled; a missing handler gives "false".
                        boolean handledByWebApp = "true".equals(value);
                        if (!handledByWebApp) {
                            // Disabling this callback before re-dispatching keeps it from catching
                            // its own back press and looping; re-enabling keeps it active for
                            // later presses.
                            setEnabled(false);
                            getOnBackPressedDispatcher().onBackPressed();
                            setEnabled(true);
                        }
                    }
                );
            }
        });
    }

    public class AndroidPrintBridge {
        @JavascriptInterface
        public void printPage(final String jobName) {
            // JavascriptInterface methods run on a WebView background thread, so the print call is
            // posted to the UI thread.
            runOnUiThread(() -> {
                WebView webView = getBridge().getWebView();
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                if (printManager != null && webView != null) {
                    // The same job name labels both the print job and the WebView's document
                    // adapter, and the attributes builder sets no values.
                    printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
                }
            });
        }
    }
}
