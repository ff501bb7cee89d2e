/*
 * Shows the recommended app names from a string array resource as list rows. AndroidAnnotations
 * fills both fields first and then calls showApps once the views are bound.
 */
package cn.welravia.common.main;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

import cn.welravia.mh201209240200085970.R;

/** Recommended apps. AndroidAnnotations generates AiDMTuiJianListView_, the class started. */
@EActivity(R.layout.ai_dm_tuijian)
public class AiDMTuiJianListView extends Activity {

	@ViewById(R.id.lv_tuijian)
	ListView mList;

	@StringArrayRes(R.array.tuijian_apps)
	String[] mApps;

	@AfterViews
	void showApps() {
		// One row per array entry, in the platform's one-line text row.
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mApps));
	}
}
