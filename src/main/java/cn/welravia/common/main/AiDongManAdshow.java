package cn.welravia.common.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The ad's page: extra mUrl in a WebView, titled extra mTitle. */
public class AiDongManAdshow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("mTitle"));
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("mUrl"));
	}
}
