package com.github.lorsavan.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that keeps the pages it opens inside itself; setUrl loads the given address.
 */
public class SimpleWebView extends WebView {

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a WebViewClient, a clicked link would open in an external browser instead of
        // this view.
        setWebViewClient(new WebViewClient());
    }

    public void setUrl(String url) {
        loadUrl(url);
    }
}
