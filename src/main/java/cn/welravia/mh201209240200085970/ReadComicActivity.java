package cn.welravia.mh201209240200085970;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The reader: the comic's reading address in a WebView. */
public class ReadComicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(new InfoForDisplay(this).getComicInfo("readUrl"));
	}
}
