/*
 * Adds launcher actions to the library SuperWindow. Each method gets the Launcher instance from
 * the stored context to open a window by name, close this one by its tag, or remove a view's
 * parent.
 */
package com.ixretec.control;

import android.content.Context;
import android.view.View;

import com.ixretec.launcher.Launcher;

/** 
 * 类 名 称：SuperWindow
 */
public class SuperWindow extends com.obdevex.control.SuperWindow{
	
	public Context context;
	
	public SuperWindow(Context context){
		super(context);
		this.context = context;
	}
	
	/**
	 * 移除指定控件的父视图
	 */
	public void CloseByView(View v){
		Launcher launcher = Launcher.getInstance(context);
		launcher.al.removeView((View)v.getParent());
	}
	/**
	 * 关闭本窗口
	 */
	public void Close(){
		try{
			Launcher launcher = Launcher.getInstance(context);
			launcher.CloseWindow(this.getTag().toString());
		}
		catch(java.lang.Exception err){
			
		}
	}

	/**
	 * 获取窗口Tag
	 */
	public String getWndTag(View view){
		// Throws ClassCastException unless the view's third ancestor is a BaseWindow.
		BaseWindow nowWindow = (BaseWindow)view.getParent().getParent().getParent();
		Object tag = nowWindow.getTag(); 
		return tag == null ? null : tag.toString();
	}
	
	public void Open(String name, String title) {
		try {
			Launcher.getInstance(context).CreateWindow(name, title, "");
		} catch (Exception e) {
			
		}
	}
}
