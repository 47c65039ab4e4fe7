/*
 * Holds string keys that name style resources, grouped by the comments into folder, app icon,
 * preview, weather, workspace, all-apps, drop target, hotseat and indicator sets, and adds two
 * static helpers. The keys are plain values with no lookup logic here, so the code that resolves
 * them decides what happens when a key has no matching resource. getDimensionPixelSize reads a
 * dimension from the context's resources. getDrawableSelector combines up to three drawables into
 * one StateListDrawable, and the order in which it adds states decides which image shows.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 美化样式对应的资源名称<br/>
 */
public class FavorStyleConfig {
	
	/**
	 * Every constant here is only a name, so changing a value breaks lookups of any resource still
	 * stored under the old name.
	 */
	public static final String FOS_FOLDER_BG = "fos_portal_ring_rest";
	
	
	public static final String DEFAULT_WALLPAPER = "fos_default_wallpaper";

	// public icon
	public static final String FOS_ICON_BACKGROUND = "fos_icon_background";
	public static final String FOS_ICON_MASK = "fos_icon_mask";
	public static final String FOS_ICON_FOREGROUND = "fos_icon_foreground";

	//风格配置文件名
	public static final String FOS_ICON_APP_FOLDER_MAKESTYLE = "folder_makestyle";
	//风格字体
	public static final String FOS_ICON_APP_FOLDER_FONT = "folder_font";
	//风格背景
	public static final String FOS_ICON_APP_FOLDER_WALLPAPER = "folder_wallpaper";
	//下载风格按钮
	public static final String FOS_ICON_APP_FOLDER_STYLEDOWN = "folder_styledown";
	
	//拨号程序
	public static final String FOS_ICON_APP_PHONE = "fos_icon_app_phone";
	//信息
	public static final String FOS_ICON_APP_MESSAGE = "fos_icon_app_message";

	//联系人
	public static final String FOS_ICON_APP_CONTACTS = "fos_icon_app_contacts";

	//照相机
	public static final String FOS_ICON_APP_CAMERA = "fos_icon_app_camera";

	//邮箱
	public static final String FOS_ICON_APP_EMAIL = "fos_icon_app_email";

	//QQ
	public static final String FOS_ICON_APP_QQ = "fos_icon_app_qq";

	//微信
	public static final String FOS_ICON_APP_WEIXIN = "fos_icon_app_weixin";

	//微博
	public static final String FOS_ICON_APP_WEIBO = "fos_icon_app_weibo";

	//主题
	public static final String FOS_ICON_APP_THEME = "fos_icon_app_theme";

	//设置
	public static final String FOS_ICON_APP_SETTING = "fos_icon_app_setting";

	//市场
	public static final String FOS_ICON_APP_MARKET = "fos_icon_app_market";

	//音乐
	public static final String FOS_ICON_APP_MUSIC = "fos_icon_app_music";

	//浏览器
	public static final String FOS_ICON_APP_BROWSER = "fos_icon_app_browser";

	//地图
	public static final String FOS_ICON_APP_MAP = "fos_icon_app_map";

	//相册
	public static final String FOS_ICON_APP_GALLERY = "fos_icon_app_gallery";

	//日历
	public static final String FOS_ICON_APP_CALENDAR = "fos_icon_app_calendar";

	//时钟
	public static final String FOS_ICON_APP_CLOCK = "fos_icon_app_clock";
	
	//计算器
	public static final String FOS_ICON_APP_NUMERATOR = "fos_icon_app_numerator";
	
	//资源管理器
	public static final String FOS_ICON_APP_EXPLORER = "fos_icon_app_explorer";

	//风格样式类型
	public static final String FOS_ICON_APP_PCSTYLE = "swift_style";
	/**
	 * FOS_ICON_APP_PCSTYLE and this key use a swift_ prefix instead of fos_, so a search for fos_
	 * keys misses them.
	 */
	public static final String FOS_ICON_APP_LIKE = "swift_like";
	
	
	// preview窗口用到的图标
	public static final String FOS_SCREENPANEL = "fos_screenpanel";
	public static final String FOS_SCREENPANEL_HOVER = "fos_screenpanel_hover";
	
	public static final String FOS_OVERSCROLL_GLOW_LEFT = "fos_overscroll_glow_left";
	public static final String FOS_OVERSCROLL_GLOW_RIGHT = "fos_overscroll_glow_right";
	
	public static final String FOS_PAGE_HOVER_LEFT_HOLO = "fos_page_hover_left_holo";
	public static final String FOS_PAGE_HOVER_RIGHT_HOLO = "fos_page_hover_right_holo";
	
