/*
 * Builds a modal dialog that draws its own window, either as hand-positioned theme images or as an
 * inflated layout, instead of using the stock AlertDialog body. Callers chain setters for the
 * title, message, button labels and listeners, an extra view and the size, and these only store
 * fields. onCreate then reads those fields to build the views, so text and listeners set after the
 * dialog is first shown never reach the screen. Both button handlers and the close button end in
 * dismiss, which hides the keyboard for an attached view and fires the close event with "Confirm"
 * or "Cancel".
 */
package com.obdevex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdevex.R;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;

/**
 * 自定义公共弹出提示窗口
 */
public class CommonDialog extends AlertDialog {

	private Context context;
	/**
	 * The constructor replaces both values: width becomes five sixths of the shorter screen side,
	 * and height depends on the style.
	 */
	private int width = 0, height = 300;
	/**
	 * Empty defaults leave the views blank when a setter is never called.
	 */
	private String title = "", message = "", confirmTitle = "", cancelTitle = "";
	/**
	 * Chooses initView and a fixed window height when true, or initFavorStyleView and a wrapped
	 * height when false.
	 */
	private boolean isWindowStyle;

	/**
	 * A null listener hides its button in favor style; in window style it makes the button do
	 * nothing, and a null cancel listener also gives the cancel button zero width.
	 */
	private OnClickListener confirmListener = null;
	private OnClickListener cancelListener = null;
	private LinearLayout mRootView;
	private AbsoluteLayout mContentView;
	private TextView mTitle;
	private TextView mContent;

	/**
	 * Optional extra view shown under the message: an input box, a check box group, a seek bar or
	 * any view; when set, dismiss also closes the soft keyboard for it.
	 */
	private View txtEdit = null;
	// 监听 弹出窗口关闭事件
	private EventPool.OperateEventListener mic;
	private Object tag = null;// 加入JS tag
	private ScrollView sv;
	private boolean isAutoClose = true;// 默認点击后自动关闭窗口

	// 设置弹出窗口关闭监听器
	public void setOnDialogCloseListener(EventPool.OperateEventListener listener) {
		// Only one listener is kept, and a later call replaces it.
		mic = listener;
	}

	// 触发弹出窗口关闭事件发生
	public void FireDialogCloseEvent(String type) {
		// A new manager is built on every call and holds only mic, so the event reaches just the
		// listener that is current when dismiss runs.
		EventPool ep = new EventPool();
		EventPool.OperateManager mOperateManager = ep.new OperateManager();
		mOperateManager.addOperateListener(mic);
		mOperateManager.fireOperate(type);
	}

