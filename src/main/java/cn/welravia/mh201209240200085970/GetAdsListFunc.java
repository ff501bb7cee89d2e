/*
 * Portal command for the ad list. On a zero result, parse turns each element of the reply's ads
 * array into an AdInformation with name, link and image URLs, in array order, for getAdList.
 */
package cn.welravia.mh201209240200085970;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class GetAdsListFunc extends PortalCommand {

	public static class AdInformation {
		public String name;
		public String linkUrl;
		public String imageUrl;
	}

	private ArrayList<AdInformation> mAdList;

	@Override
	public PrlCmdEnum getCmdWord() {
		return PrlCmdEnum.CMDWORD_GETADSLST;
	}

	@Override
	protected void parse(JSONObject reply) throws Exception {
		JSONArray ads = reply.getJSONArray("ads");
		mAdList = new ArrayList<AdInformation>();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			AdInformation info = new AdInformation();
			info.name = ad.getString("name");
			info.linkUrl = ad.getString("linkUrl");
			info.imageUrl = ad.getString("imageUrl");
			mAdList.add(info);
		}
	}

	/**
	 * Null until a reply is parsed; a missing field makes parse throw, and send then reports
	 * failure.
	 */
	public ArrayList<AdInformation> getAdList() {
		return mAdList;
	}
}