	// weather widget用到的图片
	public static final String FOS_WEATHER_CLOCK_0 = "fos_weather_clock_0";
	public static final String FOS_WEATHER_CLOCK_1 = "fos_weather_clock_1";
	public static final String FOS_WEATHER_CLOCK_2 = "fos_weather_clock_2";
	public static final String FOS_WEATHER_CLOCK_3 = "fos_weather_clock_3";
	public static final String FOS_WEATHER_CLOCK_4 = "fos_weather_clock_4";
	public static final String FOS_WEATHER_CLOCK_5 = "fos_weather_clock_5";
	public static final String FOS_WEATHER_CLOCK_6 = "fos_weather_clock_6";
	public static final String FOS_WEATHER_CLOCK_7 = "fos_weather_clock_7";
	public static final String FOS_WEATHER_CLOCK_8 = "fos_weather_clock_8";
	public static final String FOS_WEATHER_CLOCK_9 = "fos_weather_clock_9";
	public static final String FOS_WEATHER_CLOCK_AM = "fos_weather_clock_am";
	public static final String FOS_WEATHER_CLOCK_PM = "fos_weather_clock_pm";
	public static final String FOS_WEATHER_CLOCK_10 = "fos_weather_clock_10";
	public static final String FOS_WEATHER_LINE = "fos_weather_clock_line";
	public static final String FOS_WEATHER_NA = "fos_weather_na";
	public static final String FOS_WEATHER_PANEL_BACKGROUND = "fos_weather_bj";
	/**
	 * Unlike the keys around it, this value has no fos_ prefix and uses mixed case;
	 * FOS_WORKSPACE_COLOR1 and FOS_WORKSPACE_SHADOW_COLOR follow the same pattern.
	 */
	public static final String FOS_WEATHER_SHADOW_COLOR = "WeatherShadowColor";
	
	public static final String FOS_WEATHER_PANEL_BACKGROUND_LR_PLACE = "fos_weather_place";
	
	/**
	 * The numbered variants run 01 to 03 with a leading zero, which any code that builds these
	 * names from a number must reproduce.
	 */
	public static final String FOS_WEATHER_PANEL_BACKGROUND_01="fos_weather_bj01";
	public static final String FOS_WEATHER_PANEL_BACKGROUND_02="fos_weather_bj02";
	public static final String FOS_WEATHER_PANEL_BACKGROUND_03="fos_weather_bj03";
	
	public static final String FOS_WEATHER_WEATHER_QING="fos_weather_weather_qing";
	public static final String FOS_WEATHER_WEATHER_QINGTODUOYUN="fos_weather_weather_qingtoduoyun";
	public static final String FOS_WEATHER_WEATHER_YINTODUOYUN="fos_weather_weather_yintoduoyun";
	public static final String FOS_WEATHER_WEATHER_DUOYUN="fos_weather_weather_duoyun";
	public static final String FOS_WEATHER_WEATHER_YIN="fos_weather_weather_yin";
	public static final String FOS_WEATHER_WEATHER_YINTOXIAOYU="fos_weather_weather_yintoxiaoyu";
	public static final String FOS_WEATHER_WEATHER_XIAOTOZHONGYU="fos_weather_weather_xiaotozhongyu";
	public static final String FOS_WEATHER_WEATHER_ZHONGYU="fos_weather_weather_zhongyu";
	public static final String FOS_WEATHER_WEATHER_XIAOYU="fos_weather_weather_xiaoyu";
	public static final String FOS_WEATHER_WEATHER_ZHENYU="fos_weather_weather_zhenyu";
	public static final String FOS_WEATHER_WEATHER_XIAOXUE="fos_weather_weather_xiaoxue";
	public static final String FOS_WEATHER_WEATHER_YUJIAXUE="fos_weather_weather_yujiaxue";
	public static final String FOS_WEATHER_WEATHER_ZHONGXUE="fos_weather_weather_zhongxue";
	public static final String FOS_WEATHER_WEATHER_DAYU="fos_weather_weather_dayu";
	public static final String FOS_WEATHER_WEATHER_LEI="fos_weather_weather_lei";
	public static final String FOS_WEATHER_WEATHER_WU="fos_weather_weather_wu";
	public static final String FOS_WEATHER_WEATHER_DUOYUNTOQING="fos_weather_weather_duoyuntoqing";
	public static final String FOS_WEATHER_WEATHER_DUOYUNTOYIN="fos_weather_weather_duoyuntoyin";
	
	public static final String FOS_WORKSPACE_COLOR="fos_workspace_color";
	public static final String FOS_WORKSPACE_COLOR1="DeskTextColor";
	public static final String FOS_WORKSPACE_SHADOW_COLOR="DeskTextShadowColor";
	
	/**
	 * A background key, then a normal and pressed pair for each bottom button; each pair fits
	 * getDrawableSelector as its normal and pressed arguments.
	 */
	public static final String ALLAPPS_BOTTOM_BG = "fos_allapps_bottom_bg";
	public static final String ALLAPPS_BOTTOM_CLEAR_NORMAL = "fos_ic_memory";
	public static final String ALLAPPS_BOTTOM_CLEAR_PRESSED = "fos_ic_memory_pressed";
	public static final String ALLAPPS_BOTTOM_GOHOME_NORMAL = "fos_ic_home";
	public static final String ALLAPPS_BOTTOM_GOHOME_PRESSED = "fos_ic_home_pressed";
	public static final String ALLAPPS_BOTTOM_SEARCH_NORMAL = "fos_ic_search";
	public static final String ALLAPPS_BOTTOM_SEARCH_PRESSED = "fos_ic_search_pressed";
	