	/**
	 * 弹出窗口
	 * 
	 * @param context
	 */
	public CommonDialog(Context context) {
		super(context);
		try {
			this.context = context;
			Window d = this.getWindow();
			// Example: a 1080 by 1920 screen gives min 1080, and 1080 * 5 / 6 = 900 pixels wide.
			this.width = Math.min(Setting.ScreenWidth, Setting.ScreenHeight) * 5 / 6;
			isWindowStyle = !SystemInfo.isFavorStyle();
			this.height = isWindowStyle ? Setting.int210 : ViewGroup.LayoutParams.WRAP_CONTENT;
			WindowManager.LayoutParams layoutParams = d.getAttributes();
			layoutParams.width = this.width;
			layoutParams.height = this.height;
			d.setAttributes(layoutParams);
			// Touching outside the dialog does not close it, but the back key still can.
			this.setCanceledOnTouchOutside(false);
			this.setCancelable(true);
		} catch (Exception e) {
			Setting.ShowCommonMessage(context, e.getLocalizedMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The root holds one absolute layout of width by height, and every window-style child
			// is placed in it by pixel coordinates.
			mRootView = new LinearLayout(context);
			mRootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mContentView = new AbsoluteLayout(context);
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
			mContentView.setLayoutParams(lp);
			mRootView.addView(mContentView);
			// The overridden setContentView methods add into mContentView, so the root itself has
			// to go in through addContentView.
			this.addContentView(mRootView, new ViewGroup.LayoutParams(width, height));
			if (isWindowStyle) {
				initView();
			} else {
				// 收藏夹窗口支持项目
				initFavorStyleView(getContext());
			}

		} catch (Exception e) {
			Setting.ShowCommonMessage(context, e.getLocalizedMessage());
		}
	}

	/**
	 * The frame is drawn first, then the title, message, buttons, filler panels and extra view.
	 * Later positions read the rectangles of earlier views through Setting.GetRect, so the order
	 * of these steps matters.
	 */
	private void initView() {
		Drawable winbg = Setting.readDrawableFromTheme(context, R.drawable.windowbg);
		// A nine-patch from the theme stretches as a single background. Without a theme image,
		// nine images are placed by hand: square corners of size int9, edges stretched between
		// them, and a filled center. With width 900, the top edge starts at int9 and is 900 - 2 *
		// int9 wide.
		if (winbg != null) {
			if (!(winbg instanceof NinePatchDrawable)) {
				// 主题不支持9图片
				winbg = context.getResources().getDrawable(R.drawable.windowbg);
			}
			mContentView.setBackgroundDrawable(winbg);
		} else {
			// topleft
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "tl"), 0, 0, Setting.int9, Setting.int9);
			// topright
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "tr"), width - Setting.int9, 0, Setting.int9,
					Setting.int9);
			// topmid
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "tm"), Setting.int9, 0, width - Setting.int9
					* 2, Setting.int9);
			// bottomleft
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "bl"), 0, height - Setting.int9, Setting.int9,
					Setting.int9);
			// bottomright
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "br"), width - Setting.int9, height
					- Setting.int9, Setting.int9, Setting.int9);
			// bottommid
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "bm"), Setting.int9, height - Setting.int9,
					width - Setting.int9 * 2, Setting.int9);
			// left
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "left"), 0, Setting.int9, Setting.int9, height
					- Setting.int9 * 2);
			// right
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "right"), width - Setting.int9, Setting.int9,
					Setting.int9, height - Setting.int9 * 2);
			// background
			Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "trans_black"), Setting.int9, Setting.int9,
					width - Setting.int9 * 2, height - Setting.int9 * 2);
		}
		// window right button
		ImageButtonEx btnClose = new ImageButtonEx(context, Setting.GetWindowsDrawableString("btnclose"), new AbsoluteLayout.LayoutParams(
				Setting.Ratio(46), Setting.Ratio(19), width - Setting.Ratio(46) - Setting.int12, Setting.int12));
		// Cancelling a pending JS prompt first keeps the page's JsResult from being left
		// unanswered; CloseType stays "Cancel" unless confirm has already run.
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeJsPrompt();
				dismiss();
			}
		});
		mContentView.addView(btnClose);
		Setting.GetRect(btnClose);// 获取关闭按钮矩形

		// add title
		mTitle = Setting.AddTextView(context, mContentView, title, Setting.int12, Setting.int7, width, Setting.int30);
		// The title row is int30 high at (int12, int7), and its rectangle wrTitle anchors
		// everything placed below it.
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setTextSize(Setting.RatioFont(14));
		mTitle.setTextColor(Color.WHITE);
		Setting.Rect wrTitle = Setting.GetRect(mTitle);

		// add message
		mContent = new CustomTextView(context, null);
		mContent.setGravity(Gravity.LEFT | Gravity.TOP);
		mContent.setTextColor(Color.BLACK);
		mContent.setBackgroundColor(Setting.GetColorConfigFromTheme(context, "MenuBgColor", Color.parseColor("#F0F0F0")));
		mContent.setPadding(10, 0, 10, 0);
		mContent.setTextSize(Setting.RatioFont(13));
		mContent.setText(message);

		try {
			// If memory runs out here, Setting.ReSet is called and the rest of the layout is
			// skipped, leaving only the frame, close button and title.
			sv = new ScrollView(context);
		} catch (java.lang.OutOfMemoryError e) {
			Setting.ReSet(context);
			return;
		}
		sv.addView(mContent);
		// 右下角按钮
		WindowButton btnCancel = Setting.AddWindowButton(context, mContentView, cancelIcon, cancelTitle, 0, 0);
		Setting.Rect rectCancel = Setting.GetRect(btnCancel);
		// With no listener this click does nothing; with one it calls the listener and always
		// dismisses, whatever isAutoClose says.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			}
		});
		// right bottom
		WindowButton btnConfirm = Setting.AddWindowButton(context, mContentView, confirmIcon, confirmTitle, 0, 0);
		// CloseType is set after the listener and before dismiss, so the close event reports
		// "Confirm". When isAutoClose is false the dialog stays open, and any later dismiss still
		// reports "Confirm".
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(CommonDialog.this, 0);
					CommonDialog.this.CloseType = "Confirm";
					if (isAutoClose)
						dismiss();// 自動關閉窗口
				}

			}
		});
		Setting.Rect rectConfirm = Setting.GetRect(btnConfirm);// 获取ok按钮矩形
		// A zero width lets the confirm button take the cancel button's place when there is no
		// cancel listener.
		int cancelWidth = cancelListener == null ? 0 : rectCancel.width;
		// Centered example: with width 900 and both buttons 200 wide, confirm starts at (900 - 200
		// - 200 - int20) / 2 and cancel follows int10 to its right on the same row.
		if (isCenterAlign) {
			btnConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rectConfirm.width, rectConfirm.height, (width - cancelWidth
					- rectConfirm.width - Setting.int20) / 2, height - rectConfirm.height));
			rectConfirm = Setting.GetRect(btnConfirm);// 获取ok按钮矩形
			btnCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelWidth, rectCancel.height, rectConfirm.right + Setting.int10,
					rectConfirm.top));
			rectCancel = Setting.GetRect(btnCancel);
		} else {
			// Right-aligned default: cancel ends int20 from the right edge, or flush with it when
			// absent, and confirm sits int10 to its left; both rows touch the bottom edge.
			btnCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelWidth, rectCancel.height, width - cancelWidth
					- (cancelListener == null ? 0 : Setting.int20), height - rectCancel.height));
			rectCancel = Setting.GetRect(btnCancel);// 获取取消按钮矩形
			// right bottom
			btnConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rectConfirm.width, rectConfirm.height, rectCancel.left
					- rectConfirm.width - Setting.int10, rectCancel.top));
		}

		// 用背景颜色填充后面空间 少量填充，若以后修改背景色可能导致不匹配
		TextView tvBG = new BorderTextView(context, null);
		// Fills the area under the title inside the side frames, so gaps between the children show
		// the menu color.
		tvBG.setBackgroundColor(Setting.GetColorConfigFromTheme(context, "MenuBgColor", Color.parseColor("#F0F0F0")));
		TextView bot = new BorderTextView(context, null);
		// A band behind the button row, in the dialog color.
		bot.setBackgroundColor(Setting.GetColorConfigFromTheme(context, "ConfigDlgBgColor", Color.LTGRAY));
		mContentView.addView(tvBG, new AbsoluteLayout.LayoutParams(width - Setting.int9 * 2, height - wrTitle.bottom - Setting.int9
				- Setting.int6, Setting.int9, wrTitle.bottom + Setting.int3));
		Setting.Rect rectBG = Setting.GetRect(tvBG);

		// The scroll view runs from int5 below the title down to int9 above the top of the cancel
		// button, so long messages scroll instead of overlapping the buttons.
		mContentView.addView(sv, new AbsoluteLayout.LayoutParams(width - (wrTitle.left + Setting.int2) * 2, rectCancel.top - Setting.int9
				- wrTitle.bottom,// 高度（自适应）
				wrTitle.left + Setting.int2, wrTitle.bottom + Setting.int5));
		Setting.Rect rectSV = Setting.GetRect(sv);
		// Covers the part of the filler panel below the scroll view (plus int10 of overlap), where
		// the buttons sit.
		mContentView.addView(bot, new AbsoluteLayout.LayoutParams(rectBG.width, rectBG.height - rectSV.height + Setting.int10, rectBG.left,
				height - (rectBG.height - rectSV.height) - Setting.int9 - Setting.int10));
		Setting.Rect rectBot = Setting.GetRect(bot);

		if (txtEdit != null) {
			if (txtEdit instanceof EditText){
				//如果是输入框 强制变成一行
				((EditText) txtEdit).setSingleLine(true);
			}
			
			// H lifts the extra view by int10 when there is no message text to make room for.
			int H = 0;
			if(message == null || message.equals("")) //message为空，则编辑框正好完全放置
				H += Setting.int10;
			// The extra view is placed int36 below the title, indented int10 inside the scroll
			// view's width, and stops above the button band.
			mContentView.addView(txtEdit, Setting.CreateLayoutParams(rectSV.left + Setting.int10, wrTitle.bottom + Setting.int36-H,
					rectSV.width - Setting.int10 * 2, rectBot.top - wrTitle.bottom - Setting.int10 - Setting.int36));
			txtEdit.setVisibility(View.VISIBLE);
		}
		// Children of an absolute layout overlap in the order they were added, so the filler
		// panels added last would cover these views if they were not raised here.
		sv.bringToFront();
		if (txtEdit != null)
			txtEdit.bringToFront();
		btnCancel.bringToFront();
		btnConfirm.bringToFront();
	}

	/**
	 * Read only in initView, so it must be set before the dialog is first shown.
	 */
	private boolean isCenterAlign = false;

	public CommonDialog setButtonCenterAlign() {
		this.isCenterAlign = true;
		return this;
	}

	// tag 为 JsResult 时取消 JS 提示
	private void closeJsPrompt() {
		// Only a JsResult tag is acted on; any other tag is ignored.
		if (tag == null)
			return;
		if (tag instanceof JsResult)
			((JsResult) tag).cancel();
	}

	/**
	 * Only the confirm handlers change this value, and nothing sets it back.
	 */
	private String CloseType = "Cancel";

	@Override
	public void dismiss() {
		if (txtEdit != null)
			Setting.closeBoard(context, txtEdit);
		// Fires before the window closes, and fires again on every call, including repeat calls.
		FireDialogCloseEvent(CloseType);
		try {
			// Errors from the platform dismiss are dropped, so closing never throws to the caller.
			super.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化 Favor 窗口样式
	 */
	private void initFavorStyleView(Context context) {
		// The inflated layout is given the same size as mContentView; then text is filled in and
		// each button without a listener is hidden.
		View ucDialogContent = LayoutInflater.from(context).inflate(R.layout.fos_common_dialog, null);
		ucDialogContent.setLayoutParams(new AbsoluteLayout.LayoutParams(mContentView.getLayoutParams()));
		mContentView.addView(ucDialogContent);
		TextView title = (TextView) ucDialogContent.findViewById(R.id.title);
		TextView tView = (TextView) ucDialogContent.findViewById(R.id.message);
		ScrollView scroll = (ScrollView) ucDialogContent.findViewById(R.id.scroll);
		LinearLayout common = (LinearLayout) ucDialogContent.findViewById(R.id.common);
		LinearLayout fmessage = (LinearLayout) ucDialogContent.findViewById(R.id.fmessage);
		FrameLayout layoutConfirm = (FrameLayout) ucDialogContent.findViewById(R.id.l_confirm);
		FrameLayout layoutCancle = (FrameLayout) ucDialogContent.findViewById(R.id.l_cancle);
		TextView confirm = (TextView) ucDialogContent.findViewById(R.id.confirm);
		TextView cancle = (TextView) ucDialogContent.findViewById(R.id.cancle);
		fmessage.setBackgroundColor(Setting.GetColorConfigFromTheme(context, "MenuBgColor", Color.parseColor("#F0F0F0")));
		title.setText(CommonDialog.this.title);
		tView.setText(message);
		if (confirmListener == null) {
			layoutConfirm.setVisibility(View.GONE);
		} else {
			confirm.setText(confirmTitle);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike window style, this path always dismisses and ignores isAutoClose.
					confirmListener.onClick(CommonDialog.this, 0);
					CommonDialog.this.CloseType = "Confirm";
					dismiss();
				}
			});
		}
		if (cancelListener == null) {
			layoutCancle.setVisibility(View.GONE);
		} else {
			cancle.setText(cancelTitle);
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelListener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			});
		}
		tView.setText(message);
		if (txtEdit != null) {
			if (txtEdit instanceof android.widget.EditText) {
				((EditText) txtEdit).setSingleLine(true);
			}
			// A message of only spaces counts as blank, and then the message area is hidden so the
			// extra view alone fills the body.
			if (message.trim().length() < 1) {
				fmessage.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int int10 = Setting.int10;
				param.bottomMargin = int10;
				param.topMargin = int10;
				param.rightMargin = int10;
				param.leftMargin = int10;
				scroll.setLayoutParams(param);
			}
			common.addView(txtEdit);
		} else {
			// With no extra view, the message area gets the fixed height
			// uc_dialog_message_full_height, and the container for the extra view is hidden.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext()
					.getResources().getDimensionPixelSize(R.dimen.uc_dialog_message_full_height));
			int int10 = Setting.int10;
			param.bottomMargin = int10;
			param.topMargin = int10;
			param.rightMargin = int10;
			param.leftMargin = int10;
			scroll.setLayoutParams(param);
			tView.setGravity(Gravity.LEFT | Gravity.TOP);
			common.setVisibility(View.GONE);
		}

	}

	/* Public methods */

	public CommonDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public CommonDialog setPositiveButton(String btn, DialogInterface.OnClickListener ocl) {
		confirmTitle = btn;
		confirmListener = ocl;
		return this;
	}

	public CommonDialog setNegativeButton(String btn, DialogInterface.OnClickListener ocl) {
		cancelTitle = btn;
		cancelListener = ocl;
		return this;
	}

	/**
	 * img is a drawable resource id; only window style shows it, and favor style uses the title
	 * alone.
	 */
	public CommonDialog setPositiveButton(String btn, int img, DialogInterface.OnClickListener ocl) {
		confirmTitle = btn;
		confirmListener = ocl;
		confirmIcon = img;
		return this;
	}

	public CommonDialog setNegativeButton(String btn, int img, DialogInterface.OnClickListener ocl) {
		cancelTitle = btn;
		cancelListener = ocl;
		cancelIcon = img;
		return this;
	}

	public CommonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	// 增加 checkboxgroup
	public CommonDialog setView(CheckBoxGroup et) {
		txtEdit = et;
		return this;
	}

	// 增加输入框
	public CommonDialog setView(EditText et) {
		txtEdit = et;
		return this;
	}

	// 增加 view
	@Override
	public void setView(View et) {
		// This overrides the platform setView and returns void, so it cannot be chained; it also
		// forces the height to int200 through setHeight.
		txtEdit = et;
		this.setHeight(Setting.int200);
	}

	// 增加 CONview
	public CommonDialog setConView(View et) {
		txtEdit = et;
		return this;
	}

	// 音量调节
	public CommonDialog setView(SeekBar et) {
		txtEdit = et;
		// The new height is applied to the window at once and is also used by initView.
		height = Setting.Ratio(190);
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = width;
		layoutParams.height = height;
		this.getWindow().setAttributes(layoutParams);
		return this;
	}

	public CommonDialog setIconId(int icon) {
		return this;
	}

	/**
	 * 增加标签属性
	 * 
	 * @param o
	 *            标签
	 * @return 当前窗口
	 */
	public CommonDialog setTag(Object o) {
		this.tag = o;
		return this;
	}

	@Override
	public void setContentView(int layoutResID) {
		// These overrides add into mContentView, which exists only after onCreate, so they must be
		// called after the dialog is created.
		View v = this.getLayoutInflater().inflate(layoutResID, null);
		this.setContentView(v);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		mContentView.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		mContentView.addView(view);
	}

	/**
	 * Resizes the window at once, but the children are placed from height only in onCreate, so it
	 * has to be called before the first show to move them.
	 */
	public CommonDialog setHeight(int height) {
		this.height = height;
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = width;
		layoutParams.height = height;
		this.getWindow().setAttributes(layoutParams);
		return this;
	}

	public CommonDialog setSize(int width, int height) {
		// Also replaces the default width of five sixths of the screen.
		this.height = height;
		this.width = width;
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = width;
		layoutParams.height = height;
		this.getWindow().setAttributes(layoutParams);
		return this;
	}

	/**
	 * Default icons for the window-style confirm and cancel buttons.
	 */
	private int confirmIcon = R.drawable.btn_check;
	private int cancelIcon = R.drawable.btn_close;

	/**
	 * 设置点击按钮后是否自动关闭窗口
	 * 
	 * @param auto
	 *            false 不自动关闭窗口
	 * @return
	 */
	public CommonDialog SetAutoCloseMode(boolean auto) {
		// Only the window-style confirm button reads this flag.
		this.isAutoClose = auto;
		return this;
	}

}
