/*
 * Builds request and resource URLs under Setting.WebRoot for theme, wallpaper, font, keyword and
 * comment lists, and offers two small text helpers. The list methods share one pattern: they
 * collect "name=value" pairs in a fixed order, skip null strings and negative numbers, and then
 * join the pairs onto the endpoint path. The image, font and apk methods only join path segments
 * and add no query. getFunctionsParams holds the same function and para fields as a map instead of
 * a query string. parserKeywordList reads keyword titles out of an XmlDom response.
 */
package com.obdevex.mobiletool;

import com.androidquery.util.XmlDom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DectorTool {

	/**
	 * Matches one tag from "<" to the next ">". Because the class excludes ">", "<b>x</b>" gives
	 * two matches, not one that spans the text between them.
	 */
	private static final String regxpForHtml = "<([^>]*)>";
	public final static String FUNCTIONS_COMMENT = "AddThemeComment";
	public final static String FUNCTIONS_SURPPORTNUM = "AddThemeSurpportNum";
	public final static String FUNCTIONS_THEMEDOWNLOADNUM = "AddThemeDownloadNum";
	public final static String FUNCTIONS_WALLDOWNLOADNUM = "AddWallDownloadNum";
	public final static String THEME_HOT = "hot";
	public final static String THEME_BEST = "best";
	public final static String THEME_DIY = "diy";
	public final static int THEME_BASE = 0x0103;

	/**
	 * Pairs come out in the order type, color, key, page, pagesize, userName, style. A page or
	 * pageSize below zero drops that pair, but zero is kept. For example, ("hot", null, null, 0,
	 * 20, null, null) gives WebRoot + "tools/GetThemeList.aspx?type=" + encoded "hot" +
	 * "&page=0&pagesize=20".
	 */
	public static String getThemeListURL(String type, String color,
			String key, int page, int pageSize, String style, String userName) {
		ArrayList<String> param = new ArrayList<String>();
		if (type != null) {
			param.add("type=" + Setting.UrlEncode(type));
		}
		if (color != null) {
			param.add("color=" + Setting.UrlEncode(color));
		}
		if (key != null) {
			param.add("key=" + Setting.UrlEncode(key));
		}
		if (page >= 0) {
			param.add("page=" + page);
		}
		if (pageSize >= 0) {
			param.add("pagesize=" + pageSize);
		}
		if (userName != null) {
			// userName goes through Setting.UrlEncode, like type, color, key and style.
			param.add("userName=" + Setting.UrlEncode(userName));
		}
		if (style != null) {
			param.add("style=" + Setting.UrlEncode(style));
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetThemeList.aspx");
		// The first pair that is present takes "?" and every later pair takes "&". When all
		// arguments are null or negative, the bare endpoint is returned with no "?".
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();

	}

	/**
	 * Same as the seven-argument form with userName passed as null, so no userName pair is added.
	 */
	public static String getThemeListURL(String type, String color,
			String key, int page, int pageSize, String style) {
		return getThemeListURL(type, color, key, page, pageSize, style, null);
	}

	/**
	 * Only style is encoded; page and pageSize are appended as decimal text and dropped when
	 * negative.
	 */
	public static String getThemeAlbumListURL(String style, int page,
			int pageSize) {
		ArrayList<String> param = new ArrayList<String>();
		if (style != null) {
			param.add("style=" + Setting.UrlEncode(style));
		}
		if (page >= 0) {
			param.add("page=" + page);
		}
		if (pageSize >= 0) {
			param.add("pagesize=" + pageSize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetThemeSubjectList.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();

	}

	/**
	 * With both arguments negative, for example (-1, -1), the result is just WebRoot +
	 * "tools/GetWallPaperSubjectList.aspx".
	 */
	public static String getWallpaperAlbumListURL(int page, int pageSize) {
		ArrayList<String> param = new ArrayList<String>();
		if (page >= 0) {
			param.add("page=" + page);
		}
		if (pageSize >= 0) {
			param.add("pagesize=" + pageSize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetWallPaperSubjectList.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();

	}

	/**
	 * pagesize is the only possible pair, so a negative value returns the endpoint with no query
	 * at all.
	 */
	public static String getKeywordListURL(int pagesize) {
		ArrayList<String> param = new ArrayList<String>();
		if (pagesize >= 0) {
			param.add("pagesize=" + pagesize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetKeywordList.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * type is encoded; page and pageSize follow the same rule as the other list URLs, where
	 * negative means absent.
	 */
	public static String getWallpaperListURL(String type, int page, int pageSize) {
		ArrayList<String> param = new ArrayList<String>();
		if (type != null) {
			param.add("type=" + Setting.UrlEncode(type));
		}
		if (page >= 0) {
			param.add("page=" + page);
		}
		if (pageSize >= 0) {
			param.add("pagesize=" + pageSize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetWallpaperList.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();

	}

	/**
	 * dir is appended exactly as passed, without going through Setting.UrlEncode the way type does
	 * in getWallpaperListURL.
	 */
	public static String getGetWallPaperSubjectImageListURL(String dir,
			int page, int pageSize) {
		ArrayList<String> param = new ArrayList<String>();
		if (dir != null) {
			param.add("dir=" + dir);
		}
		if (page >= 0) {
			param.add("page=" + page);
		}
		if (pageSize >= 0) {
			param.add("pagesize=" + pageSize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetWallPaperSubjectImageList.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * For pName "abc" this gives WebRoot + "ThemeFile/abc/Thumb/s_01.jpg". The two preview methods
	 * below differ only in the file name, 01.jpg and 03.jpg.
	 */
	public static String getThemeImageURL(String pName) {
		return Setting.WebRoot + "ThemeFile/" + pName + "/Thumb/s_01.jpg";
	}

	public static String getPreviewImageURL(String pName) {
		return Setting.WebRoot + "ThemeFile/" + pName + "/Thumb/01.jpg";
	}

	public static String getPreviewImage1URL(String pName) {
		return Setting.WebRoot + "ThemeFile/" + pName + "/Thumb/03.jpg";
	}

	/**
	 * Picks the copy under small/ with an "hh_" prefix. For ("a", "b", "c") the result is WebRoot
	 * + "Resource/a/b/small/hh_c.jpg". getWallpaperImage1URL uses the same name directly under
	 * dirName.
	 */
	public static String getWallpaperImageURL(String pDir, String dirName,
			String photoName) {

		return Setting.WebRoot + "Resource/" + pDir + "/" + dirName
				+ "/small/hh_" + photoName + ".jpg";
	}

	public static String getWallpaperImage1URL(String pDir, String dirName,
			String photoName) {

		return Setting.WebRoot + "Resource/" + pDir + "/" + dirName + "/"
				+ photoName + ".jpg";
	}

	/**
	 * Same layout as getWallpaperImageURL, with pDir fixed to WallPaperSubject.
	 */
	public static String getWallpaperAlbumItemImageURL(String dirName,
			String photoName) {
		return Setting.WebRoot + "Resource/WallPaperSubject/" + dirName
				+ "/small/hh_" + photoName + ".jpg";
	}

	public static String getWallpaperAlbumItemImage1URL(String dirName,
			String photoName) {
		return Setting.WebRoot + "Resource/WallPaperSubject/" + dirName + "/"
				+ photoName + ".jpg";
	}

	/**
	 * Each album folder has one fixed cover file, preview.png.
	 */
	public static String getWallpaperAlbumURL(String dirName) {
		return Setting.WebRoot + "Resource/WallPaperSubject/" + dirName
				+ "/preview.png";
	}

	public static String getFontListURL(int page, int pageSize) {
		ArrayList<String> param = new ArrayList<String>();
		if (page >= 0) {
			param.add("page=" + page);
		}
		if (pageSize >= 0) {
			param.add("pagesize=" + pageSize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetFontList.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();

	}

	/**
	 * A font's image and its TrueType file share fontName and differ only in extension.
	 */
	public static String getFontImageURL(String fontName) {
		return Setting.WebRoot + "Resource/Fonts/" + fontName + ".jpg";
	}

	public static String getFontTTFURL(String fontName) {
		return Setting.WebRoot + "Resource/Fonts/" + fontName + ".ttf";
	}

	/**
	 * The package name is used as both folder and file name: "abc" gives WebRoot +
	 * "ThemeFile/abc/abc.apk".
	 */
	public static String getThemeApkURL(String pName) {
		return Setting.WebRoot + "ThemeFile/" + pName + "/" + pName + ".apk";

	}

	/**
	 * id is appended as passed; page and pageSize are skipped when negative.
	 */
	public static String getReviewURL(String id, int page, int pageSize) {
		ArrayList<String> param = new ArrayList<String>();
		if (id != null) {
			param.add("id=" + id);
		}
		if (page >= 0) {
			param.add("page=" + page);
		}
		if (pageSize >= 0) {
			param.add("pagesize=" + pageSize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/GetCommentList.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Takes up to four values and encodes none of them. Each null one is dropped on its own, so
	 * para3 can appear without para2.
	 */
	public static String getFunctionsURL(String function, String para1,
			String para2, String para3, String para4) {
		ArrayList<String> param = new ArrayList<String>();
		if (function != null) {
			param.add("function=" + function);
		}
		if (para1 != null) {
			param.add("para1=" + para1);
		}
		if (para2 != null) {
			param.add("para2=" + para2);
		}
		if (para3 != null) {
			param.add("para3=" + para3);
		}
		if (para4 != null) {
			param.add("para4=" + para4);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Setting.WebRoot + "tools/Functions.aspx");
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				sb.append("?" + param.get(i));
			} else {
				sb.append("&" + param.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Holds only function and para1 through para3; there is no para4. A null argument leaves its
	 * key absent rather than mapped to null. Values are stored raw.
	 */
	public static Map<String, Object> getFunctionsParams(String function,
			String para1, String para2, String para3) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (function != null) {
			params.put("function", function);
		}
		if (para1 != null) {
			params.put("para1", para1);
		}
		if (para2 != null) {
			params.put("para2", para2);
		}
		if (para3 != null) {
			params.put("para3", para3);
		}
		return params;
	}

	/**
	 * Clears infos first, so the list ends up holding only this response's titles, one per keyword
	 * element in document order.
	 */
	public static void parserKeywordList(XmlDom xml, ArrayList<String> infos) {
		List<XmlDom> entries = xml.tags("keyword");
		infos.clear();
		for (XmlDom dom : entries) {// keyword
			try {
				String title = dom.text("title");
				infos.add(title);

			} catch (java.lang.NumberFormatException e) {
			}
		}

	}

	/**
	 * 描述：平收除在HTML。
	 * 
	 * @param str目标字符串
	 * @return除掉HTML的元素，返回该字符串
	 */
	public static String filterHtml(String str) {
		// Compiles regxpForHtml on each call and deletes every match while keeping the text
		// between tags. For example, "<p>Hi <b>there</b></p>" becomes "Hi there". Entities such as
		// &amp; are left unchanged.
		Pattern pattern = Pattern.compile(regxpForHtml);
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result1 = matcher.find();
		while (result1) {
			matcher.appendReplacement(sb, "");
			result1 = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Returns the text after the first "_".
	 */
	private static String getContent(String str) {
		// When str has no "_", indexOf returns -1 and the substring starts at 0, so the whole
		// string is returned.
		return str.substring((str.indexOf("_") + 1));
	}

	/**
	 * Returns the part before the first "_", or the whole string when there is no "_".
	 */
	private static String getEmojiChar(String str) {
		return str.split("_")[0];
	}

}
