/*
 * Shows help text by reading the raw HTML resource into a string through CacheUtil and loading it
 * into the WebView as UTF-8 HTML, then hides the menu.
 */
package com.obvevia.android.core.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.obvevia.android.core.R;
import com.obvevia.android.core.util.CacheUtil;

public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		WebView webview = findViewById(R.id.help_webview);

		String helpHtml = CacheUtil.loadRawResource(this, R.raw.help);
		webview.loadData(helpHtml, "text/html", "utf-8");

		hideMenu();  
	}

}
