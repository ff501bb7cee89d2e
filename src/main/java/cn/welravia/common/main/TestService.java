/*
 * While the service exists, its receiver listens for the send action, copies the given URL to the
 * given file on a new thread, and broadcasts the accept action with the request's dType and a
 * success flag. onCreate registers the receiver and onDestroy unregisters it.
 */
package cn.welravia.common.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads imageUrl to filePath off the main thread; replies with the same dType and iflag = saved. */
public class TestService extends Service {

	private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// onReceive runs on the main thread, so each request gets a thread of its own for the
			// network copy.
			new Thread() {
				@Override
				public void run() {
					Intent reply = new Intent("ffcs.imagedownload.accept.addownload");
					reply.putExtra("dType", intent.getStringExtra("dType"));
					reply.putExtra("iflag", download(intent.getStringExtra("imageUrl"),
							intent.getStringExtra("filePath")));
					sendBroadcast(reply);
				}
			}.start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mDownloadReceiver, new IntentFilter("ffcs.imagedownload.send.addownload"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mDownloadReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static boolean download(String imageUrl, String filePath) {
		try (InputStream in = new URL(imageUrl).openStream();
				OutputStream out = new FileOutputStream(filePath)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until end of stream; an IOException, such as from a bad URL or
			// a directory at the path, gives false.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
