/*
 * Builds a settings window where the user picks applications and built-in function shortcuts to
 * place on the launcher desktop. The constructor lays out a title, an application grid, a function
 * grid and three buttons. UpdateData then posts a message whose handler fills both grids, keeping
 * only entries not found in the string that QueryInstallApps returns. Each row's checkbox adds its
 * position, as a string, to cbsApplicaton or cbsFunction, or removes it. Confirm turns those
 * positions into one colon-separated descriptor string, checks the count against the launcher's
 * vacant cells, and passes the string to DrawDeskIcons before closing.
 */
package com.ixretec;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CustomCheckBox;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDesktopIcon extends SuperWindow{
	
	private Context context;
	private Rect rcWnd;
	private TextView labelTitle;
	private WindowButton buttonConfirm,buttonHelp,buttonCancel;
	private GridView lvApp,lvFunctionMenu;
	private TextView  labelFunctionMenu;
	/**
	 * Rebuilt by SaveDesktopInfo from the checked applications, with one "favorite,package,class:"
	 * entry for each.
	 */
	private String DesktopMenuList="";
	/**
	 * Applications shown in lvApp, read by index in insertion order. Keys are "package:class"
	 * strings from SystemInfo.listPackages and values are SystemInfo.PInfo. Replaced each time the
	 * handler runs.
	 */
	private NoSortHashtable listApp;
	/**
	 * Positions in listApp of the checked applications, kept as decimal strings in the order they
	 * were checked. SaveDesktopInfo and SelectedListAdapter parse them back into indexes.
	 */
	private List<String> cbsApplicaton=new ArrayList<String>();
	/**
	 * Same as cbsApplicaton, but holds positions in listFunctionMenu.
	 */
	private List<String> cbsFunction=new ArrayList<String>();
	/**
	 * Function shortcuts not yet on the desktop, each a map with "Code" (the InitialDesktop key)
	 * and "Name" (its value).
	 */
	private List<Map<String, Object>> listFunctionMenu=new ArrayList<Map<String, Object>>();
	private Handler messageHandler;
	/**
	 * Launcher text searched with indexOf to leave out apps and shortcuts that are already placed.
	 */
	private String apps="";

	/**
	 * Row unit for the grids: the app grid gets twice this height, and the function grid starts
	 * with one unit.
	 */
	private int listHeight;
	public SettingDesktopIcon(final Context context, AbsoluteLayout.LayoutParams lp) {
		super(context );
		this.context=context;
		setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);	
		// Subtracts fixed amounts from the window height and splits the rest into three units.
		// Were lp.height 600, int60 60, int30 30 and int10 10, this gives (600-60-5-90-20)/3 = 141
		// with integer division.
		listHeight=(lp.height-Setting.int60-5-Setting.int30*3-Setting.int10*2)/3;
		labelTitle=Setting.AddTextView(context,this,Setting.GetText(context, "SelectDesktopIconTips") ,0,0,lp.width,Setting.int40,true);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(14));
		Rect rcTitle=Setting.GetRect(labelTitle);
        
		lvApp=new GridView(context);
		// Integer division drops the remainder, e.g. a 1280 screen width and a 300 column width
		// give 4 columns.
		lvApp.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		lvApp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a press stores the raw screen coordinates. A failing DesktopClick is
				// ignored, so the coordinates are still recorded.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
						try {
							Launcher.getInstance(context).DesktopClick();
						} catch (Exception e) {
							
						}
						Setting.MouseX=(int)event.getRawX();
						Setting.MouseY=(int)event.getRawY();
						}
				// Returning false leaves the event unconsumed, so the grid still scrolls and its
				// checkboxes still receive clicks.
				return false;
			}
		});
		lvApp.setTag("lvApp");
		// Placed directly under the title, two row units tall.
		addView(lvApp,new AbsoluteLayout.LayoutParams(rcWnd.width,listHeight*2, 0,rcTitle.bottom));
		Rect rcApp=Setting.GetRect(lvApp);
		
		labelFunctionMenu=Setting.AddTextView(context,this,Setting.GetText(context, "DeskFunctionList") ,0,rcApp.bottom,rcTitle.width,rcTitle.height,true);
		labelFunctionMenu.setTextColor(Color.BLACK);
		labelFunctionMenu.setTextSize(Setting.RatioFont(14));
		Rect rcFunctionMenu=Setting.GetRect(labelFunctionMenu);
		
		lvFunctionMenu=new GridView(context);
		lvFunctionMenu.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		// Same press handling as the application grid.
		lvFunctionMenu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
						try {
							Launcher.getInstance(context).DesktopClick();
						} catch (Exception e) {}
						Setting.MouseX=(int)event.getRawX();
						Setting.MouseY=(int)event.getRawY();
						}
				return false;
			}
		});
		// Temporary height; it is recomputed below once the button row's final top is known.
		addView(lvFunctionMenu,new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0, rcFunctionMenu.bottom+Setting.int10));
		lvFunctionMenu.setTag("lvSelected");
		lvFunctionMenu.setVisibility(View.VISIBLE);
		
		
		// These first positions are replaced further down. The rectangles read from them only
		// supply the widths and heights used for the final layout.
		buttonConfirm=Setting.AddWindowButton(context, this, R.drawable.btn_save,  Setting.GetText(context, "Confirm") , 10, rcApp.bottom+5 );
		Rect rcLogin=Setting.GetRect(buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveDesktopInfo();
			}
		});
		buttonHelp=Setting.AddWindowButton(context, this, R.drawable.btn_help,   Setting.GetText(context, "BtnHelp") , rcLogin.width*2+10, rcLogin.top );
		Rect rcHelp=Setting.GetRect(buttonHelp);
		buttonHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.ShowMessage(context, Setting.GetText(context, "DesktopIconHelp"));
			}
		});
		buttonCancel=Setting.AddWindowButton(context, this, R.drawable.btn_close,  Setting.GetText(context, "Cancel") , rcLogin.width*3+10, rcLogin.top );
		Rect rcCancel=Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.CloseWindowInButton(context, v);
			}
		});
		//重新设置 左边距
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width-rcLogin.width-rcHelp.width-rcCancel.width-Setting.int30)/2, lp.height-rcLogin.height));
		// Confirm now sits on the bottom edge at left = (width - three button widths - int30)/2.
		// For example, width 800, three buttons 100 wide and int30 30 give (800-300-30)/2 = 235,
		// so Help starts at 235+100+10 = 345 and Cancel at 455.
		rcLogin=Setting.GetRect(buttonConfirm);
		buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width, rcLogin.height, rcLogin.right+10, rcLogin.top));
		// rcLogin now holds Help's rectangle, so Cancel goes 10 to its right on the same top.
		rcLogin=Setting.GetRect(buttonHelp);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right+10, rcLogin.top));
		// Stretches the function grid from int10 below its label to int10 above the buttons:
		// height = button top - label bottom - int20.
		lvFunctionMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcLogin.top-rcFunctionMenu.bottom-Setting.int20, 0,rcFunctionMenu.bottom+Setting.int10));
		
		// Loading goes through a posted message, so both grids are still empty when the
		// constructor returns.
		UpdateData();
	}
	/**
	 * Repeats the constructor's layout for new bounds. The buttons are not recreated, so their
	 * sizes come from their current rectangles.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);	
		listHeight=(lp.height-Setting.int60-5-Setting.int30*3-Setting.int10*2)/3;
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int40));
		Rect rcTitle=Setting.GetRect(labelTitle);
		
		
		lvApp.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight*2, 0,rcTitle.bottom));
		Rect rcApp=Setting.GetRect(lvApp);
		
		labelFunctionMenu.setLayoutParams(Setting.CreateLayoutParams(0, rcApp.bottom, rcTitle.width, rcTitle.height));
		Rect rcFunctionMenu=Setting.GetRect(labelFunctionMenu);
		
		lvFunctionMenu.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		lvFunctionMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0, rcFunctionMenu.bottom+Setting.int10));
		
		Rect  rcLogin=Setting.GetRect(buttonConfirm);
		Rect rcHelp=Setting.GetRect(buttonHelp);
		Rect rcCancel=Setting.GetRect(buttonCancel);
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width-rcLogin.width-rcHelp.width-rcCancel.width-Setting.int30)/2, lp.height-rcLogin.height));
		rcLogin=Setting.GetRect(buttonConfirm);
		buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width, rcLogin.height, rcLogin.right+10, rcLogin.top));
		rcLogin=Setting.GetRect(buttonHelp);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right+10, rcLogin.top));
	
		// Replaces the height set a few lines above with one derived from the repositioned button
		// row, as in the constructor.
		lvFunctionMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcLogin.top-rcFunctionMenu.bottom-Setting.int20, 0,rcFunctionMenu.bottom+Setting.int10));
		
	}	
	
	/**
	 * Captures the calling thread's looper; the worker thread only posts an empty message.
	 * handleMessage therefore runs the package scan and adapter setup on the thread that called
	 * UpdateData, where the grids were created.
	 */
	private void UpdateData()
	{
		  Looper looper = Looper.myLooper();
		  messageHandler = new MessageHandler(looper);
		  new Thread(){
			  public void run(){
				  messageHandler.sendMessage(Message.obtain());
			  }
		  }.start();		
	}

	
	/**
	 * When every function shortcut is already on the desktop, hides that grid and its label and
	 * gives the app grid half the window height, keeping its left and top.
	 */
	private void AdjustByFunctionMenu(){
			if(listFunctionMenu.size()<=0)
			{
				lvFunctionMenu.setVisibility(View.INVISIBLE);
				labelFunctionMenu.setVisibility(View.INVISIBLE);
				Rect rcApp=Setting.GetRect(lvApp);
				lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcApp.width, rcWnd.height/2, rcApp.left, rcApp.top));
				rcApp=Setting.GetRect(lvApp);
			}
	}
	
	/**
	 * Handler whose single message triggers loading of both grids.
	 */
	class MessageHandler extends Handler {
    	public MessageHandler(Looper looper) {
    		super(looper);
    	}

		@Override
		public void handleMessage(Message msg) {
			// Any exception here, including a key without ":" that makes split(":")[1] throw, ends
			// the whole load and leaves both grids without adapters.
			try {
				apps=Launcher.getInstance(context).QueryInstallApps();
				NoSortHashtable listApp1 = SystemInfo.listPackages(context);
				listApp=new NoSortHashtable();
				for (int i = 0; i < listApp1.size(); i++) {
					String  packName = listApp1.getKey(i);
					SystemInfo.PInfo value = (SystemInfo.PInfo) listApp1.get(i);
					// The component is rewritten in short form by removing the package from the
					// class name. "com.example.app:com.example.app.Main" becomes
					// "com.example.app/.Main", which is then searched for in apps.
					String pName=packName.split(":")[0];
					String cName=packName.split(":")[1];
					
					String coName=pName+"/"+cName.replace(pName, "");
					// A plain substring match: apps whose short component appears anywhere in the
					// launcher text are left out.
					if(apps.indexOf(coName)==-1){
						listApp.put(packName, value);
					}
				}
				// Must come after apps is set above, because the function filter searches the same
				// string.
				FillFunctionMenuList();
				
				// Adapters are created anew on each run. The positions stored in cbsApplicaton and
				// cbsFunction are indexes into these lists.
				lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
				lvFunctionMenu.setAdapter(new FunctionMenuListAdapter(context, listFunctionMenu));
				
				AdjustByFunctionMenu();
				
			} catch (Exception ex) {
				
			}
		}
	}
	
	/**
	 * Copies each InitialDesktop entry whose marker "android.wincustome.<code>;" is absent from
	 * apps into listFunctionMenu, in table order. It appends without clearing, so a second call
	 * would add to the existing entries. The table is cleared after copying.
	 */
	private void FillFunctionMenuList(){
		NoSortHashtable InitDesktop=Setting.InitialDesktop();
			for(int i=0;i<InitDesktop.size();i++){
				String key=InitDesktop.getKey(i);
				String value=(String) InitDesktop.get(i);

					if(apps.indexOf("android.wincustome."+key+";")==-1){
						Map<String, Object> map = new HashMap<String, Object>();  
						map.put("Code", key);
						map.put("Name", value);
						listFunctionMenu.add(map);
					}
			}
			InitDesktop.clear();
	}
	
	//保存 部署桌面  
	private void SaveDesktopInfo(){
		// Reset because a confirm that failed the space check returns early and the window stays
		// open; without it, the next confirm would append to the old entries.
		DesktopMenuList="";
		int count=0;
		for(int i=0;i<cbsApplicaton.size();i++){
			// Each stored string is parsed back into a listApp index, so entries follow the order
			// in which boxes were checked.
			SystemInfo.PInfo dp= (SystemInfo.PInfo) listApp.get(Setting.parseInt(cbsApplicaton.get(i)));
			DesktopMenuList+="favorite,"+dp.pname+","+dp.cname+":";
			count++;
		}
		String DesktopFunctionMenu="";
		for(int i=0;i<cbsFunction.size();i++){
			Map<String, Object> dp=listFunctionMenu.get(Setting.parseInt(cbsFunction.get(i)));
			// With one app and one function checked, the text becomes
			// "favorite,p,c:fixshortcut,k,n:" and count is 2.
			DesktopFunctionMenu+="fixshortcut,"+dp.get("Code").toString()+","+dp.get("Name").toString()+":";
			count++;
		}
		
		try {
			int vacantCount=Launcher.getInstance(context).getVacantCellsCount();
			// When more icons are picked than there are free cells, the message shows the free
			// count and the method returns before Close, so the window and its selections remain.
			if(count>vacantCount){
				Setting.ShowMessage(context, context.getString(R.string.set_desktopicon_space_notenogth,vacantCount));
				return;
			}
			// Application entries always come before function entries in the combined string.
			Launcher.getInstance(context).DrawDeskIcons(DesktopMenuList+DesktopFunctionMenu);
		} catch (Exception e) {
			
		}
		
		
		// Also reached after a launcher exception, since that catch is empty.
		this.Close();
	}
	

	/**
	 * Rows for lvApp: icon, checkbox and shortened app name. The check state lives in
	 * cbsApplicaton rather than in the views, so recycled rows show the correct state.
	 */
	public class ApplicationListAdapter extends BaseAdapter {

		private NoSortHashtable list; 
		public ApplicationListAdapter(Context context, NoSortHashtable list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is built only when there is none to recycle; the holder kept in its tag gives
			// later calls the child views.
			if (convertView == null) {
			 
				 	LinearLayout myLayout1 =new LinearLayout(context);
					myLayout1.setOrientation(LinearLayout.HORIZONTAL);
			         
			         holder = new ViewHolder();
			         
			         holder.cbSelect = new CustomCheckBox(context);//默认是不选
			         holder.cbSelect.setFocusable(false);//设置后快捷切换无法使CheckBox get到focus  
			         holder.cbSelect.setFocusableInTouchMode( false) ;
			         holder.cbSelect.setTextColor(Color.BLACK);
			         holder.cbSelect.setSingleLine();
			         holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30, Setting.int50));
			         
			         holder.txtName = new CustomTextView(context);
			         holder.txtName.setTextColor(Color.BLACK);
			         holder.txtName.setTextSize(Setting.RatioFont(13));
			         holder.txtName.setSingleLine();
			         holder.txtName.setEllipsize(TextUtils.TruncateAt.END);
			         holder.txtName.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, Setting.int50));
			         
					 holder.icon = new ImageView(context);
					 holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45, Setting.int45));
					 holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
							 
					 myLayout1.addView(holder.icon);
					 
					 myLayout1.addView(holder.cbSelect);
					
					 myLayout1.addView(holder.txtName);
					
					 convertView =myLayout1;

			         convertView.setTag(holder);
			        
			} else {
				 holder = (ViewHolder) convertView.getTag();
			}
			holder.cbSelect.setTag(""+position);//将position保存在checkBox的Tag之中，好让点击Listener知道点击的是那个item    
            //将CheckBox的点击事件加入侦听器  
			holder.cbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String pos = ((CheckBox)v).getTag().toString();//将保存在CheckBox的Tag中的position取出来  
                    // pos is a String, so remove(pos) calls List.remove(Object) and drops the
                    // first equal entry instead of treating pos as an index.
                    if(((CheckBox)v).isChecked()){
                    	cbsApplicaton.add(pos);
                    }else{
                    	cbsApplicaton.remove(pos);
                    }
				}
			});
            SystemInfo.PInfo dp= (SystemInfo.PInfo) list.get(position);
            // setChecked does not fire the OnClickListener, so restoring the state from
            // cbsApplicaton leaves that list unchanged.
            holder.cbSelect.setChecked(cbsApplicaton.contains(""+position));
            holder. txtName.setText(Setting.Substring(dp.appname, 10, ".."));
            holder.icon.setImageDrawable( SystemInfo.GetAppIcon(context, dp));
            
            return convertView;
		}

		private class ViewHolder {
			CheckBox cbSelect;
			TextView txtName;
			ImageView icon;
		}

	}
	
	/**
	 * Same row layout and selection handling as ApplicationListAdapter, backed by listFunctionMenu
	 * and cbsFunction.
	 */
	public class FunctionMenuListAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		public FunctionMenuListAdapter(Context context, List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
			 
				 	LinearLayout myLayout1 =new LinearLayout(context);
					myLayout1.setOrientation(LinearLayout.HORIZONTAL);
			         
			         holder = new ViewHolder();
			         
			         holder.cbSelect = new CustomCheckBox(context);//默认是不选
			         holder.cbSelect.setFocusable(false);//设置后快捷切换无法使CheckBox get到focus  
			         holder.cbSelect.setFocusableInTouchMode( false) ;
			         holder.cbSelect.setTextColor(Color.BLACK);
			         holder.cbSelect.setSingleLine();
			         holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30, Setting.int50));
			        
			         holder.txtName = new CustomTextView(context);
			         holder.txtName.setTextColor(Color.BLACK);
			         holder.txtName.setTextSize(Setting.RatioFont(13));
			         holder.txtName.setSingleLine();
			         holder.txtName.setEllipsize(TextUtils.TruncateAt.END);
			         holder.txtName.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, Setting.int50));
			        
					 holder.icon = new ImageView(context);
					 holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45, Setting.int45));
					 holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
							 
					 myLayout1.addView(holder.icon);
					 
					 myLayout1.addView(holder.cbSelect);
			
					 myLayout1.addView(holder.txtName);

					 convertView =myLayout1;
			         
			         convertView.setTag(holder);
			} else {
				 holder = (ViewHolder) convertView.getTag();
			}
			holder.cbSelect.setTag(""+position);//将position保存在checkBox的Tag之中，好让点击Listener知道点击的是那个item    
            //将CheckBox的点击事件加入侦听器  
			holder.cbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String pos = ((CheckBox)v).getTag().toString();//将保存在CheckBox的Tag中的position取出来  
                    if(((CheckBox)v).isChecked()){
                    	cbsFunction.add(pos);
                    }else{
                    	cbsFunction.remove(pos);
                    }
				}
			});
            Map<String, Object>dp= list.get(position);
            holder.cbSelect.setChecked(cbsFunction.contains(""+position));
            // The label is looked up by the entry's Code through Setting.GetText, not taken from
            // Name.
            holder. txtName.setText(Setting.GetText(context, dp.get("Code").toString()));
            // The icon file path comes from the InitialDesktop value for this code. If that file
            // does not exist, a drawable id is looked up from the lowercased Name instead.
            String iconPath=Setting.getIconPath(Setting.InitialDesktop().get(dp.get("Code").toString()).toString());
            // An OutOfMemoryError while decoding is swallowed, leaving whatever image the possibly
            // recycled view last held.
            try{
	            File desktopFn = new File(iconPath);
	            if(desktopFn.exists()){
	            	holder.icon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
	            }else{
	        		String btnImgId=Setting.GetWindowsDrawableId(context, dp.get("Name").toString().toLowerCase());
			    	holder.icon.setImageBitmap(Setting.readBitMap(context, btnImgId));
			    	}
            }catch(OutOfMemoryError e){}
            
            return convertView;
		}

		private class ViewHolder {
			CustomCheckBox cbSelect;
			TextView txtName;
			ImageView icon;
		}

	}
	
	

	
	
	/**
	 * Shows the checked applications with the icon above the full name. The count comes from the
	 * list it is given, but items are read from cbsApplicaton by position, so that list must not
	 * be longer than cbsApplicaton.
	 */
	public class SelectedListAdapter extends BaseAdapter {
		private List<String> list;
		public SelectedListAdapter(Context context, List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return Setting.parseInt(cbsApplicaton.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				myLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
				
				holder.txtName = new CustomTextView(context);
				holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setSingleLine();
				holder.txtName.setEllipsize(TextUtils.TruncateAt.END);
				holder.txtName.setTextSize(Setting.RatioFont(13));
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, Setting.int50));
				 holder.icon = new ImageView(context);
				 holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int40, Setting.int40));
				 holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				 myLayout.addView(holder.icon);
				 myLayout.addView(holder.txtName);
				 convertView =myLayout;
				 
				 convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			  convertView.setVisibility(View.VISIBLE);
				
			 // The position is mapped through cbsApplicaton to a listApp index, so items appear in
			 // the order they were checked.
			 SystemInfo.PInfo dp= (SystemInfo.PInfo) listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
			 holder .icon.setImageDrawable( SystemInfo.GetAppIcon(context, dp));
			 holder.txtName.setText(dp.appname);
					
			return convertView;
		}
		 
		private class ViewHolder {
			TextView txtName;
			ImageView icon;
		}
	}
	
}
