package com.obdevex.mobiletool;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.AbsoluteLayout;

import com.ixretec.ProcessActivity;
import com.obdevex.control.DownloadProcessBar;
import com.obdevex.control.EventPool;

import java.io.File;
import java.util.List;

/**
 * Starting apps, installing, sharing, opening files and URLs. Launching and installing go through
 * ProcessActivity, which holds those bodies.
 */
public class Execute {
	// Launches the app's launcher activity
	public static boolean ExcuteApp(Context context, String packName) {
		return new ProcessActivity().ExcuteApp(context, packName);
	}

	// Launches an explicit activity with the "Para" extra
	public static boolean ExcuteApp(Context context, String packName, String className, String para) {
		return new ProcessActivity().ExcuteApp(context, packName, className, para);
	}

	// Opens a URL in the system browser
	public static void VisitUrlEx(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	// Downloads an APK (with the progress dialog) and starts its installation when it arrived
	public static void downApk(final Context context, String title, String url) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null)
			dir = context.getCacheDir();
		dir.mkdirs();
		String name = (title == null || title.trim().equals("") ? "download" : title.trim()).replaceAll("[\\\\/:*?\"<>|\\s]", "_");
		final File apk = new File(dir, name + ".apk");
		if (apk.exists())
			apk.delete();
		DownloadProcessBar dpb = new DownloadProcessBar(context, url, apk.getAbsolutePath(), new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// The bar reports the path also when nothing came: install only a non-empty file
				if (apk.exists() && apk.length() > 0)
					InstallAPK(context, apk.getAbsolutePath());
			}
		});
	}

	public static boolean InstallAPK(Context context, String fileName) {
		return ProcessActivity.InstallAPK(context, fileName);
	}

	// Shares a text through the system chooser
	public static void ShareText(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, subject);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (Exception e) {
		}
	}

	/**
	 * Locks the screen when one of this app's device-admin receivers is active; otherwise asks the
	 * user to activate it (when the app declares one).
	 */
	public static void lockScreen(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null)
			return;
		List<ComponentName> admins = dpm.getActiveAdmins();
		if (admins != null) {
			for (ComponentName cn : admins) {
				if (cn.getPackageName().equals(context.getPackageName())) {
					dpm.lockNow();
					return;
				}
			}
		}
		Intent query = new Intent("android.app.action.DEVICE_ADMIN_ENABLED");
		query.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(query, 0);
		if (receivers == null || receivers.size() == 0)
			return;
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				new ComponentName(context.getPackageName(), receivers.get(0).activityInfo.name));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	// Opens a file with the app registered for its MIME type (from the extension)
	public static void openFile(Context context, String path) {
		if (path == null)
			return;
		File file = new File(path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		if (ext == null || ext.equals("")) {
			int dot = path.lastIndexOf('.');
			ext = dot >= 0 ? path.substring(dot + 1) : "";
		}
		ext = ext.toLowerCase();
		if (ext.equals("apk")) {
			InstallAPK(context, path);
			return;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime == null)
			mime = "*/*";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
