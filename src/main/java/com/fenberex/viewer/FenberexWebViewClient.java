/*
 * Keeps every link opened from a page inside the same WebView by loading it there.
 */
package com.fenberex.viewer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FenberexWebViewClient extends WebViewClient {

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
	
	
}
