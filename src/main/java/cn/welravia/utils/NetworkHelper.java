/*
 * Reports whether the device is online: false when there is no active network or when that network
 * is not connected.
 */
package cn.welravia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/** Whether a network is connected. */
	public static boolean detect(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
