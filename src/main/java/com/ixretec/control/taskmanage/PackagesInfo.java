/*
 * Takes one snapshot of installed applications at construction. Lookups match the given name
 * exactly against each entry's process name and return null on a null name or no match.
 */
package com.ixretec.control.taskmanage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {

	private List<ApplicationInfo> appList;

	public PackagesInfo(Context ctx) {
		appList = ctx.getApplicationContext().getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	public ApplicationInfo getInfo(String pname) {
		if (pname != null) {
			for (ApplicationInfo appinfo : appList) {
				if (pname.equals(appinfo.processName)) {
					return appinfo;
				}
			}
		}
		return null;
	}
}
