/*
 * Shows a sidebar sticky note: a background image with a text box over it. Its background, text
 * colour and content are stored per instance under keys ending in an id taken from the parent
 * CustomWidgetView. The id is only set in onAttachedToWindow, which then calls refresh, so refresh
 * and the saving paths depend on the view having been attached. A tap or long press opens a menu
 * to edit the text, pick a style from a web page, or delete the widget. Confirming a style
 * downloads its image to a per-id PNG, writes its settings and refreshes.
 */
package com.ixretec.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.CustomWidgetView;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.Download;
import com.obdevex.control.EventPool;
import com.obdevex.control.RootWiget;
import com.obdevex.mobiletool.FileOperate;

import java.io.File;
import java.io.IOException;

/** 
 * 功    能:  侧边栏－便签小控件
 **/
@SuppressLint("DefaultLocale")
public class SideBarNotesStyle1 extends AbsoluteLayout implements RootWiget{
	private TextView txtContent;//文字
	private ImageView imgBg;//背景图片
	private Bitmap bmp;
	private Context context;//上下文
	private LayoutParams lp;//布局参数对象
	private String id;//ID
	//便签文字颜色，从主题配置中读取
	private String NotesTextColor = "";
	private String selectedPara = "";
		
	//构造函数
	public SideBarNotesStyle1(Context context, LayoutParams lp) {
		super(context);
		this.lp = lp;
		this.context = context;
		setLayoutParams(lp);
		
		// Empty when the theme has no value; refresh then skips the theme skin and uses the
		// bundled image with white text.
		NotesTextColor = Setting.GetConfigFromTheme(context, "NotesTextColor");
		
		imgBg = Setting.AddImageView(context, this, R.drawable.sidebar_notes, 0, 0, lp.width, lp.height);
		// The text box starts 17% down the note and is 70% of its height; for a 200-pixel-high
		// note it spans y 34 to 174.
		txtContent = Setting.AddTextView(context, this, "", 0, (int) (lp.height * 0.17), lp.width, (int) (lp.height * 0.7));
		txtContent.setTextColor(Color.BLACK);
		txtContent.setGravity(Gravity.LEFT | Gravity.TOP);
		txtContent.setPadding(Setting.int4, Setting.int4, 0, 0);
		txtContent.setTextSize(Setting.RatioSideBarFont(8));
		txtContent.setHint(context.getString(R.string.ex_sidebarnotes_input_hint));
		// refresh is not called here because the id only exists once the view is attached.
		adjustEffect();
	}

	//销毁控件之前回收图片
	@Override   
    protected void onDetachedFromWindow() { 
		if(bmp != null){
			bmp.recycle();
		}   
		super.onDetachedFromWindow();   
    }   


	/*
	 * 控件ID
	 */
	public String GetControlId(){
		return this.id;
	}
	
	/**
	 * 根据父容器生成控件ID并刷新显示
	 */
    @Override
    protected void onAttachedToWindow() {
    	// The parent is cast to CustomWidgetView, so the widget must be placed in one. For a
    	// parent id of 5 the id is "_id5", giving the content key "NotesContent__id5" (two
    	// underscores, since another "_" is added before the id) and the image file
    	// "sidebar_notes__id5.png".
    	id = "_id" + ((CustomWidgetView)this.getParent()).id; 
    	this.refresh();
    	super.onAttachedToWindow();
    }
	

