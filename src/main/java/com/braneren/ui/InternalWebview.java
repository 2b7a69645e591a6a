/*
 * Shows the URL passed in the "url" Intent extra in a WebView with JavaScript and zoom enabled,
 * keeps link navigation inside that view, and shows a progress bar while loading is below 100.
 * display starts the activity, parseIntentData reads the extra, and initializeApplication looks up
 * the views and loads the page. The WebView's page state is saved and restored across recreation.
 */
package com.braneren.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.braneren.scaless.R;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;

public class InternalWebview extends DefaultActivity {

    /**
     * Replaced by parseIntentData; getStringExtra gives null if the extra is absent.
     */
    private String url = "";
    private ProgressBar progressBar;
    private WebView webView;

    public static void display(DefaultActivity parent, String url) {

        Intent webviewIntent = new Intent(parent, InternalWebview.class);
        webviewIntent.putExtra("url", url);
        parent.startActivity(webviewIntent);
    }

    @Override
    protected void parseIntentData() {

        super.parseIntentData();
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
    }

    @Override
    public int getContentViewId() {
        return R.layout.internal_webview;
    }

    @Override
    protected void initializeApplication()
    {
        super.initializeApplication();
        loadWebpage();
    }

    /**
     * Settings and clients are applied before loadUrl so the first page already uses them.
     */
    private void loadWebpage() {

        progressBar = (ProgressBar)findViewById(R.id.webview_progress);
        webView = (WebView)findViewById(R.id.ads_webview);
        adjustSettings(webView);
        setCustomClients(webView);
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void adjustSettings(WebView webView) {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
    }

    private void setCustomClients(WebView webView) {

        WebViewClient client = new WebViewClient() {

            // Loading the URL in this view and returning true keeps navigation here instead of
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        };

        webView.setWebViewClient(client);

        WebChromeClient chromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The bar leaves the layout at 100 and comes back when a new load reports less.
                boolean show = (progress < 100);
                progressBar.setProgress(progress);
                UIToolkit.setNotGone(progressBar, show);
            }
        };

        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Takes a View so it can serve as a click handler; it just closes the activity.
     */
    public void backPressed(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only on recreation; webView must already be set when super.onCreate returns.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the WebView's page and back/forward history along with the activity state.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
