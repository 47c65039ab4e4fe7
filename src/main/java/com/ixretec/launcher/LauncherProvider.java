package com.ixretec.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixretec.Setting;
import com.obdevex.mobiletool.NoSortHashtable;

/**
 * First-run contents of the desktop database (table moban)
 */
public class LauncherProvider {
	public static class DatabaseHelper {
		public DatabaseHelper(Context context) {
		}

		/**
		 * First-run desktop: the first screen of each orientation gets the recycle bin at (0,0), then the
		 * function icons in Setting.InitialDesktop order, column by column, in free cells
		 */
		public void loadDefaultInfo(Context ctx, SQLiteDatabase db) {
			if (db == null)
				return;
			Setting.appendRecycleBin(ctx, 1);
			NoSortHashtable desk = Setting.InitialDesktop();
			for (int direction = 1; direction <= 2; direction++) {
				for (int i = 0; i < desk.size(); i++) {
					String key = desk.getKey(i).toString();
					if (key.equals("RecycleClear"))
						continue;
					CellLayout.CellInfo cell = Setting.getVacantCell(0, direction, true);
					if (cell.cellX < 0)
						break;
					Setting.appendFixShortcut(ctx, "android.wincustome." + key, desk.get(key).toString(), 0, direction, cell.cellX, cell.cellY, 1, 1, "");
				}
			}
			LauncherModel.mDesktopItemsLoaded = false;
		}
	}
}
