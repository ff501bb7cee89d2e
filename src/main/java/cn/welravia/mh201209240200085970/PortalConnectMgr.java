package cn.welravia.mh201209240200085970;

import android.content.Context;

public class PortalConnectMgr {

	public static PortalConnectMgr create(Context context) {
		return new PortalConnectMgr();
	}

	/** Starts the command on a new processor, returned so that the caller can set its listener. */
	public InstructionPro executeCommand(PortalCommand command) {
		InstructionPro processor = new InstructionPro();
		command.assignProcessor(processor);
		processor.execute(command);
		return processor;
	}
}
