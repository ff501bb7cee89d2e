/*
 * Both checks send an anonymous PortalCommand through PortalConnectMgr. checkSdkReg sends the
 * package name and stores the returned regId in the sdk_notification preferences. checkVersion
 * sends the type. Its parse, on the background thread, keeps a download URI only when the portal's
 * version beats the installed versionCode, and its listener, on the main thread, offers that URI
 * in a dialog.
 */
package cn.welravia.sdknotification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.welravia.mh201209240200085970.InstructionPro;
import cn.welravia.mh201209240200085970.PortalCommand;
import cn.welravia.mh201209240200085970.PortalConnectMgr;

import org.json.JSONObject;

/** Registration with the notification service and the check for a newer version, via the portal. */
public class NotificationIniti {

	public static NotificationIniti createObject() {
		return new NotificationIniti();
	}

	/** Registers this install once and keeps the id. */
	public void checkSdkReg(final Context context) {
		final SharedPreferences reg = context.getSharedPreferences("sdk_notification", Context.MODE_PRIVATE);
		// A stored id ends the call before any request, so this method never replaces it.
		if (reg.contains("reg_id")) {
			return;
		}
		PortalConnectMgr.create(context).executeCommand(new PortalCommand() {
			{
				put("app", context.getPackageName());
			}

			@Override
			public PrlCmdEnum getCmdWord() {
				return PrlCmdEnum.CMDWORD_SDKREG;
			}

			@Override
			protected void parse(JSONObject reply) throws Exception {
				reg.edit().putString("reg_id", reply.getString("regId")).commit();
			}
		});
	}

	public void checkVersion(final Context context, final int type) {
		// A one-element array carries the URI from parse on the background thread to the listener
		// on the main thread, since both anonymous classes can only capture final locals.
		final Uri[] download = new Uri[1];
		PortalConnectMgr.create(context).executeCommand(new PortalCommand() {
			{
				put("type", String.valueOf(type));
			}

			@Override
			public PrlCmdEnum getCmdWord() {
				return PrlCmdEnum.CMDWORD_GETVERSION;
			}

			@Override
			protected void parse(JSONObject reply) throws Exception {
				// For example, portal version 3 against installed versionCode 2 sets the URI;
				// equal versions leave it null, so no dialog shows.
				if (reply.getInt("version") > context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode) {
					download[0] = Uri.parse(reply.getString("url"));
				}
			}
		}).setOnPortalInteractListener(new InstructionPro.OnPortalInteractListener() {
			@Override
			public void onSuccess(int cmdWord) {
				if (download[0] != null) {
					new AlertDialog.Builder(context).setTitle("发现新版本")
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									context.startActivity(new Intent(Intent.ACTION_VIEW, download[0]));
								}
							}).setNegativeButton("取消", null).show();
				}
			}

			@Override
			public void onInProcess(int cmdWord, int progress) {}

			@Override
			public void onFinished(long result) {}

			@Override
			public void onFailed(int cmdWord) {}
		});
	}
}
