/*
 * Robolectric tests of MainActivity's WebView bridge: a PrintManager shadow records print job
 * names, and each test starts from an activity built in launch. The tests check the start URL and
 * print interface, that printPage reaches the print manager, and that back presses ask the page
 * through a JavaScript callback.
 */
package com.oblezo.audit;

import static org.junit.Assert.*;

import android.content.pm.PackageInfo;
import android.print.*;
import android.webkit.ValueCallback;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PrintService.class)
public class MainActivityTest {
    /** The device's print service, which Robolectric lacks. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Static, so it keeps its value across tests; only the printing test reads it, right after
         * its own call.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobName = name;
            return null;
        }
    }

    private MainActivity activity;
    private ShadowWebView webView;

    @Before
    public void launch() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        // Installed before setup() so a WebView package is present when the activity's WebView is
        // created.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = Shadows.shadowOf(activity.getBridge().getWebView());
    }

    @Test
    public void startsTheBridgeWithThePrintInterface() {
        assertEquals("https://localhost", webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface("AndroidPrint"));
    }

    @Test
    public void printPageHandsTheJobToThePrintManager() {
        ((MainActivity.AndroidPrintBridge) webView.getJavascriptInterface("AndroidPrint")).printPage("Audit");
        assertEquals("Audit", PrintService.jobName);
    }

    @Test
    public void backGoesToThePageFirstAndFinishesUnlessItAnswersTrue() {
        // Answering "true" means the page handled back, so the activity stays open.
        ValueCallback<String> first = pressBack();
        first.onReceiveValue("true");
        assertFalse(activity.isFinishing());
        ValueCallback<String> second = pressBack();
        // Each back press evaluates fresh script with a new callback.
        assertNotSame(first, second);
        // Any other answer, here "null", finishes the activity.
        second.onReceiveValue("null");
        assertTrue(activity.isFinishing());
        assertNotSame(second, pressBack());
    }

    private ValueCallback<String> pressBack() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        return webView.getLastEvaluatedJavascriptCallback();
    }
}
