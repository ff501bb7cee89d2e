package cn.welravia.mh201209240200085970;

import org.json.JSONObject;

public class GetTokenFunc extends PortalCommand {

	/** The last token the portal gave, for the phone-binding calls. */
	public static String token;

	@Override
	public PrlCmdEnum getCmdWord() {
		return PrlCmdEnum.CMDWORD_GETTOKEN;
	}

	@Override
	protected void parse(JSONObject reply) throws Exception {
		token = reply.getString("token");
	}
}
