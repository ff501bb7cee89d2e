/*
 * Keeps the comic's info JSON in the comic_info preferences, keyed by content id. The constructor
 * sends a fetch only when that key is missing. parse then stores the reply's comic object, and
 * getComicInfo reads one field at a time from whatever is stored.
 */
package cn.welravia.mh201209240200085970;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** The comic's info (name, synopsis, readUrl), fetched when not held; processor is that fetch. */
public class InfoForDisplay extends PortalCommand {

	private final SharedPreferences mInfo;
	private final String mContentId;

	public InfoForDisplay(Context context) {
		mInfo = context.getSharedPreferences("comic_info", Context.MODE_PRIVATE);
		mContentId = new ComicPref(context).getContentId();
		put("contentId", mContentId);
		if (!hasGetComicInfo(mContentId)) {
			PortalConnectMgr.create(context).executeCommand(this);
		}
	}

	@Override
	public PrlCmdEnum getCmdWord() {
		return PrlCmdEnum.CMDWORD_GETCOMICINFO;
	}

	@Override
	protected void parse(JSONObject reply) throws Exception {
		mInfo.edit().putString(mContentId, reply.getJSONObject("comic").toString()).commit();
	}

	public boolean hasGetComicInfo(String contentId) {
		return mInfo.contains(contentId);
	}

	public String getComicInfo(String key) {
		try {
			// With nothing stored it parses an empty object, so any key gives an empty string.
			return new JSONObject(mInfo.getString(mContentId, "{}")).optString(key);
		} catch (Exception e) {
			return "";
		}
	}
}
