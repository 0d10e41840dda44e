/*
 * Builds a page address from the intent extras and shows that page in a WebView with JavaScript
 * and DOM storage enabled, under the title passed in.
 */
package net.taldatec.wet.liverdoctor_fat.briefing;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;

/**
 * 某一天的饮食摄入（type 1）或运动消耗（type 2）网页
 */
public class BriefingWebAc extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_briefing_web);
        setTitles(getIntent().getStringExtra("title"));

        // type defaults to 1. Any value other than 1, such as 2 or 0, picks the sport page.
        int type = getIntent().getIntExtra("type", 1);
        // id, time and pid are appended as given. A missing string extra becomes the text "null"
        // in the query.
        String url = CommonData.WEB_URL + "/public/userinfo/" + (type == 1 ? "food.xhtm" : "sport.xhtm")
                + "?source=app&uid=" + getIntent().getStringExtra("id") + "&day=" + getIntent().getStringExtra("time")
                + "&pid=" + getIntent().getStringExtra("pid");

        WebView webView = (WebView) findViewById(R.id.wv_briefing_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
