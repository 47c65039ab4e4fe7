/*
 * Shows a lyrics-search window: a web page lists matches for a song, and the chosen lyric file is
 * downloaded to a fixed path. The constructor lays out a white background, a tip line across the
 * top, a row of buttons along the bottom and a WebControl filling the space between them, and
 * AdjustPosition repeats that layout for new bounds. When the page reports a link, or Confirm is
 * pressed, download() opens a DownloadProcessBar over the whole window. Closing the window and
 * finishing a download both reach the listener stored through setOnDownloadedSongWordListener,
 * which must be set before either event to receive it.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.obdevex.control.DownloadProcessBar;
import com.obdevex.control.EventPool;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Base64;
import com.obdevex.mobiletool.Setting.Rect;

import java.io.UnsupportedEncodingException;

public class SearchSongWord extends SuperWindow {
	private WebControl wc;
	private WindowButton buttonConfirm;
	private WindowButton buttonBack;
	private WindowButton buttonCancel;
	private ImageButton windowBg;
	private TextView txtTips;
	private Context context;
	/**
	 * Holds the last URL reported by the web page, so Confirm can retry the same download; it
	 * starts empty, which download() rejects with a prompt.
	 */
	private String url = "";
	private String lrcPath = "";
	/**
	 * Receives "CloseEvent" from the close button, or the lyric path after a successful download.
	 */
	private EventPool.OperateEventListener mic;
	 
	private  Rect rcWnd;
	public SearchSongWord(final Context context, final String songName,
			String lrcPath, final AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		setBackgroundColor(Color.WHITE);
		this.lrcPath = lrcPath;
		windowBg = Setting.AddImageButton(context, this, 0, 0, 0, rcWnd.width,
				rcWnd.height);
		windowBg.setEnabled(false);
		windowBg.setBackgroundColor(Color.WHITE);
		txtTips = Setting.AddTextView(context, this,
				context.getString(R.string.ex_searchsongword_search), 0, 0,
				rcWnd.width, Setting.int60);
		txtTips.setTextColor(Color.BLACK);
		txtTips.setGravity(Gravity.CENTER);
		txtTips.setTextSize(Setting.RatioFont(16));
		Rect rcTips = Setting.GetRect(txtTips);
		// The song name is sent as GBK bytes when that charset is available; otherwise the
		// default-charset bytes from this line are kept. The bytes are Base64-encoded and
		// URL-encoded into the "&n=" query parameter below.
		byte[] song = songName.getBytes();
		try {
			song = songName.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {}
		buttonConfirm = Setting.AddWindowButton(context, this,
				R.drawable.btn_save,
				Setting.GetText(context, "Confirm"), 10, rcWnd.height
				- Setting.int70);
		Rect rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				download(url);
			}
		});

		// Back and Cancel both start at the same spot next to Confirm; the block after the
		// listeners moves them to their final positions.
		buttonBack = Setting.AddWindowButton(context, this,
				R.drawable.btn_back,
				context.getString(R.string.Cancel), rcConfirm.width + 10,
				rcConfirm.top);
		Rect rcBack = Setting.GetRect(buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wc.GoBack();
			}

		});

		buttonCancel = Setting.AddWindowButton(context, this,
				R.drawable.btn_close,
				Setting.GetText(context, "Cancel"), rcConfirm.width + 10,
				rcConfirm.top);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press builds a new OperateManager holding only the stored listener, so no
				// event state is kept between presses.
				EventPool.OperateManager mOperateManager = new EventPool().new OperateManager();
				mOperateManager.addOperateListener(mic);
				mOperateManager.fireOperate("CloseEvent");
			}
		});
		// Confirm is given zero width, which leaves it invisible and leaves only Back and Cancel
		// in the row. Its left edge is chosen to centre that pair: with a 600-wide window and two
		// 150-wide buttons, it is (600 - 150 - 0 - 150 - 20) / 2 = 140.
		rcConfirm.width=0;
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,
				rcConfirm.height, (lp.width - rcCancel.width - rcConfirm.width
						- rcBack.width - 20) / 2, rcWnd.height
						- rcConfirm.height));
		// The rectangle is re-read after the move so that Back is placed 10 to the right of
		// Confirm's new right edge, and Cancel 10 to the right of Back.
		rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBack.width,
				rcBack.height, rcConfirm.right + 10, rcConfirm.top));
		rcBack = Setting.GetRect(buttonBack);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,
				rcCancel.height, rcBack.right + 10, rcConfirm.top));
		// The web view fills the height between the bottom of the tip line and a point 10 above
		// the button row.
		wc = new WebControl(context, new AbsoluteLayout.LayoutParams(rcWnd.width,
				rcConfirm.top - rcTips.bottom - 10, 0, rcTips.bottom),
				Setting.GetUrl(context, "Tools/LrcSearch.aspx") + "&n="
						+ Setting.UrlEncode(Base64.encode(song)));
		wc.bringToFront();
		wc.setTag("WebControl");
		wc.setOnGetUrlListener(new EventPool().new OperateEventListener() {

			@Override
			public void Operate(EventPool.OperateEvent event) {
				url = event.getPara().toString();
				download(url);
			}
		});
		addView(wc);
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		windowBg.setLayoutParams(Setting.CreateLayoutParams(0, 0,
				rcWnd.width, rcWnd.height));
		txtTips.setLayoutParams(Setting.CreateLayoutParams(0, 0,
				rcWnd.width, Setting.int60));
		Rect rcTips = Setting.GetRect(txtTips);
		Rect rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());
		Rect rcBack = Setting.GetRect(buttonBack);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		rcConfirm.width=0;
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,
				rcConfirm.height, (lp.width - rcCancel.width
						- rcConfirm.width - rcBack.width - 20) / 2, rcWnd.height
						- rcConfirm.height));
		rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBack.width,
				rcBack.height, rcConfirm.right + 10, rcConfirm.top));
		rcBack = Setting.GetRect(buttonBack);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcCancel.height, rcBack.right + 10,
				rcConfirm.top));
		wc.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm.top - rcTips.bottom - 10, 0,
				rcTips.bottom));
		// Any open progress bar, found by its tag prefix, is stretched to cover the whole new
		// window just as download() places it.
		for (int ctrlIndex = 0; ctrlIndex < this.getChildCount(); ctrlIndex++) {
			if (this.getChildAt(ctrlIndex).getTag() != null
					&& this.getChildAt(ctrlIndex)
							.getTag()
							.toString()
							.startsWith(
									"DownloadProcessBar")) {
				((DownloadProcessBar) this.getChildAt(ctrlIndex))
						.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height,
								0, 0));
			}
		}
	}

	private void download(String url) {
		// An empty URL, or one containing "undefined" in any letter case, means nothing was
		// selected, so the user is prompted instead.
		if (url.equals("") || url.toLowerCase().indexOf("undefined") != -1) {
			Setting.ShowMessage(this.context,
					this.context.getString(R.string.ex_searchsongword_select));
		} else {
			// The first four characters of the URL are dropped before it is passed on as the
			// download source; lrcPath is where the file is saved.
			DownloadProcessBar dpb = new DownloadProcessBar(this.context,
					url.substring(4), this.lrcPath, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0,
							0));
			dpb.setTag("DownloadProcessBar");
			dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener() {

				@Override
				public void Operate(EventPool.OperateEvent event) {
					String apkPath = event.getPara()
							.toString();
					// The progress bar is removed on every outcome. The lyric path is passed on
					// only when the event parameter is not "CloseEvent".
					CloseWindow("DownloadProcessBar");
					if (!apkPath.equals("CloseEvent")) {
						EventPool.OperateManager mOperateManager = new EventPool().new OperateManager();
						mOperateManager.addOperateListener(mic);
						mOperateManager.fireOperate(SearchSongWord.this.lrcPath);
					}
				}
			});
			addView(dpb);
			dpb.bringToFront();
		}
	}

	public void setOnDownloadedSongWordListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}
}
