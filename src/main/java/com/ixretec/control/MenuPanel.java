/*
 * Builds a popup menu panel from an array of entries, each either a "text:name" string or an
 * Object[] whose first item is that string and whose second is a submenu array. CreateMenus
 * measures the widest label, places the panel near Setting.MouseX/MouseY inside the window, draws
 * border images and a grey fill, then stacks one MenuButton per entry. Touching a row highlights
 * it. Clicking a leaf closes the panels named MenuPanel_1 to MenuPanel_3 and fires the row's name
 * to the listener. Clicking a submenu row opens a nested panel whose listener forwards to this
 * one.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;

public class MenuPanel extends AbsoluteLayout {
	private Context context;
	public Object data;
	private String curMenuPanelName;
	
	/**
	 * Top-level constructor: it first closes any of the three named panels, ignoring failures, so
	 * only one menu tree is open.
	 */
	public MenuPanel(Context context,Object[] menuList) 
	{
		super(context);
		this.context=context;		
		
		curMenuPanelName="MenuPanel_1";		
		try{
			Launcher.getInstance(context).CloseWindow("MenuPanel_3");
			Launcher.getInstance(context).CloseWindow("MenuPanel_2");
			Launcher.getInstance(context).CloseWindow("MenuPanel_1");
		}catch(Exception err)
		{
		}
		
		CreateMenus(menuList);
	
		if(Setting.IsPlaySystemSound)
			Setting.playSound(context, "menu");
	}
	
	/**
	 * Constructor for a nested panel; the caller closes the old panel of that name and sets the
	 * tag.
	 */
	public MenuPanel(Context context,Object[] menuList, String menuName) 
	{
		super(context);
		
		this.context=context;		
		
		curMenuPanelName=menuName;		
		CreateMenus(menuList);	
	}
	
	public String GetMenuPanelName() 
	{
		return this.curMenuPanelName;
	}
	
	/**
	 * Read at click time, so it may be set after construction; if it is never set, leaf clicks
	 * fire to a null listener.
	 */
	private EventPool.OperateEventListener mic;
	public void setOnMenuItemClickListener(EventPool.OperateEventListener mic)
	{
		this.mic=mic;
	}
	
	private void CreateMenus(Object[] menuList) 
	{
		// find the widest item to size the menu buttons
		int menuButtonWidth=0;
		int menuCount=0;
		// This pass only counts usable entries and finds the width. An array's toString contains
		// "java.lang.Object", which is how Object[] entries are told apart. Null entries and those
		// with empty text are skipped and not counted.
		for(int i=0;i<menuList.length;i++){
			Object[] subMenu=null;
			String subMenuName="";
			Object obj=menuList[i];
			if(obj!=null){
				if(obj.toString().indexOf("lang.Object")!=-1){
					subMenu = (Object[])menuList[i];
					subMenuName=subMenu[0].toString().split(":")[0].replace("\uff1a", ":");
					if(subMenuName.trim().equals(""))continue;
				}else{
					if(obj.toString().equals("")) continue;
					subMenuName=obj.toString().split(":")[0].replace("\uff1a", ":");
					if(subMenuName.trim().equals("")) continue;
				}
				
				menuCount++;
				// Row width is the label width plus 70, and the widest row wins, capped at two
				// thirds of the screen; a 100 px label gives 170.
				int subMenuBtnWidth=Setting.GetTextViewWidth(context, subMenuName, Setting.RatioFont(16))+Setting.int70;
				if(subMenuBtnWidth>menuButtonWidth) menuButtonWidth=subMenuBtnWidth;
				if(menuButtonWidth>Setting.ScreenWidth*2/3) menuButtonWidth=Setting.ScreenWidth*2/3;
			}
		}
		
		int MenuLeft=Setting.MouseX;
		int MenuTop=Setting.MouseY;
		int MenuButtonHeight=Setting.int45;
		// Each row is 45 high, plus 40 for the top margin and border, so 3 rows give 135+40 = 175.
		int MenuHeight=MenuButtonHeight*menuCount+Setting.int40;
		int MenuWidth=menuButtonWidth;
		
		// If the menu does not fit right of the cursor, it opens to the left, clamped at 0. If it
		// does not fit below, it opens above; if that goes off the top, it is pinned to the window
		// bottom. With a window height of 800, a top of 700 and a height of 175, 100 < 175 gives a
		// top of 525.
		if(Setting.ScreenWidth-MenuLeft<MenuWidth)
			MenuLeft=MenuLeft-MenuWidth;
		if(MenuLeft<0)
			MenuLeft=0;
		if(Setting.WindowHeight-MenuTop<MenuHeight)
			MenuTop=MenuTop-MenuHeight;
		if(MenuTop<0)
			MenuTop=Setting.WindowHeight-MenuHeight;
		
		LayoutParams lp=new LayoutParams(MenuWidth, MenuHeight, MenuLeft, MenuTop);
		// Lifts the panel another 30 when its bottom plus the app bar would pass the screen
		// height.
		if(lp.y+lp.height+Setting.AppBarHeight>Setting.ScreenHeight) lp.y-=30;
		
		int corner=Setting.int18;		
		int MenuPanelBgLeft=Setting.int24;		
		
		//add background image
		Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menulefttop"), 0, 0, corner,corner);   
        // Left and top border pieces are 18 thick and right and bottom pieces are 24; the middle
        // strips fill the span between them.
        Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menurighttop"), lp.width-MenuPanelBgLeft,0, MenuPanelBgLeft,corner);   
        Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menutopmiddle"), corner,0,lp.width-(corner+MenuPanelBgLeft), corner);
        
        Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menuleftbottom"), 0,lp.height-MenuPanelBgLeft,corner, MenuPanelBgLeft);
        Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menurightbottom"), lp.width-MenuPanelBgLeft, lp.height-MenuPanelBgLeft, MenuPanelBgLeft, MenuPanelBgLeft);
        Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menubottommiddle"), corner,lp.height-MenuPanelBgLeft,lp.width-(corner+MenuPanelBgLeft), MenuPanelBgLeft);
        
        Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menumiddleleft"), 0, corner, corner, lp.height-(corner+MenuPanelBgLeft));
        
        Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menumiddleright"), lp.width-MenuPanelBgLeft, corner,MenuPanelBgLeft, lp.height-(corner+MenuPanelBgLeft));
        
        // Added before the rows, so the grey fill lies beneath them, inset 12 from each edge.
        ImageButton imgBtnBg=Setting.AddImageButton(context, this,0, Setting.int12, Setting.int12, lp.width-Setting.int24, lp.height-Setting.int24);
        imgBtnBg.setBackgroundColor(Color.parseColor("#e6e6e6"));
        imgBtnBg.setEnabled(false);
        
		// Rows start 20 below the panel top, and top advances as each row or separator is added.
		int top=Setting.int20;

		for(int i=0;i<menuList.length;i++){
			Object[] subMenu=null;
			Object subMenuData=null;
			String subMenuName="";
			String subMenuText="";
			Object obj=menuList[i];
			if(obj!=null){
				if(obj.toString().indexOf("lang.Object")!=-1){
					subMenu = (Object[])menuList[i];
					subMenuName=subMenu[0].toString();
					subMenuData=subMenu[1];
					
					subMenuText= subMenuName.split(":")[0].replace("\uff1a", ":");
					if(subMenuText.trim().equals(""))
						continue;
					// The name is everything after the first colon; with no colon, indexOf gives
					// -1, so the whole string is used. "Open:open_cmd" gives the text "Open" and
					// the name "open_cmd".
					subMenuName=subMenuName.substring(subMenuName.indexOf(":")+1);
				}
				else{
					if(obj.toString().trim().equals("")) continue;
					subMenuText = obj.toString().split(":")[0].replace("\uff1a", ":");
					if(subMenuText.trim().equals("")) continue;
	
					subMenuName=obj.toString().substring(obj.toString().indexOf(":")+1);
				}
				
				// Every hyphen is removed from the shown text; a trailing one still asks for a
				// separator further down.
				MenuButton subMenuButton=new MenuButton(context,subMenuName,subMenuText.replace("-",""),subMenuData,new LayoutParams(lp.width, MenuButtonHeight, 0, top));
				// The tag uses the entry's index in menuList, so skipped entries leave gaps; the
				// touch handler finds rows only by the prefix.
				subMenuButton.setTag("menuButton_"+i);
				top=top+MenuButtonHeight;
				
				subMenuButton.setOnTouchListener(new OnTouchListener(){
	                @Override   
					public boolean onTouch(View v, MotionEvent event)
					{                     
		                if(v.getTag()==null) return false;
		                
		                String curWndName=v.getTag().toString();
		                if(event.getAction() == MotionEvent.ACTION_DOWN)
		                {   
		                	// Stores the raw touch point so a submenu opened by the click appears
		                	// there; returning false lets the click still fire.
		                	Setting.MouseX = (int)event.getRawX();
	    		        	Setting.MouseY = (int)event.getRawY();	
		                	
		                    for(int i=0;i<getChildCount();i++){
		                    	if(MenuPanel.this.getChildAt(i).getTag()==null) continue;
		                    	
		                    	String wndName=MenuPanel.this.getChildAt(i).getTag().toString();
		                    	if(wndName.startsWith("menuButton_")){
		                    		MenuButton mb=(MenuButton)MenuPanel.this.getChildAt(i);
		                    		mb.SetPressedStatus(curWndName.equals(wndName));
		                    	}  		                    		
		                    }		                    
		                }   
		                return false;   
					}
				});
				
				
				subMenuButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						try{
							// Leaf row: close the whole menu tree, then deliver the name through a
							// new OperateManager to this panel's listener.
							if(((MenuButton)v).menuData==null){      			
			        			try{
			        				Launcher.getInstance(context).CloseWindow("MenuPanel_3");
			        				Launcher.getInstance(context).CloseWindow("MenuPanel_2");
			        				Launcher.getInstance(context).CloseWindow("MenuPanel_1");
			        			}catch(Exception err)
		        				{
		        				}
								
								EventPool.OperateManager operateManager=(new EventPool()).new OperateManager();
								operateManager.addOperateListener(mic);		
								operateManager.fireOperate(((MenuButton)v).menuName);
			        		}
							else{
								Object[] subMenu=(Object[])((MenuButton)v).menuData;
								// From the top panel, any open level 2 and 3 are closed first.
								// Level 2 opens level 3; level 1 and level 3 open level 2.
								if(curMenuPanelName.equals("MenuPanel_1")){
				        			try{
				        				Launcher.getInstance(context).CloseWindow("MenuPanel_2");
				        				Launcher.getInstance(context).CloseWindow("MenuPanel_3");
				        			}catch(Exception err)
		        					{
		        					}
								}									
									
								
								String MenuPanelName="";
								if(curMenuPanelName.equals("MenuPanel_2"))
									MenuPanelName="MenuPanel_3";											
								else
									MenuPanelName="MenuPanel_2";
								
								try{
									Launcher.getInstance(context).CloseWindow(MenuPanelName);
								}catch(Exception err)
		    					{
		    					}
								
								
								MenuPanel mp=new MenuPanel(context,subMenu,MenuPanelName);
								mp.setTag(MenuPanelName);
								// The nested panel passes the fired name up to this panel's
								// listener, so a chain of panels reaches the top-level listener.
								mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener(){
									
									@Override
									public void Operate(EventPool.OperateEvent operateEvent) {
										EventPool.OperateManager operateManager=(new EventPool()).new OperateManager();
										operateManager.addOperateListener(mic);		
										operateManager.fireOperate(operateEvent.getPara().toString());
									}
								});
								
								try{
									// The new panel goes into the Launcher's al layout; failures
									// are swallowed and no submenu appears.
									Launcher.getInstance(context).al.addView(mp);
								}catch(Exception err)
		    					{
		    					}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				this.addView(subMenuButton);
				// Draws a 2 px grey line at the bottom of the row just added and pushes the next
				// row down by 2.
				if(subMenuText.endsWith("-")){
					ImageButton btnSplit=Setting.AddImageButton(context, this, 0, Setting.int5, top-Setting.int4, lp.width-Setting.int20, Setting.int2);
					btnSplit.setBackgroundColor(Color.LTGRAY);
					btnSplit.setEnabled(false);
					top=top+Setting.int2;
				}
			}
		}
		
		setFocusableInTouchMode(true);
		setFocusable(true);
		setLayoutParams(lp);
	}
}
