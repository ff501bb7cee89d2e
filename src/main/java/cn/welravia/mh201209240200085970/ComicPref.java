/*
 * Wraps the dm_record preferences and the content id resource: a first-run flag, whether a bound
 * phone number is saved, and the comic's content id.
 */
package cn.welravia.mh201209240200085970;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ComicPref {

	private final Context mContext;
	private final SharedPreferences mRecord;

	public ComicPref(Context context) {
		mContext = context;
		mRecord = context.getSharedPreferences("dm_record", Context.MODE_PRIVATE);
	}

	/** True the first time it is asked after install, false from then on. */
	public boolean getIsFirstSee() {
		boolean first = mRecord.getBoolean("first_see", true);
		mRecord.edit().putBoolean("first_see", false).commit();
		return first;
	}

	public boolean getHasRegister() {
		// A missing saved number and an empty one both count as not registered.
		return !TextUtils.isEmpty(mRecord.getString("bind_monbile", null));
	}

	public String getContentId() {
		return mContext.getString(R.string.content_id);
	}
}
