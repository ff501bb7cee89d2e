/*
 * Shows the phone number saved under bind_monbile in the dm_record preferences, the same store
 * ComicPref reads, or a fixed placeholder when none is saved.
 */
package cn.welravia.common.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the phone number bound to this app. */
public class AiDongManSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("绑定号码: " + getSharedPreferences("dm_record", MODE_PRIVATE).getString("bind_monbile", "未绑定"));
		setContentView(text);
	}
}
