package com.veldevo.kiracle;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.veldevo.googleplay.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins UserData to the ShareProviders, so that this app and the other installed apps that carry a
 * "<package>.shareprovider" keep one UUID.
 */
public class UserDataManager {
	private static final UserDataManager self = new UserDataManager();

	private final UserData m_userData = new UserData();

	public static UserDataManager get() {
		return self;
	}

	/**
	 * Loads the own UUID; without one it takes another app's, or else makes a new one, and saves it
	 * to every provider.
	 */
	public void initialize(Activity activity, Handler handler, int type) {
		m_userData.initialize(activity);
		if (m_userData.getUUID() != null) {
			return;
		}
		List<String> packageList = getSharePackages(activity);
		m_userData.searchUUIDFile(activity, packageList);
		if (m_userData.getUUID() == null) {
			m_userData.createNewUUID(activity, packageList);
		}
	}

	/** Switches the log that UserData writes to. */
	public void setDebugMode(boolean debug) {
		Logger.setEnable(debug);
	}

	// インストール済みでShareProviderを持つパッケージ
	private List<String> getSharePackages(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		List<String> packageList = new ArrayList<String>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			if (pm.resolveContentProvider(info.packageName + ".shareprovider", 0) != null) {
				packageList.add(info.packageName);
			}
		}
		return packageList;
	}
}
