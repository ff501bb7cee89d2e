/*
 * Starts a new InstructionPro for each command, links it as the command's processor, and returns
 * it so callers can attach a listener.
 */
package cn.welravia.mh201209240200085970;

import android.content.Context;

public class PortalConnectMgr {

	public static PortalConnectMgr create(Context context) {
		return new PortalConnectMgr();
	}

	public InstructionPro executeCommand(PortalCommand command) {
		InstructionPro processor = new InstructionPro();
		command.assignProcessor(processor);
		processor.execute(command);
		return processor;
	}
}
