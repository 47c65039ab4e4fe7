/*
 * Shows a horizontally scrolling strip of TabButtons over a background image and reports which tab
 * is selected. Callers register TabButtonData entries with AddTab, then call Show to build one
 * button per entry inside a LinearLayout held in a HorizontalScrollView. Each button is tagged
 * "TabButton_"+Name, and the SwitchTo methods find buttons by that tag, set each one's pressed
 * look, and scroll so the selected tab stays in view. SwitchTo and SwitchToNext notify the
 * registered listener with the selected tab's wndName; SwitchToPageOnly only updates the look.
 */
package com.ixretec.control;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixretec.R;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting;

@SuppressWarnings({ "deprecation", "rawtypes" })
public class TabPage extends AbsoluteLayout {

	private EventPool.OperateEventListener mic;
	private Context context;
	private AbsoluteLayout.LayoutParams lp;
	//保存所有page
	private NoSortHashtable hsPage = new NoSortHashtable();
	//定义背景图片
	private ImageView imgBottom;
	//滚动视图
	private HorizontalScrollView sv;
	//page列表控件
	private LinearLayout ll;
	
	//当前页
	private int currentIndex;
	
	private Setting.Rect rcWnd;
	
	//构造函数
	public TabPage(Context context,LayoutParams lp) {
		super(context);
		currentIndex=0;
		this.context=context;
		this.lp=lp;
		this.setLayoutParams(lp);
		rcWnd = com.ixretec.Setting.GetRect(lp);

		sv=new HorizontalScrollView(context);
		sv.setHorizontalScrollBarEnabled(false);
		
		ll=new LinearLayout(context);
		// Buttons go into ll rather than directly into this layout, so the scroll view can scroll
		// them as one row.
		sv.addView(ll);
				
		//加入滚动视窗
		this.addView(sv,new LayoutParams(lp.width,lp.height,0,0));
	}
	
