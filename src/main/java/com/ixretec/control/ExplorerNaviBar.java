/*
 * Builds a breadcrumb row of black text labels: a "Computer" label, a drive label, then one label
 * per folder in the path, laid left to right with ">" separators between them. Each clickable
 * label's tag holds the path it stands for. A click passes that tag to the listener given to
 * setOnNavigateBarClickListener, through a fresh EventPool OperateManager. The listener is read at
 * click time, so it may be set after construction.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.ixretec.Setting;
import com.obdevex.control.EventPool;
import com.obdevex.control.EventPool.OperateEventListener;
import com.obdevex.control.EventPool.OperateManager;
import com.obdevex.mobiletool.Setting.Rect;

class ExplorerNaviBar extends AbsoluteLayout{
	private Context context = null;
	private Rect rcWnd = null;
	private TextView txtComputer = null;
	private TextView txtDisk = null;
	/**
	 * Receives a clicked label's tag; null until setOnNavigateBarClickListener is called.
	 */
	private OperateEventListener mic = null;
	
	/**
	 * Adds a non-clickable ">" label at x = left that spans the bar's height, and returns its
	 * right edge, where the next label starts.
	 */
	private int DrawSplit(int left){
		TextView txtSplit = Setting.AddTextView(context, this, ">", left, 0, Setting.GetTextViewWidth(context, ">", 12f), rcWnd.height);
    	txtSplit.setTextSize(Setting.RatioFont(12));
    	txtSplit.setTextColor(Color.BLACK);
		
		Rect rcComputerSplit = Setting.GetRect(txtSplit);
		return rcComputerSplit.right;
	}
		
	ExplorerNaviBar(Context context, String path, String root, String diskName, LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		
		rcWnd = Setting.GetRect(lp);
		// Root is made to end in "/", with null becoming "/", so that prefix tests and substring
		// lengths line up with path, which gets the same treatment.
		if(root == null)
			root = "/";
		if(!root.endsWith("/"))
			root += "/";
		
		txtComputer = Setting.AddTextView(context, this, Setting.GetText(context, "Computer"), 0, 0, Setting.GetTextViewWidth(context, Setting.GetText(context, "Computer"), 12f), rcWnd.height);
		txtComputer.setTextSize(Setting.RatioFont(12));

		// Empty tag, so clicking "Computer" fires "" to the listener.
		txtComputer.setTag("");
    	txtComputer.setTextColor(Color.BLACK);
		txtComputer.setSingleLine();
		Rect rcComputer = Setting.GetRect(txtComputer);
		
		txtComputer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EventPool ep = new EventPool();
	    		OperateManager om = ep.new OperateManager();
	    		om.addOperateListener(mic);
	    		om.fireOperate(v.getTag());
			}
		});
		// An empty path shows only the "Computer" label.
		if(!path.equals("")){
			if(!path.endsWith("/"))
				path += "/";

			int left = DrawSplit(rcComputer.right);
			
			// Paths under root, compared case-insensitively, show diskName plus ":" and tag the
			// drive with root; other paths show "C:" tagged "/". Example: root "/mnt/sdcard/",
			// diskName "D" and path "/mnt/sdcard/Music/Rock/" give "D:" tagged "/mnt/sdcard/".
			String disk = path.toLowerCase().startsWith(root.toLowerCase()) ? diskName + ":" : "C:";
			String Tag = path.toLowerCase().startsWith(root.toLowerCase()) ? root : "/";
	    	//生成一个磁盘的文字描述
			txtDisk = Setting.AddTextView(context, this, disk, left, 0, Setting.GetTextViewWidth(context, disk, 12f), rcWnd.height);
			txtDisk.setTextSize(Setting.RatioFont(12));
			txtDisk.setSingleLine();
			txtDisk.setTag(Tag);
	    	txtDisk.setTextColor(Color.BLACK);
			Rect rcDisk = Setting.GetRect(txtDisk);
	    	
	    	txtDisk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EventPool ep = new EventPool();
		    		OperateManager om = ep.new OperateManager();
		    		om.addOperateListener(mic);
		    		om.fireOperate(v.getTag());
				}
			});
			
			left = rcDisk.right;
	    	// No separator follows the drive when the path is the drive itself, either "/" or
	    	// root.
	    	if(!path.equals("/") && !path.toLowerCase().equals(root.toLowerCase()))
	    		left = DrawSplit(rcDisk.right);

			// Splits what follows the drive prefix: in the example, "Music/Rock/" gives ["Music",
			// "Rock"], because split drops trailing empty strings. Path "/" gives [""], which the
			// loop skips.
			String[] arr = path.substring(Tag.length()).split("/");
			Tag = path.toLowerCase().startsWith(root.toLowerCase()) ? root : "/";
			
			for(int i = 0; i < arr.length; i++){
				if(!arr[i].equals("")){
					// Tags grow step by step, so "Music" gets "/mnt/sdcard/Music/" and "Rock" gets
					// "/mnt/sdcard/Music/Rock/".
					Tag += arr[i] + "/";
					
					TextView txtPath = Setting.AddTextView(context, this, arr[i], left, 0, Setting.GetTextViewWidth(context, arr[i], 12f), rcWnd.height);
					
					txtPath.setTextSize(Setting.RatioFont(12));
					txtPath.setTag(Tag);
					txtPath.setSingleLine();
			    	txtPath.setTextColor(Color.BLACK);
					Rect rcPath = Setting.GetRect(txtPath);
			    	
			    	txtPath.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							EventPool ep = new EventPool();
				    		OperateManager om = ep.new OperateManager();
				    		om.addOperateListener(mic);
				    		om.fireOperate(v.getTag());
						}
					});
			    	
					// A separator follows each folder label except the one for the array's last
					// element.
					if(i != arr.length - 1){
						left = rcPath.right;
						left = DrawSplit(left);
					}
				}
			}
		}
	}
	
	public void setOnNavigateBarClickListener(OperateEventListener clickListener){
		mic = clickListener;
	}
}
