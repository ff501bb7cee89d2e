package cn.welravia.mh201209240200085970;

/** Binds the phone that the SMS code was sent to, when the code is right. */
public class BindPhoneNum extends PortalCommand {

	public BindPhoneNum(String token, String code, String phone, String type) {
		put("token", token);
		put("code", code);
		put("phone", phone);
		put("type", type);
	}

	@Override
	public PrlCmdEnum getCmdWord() {
		return PrlCmdEnum.CMDWORD_BINDPHONENUM;
	}
}
