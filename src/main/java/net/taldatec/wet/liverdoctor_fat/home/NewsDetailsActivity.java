/*
 * Shows the page given by the url extra in a WebView with JavaScript and DOM storage enabled,
 * under a fixed title.
 */
package net.taldatec.wet.liverdoctor_fat.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 网页详情：加载 url
 */
public class NewsDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_details);
		setTitles("详情");

		WebView webView = (WebView) findViewById(R.id.wv_news_details);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps followed links inside this view rather than opening another
		// app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
