/*
 * Builds a one-view text screen with the app name, the installed version name and the description.
 */
package cn.welravia.common.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.welravia.mh201209240200085970.R;

/** The app's name, version and description. */
public class AiDongManDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the package lookup fails, the version stays empty, so the text becomes the name, a
		// space, a blank line and the description.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView text = new TextView(this);
		text.setText(getString(R.string.app_name) + " " + version + "\n\n"
				+ getString(R.string.app_description));
		setContentView(text);
	}
}
