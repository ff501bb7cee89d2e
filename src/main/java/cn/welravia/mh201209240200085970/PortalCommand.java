/*
 * Subclasses add URL-encoded parameters with put, usually in their constructors, and name a
 * command word. send, called on a background thread by InstructionPro, reads the whole reply as
 * one JSON object and passes it to parse only on a zero result. Any exception, from the network,
 * the JSON or parse, makes send return false.
 */
package cn.welravia.mh201209240200085970;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** A portal request: GET <portalUrl><command word, lower case>?<params>; "result" 0 is success. */
public abstract class PortalCommand {

	public enum PrlCmdEnum {
		CMDWORD_GETADSLST, CMDWORD_GETTOKEN, CMDWORD_GETUSERINFO, CMDWORD_BINDPHONENUM,
		CMDWORD_SMSVERIFY, CMDWORD_GETCOMICINFO, CMDWORD_SDKREG, CMDWORD_GETVERSION
	}

	public static String portalUrl;
	protected InstructionPro processor;
	private final StringBuilder mParams = new StringBuilder();

	public void assignProcessor(InstructionPro processor) {
		this.processor = processor;
	}

	public abstract PrlCmdEnum getCmdWord();

	protected void parse(JSONObject reply) throws Exception {}

	protected void put(String key, String value) {
		try {
			mParams.append(key).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	boolean send() {
		try {
			// For example, CMDWORD_GETTOKEN with no parameters requests portalUrl + gettoken? with
			// nothing after the question mark.
			String command = getCmdWord().name().substring("CMDWORD_".length()).toLowerCase();
			Scanner in = new Scanner(new URL(portalUrl + command + "?" + mParams).openStream(), "UTF-8");
			// The \A delimiter makes next return the whole stream.
			JSONObject reply = new JSONObject(in.useDelimiter("\\A").next());
			in.close();
			if (reply.getInt("result") != 0) {
				return false;
			}
			parse(reply);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
