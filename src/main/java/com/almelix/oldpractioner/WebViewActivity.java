/*
 * Shows a web page in a WebView under a title bar, both taken from the launching intent's "title"
 * and "web" extras. The share button sits beside the title and is hidden when the "flag" extra is
 * "detail". The back button and the hardware back key both finish with RESULT_OK, so the caller
 * can tell that the user returned from this page.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.OneShare;

/**
 * 网页:显示title,打开web;flag为""时可分享(链接web1,无web1时web;图片ImgUrl),"detail"(医生网站)不分享。
 * 返回时RESULT_OK,首页据此刷新阅读量
 */
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
		// Only the exact "detail" flag hides sharing; a missing or any other flag keeps the share
		// button visible.
		if ("detail".equals(getIntent().getStringExtra("flag"))) {
			findViewById(R.id.web_view_detail_share).setVisibility(View.GONE);
		}
		mWebView = (WebView) findViewById(R.id.wv);
		// The WebView has to be configured before loadUrl so the first page already loads with
		// JavaScript and in-view link handling.
		MyTools.webviewRegister(mWebView);
		mWebView.loadUrl(getIntent().getStringExtra("web"));
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.web_view_detail_share:
			// Sharing prefers the "web1" extra and falls back to "web" only when "web1" is absent
			// (null); an empty "web1" is still used.
			String link = getIntent().getStringExtra("web1");
			OneShare.share(this, "中医宝分享", getIntent().getStringExtra("title"), getIntent().getStringExtra("ImgUrl"),
					link == null ? getIntent().getStringExtra("web") : link, returnDialog());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always closes the screen, even when the WebView has history, and it never
		// steps back through pages.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
