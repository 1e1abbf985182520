package ac.bufslink;

import ac.bufslink.paradise.netConst;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The app's Application: holds the installed content's version, the debug flag and the flag that
 * tells the splash it was returned to from the login screen.
 */
public class bcApplication extends Application {

	private static bcApplication instance;

	private boolean isdebug;
	private boolean ismainback = false;
	private String appVer;

	public static bcApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isdebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// "0" until the first update stores the server's version
		appVer = getSharedPreferences(netConst.SHARED_PREF_NAME, MODE_PRIVATE)
				.getString(netConst.VER_SHARED_PREF, "0");
	}

	public boolean isIsdebug() {
		return isdebug;
	}

	public String getAppVer() {
		return appVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public boolean isIsmainback() {
		return ismainback;
	}

	public void setIsmainback(boolean ismainback) {
		this.ismainback = ismainback;
	}
}
