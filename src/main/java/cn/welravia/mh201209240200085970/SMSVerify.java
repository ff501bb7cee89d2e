package cn.welravia.mh201209240200085970;

import android.content.Context;

/** Has the portal send an SMS code to the phone. */
public class SMSVerify extends PortalCommand {

	public SMSVerify(String token, String phone, String type, Context context) {
		put("token", token);
		put("phone", phone);
		put("type", type);
	}

	@Override
	public PrlCmdEnum getCmdWord() {
		return PrlCmdEnum.CMDWORD_SMSVERIFY;
	}
}
