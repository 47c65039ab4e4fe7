package com.ixretec;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.ixretec.control.BaseWindow;
import com.ixretec.control.IETopMenuBar;
import com.ixretec.control.SuperWindow;
import com.ixretec.control.WebControl;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.EventPool;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The browser window: the menu strip (IETopMenuBar, a direct child, which casts its parent to
 * this class) over a WebControl. It opens at the URL it is given (the text after "_Para_" in its
 * tag, or BaseWindow.ProcessPara) or else at the home page.
 * Config: "IEHistory" = URLs, newest first, joined by "tesufengefu"; "IEFavorate" = entries
 * title+"tesudefengefu"+url joined by "tesufengefu" (the forms IETopMenuBar reads);
 * "IEHomePage" = the home page.
 */
public class WindowsIE extends SuperWindow {
	public IETopMenuBar tmb;
	public WebControl wc;
	// set once a page has been asked for, so the tag's URL or the home page loads only once
	private boolean hasLoaded = false;
	// history entries kept, so the history menu fits on the screen
	private static final int MaxHistory = 8;

	public WindowsIE(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		setBackgroundColor(Color.WHITE);

		tmb = new IETopMenuBar(context, new LayoutParams(lp.width, GetBarHeight(), 0, 0));
		addView(tmb);

		wc = new WebControl(context, new LayoutParams(lp.width, lp.height - GetBarHeight(), 0, GetBarHeight()), "");
		addView(wc);
		// every page that finishes loading (typed, or a link followed) goes into the history
		wc.setOnUrlChangedListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				AddHistory(event.getPara().toString());
			}
		});
	}

	// the strip's background is int56 high at 4 from the top
	private int GetBarHeight() {
		return Setting.int56 + 8;
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		tmb.AdjustPosition(new LayoutParams(lp.width, GetBarHeight(), 0, 0));
		wc.AdjustPosition(new LayoutParams(lp.width, lp.height - GetBarHeight(), 0, GetBarHeight()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!hasLoaded) {
			// BaseWindow sets the tag to the window name, with "_Para_"+url when opened with a URL
			String url = "";
			if (getTag() != null && getTag().toString().indexOf("_Para_") != -1)
				url = getTag().toString().substring(getTag().toString().indexOf("_Para_") + "_Para_".length());
			if (url.trim().equals(""))
				GoHome();
			else
				GotoUrl(url);
		}
	}

	/** Home page: config "IEHomePage", by default the site's home page under WebRoot. */
	public static String GetHomePage(Context ctx) {
		return Setting.GetConfig(ctx, "IEHomePage", Setting.WebRoot + "home.aspx");
	}

	/** The page shown now ("" before any). */
	public String GetCurrentUrl() {
		String url = wc.wv.getUrl();
		return url == null ? "" : url;
	}

	private String GetCurrentTitle() {
		String title = wc.wv.getTitle();
		if (title == null || title.trim().equals(""))
			title = GetCurrentUrl();
		return title.trim();
	}

	/**
	 * Opens a URL; one typed without a scheme gets "http://". The page is fetched with GET
	 * (WebControl.VisitUrl posts the query, which suits its cmd: pages, not a browser).
	 */
	public void GotoUrl(String url) {
		url = url == null ? "" : url.trim();
		if (!url.equals("") && url.indexOf("://") == -1)
			url = "http://" + url;
		if (!URLUtil.isNetworkUrl(url)) {
			Setting.ShowMessage(context, Setting.GetText(context, "UrlIsWrong"));
			return;
		}
		hasLoaded = true;
		wc.progressBar.setVisibility(View.VISIBLE);
		wc.wv.loadUrl(url);
		AddHistory(url);
	}

	/** A history or favourites entry. */
	public void OpenUrl(String url) {
		GotoUrl(url);
	}

	/** The address dialog: the typed URL is opened. */
	public void OpenWeb() {
		final EditText edit = new EditText(context);
		edit.setSingleLine();
		edit.setText(GetCurrentUrl());
		edit.selectAll();
		CommonDialog dlg = new CommonDialog(context)
				.setIconId(R.drawable.icon_question)
				.setTitle(Setting.GetText(context, "InputTips"))
				.setMessage(Setting.GetText(context, "IEInputUrlTips"))
				.setPositiveButton(Setting.GetText(context, "Confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url = edit.getText().toString().trim();
								if (!url.equals("")) {
									dialog.cancel();
									GotoUrl(url);
								}
							}
						})
				.setNegativeButton(Setting.GetText(context, "Cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
		dlg.setView(edit);
		dlg.SetAutoCloseMode(false);
		dlg.show();
	}

	/** Puts url first in "IEHistory" (once), keeping the newest MaxHistory. */
	private void AddHistory(String url) {
		if (url == null || !URLUtil.isNetworkUrl(url.trim()))
			return;
		url = url.trim();
		String[] urlArr = Setting.GetConfig(context, "IEHistory", "").split("tesufengefu");
		String history = url;
		int count = 1;
		for (int i = 0; i < urlArr.length && count < MaxHistory; i++) {
			String cur = urlArr[i].trim();
			if (cur.equals("") || cur.equals(url))
				continue;
			history += "tesufengefu" + cur;
			count++;
		}
		Setting.SetConfig(context, "IEHistory", history);
	}

	public void ClearHistory() {
		Setting.SetConfig(context, "IEHistory", "");
	}

	/** Adds the current page to "IEFavorate" under its title, unless its URL is there already. */
	public void AddtoFavorate() {
		String url = GetCurrentUrl();
		if (!URLUtil.isNetworkUrl(url)) {
			Setting.ShowMessage(context, Setting.GetText(context, "UrlIsWrong"));
			return;
		}
		// the title is a menu label: an ASCII colon would end it (MenuPanel shows a full-width one
		// as a colon), and the separators must not appear in it
		String title = GetCurrentTitle().replace(":", "\uff1a").replace("tesufengefu", "")
				.replace("tesudefengefu", "");
		String favorate = Setting.GetConfig(context, "IEFavorate", "");
		String[] favArr = favorate.split("tesufengefu");
		for (int i = 0; i < favArr.length; i++) {
			if (favArr[i].trim().endsWith("tesudefengefu" + url)) {
				Setting.ShowMessage(context, Setting.GetText(context, "IEAddtoFavorateSuccess"));
				return;
			}
		}
		favorate = (favorate.trim().equals("") ? "" : favorate + "tesufengefu") + title + "tesudefengefu" + url;
		Setting.SetConfig(context, "IEFavorate", favorate);
		Setting.ShowMessage(context, Setting.GetText(context, "IEAddtoFavorateSuccess"));
	}

	public void GoBack() {
		wc.GoBack();
	}

	public void GoForward() {
		wc.GoForward();
	}

	/** Back to the first page this window showed. */
	public void GoFirstPage() {
		WebBackForwardList list = wc.wv.copyBackForwardList();
		if (list != null && list.getCurrentIndex() > 0)
			wc.wv.goBackOrForward(-list.getCurrentIndex());
	}

	public void GoHome() {
		GotoUrl(GetHomePage(context));
	}

	public void RefreshIE() {
		wc.progressBar.setVisibility(View.VISIBLE);
		wc.Refresh();
	}

	/** The current page becomes the home page. */
	public void SetHome() {
		String url = GetCurrentUrl();
		if (!URLUtil.isNetworkUrl(url)) {
			Setting.ShowMessage(context, Setting.GetText(context, "UrlIsWrong"));
			return;
		}
		Setting.SetConfig(context, "IEHomePage", url);
		Setting.ShowMessage(context, Setting.GetText(context, "IESetHomeSuccess"));
	}

	/**
	 * Desktop shortcut to the current page: Launcher.AddShortCut with no package and class and, as
	 * its third argument, the VIEW intent of the URL, labelled by Intent.EXTRA_SHORTCUT_NAME.
	 */
	@SuppressWarnings("deprecation")
	public void SetShortcut() {
		String url = GetCurrentUrl();
		if (!URLUtil.isNetworkUrl(url)) {
			Setting.ShowMessage(context, Setting.GetText(context, "UrlIsWrong"));
			return;
		}
		try {
			Launcher ln = Launcher.getInstance(context);
			if (!ln.checkValidCell())
				return;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, GetCurrentTitle());
			if (ln.AddShortCut(null, null, intent))
				Setting.ShowMessage(context, Setting.GetText(context, "CreateShutCutSuccess"));
			else
				Setting.ShowMessage(context, Setting.GetText(context, "MenuCreateShutCutFailure"));
		} catch (Exception e) {
		}
	}

	/**
	 * Opens another browser window at this page. Window names are "WindowsIE#n" (BaseWindow drops
	 * what follows '#'), n the smallest from 2 that no open window has.
	 */
	public void NewWindow() {
		try {
			Launcher ln = Launcher.getInstance(context);
			int n = 2;
			while (HasWindow(ln.al, "WindowsIE#" + n))
				n++;
			ln.CreateWindow("WindowsIE#" + n, GetCurrentTitle(), GetCurrentUrl());
		} catch (Exception e) {
		}
	}

	private static boolean HasWindow(AbsoluteLayout al, String name) {
		for (int i = 0; i < al.getChildCount(); i++) {
			View v = al.getChildAt(i);
			if (v instanceof BaseWindow && ((BaseWindow) v).Name != null
					&& Setting.GetWindowName(((BaseWindow) v).Name).endsWith(name))
				return true;
		}
		return false;
	}

	/** Writes the page as shown to DownloadDir as a PNG and tells where. */
	public void SaveAsPic() {
		String path = Setting.DownloadDir + "web_" + System.currentTimeMillis() + ".png";
		FileOutputStream out = null;
		try {
			int w = wc.wv.getWidth() > 0 ? wc.wv.getWidth() : Setting.GetRect(wc).width;
			int h = wc.wv.getHeight() > 0 ? wc.wv.getHeight() : Setting.GetRect(wc).height;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.WHITE);
			wc.wv.draw(new Canvas(bmp));
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			bmp.recycle();
			Setting.ShowMessage(context, String.format(Setting.GetText(context, "FileSavedSuccess"), path));
		} catch (Exception e) {
			Setting.ShowMessage(context, Setting.GetText(context, "IESaveAsPicFailure"));
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/** The Back key: the previous page, or close at the first. */
	@Override
	public void FireSpecialOperate() {
		if (wc.wv.canGoBack())
			wc.wv.goBack();
		else
			Close();
	}

	@Override
	public void FireCloseWindows() {
		wc.wv.stopLoading();
	}
}