	/*设置便签样式*/
	protected void SetNotesStyles(){
		//加载便签样式列表
		WebControl wc = new WebControl(context, 
				new LayoutParams(LayoutParams.WRAP_CONTENT, Setting.ScreenHeight * 3/4 - Setting.Ratio(190), 0, 0), 
				Setting.GetUrl(context, "/Tools/GetClassicNotes.aspx"));
		wc.bringToFront();
		wc.setTag("WebControl");
		wc.setOnGetUrlListener((new EventPool()).new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String url = event.getPara().toString();
				// The style page reports a choice by loading a URL with this prefix; the rest is
				// kept until Confirm and must look like "imageUrl|name_value:name_value".
				if(url.startsWith("cmd:setnotesbg:")){
					selectedPara = url.substring("cmd:setnotesbg:".length());
				}
			}
		});
		wc.setBackgroundColor(Color.TRANSPARENT);
		wc.wv.setBackgroundColor(Color.TRANSPARENT);
		CommonDialog builder = new CommonDialog(context)
			.setIconId(R.drawable.icon_alert)
			.setTitle(context.getString(R.string.ex_sidebarnotes_select0))
			.setMessage("")
			.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if(selectedPara.equals("")){
						Setting.ShowMessage(context, context.getString(R.string.ex_sidebarnotes_select1));
					}
					else{
						// The part before the first '|' is the image URL, and the part after it is
						// split on ':' into name_value pairs; a payload without a '|' makes the
						// [1] index throw.
						String imgurl = selectedPara.split("\\|")[0];
						String notesPara[] = selectedPara.split("\\|")[1].split(":");//分解每个配置参数
						download(imgurl, notesPara);//下载
						// Cleared so the next dialog starts with no choice, and Confirm without a
						// pick shows the prompt again.
						selectedPara = "";
						arg0.cancel();//关闭窗口
					}
				}
			})
			.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		builder.setView(wc);
		// The button handlers close the dialog themselves with cancel(); the empty-choice branch
		// does not call it.
		builder.SetAutoCloseMode(false);
		builder.setCancelable(true);
		builder.setHeight(Setting.ScreenHeight * 3/4);
		builder.show();
	}
	/**
	 * When the download finishes, the listener gets the local file path, copies the file to the
	 * per-id path that refresh looks for, stores each name_value pair and refreshes; if the copy
	 * throws, no settings are written and no refresh happens.
	 */
	private void download(String url, final String[] notesPara){
		Download down = new Download(context, url, context.getString(R.string.ex_sidebarnotes_download));
		down.setOnDownloadedListener((new EventPool()).new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String localfile = event.getPara().toString();
				FileOperate fo = new FileOperate();
				try {
					fo.copyFile(new File(localfile), new File(Setting.CurrentAppPath + "sidebar_notes_" + id + ".png"));
					
					//逐个应用配置参数
					for(int i=0;i<notesPara.length;i++){
						// Only the first two '_' pieces are used: "NotesTextColor_#333333" with id
						// "_id5" stores "#333333" under "NotesTextColor__id5", the key refresh
						// reads for the text colour.
						String paraName = notesPara[i].split("_")[0];
						String paraValue = notesPara[i].split("_")[1];
						Setting.SetConfig(context, paraName + "_" + id, paraValue);
					}
					refresh();
				} catch (IOException e) {
				}
			}
		});
	}
	
	/*设置便签文字*/
	private void setNotes(){
		final EditText edit = new EditText(context);
		edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit.setTextSize(Setting.RatioSideBarFont(12));
		edit.setMinLines(3);
		edit.setGravity(Gravity.LEFT | Gravity.TOP);
		edit.setHint(context.getString(R.string.ex_sidebarnotes_input_hint0));
		edit.setText(txtContent.getText());
		CommonDialog builder = new CommonDialog(context)
			.setIconId(R.drawable.icon_alert)
			.setTitle(Setting.GetText(context, "InputTips"))
			.setMessage(context.getString(R.string.ex_sidebarnotes_input_hint1))
			.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					String newTitle = edit.getText().toString().trim();
					// Blank or whitespace-only text shows a message and the dialog is not
					// cancelled, so the user can retry.
					if(newTitle.equals("")){
						Setting.ShowMessage(context, context.getString(R.string.ex_sidebarnotes_input_hint0));
					}
					else{
						Setting.SetConfig(context, "NotesContent" + "_" + id, newTitle);
						txtContent.setText(newTitle);
						Setting.closeBoard(context, edit);
						arg0.cancel();
					}
				}
			})
			.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		builder.setView(edit);
		builder.SetAutoCloseMode(false);
		builder.setHeight(Setting.int300);
		builder.show();
		edit.setSingleLine(false);
	}
	
	@Override
	public void refresh() {
		String fileName = Setting.CurrentAppPath + "sidebar_notes_" + id + ".png";
		// Chooses the look in priority order. First, a downloaded per-id PNG with its stored
		// colour, white by default. Next, when the theme defines NotesTextColor, the theme skin
		// with that colour. Otherwise, the bundled image with white text.
		if((new File(fileName)).exists()){
			//加载自定义背景图
			imgBg.setImageBitmap(Setting.getBmpFromFile(fileName, Setting.Ratio(210), Setting.Ratio(217)));
			// Color.parseColor throws IllegalArgumentException on a malformed colour string.
			txtContent.setTextColor(Color.parseColor(Setting.GetConfig(context, "NotesTextColor" + "_" + id, "#FFFFFF")));
		}
		else{
			Drawable drawThemeSkin = null;
			if(!NotesTextColor.equals("")){
				//从主题中加载皮肤
				drawThemeSkin = Setting.readDrawableFromTheme(context, R.drawable.sidebar_notes);
			}
			if(drawThemeSkin == null){
				//主题中也没有取到皮肤，设置为默认资源
				imgBg.setImageBitmap(Setting.readBitMap(context, R.drawable.sidebar_notes));
				txtContent.setTextColor(Color.WHITE);
			}
			else{
				//使用主题中的皮肤和文字颜色
				imgBg.setImageDrawable(drawThemeSkin);
				txtContent.setTextColor(Color.parseColor(NotesTextColor));
			}
		}
		//更新便签文字
		txtContent.setText(Setting.GetConfig(context, "NotesContent" + "_" + id, ""));
	}

	@Override
	public void adjustEffect() {
		// With sidebar adjustment on, the background takes the app bar alpha and is tinted by
		// multiplying with the app bar colour; otherwise it is fully opaque and untinted.
		this.imgBg.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
		this.imgBg.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
		PorterDuffColorFilter colorMatrixFilter = new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		this.imgBg.setColorFilter(Setting.IsAdjustSiderBar ? colorMatrixFilter : null);
		this.imgBg.setColorFilter(Setting.IsAdjustSiderBar ? colorMatrixFilter : null);
	}
	
	//长按显示菜单
	@Override
	public void onLongClick(){
		try{
			// Each entry is "label:command"; the listener below compares the reported value with
			// the command part.
			Object menuArr[] = {
				context.getString(R.string.ex_sidebarnotes_content) + ":" + "SetContent"
				, context.getString(R.string.ex_view_style_switch) + ":" + "NotesStyles"
				, context.getString(R.string.MenuButtonDelete) + ":" + "ButtonDelete"
			};
			MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener(){
				@Override
				public void Operate(EventPool.OperateEvent event) {
					String menuName = event.getPara().toString();
					if(menuName.equals("SetContent")){
						setNotes();
					}
					else if(menuName.equals("NotesStyles")){
						SetNotesStyles();
					}
					else if(menuName.equals("ButtonDelete")){//删除图标
						Launcher.getInstance(context).ButtonDelete();
					}
				}
			});
			Launcher.getInstance(context).al.addView(mp);
		}
		catch(java.lang.Exception err){
			
		}
	}
	@Override
	public void onClick() {
		// A plain tap opens the same menu as a long press.
		this.onLongClick();
	}
}
