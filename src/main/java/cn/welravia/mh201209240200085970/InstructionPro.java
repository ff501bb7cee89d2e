/*
 * Commands run in the order given, and each send blocks until its reply is handled. The arrays
 * filled in doInBackground are read in onPostExecute, which AsyncTask runs afterwards on the main
 * thread, so a listener set any time before then receives every outcome.
 */
package cn.welravia.mh201209240200085970;

import android.os.AsyncTask;

/** Sends commands in the background, then reports each, and the number that succeeded, on the main thread. */
public class InstructionPro extends AsyncTask<PortalCommand, Integer, Long> {

	public interface OnPortalInteractListener {
		void onSuccess(int cmdWord);

		void onInProcess(int cmdWord, int progress);

		void onFinished(long result);

		void onFailed(int cmdWord);
	}

	private OnPortalInteractListener mListener;
	private PortalCommand[] mCommands;
	private boolean[] mSucceeded;

	public void setOnPortalInteractListener(OnPortalInteractListener listener) {
		mListener = listener;
	}

	@Override
	protected Long doInBackground(PortalCommand... commands) {
		mCommands = commands;
		mSucceeded = new boolean[commands.length];
		long succeeded = 0;
		for (int i = 0; i < commands.length; i++) {
			mSucceeded[i] = commands[i].send();
			if (mSucceeded[i]) {
				succeeded++;
			}
		}
		return succeeded;
	}

	@Override
	protected void onPostExecute(Long result) {
		if (mListener == null) {
			return;
		}
		for (int i = 0; i < mCommands.length; i++) {
			// The command word is passed as its enum ordinal; for example, CMDWORD_GETTOKEN gives
			// 1.
			int cmdWord = mCommands[i].getCmdWord().ordinal();
			if (mSucceeded[i]) {
				mListener.onSuccess(cmdWord);
			} else {
				mListener.onFailed(cmdWord);
			}
		}
		mListener.onFinished(result);
	}
}
