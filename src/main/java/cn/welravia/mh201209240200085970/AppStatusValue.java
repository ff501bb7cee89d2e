package cn.welravia.mh201209240200085970;

import android.app.Application;

/**
 * The application: hands the portal address to the portal layer before any screen starts.
 */
public class AppStatusValue extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PortalCommand.portalUrl = getString(R.string.portal_url);
	}
}
