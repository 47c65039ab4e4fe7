package com.ixretec.control.taskmanage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.Setting;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.SystemInfo;

import java.util.ArrayList;

/**
 * List adapters of the task manager: installed apps and running services. Rows are built in
 * code: icon, a title line and a smaller detail line.
 */
public class TaskListAdapters {

	private static class RowHolder {
		ImageView icon;
		TextView title;
		TextView detail;
	}

	private static View CreateRow(Context context, View convertView) {
		if (convertView != null)
			return convertView;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(Setting.int5, Setting.int5, Setting.int5, Setting.int5);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.int60));

		RowHolder holder = new RowHolder();
		holder.icon = new ImageView(context);
		holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		row.addView(holder.icon, new LinearLayout.LayoutParams(Setting.int45, Setting.int45));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(Setting.int10, 0, 0, 0);
		holder.title = new TextView(context);
		holder.title.setTextColor(Color.BLACK);
		holder.title.setTextSize(Setting.RatioFont(14));
		holder.title.setSingleLine();
		holder.title.setEllipsize(TextUtils.TruncateAt.END);
		holder.detail = new TextView(context);
		holder.detail.setTextColor(Color.DKGRAY);
		holder.detail.setTextSize(Setting.RatioFont(11));
		holder.detail.setSingleLine();
		holder.detail.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(holder.title);
		texts.addView(holder.detail);
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.setTag(holder);
		return row;
	}

	/**
	 * Installed apps from SystemInfo.listPackages ("pkg:cls" -> PInfo). The keys are taken once;
	 * each row reads the table's current PInfo for its key, so the version names that
	 * InitInstalledPackages(ctx, true) fills in later are shown. getItem gives the PInfo.
	 */
	public static class InstallListAdapter extends BaseAdapter {
		private Context context;
		private NoSortHashtable packages;
		private ArrayList<String> keys = new ArrayList<String>();
		private ArrayList<SystemInfo.PInfo> infos = new ArrayList<SystemInfo.PInfo>();

		public InstallListAdapter(Context context, NoSortHashtable packages) {
			this.context = context;
			this.packages = packages;
			if (packages != null) {
				for (int i = 0; i < packages.size(); i++) {
					Object o = packages.get(i);
					if (o instanceof SystemInfo.PInfo) {
						keys.add(packages.getKey(i));
						infos.add((SystemInfo.PInfo) o);
					}
				}
			}
		}

		public int getCount() {
			return keys.size();
		}

		public Object getItem(int position) {
			Object o = packages.get(keys.get(position));
			return o instanceof SystemInfo.PInfo ? o : infos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = CreateRow(context, convertView);
			RowHolder holder = (RowHolder) convertView.getTag();
			SystemInfo.PInfo info = (SystemInfo.PInfo) getItem(position);
			holder.title.setText(info.appname);
			holder.detail.setText(TextUtils.isEmpty(info.versionName) ? info.pname
					: info.pname + "  " + info.versionName);
			holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, info));
			return convertView;
		}
	}

	/**
	 * Running services from SystemInfo.getRunningServices; taskName holds the process name, which
	 * PackagesInfo maps to the app (label and icon). getItem gives the TaskInfo.
	 */
	public static class ServiceListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SystemInfo.TaskInfo> services;
		private PackagesInfo packagesInfo;

		public ServiceListAdapter(Context context, ArrayList<SystemInfo.TaskInfo> services) {
			this.context = context;
			this.services = services == null ? new ArrayList<SystemInfo.TaskInfo>() : services;
			packagesInfo = new PackagesInfo(context);
			for (SystemInfo.TaskInfo task : this.services) {
				ApplicationInfo app = packagesInfo.getInfo(task.taskName == null ? null : task.taskName.toString());
				if (app != null) {
					task.taskProcessName = task.taskName.toString();
					task.taskName = app.loadLabel(context.getPackageManager());
					task.taskIcon = app.loadIcon(context.getPackageManager());
				}
			}
		}

		public int getCount() {
			return services.size();
		}

		public Object getItem(int position) {
			return services.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = CreateRow(context, convertView);
			RowHolder holder = (RowHolder) convertView.getTag();
			SystemInfo.TaskInfo task = services.get(position);
			holder.title.setText(task.taskName);
			String process = task.taskProcessName != null ? task.taskProcessName : String.valueOf(task.taskName);
			holder.detail.setText(process + "  pid " + task.pid);
			if (task.taskIcon != null)
				holder.icon.setImageDrawable(task.taskIcon);
			else
				holder.icon.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
			return convertView;
		}
	}
}
