/*
 * Shows a configurable grid of app shortcuts inside a launcher window, with a last tile that opens
 * an editor for the list. The list comes from a config string stored under a key taken from the
 * view's tag. Each entry is matched against installed packages, and the result is cached in
 * SystemInfo.mapApps so later redraws reuse it. Loading starts on the first attach. Item clicks
 * launch apps, and long clicks open a context menu added to the launcher's layout. Edits write the
 * config back before the grid is refreshed, and the grid's list is the same object held in the
 * cache.
 */
package com.ixretec;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.BaseWindow;
import com.ixretec.control.MenuPanel;
import com.ixretec.control.SettingShortCut;
import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.EventPool.OperateEvent;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomShortCut extends SuperWindow {
	/**
	 * Backs the grid adapter; after RefreshApps or a cache hit it is the very list stored in
	 * SystemInfo.mapApps, so changes here also change the cache.
	 */
	private List<SystemInfo.PInfo> listApp = new ArrayList<SystemInfo.PInfo>();
	private Context context;
	private GridView gridview;
	private Handler messageHandler;	
	private AbsoluteLayout.LayoutParams lp;
	private com.obdevex.mobiletool.Setting.Rect rcWnd;
	/**
	 * Width of one grid cell; the column count is the window width divided by it, using integer
	 * division.
	 */
	private int gridWidth;
	private int columnCount;	
	/**
	 * Config key, and also the mapApps key, read from the tag in onAttachedToWindow; it stays
	 * unset until the first attach.
	 */
	private String code;
	private String appType="";
	/**
	 * Makes sure the tag is parsed and the list loaded on the first attach only, not every time
	 * the view is reattached.
	 */
	private boolean isFirstRun=true;
	
	public CustomShortCut(final Context context,AbsoluteLayout.LayoutParams lp)
	{
		super(context);			
		this.context=context;		
		setLayoutParams(lp);
		this.lp=lp;
		rcWnd=Setting.GetRect(lp);		
		gridWidth=Setting.int96;
		// Integer division drops the remainder: a width of 400 with a cell width of 96 gives 4
		// columns, and 16 pixels go unused. A width below one cell gives 0.
		columnCount = lp.width/gridWidth;
		gridview = new GridView(context);
		gridview.setNumColumns(columnCount);
		
		gridview.setHorizontalSpacing(0);
		gridview.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			   public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				   try{
					   // A pname of "a" marks the add/remove tile appended by PutAddIcon, and an
					   // empty pname is ignored. Any exception while launching shows the
					   // OpenAppError message.
					   PInfo item=(PInfo)parent.getItemAtPosition(position);	
					   if(!item.pname.equals(""))
					   {
						   if(item.pname.equals("a"))
						   {
							   AddOrMoveApp();
						   }
						   else
						   {
							   Execute.ExcuteApp(context, item.pname,item.cname);
						   }
					   }
					}catch(Exception e)
					{
						Setting.ShowMessage(context, Setting.GetText(context, "OpenAppError"));
					}			   
			   }
			});		
		
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view,int pos, long id) {
				MenuPanel mp;
				PInfo dp=(PInfo)parent.getItemAtPosition(pos);
				// Copied into finals so the menu listener, which runs later, can still use them.
				final String pname=dp.pname;
				final String cname=dp.cname;
				final String appname=dp.appname;
				// The add tile and blank items only offer AddRemove. Real apps get the three-entry
				// menu when appType is "MoreApps" and the full menu otherwise. Each entry is
				// "label:action", and the part after the colon is what Operate compares.
				if(dp.pname.equals("a")||dp.pname.equals(""))
				{	
					Object[] menuArr = {Setting.GetText(context, "MenuAddRemove")+":AddRemove"};					
					mp = new MenuPanel(context, menuArr);					
				}
				else
				{
					if(appType.equals("MoreApps"))
					{
						Object[] menuArr = {Setting.GetText(context, "MenuOpenApp")+":OpenApp",
								Setting.GetText(context, "MenuUninstallApp")+":UninstallApp",
								Setting.GetText(context, "MenuDetailApp")+":DetailApp"
								};					
						mp = new MenuPanel(context, menuArr);
					}
					else
					{
						Object[] menuArr = {Setting.GetText(context, "MenuOpenApp")+":OpenApp",
								Setting.GetText(context, "MenuUninstallApp")+":UninstallApp",
								Setting.GetText(context, "MenuDetailApp")+"-:DetailApp",
								Setting.GetText(context, "MenuAddRemove")+":AddRemove",
								Setting.GetText(context, "MenuDeleteIcon")+"-:DeleteIcon",
								Setting.GetText(context, "MenuSetAsDirIcon")+":SetAsDirIcon",
								Setting.GetText(context, "MenuRestoreDirIcon")+":RestoreDirIcon"
								};					
						mp = new MenuPanel(context, menuArr);
					}
				}
				mp.setTag("MenuPanel_1");
				mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
				{
					public void Operate(OperateEvent event)
					{
						String menuName = event.getPara().toString();
						if(menuName.equals("OpenApp"))
						{
							Execute.ExcuteApp(context, pname, cname);
						}
						else if(menuName.equals("UninstallApp"))
						{
							Execute.UnInstallApp(context, pname);
						}
						else if(menuName.equals("DetailApp"))
						{
							Setting.showInstalledAppDetails(context, pname);
						}
						else if(menuName.equals("CreateShutCut"))
						{
							CreateShutCut(pname,cname,appname);
						}
						else if(menuName.equals("AddRemove"))
						{
							AddOrMoveApp();
						}
						else if(menuName.equals("DeleteIcon"))
						{
							DeleteIcon(pname+":"+cname+"^"+appname);
						}
						else if(menuName.equals("SetAsDirIcon"))
						{
							// parent is the GridView, and UpdateIcon climbs two levels from it to
							// reach the hosting BaseWindow.
							UpdateIcon(parent,SystemInfo.getOrgIcon(pname,cname));
						}					
						else if(menuName.equals("RestoreDirIcon"))
						{
							UpdateDefaultIcon(parent);
						}
					}
				} );
				try{	
					// If the launcher or its layout can't be reached, the exception is swallowed
					// and no menu appears. Returning true consumes the long press, so no item
					// click follows it.
					Launcher.getInstance(context).al.addView(mp);
				}catch(Exception e){}
				return true;
			}
		});
		
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Records the raw touch point in Setting.MouseX/MouseY for other code to read.
				// When the list is empty, with not even the add tile present, a touch opens the
				// add menu instead.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					try{
						Launcher.getInstance(context).DesktopClick();
					}catch(Exception e){}
					Setting.MouseX=(int)event.getRawX();
					Setting.MouseY=(int)event.getRawY();
					
					if(listApp==null||listApp.size()<=0)
					{
						showAddMenu();
					}					
				}
				// Returning false lets the GridView still handle the event, so clicks, long clicks
				// and scrolling keep working.
				return false;
			}
		});	
		addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));		
	}
	
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		this.setLayoutParams(lp);
		this.lp=lp;
		rcWnd=Setting.GetRect(lp);
		// The column count must be recomputed before ReDrawList and setNumColumns so that a resize
		// reflows the grid.
		columnCount = lp.width/gridWidth;	
		if(!appType.equals("MoreApps"))
		{
			ReDrawList();
		}
		gridview.setNumColumns(columnCount);
		gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
		// Any open editor child, tagged with a name starting "SettingShortCut", is resized to fill
		// the new window area.
		for(int k=0;k<this.getChildCount();k++)
		{
			if(this.getChildAt(k).getTag()!=null&&this.getChildAt(k).getTag().toString().startsWith("SettingShortCut"))
			{
				((SettingShortCut)this.getChildAt(k)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
			}
		}	
	}	
	
	
	private void UpdateIcon(final View view,final Drawable icon)
	{
		new CommonDialog(context).setTitle(Setting.GetText(context,"Alarm")).setMessage(Setting.GetText(context,"SetAsDefaultDirIcon")).setIconId(R.drawable.icon_question)
		.setPositiveButton(Setting.GetText(context,"Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				// Requires the grid's grandparent to be a BaseWindow. If its para is not an
				// ImageButtonEx, nothing changes and the window stays open.
				BaseWindow bw=(BaseWindow) view.getParent().getParent();
				Object para=bw.para;
				if(para instanceof ImageButtonEx)
		    	{
					ImageButtonEx ibe=(ImageButtonEx)para;
					try{
						Launcher.getInstance(context).UpdateBtuttonIcon(ibe,icon);
					}catch(Exception e){}
					Close();
		    	}
			}
		}).setNegativeButton(Setting.GetText(context,"Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}	
	
	private void UpdateDefaultIcon(final View view)
	{
		new CommonDialog(context).setTitle(Setting.GetText(context,"Alarm")).setMessage(Setting.GetText(context,"RestoreDefaultDirIcon")).setIconId(R.drawable.icon_question)
		.setPositiveButton(Setting.GetText(context,"Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				BaseWindow bw=(BaseWindow) view.getParent().getParent();
				Object para=bw.para;
				if(para instanceof ImageButtonEx)
		    	{
					ImageButtonEx ibe=(ImageButtonEx)para;
					try{
						// Restores the folder icon from a bundled drawable rather than the app's
						// own icon. A failure to load or apply it is swallowed, but the window
						// still closes.
						Drawable defaultIcon=new BitmapDrawable(Setting.readBitMap(context, R.drawable.desktop_mydocument));
						Launcher.getInstance(context).UpdateBtuttonIcon(ibe,defaultIcon);
					}catch(Exception e){}
					Close();
		    	}
			}
		}).setNegativeButton(Setting.GetText(context,"Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}
	
	private void showAddMenu()
	{
		Object[] menuArr = {Setting.GetText(context, "MenuAddRemove")+":AddRemove"};				
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		{
			public void Operate(OperateEvent event)
			{
				if(event.getPara().toString().equals("AddRemove"))
				{
					AddOrMoveApp();
				}
			}
		} );
		try{	
			Launcher.getInstance(context).al.addView(mp);
		}catch(Exception e){}
	}
	
	private void DeleteIcon(final String app)
	{
		new CommonDialog(context).setTitle(Setting.GetText(context,"Alarm")).setMessage(Setting.GetText(context,"RemoveDirAppTips")).setIconId(R.drawable.icon_question)
		.setPositiveButton(Setting.GetText(context,"Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// String.replace removes every occurrence of the entry and leaves its comma
				// behind. For example, "x,y" with "x" removed becomes ",y", and RefreshApps skips
				// the resulting empty piece.
				Setting.SetConfig(context, code, Setting.GetConfig(context, code, "").replace(app, ""));
				RefreshApps(Setting.GetConfig(context, code, ""));		
				ReDrawList();	
			}
		}).setNegativeButton(Setting.GetText(context,"Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();		
	}
	
	public void AddOrMoveApp()
	{		
		// The editor is sized to this window and starts from the current config string. It is
		// added as the last child, so it draws over the grid.
		SettingShortCut sd=new SettingShortCut(context,new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0),Setting.GetConfig(context, code, ""));
		sd.bringToFront();
		sd.setTag("SettingShortCut");
		sd.setOnSelectedAppListener(new EventPool().new OperateEventListener()
		{
			public void Operate(OperateEvent e)
			{
				String NewAppList=e.getPara().toString();
				// The editor is removed before the result is checked, so it closes both on
				// "CloseEvent" (cancel) and on a new list.
				CloseWindow("SettingShortCut");		
				if(!NewAppList.equals("CloseEvent"))
				{					
					Setting.SetConfig(context, code, NewAppList);
					RefreshApps(Setting.GetConfig(context, code, ""));		
					ReDrawList();
				}
			}
		} );
		addView(sd);
	}
	
	private void CreateShutCut(String packageName,String className,String Title){
		// The window closes only when the shortcut was created; on failure it stays open and shows
		// the failure text.
		if(Setting.CreateShutcut(context,packageName,className,Title))
		{
			Close();
			Setting.ShowMessage(context, Setting.GetText(context, "CreateShutCutSuccess"));
		}
		else
		{
			Setting.ShowMessage(context, Setting.GetText(context, "MenuCreateShutCutFailure"));
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		if(isFirstRun)
		{
			// Requires a non-null tag. Everything after "_Para_" becomes the key: a tag
			// "Shortcut_Para_dir1" gives code "dir1". Without the marker, code stays unset.
			if(getTag().toString().indexOf("_Para_")!=-1)
			{
				code=getTag().toString().substring(getTag().toString().indexOf("_Para_")+"_Para_".length());				
			}
			isFirstRun=false;	
			ReDrawList();			
		}
		super.onAttachedToWindow();		
	}
	
	private void ReDrawList()
	{
		// On a cache hit the cached list is reused without reading the config again. On a miss,
		// loading is deferred through UpdateData.
		columnCount=lp.width/gridWidth;
		if(SystemInfo.mapApps.containsKey(code))
		{
			listApp=SystemInfo.mapApps.get(code);
			PutAddIcon();
			gridview.setAdapter(new ImageAdapter(context,listApp));
		}
		else 
		{
			UpdateData();
		}
	}
	
	
    private void PutAddIcon()//set add App Icon
    {
    	// Removing through the iterator avoids ConcurrentModificationException. Clearing old "a"
    	// tiles first keeps exactly one add tile even though the cached list is reused across
    	// redraws.
    	for(Iterator<PInfo> it=listApp.iterator();it.hasNext();)
    	{
    		if(it.next().pname.equals("a"))
    		{
    			it.remove();
    		}
    	}
    	
    	SystemInfo.PInfo item=new SystemInfo().new PInfo();
    	item.appname=Setting.GetText(context,"MenuAddRemove");
    	item.pname="a";
    	item.cname="a";
    	// Appended last, so the add tile always ends the grid.
    	listApp.add(item);    	
    }
	
    private void UpdateData()
    {	
		// The handler is bound to the calling thread's looper, which must exist. The worker thread
		// only posts an empty message, so RefreshApps and setAdapter run later on that looper
		// thread, not on the worker.
		Looper looper =Looper.myLooper();
		messageHandler=new MessageHandler(looper);
		new Thread()
		{
            @Override
            public void run()
            {
            		messageHandler.sendMessage(Message.obtain());
            }

        }.start();
    }  
    
    
	private void RefreshApps(String menus) 
	{
		// Each comma-separated entry must split through GetFileTitle into exactly two parts:
		// info[0] matched against "pname:cname" and info[1] used as the tile title. Empty pieces,
		// malformed entries and apps no longer installed are dropped silently. Order follows the
		// config, and repeated entries give repeated tiles.
		String[] arrSelectedApp = menus.split(",");
        // Clearing in place also empties any cached list this object shares with mapApps before it
        // is rebuilt.
        listApp.clear();
        for (int index = 0; index < arrSelectedApp.length; ++index)
        {
        	String para=arrSelectedApp[index];
        	if (!para.equals("")) 
            {            	
                String[] info =Setting.GetFileTitle(para);
                if(info!=null&&info.length==2)
                {
                    String btnCode = info[0];
                    for(int nPackageIndex = 0; nPackageIndex < SystemInfo.listPackages(context).size(); ++nPackageIndex) 
                    {
                        PInfo dp = (PInfo)SystemInfo.listPackages(context).get(nPackageIndex);
                        if (btnCode.equals(dp.pname + ":" + dp.cname)) 
                        {
                            // The title goes on a copy: the PInfo from listPackages is shared
                            // wherever that object is used.
                            PInfo copy = new SystemInfo().new PInfo();
                            copy.pname = dp.pname;
                            copy.cname = dp.cname;
                            copy.versionName = dp.versionName;
                            copy.appname = info[1];
                            listApp.add(copy);
                            // Only the first installed package with a matching pname:cname is
                            // used.
                            break;
                        }
                    }
                }
            }
        }		
        // Stores the list itself, not a copy, so later PutAddIcon and clear calls act on the
        // cached entry too.
        SystemInfo.mapApps.put(code, listApp);
	}
    
    public class ImageAdapter extends BaseAdapter
    {
        private List<PInfo> list;
        
        public ImageAdapter(Context context,List<PInfo> list)
        {
        	// Keeps the caller's list rather than a copy, so the grid reflects later changes to it
        	// once it redraws.
        	this.list = list;
        }

        public int getCount() 
        {
            return list.size();
        }

        public Object getItem(int position) 
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;
        	// New cells are built once and their ViewHolder is stored in the tag. Recycled cells
        	// only get a new icon and title.
        	if (convertView == null) 
        	{
                LinearLayout myLayout = new LinearLayout(context);
                myLayout.setOrientation(LinearLayout.VERTICAL);
                myLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                holder = new ViewHolder();
                holder.icon =new ImageView(context);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int60,Setting.int60));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);
                holder.txtName =new CustomTextView(context);
                holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.TOP);
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setSingleLine();
                holder.txtName.setEllipsize(TextUtils.TruncateAt.END);
                holder.txtName.setTextSize(Setting.RatioFont(13));
                // A fixed-height, single-line label with end ellipsis keeps every cell the same
                // height in the grid.
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,Setting.int50));
                myLayout.addView(holder.icon);
                myLayout.addView(holder.txtName);
                convertView = myLayout;
                convertView.setTag(holder);
            } 
        	else 
        	{
                holder = (ViewHolder)convertView.getTag();
            }
            PInfo dp = list.get(position);
            holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, dp));
            holder.txtName.setText(dp.appname);
            return convertView;
        }


		private class ViewHolder
		{
			ImageView icon;
			TextView txtName;
		}
    }
    
	class MessageHandler extends Handler
	{

        public MessageHandler(Looper looper)
        {
            super(looper);
            
        }

        @Override
        public void handleMessage(Message msg)
        {
        	// Always reloads from the config and rebuilds the cache entry, then adds the add tile
        	// before handing the list to a new adapter.
        	RefreshApps(Setting.GetConfig(context, code, ""));
        	PutAddIcon();
        	gridview.setAdapter(new ImageAdapter(context,listApp));
        }
    };
}
