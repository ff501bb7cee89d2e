/*
 * Draws from the stored info at once. When InfoForDisplay started a fetch, the screen listens to
 * that task so onFinished redraws after the reply is stored.
 */
package cn.welravia.mh201209240200085970;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the comic's name and synopsis, once they are fetched when not held yet. */
public class Synopsisload extends Activity implements InstructionPro.OnPortalInteractListener {

	private InfoForDisplay mInfo;
	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = new TextView(this);
		setContentView(mText);
		mInfo = new InfoForDisplay(this);
		// Attaching now is in time, since onPostExecute waits for the main thread, which is still
		// running onCreate.
		if (mInfo.processor != null) {
			mInfo.processor.setOnPortalInteractListener(this);
		}
		onFinished(0);
	}

	@Override
	public void onFinished(long result) {
		mText.setText(mInfo.getComicInfo("name") + "\n\n" + mInfo.getComicInfo("synopsis"));
	}

	@Override
	public void onSuccess(int cmdWord) {}

	@Override
	public void onInProcess(int cmdWord, int progress) {}

	@Override
	public void onFailed(int cmdWord) {}
}
