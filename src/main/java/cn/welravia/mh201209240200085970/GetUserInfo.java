package cn.welravia.mh201209240200085970;

import android.content.Context;

import org.json.JSONObject;

public class GetUserInfo extends PortalCommand {

	/** The phone number bound to the token, from the last successful reply. */
	public static String bind_mobile;

	public GetUserInfo(Context context, String token, String userId) {
		put("token", token);
		put("userId", userId);
	}

	@Override
	public PrlCmdEnum getCmdWord() {
		return PrlCmdEnum.CMDWORD_GETUSERINFO;
	}

	@Override
	protected void parse(JSONObject reply) throws Exception {
		bind_mobile = reply.getString("bindMobile");
	}
}
