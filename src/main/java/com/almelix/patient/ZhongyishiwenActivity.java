/*
 * Opens a screen whose WebView, after MyTools.webviewRegister sets it up, loads URL_zhongyishiwen
 * with the current user's uid appended; doclick closes it.
 */
package com.almelix.patient;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;

public class ZhongyishiwenActivity extends Activity {
	private WebView wv_zhongyishiwen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhongyishiwen);
		wv_zhongyishiwen = (WebView) findViewById(R.id.wv_zhongyishiwen);
		MyTools.webviewRegister(wv_zhongyishiwen);
		// Requires AllStaticMessage.mUser to be set before this activity starts, since its uid
		// forms the end of the URL.
		wv_zhongyishiwen.loadUrl(AllStaticMessage.URL_zhongyishiwen+AllStaticMessage.mUser.getUid());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zhongyishiwen, menu);
		return true;
	}
	
	/**
	 * Finishes for any view bound to it, without checking the id.
	 */
	public void doclick(View v){
		finish();
	}
}
