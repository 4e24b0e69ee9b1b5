/*
 * Keeps every link that the notice page follows inside the same WebView.
 */
package com.privebex.android.notice;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class NoticeWebViewClient extends WebViewClient {

	NoticeWebViewClient(NoticeDialog noticeDialog) {
		dialog = noticeDialog;
	}

	final NoticeDialog dialog;

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
		// Loading the URL here and returning true means the WebView handles the navigation itself.
		webView.loadUrl(str);
		return true;
	}
}
