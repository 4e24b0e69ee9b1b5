/*
 * Shows HTML notice content inside a BaseDialog. The constructor builds a WebView into the
 * inherited contentLayout, load() feeds it an HTML string, and show() records a statistics event
 * before the dialog appears.
 */
package com.privebex.android.notice;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.ui.BaseDialog;
import com.privebex.lib.utils.DeviceUtil;

public class NoticeDialog extends BaseDialog {

	private WebView webView;
	private Context context;

	public NoticeDialog(Context context,ResourceManager resourceManager, boolean closed, boolean backed, int width, int height) {
		super(context, resourceManager, closed, backed,
				width, height);
		this.context=context;
		// Must come after the context assignment, because initWebView builds the WebView from that
		// field once super() has returned.
		initWebView();
	}

	private void initWebView(){
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new NoticeWebViewClient(this));
		// "#00000000" is fully transparent ARGB, so the dialog's own background shows behind the
		// page.
		webView.setBackgroundColor(Color.parseColor("#00000000"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// Each side gets a 7dp inset converted to pixels, which keeps the page off the dialog
		// edges.
		layoutParams.leftMargin = DeviceUtil.dipToPx(context, 7f);
		layoutParams.rightMargin = DeviceUtil.dipToPx(context, 7f);
		layoutParams.topMargin = DeviceUtil.dipToPx(context, 7f);
		layoutParams.bottomMargin = DeviceUtil.dipToPx(context, 7f);
		contentLayout.addView(webView,layoutParams);
	}

	@Override
	public void show() {
		Count.onActionReportEventSingle(Count.PAYMENT_NOTICE_SHOW);
		super.show();
	}

	public void load(String data) {
		// Renders the string itself as UTF-8 HTML, with empty base and history URLs, instead of
		// fetching a page.
		webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
	}


}