	/**
	 * Each drop target has one normal and one active image key.
	 */
	public static final String DROP_TRASHCAN_NORMAL_HOLO = "fos_ic_launcher_trashcan_normal_holo";
	public static final String DROP_TRASHCAN_ACTIVE_HOLO = "fos_ic_launcher_trashcan_active_holo";
	public static final String DROP_CLEAR_NORMAL_HOLO = "fos_ic_launcher_clear_normal_holo";
	public static final String DROP_CLEAR_ACTIVE_HOLO = "fos_ic_launcher_clear_active_holo";
	public static final String DROP_INFO_NORMAL_HOLO = "fos_ic_launcher_info_normal_holo";
	public static final String DROP_INFO_ACTIVE_HOLO = "fos_ic_launcher_info_active_holo";

	/**
	 * HOTSEAT_BG and HOTSEAT_BG1 are separate backgrounds, and the L_ and R_ keys below come in
	 * numbered left and right pairs.
	 */
	public static final String HOTSEAT_BG = "fos_hotseat_bg";
	//分屏样式停靠全屏
	public static final String HOTSEAT_BG1="fos_hotseat_bg1";
	public static final String HOTSEAT_L_1 = "fos_hotseat_l_1";
	public static final String HOTSEAT_L_2 = "fos_hotseat_l_2";
	public static final String HOTSEAT_R_1 = "fos_hotseat_r_1";
	public static final String HOTSEAT_R_2 = "fos_hotseat_r_2";
	
	/**
	 * Normal and pressed pairs for four buttons, then three page indicator keys.
	 */
	public static final String FOS_IC_ALLAPPS = "fos_ic_allapps";
	public static final String FOS_IC_ALLAPPS_PRESSED = "fos_ic_allapps_pressed";
	public static final String FOS_IC_SETTING = "fos_ic_setting";
	public static final String FOS_IC_SETTING_PRESSED = "fos_ic_setting_pressed";
	public static final String FOS_IC_WALLPAPER = "fos_ic_wallpaper";
	public static final String FOS_IC_WALLPAPER_PRESSED = "fos_ic_wallpaper_pressed";
	public static final String FOS_IC_WIDGET = "fos_ic_widget";
	public static final String FOS_IC_WIDGET_PRESSED = "fos_ic_widget_pressed";
	public static final String FOS_IC_PAGEINDICATOR_CURRENT = "fos_ic_pageindicator_current";
	public static final String FOS_IC_PAGEINDICATOR_DEFAULT = "fos_ic_pageindicator_default";
	public static final String FOS_IC_PAGEINDICATOR_ADD = "fos_ic_pageindicator_add";
	

	/**
	 * Delegates to Resources.getDimensionPixelSize, which converts the dimension to whole pixels
	 * for the display density, rounding and keeping any nonzero size at least one pixel. An
	 * unknown id throws Resources.NotFoundException.
	 */
	public static final int getDimensionPixelSize(Context context, int id) {
		return context.getResources().getDimensionPixelSize(id);
	}

	/**
	 * Each call builds a new selector. A null argument adds no states for that image, and with all
	 * three null the result has no states and draws nothing.
	 */
	public static Drawable getDrawableSelector(Drawable normalDrawable,
			Drawable focusDrawable, Drawable pressedDrawable) {
		// StateListDrawable checks its entries in the order they were added and uses the first one
		// whose required states are all present, so the blocks below set the priority: focused,
		// then pressed, then normal.
		StateListDrawable drawable = new StateListDrawable();

		if (focusDrawable != null) {
			// Example: a view that is enabled, focused and pressed matches this first entry, so it
			// shows the focus image, not the pressed one.
			drawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, focusDrawable);
			// This entry has no state_enabled, so a focused but disabled view still shows the
			// focus image.
			drawable.addState(new int[] { android.R.attr.state_focused },
					focusDrawable);
		}
		if (pressedDrawable != null) {
			// Example: an enabled, pressed view that is not focused skips both focus entries,
			// which need state_focused, and stops here.
			drawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressedDrawable);
			drawable.addState(new int[] { android.R.attr.state_pressed },
					pressedDrawable);
		}
		// If normalDrawable is null, any state not caught above, such as an idle enabled view,
		// matches nothing and shows no image.
		if (normalDrawable != null) {
			drawable.addState(new int[] { android.R.attr.state_enabled },
					normalDrawable);
			// An empty state set matches every state, so it must stay last; any entry added after
			// it could never be reached.
			drawable.addState(new int[] {}, normalDrawable);
		}
		return drawable;
	}
	
}