	//布局调整
	public void AdjustPosition( LayoutParams lp) {
		this.lp=lp;
		this.setLayoutParams(lp);
		// imgBottom is created in Show, so Show must have run before AdjustPosition is called.
		rcWnd = com.ixretec.Setting.GetRect(lp);
		sv.setLayoutParams(new LayoutParams(lp.width,lp.height,0,0));
		imgBottom.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0,0,rcWnd.width,rcWnd.height));
	}
	
	//添加tab页
	public TabPage AddTab(TabButtonData tab)
	{
		hsPage.put(tab.Name, tab);
		return this;
	}

	//显示所有tabpage
	public void Show()
	{
		//添加背景控件
		imgBottom=com.ixretec.Setting.AddImageView(this.context, this, R.drawable.tab_bottom, 0, 0, rcWnd.width,rcWnd.height);
		// The background is added after the tab scroller: the scroller is raised above it.
		sv.bringToFront();

		//清空tab button
		ll.removeAllViews();

		//将所有tabbutton添加到窗口
		int pos=0;
		for (int hsIndex=0;hsIndex<hsPage.size();hsIndex++) {
			//取得button数据
			TabButtonData tab =(TabButtonData) hsPage.get(hsIndex);

			//取得对象宽度
			int titleWidth=com.ixretec.Setting.GetTextViewWidth(context, tab.Title,com.ixretec.Setting.RatioFont(14));
			//计算对象宽度
			int btnwidth=titleWidth+com.ixretec.Setting.int20;
			if(!tab.Img.equals("")&&!tab.Title.equals("qqflag"))
				btnwidth+=this.lp.height;

			//创建Button
			TabButton tabBtn=new TabButton(context, tab.Img, tab.Title, tab.wndName, new AbsoluteLayout.LayoutParams(btnwidth,this.lp.height,pos,0));
			// The tag is the lookup key for every SwitchTo method, so names passed to SwitchTo and
			// SwitchToPageOnly must include the "TabButton_" prefix.
			tabBtn.setTag("TabButton_"+tab.Name);
			tabBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SwitchTo(v.getTag().toString());
				}
			});

			ll.addView(tabBtn);
			
			//调整位置
			pos+=btnwidth;
		}

	}

	// Marks only the button whose tag equals name as pressed and fires the listener with its
	// wndName; if nothing matches, every button is unpressed and no event fires.
	public void SwitchTo(String name)
	{
		for(int i=0;i<ll.getChildCount();i++)
		{
			if(ll.getChildAt(i).getTag()!=null)
			{
				String wndName=ll.getChildAt(i).getTag().toString();

				if(wndName.startsWith("TabButton_"))
				{
					TabButton tabBtn=(TabButton) ll.getChildAt(i);

					tabBtn.SetPressed(name.equals(wndName));

					if(name.equals(wndName))
					{
						currentIndex=i;
						EventPool.OperateManager manager=new EventPool().new OperateManager();
						manager.addOperateListener(mic);
						manager.fireOperate(tabBtn.wndName);
					}
				}
			}
		}
	}

	// Moves the selection one step for "left" or "right", clamped to the first and last child; any
	// other string reselects the current tab. The listener is fired for the selected button.
	public void SwitchToNext(String operate)
	{
		if(operate.equals("left"))
		{
			currentIndex--;
			if(currentIndex<0)
				currentIndex=0;
		}

		if(operate.equals("right"))
		{
			currentIndex++;
			if(currentIndex>=ll.getChildCount())
				currentIndex=ll.getChildCount()-1;
		}
		
		//计算每个button的长度
		int width=0;
		for(int i=0;i<ll.getChildCount();i++)
		{
			
			if(ll.getChildAt(i).getTag()!=null&&ll.getChildAt(i).getTag().toString().startsWith("TabButton_"))
			{
				TabButton tabBtn=(TabButton) ll.getChildAt(i);

				//处理点击事件
				tabBtn.SetPressed((currentIndex==i));

				//计算长度
				width+=tabBtn.getMeasuredWidth();
				
				//计算滚屏事件
				if(currentIndex==i)
				{
					//触发数据加载及显示事件
					EventPool.OperateManager manager=new EventPool().new OperateManager();
					manager.addOperateListener(mic);
					manager.fireOperate(tabBtn.wndName);
					// If that edge passes the strip width less int20, the view scrolls fully
					// right, otherwise back to the start; e.g. three 200-wide tabs on a 480 strip
					// with index 2 give 600 and scroll to the end.
					if(width>this.lp.width-com.ixretec.Setting.int20)
					{
						scrollToEnd();
					}
					else
					{
						scrollToStart();
					}
				}
			}
		}
		
	}
	// Scrolling is posted to a Handler so it runs on a later pass of the message loop, when ll has
	// a measured width.
	private void scrollToEnd() {
		Handler mHandler = new Handler();  
		 mHandler.post(new Runnable() {  
		    @Override  
		    public void run() {  
		    	try
		    	{
		    		Thread.sleep(10);
		    		// Scroll range is content width minus visible width, clamped to 0 when all
		    		// tabs fit.
		    		int left=ll.getMeasuredWidth()-sv.getWidth();
		    		if(left<0)
		    			left=0;
		    		sv.scrollTo(left, 0);
		    	}catch(Exception e)
		        {
		        }
		    }  
		});  
	}
	
	private void scrollToPos(final int pos) {
		Handler mHandler = new Handler();  
		 mHandler.post(new Runnable() {  
		    @Override  
		    public void run() {  
		    	try
		    	{
		    		Thread.sleep(10);
		    		sv.scrollTo(pos, 0);
		    	}catch(Exception e)
		        {
		        }
		    }  
		});  
	}
	
	private void scrollToStart() {
		Handler mHandler = new Handler();  
		 mHandler.post(new Runnable() {  
		    @Override  
		    public void run() {  
		    	try
		    	{
		    		Thread.sleep(10);
		    		sv.scrollTo(0, 0);
		    	}catch(Exception e)
		        {
		        }
		    }  
		});  
	}
	
	// Same highlighting and scrolling as SwitchTo, but it neither fires the listener nor changes
	// currentIndex.
	public void SwitchToPageOnly(String name)
	{
		//计算每个button的长度
		int width=0;
		for(int i=0;i<ll.getChildCount();i++)
		{
			if(ll.getChildAt(i).getTag()!=null)
			{
				String wndName=ll.getChildAt(i).getTag().toString();
				
				if(wndName.startsWith("TabButton_"))
				{
					TabButton tabBtn=(TabButton) ll.getChildAt(i);
					
					tabBtn.SetPressed(name.equals(wndName));

					//计算长度
					width+=tabBtn.getMeasuredWidth();
					
					//计算滚屏事件
					if(name.equals(wndName))
					{
						if(width>this.lp.width-com.ixretec.Setting.int20)
						{
							scrollToEnd();
						}
						else
						{
							scrollToStart();
						}
					}
				}
			}
		}
		
	}
	
	//注册事件
	public void setOnTabButtonClickListener(EventPool.OperateEventListener mic)
	{
		// One listener is kept; a later call replaces the earlier one.
		this.mic=mic;
	}
	
	// An inner (non-static) class, so instances are made through a TabPage, as in tabPage.new
	// TabButtonData(...).
	public class TabButtonData
	{
		public TabButtonData(String strName,String imgid,String strTitle,String wndName)
		{
			Name=strName;
			Img = imgid;
			Title=strTitle;
			this.wndName=wndName;
		}
		//内部名称
		public String Name;
		//图标资源id
		public String Img;
		//文字描述
		public String Title;
		//视图名称
		public String wndName;
		
		
	}
}
