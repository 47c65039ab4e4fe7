/*
 * Provides a drop-down selector: a text field showing the current value and, to its right, an
 * arrow image that opens a PopupWindow list anchored under the field. Values may be "name/extra";
 * only the part before the first '/' is displayed, while the full value is kept as the field's tag
 * and returned by getSelectedValue. A row click passes the row's full value to the listener set by
 * setOnSelectItemChangedListener, then posts message 1 to the view's handler, which updates the
 * field and closes the popup. Message 2 removes an entry by index and refreshes the list.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.Setting.Rect;

import java.util.ArrayList;

//自定义的单选框控件
public class CustomSelectView extends AbsoluteLayout implements Handler.Callback
{
	private TextView et;
    private ImageView image;
    private PopupWindow selectPopupWindow = null;
    private OptionsAdapter optionsAdapter = null;
    private ArrayList<String> datas = new ArrayList<String>();
    private ListView listView = null;
    private Handler handler;
    private Context context;
    private int pwidth;
    
	public CustomSelectView(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		
		setLayoutParams(lp);    
		this.context = context;
		handler = new Handler(this);
		// The field and the popup share this width, leaving Ratio(22) for the arrow; for lp.width
		// 200 and Ratio(22) = 22, the field is 178 wide and the arrow starts at x = 178.
		pwidth = lp.width - Setting.Ratio(22);
		// The field is centred vertically: (lp.height - int24) / 2.
		et = Setting.AddTextView(context, this, "", 0, (lp.height - Setting.int24)/2, pwidth, Setting.int24);
		et.setBackgroundResource(R.drawable.selinputbg); 
		et.setTextColor(Color.BLACK);
		
		Rect rcText = Setting.GetRect(et);
        image = Setting.AddImageView(context, this, R.drawable.selbtn, lp.width - Setting.Ratio(22), rcText.top, Setting.Ratio(22), Setting.int24);
        image.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
				popupWindwShowing();
            }
        });

        // Must run after pwidth is set, since the popup uses it, and before setDatas, which needs
        // listView.
        initPopuWindow();
	}
	//设置下拉列表数据和当前选中值
	public void setDatas(ArrayList<String> datas, String selValue) 
	{
        // Copies into this view's own list; the adapter holds that same list, so removing an entry
        // in handleMessage shows after notifyDataSetChanged.
        this.datas.clear();
		this.datas.addAll(datas);
		// selValue must be non-null because getAccountName calls contains on it.
		et.setText(getAccountName(selValue)); 
		et.setTag(selValue);
		optionsAdapter = new OptionsAdapter(handler, this.datas);
		listView.setAdapter(optionsAdapter);
	} 
    
	private void initPopuWindow() 
	{
		LinearLayout loginwindow = new LinearLayout(context);
		listView = new ListView(context);
		try
		{
			// If the background image runs out of memory, the list is shown without it.
			listView.setBackgroundResource(R.drawable.sellistbg);			
		}
		catch (OutOfMemoryError e)
		{}
		
		loginwindow.addView(listView);
		selectPopupWindow = new PopupWindow(loginwindow,
				pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
		// 设置点击菜单以外其他地方取消菜单
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());  
	}
    /**
     * 显示popupWindow
     */
    private void popupWindwShowing() 
    {
    	/**
    	 * 将selectPopupWindow作为dropDown显示，anchor为et弹出的依附点，
    	 * offsetX为在X轴的偏移，offsetY为在Y轴的偏移
    	 */
    	selectPopupWindow.showAsDropDown(et, 0, -3);
    }
    /**
     * 使popupWindow消失
     */
    private void dismiss() 
    {
		selectPopupWindow.dismiss();
	}
    
	@Override
	public boolean handleMessage(Message message) 
	{
		Bundle data = message.getData();
		switch (message.what) 
		{
		// selIndex is the adapter position, so it indexes datas directly.
		case 1:  
			//当选择用户名后，显示在界面上
			int selIndex = data.getInt("selIndex");
			et.setText(getAccountName(datas.get(selIndex)));
			et.setTag(datas.get(selIndex));
			dismiss();
			break;
		case 2: 
			//删除选择的用户名
			int delIndex = data.getInt("delIndex");
			// The index must be within datas, or remove throws.
			datas.remove(delIndex);
			optionsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return false;
	}
	
	 private class ViewHolder 
	 {
		private TextView textView;
	 }
		
	private class OptionsAdapter extends BaseAdapter 
	{
		private Handler handler;
		private ArrayList<String> list = new ArrayList<String>();  
		private OptionsAdapter(Handler handler, ArrayList<String> list) 
		{
			this.handler = handler;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Rows are reused through the ViewHolder stored as the row's tag, but the text and
			// click listener are set again on every bind so a reused row reports its new position.
			ViewHolder holder = null;
			
			if (convertView == null) 
			{
				holder = new ViewHolder();
				
				LinearLayout myLayout1 = new LinearLayout(context);
				myLayout1.setOrientation(LinearLayout.HORIZONTAL); 
				
				holder.textView = new CustomTextView(context); 
				holder.textView.setTextColor(Color.BLACK);
				myLayout1.addView(holder.textView);

				convertView = myLayout1;
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String account = list.get(position);
			holder.textView.setText(getAccountName(account));
			holder.textView.setTag(account);
			holder.textView.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("selIndex", position);
					msg.setData(data); 
					msg.what = 1;
	    			
	    			// The listener gets the full stored value from the tag at once, while the
	    			// field update waits until the handler processes the queued message.
	    			EventPool ep = new EventPool();
	    			EventPool.OperateManager om = ep.new OperateManager();
	    			om.addOperateListener(mic);               
	    			om.fireOperate(v.getTag().toString());    
	    			
	    			handler.sendMessage(msg);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Keeps the text before the first '/': "alice/123" becomes "alice", and "bob" stays "bob".
	 */
	private String getAccountName(String account)
	{
		return account.contains("/") ? account.substring(0, account.indexOf("/")) : account;
	}
	private EventPool.OperateEventListener mic;
	
	public void setOnSelectItemChangedListener(EventPool.OperateEventListener mic)
	{
		this.mic = mic; 
	}
	
	public String getSelectedValue()
	{
		// Returns "" until a value has been set through setDatas or a row click.
		return et.getTag() == null ? "" : et.getTag().toString();
	}
}
