/*
 * Tracks package installs and removals through one static receiver that callers attach and detach
 * with registerReceiver and unregisterReceiver. Added and removed package names are queued in
 * Setting.nsTaskPenddingApps and Setting.nsDeletePenddingApps. Every package action it recognises
 * sets Setting.IsNeedRefreshAppList.
 */
package com.ixretec.mobiletool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixretec.Setting;

public class InstallReceiver extends BroadcastReceiver {
	
	private static InstallReceiver mReceiver = new InstallReceiver();
	private static IntentFilter mIntentFilter;
	
	public static void registerReceiver(Context context){
		mIntentFilter = new IntentFilter();
		// Package broadcasts carry a package: URI, so the filter needs this scheme or they never
		// match.
		mIntentFilter.addDataScheme("package");
		mIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		mIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		mIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		try{
			context.registerReceiver(mReceiver, mIntentFilter);
		}catch (Exception e){
		}
	}
	
	public static void unregisterReceiver(Context context){
		try{
			// Android throws when the receiver is not registered; that exception is swallowed
			// here.
			context.unregisterReceiver(mReceiver);
		}catch(Exception e){
		}
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	boolean needUpdate = false;
    	String action = intent.getAction();
        if("android.intent.action.PACKAGE_ADDED".equals(action)){  
        	// The data URI is package:<name>, so this yields the bare package name, stored as both
        	// key and value so a duplicate is kept once.
        	String pkgName = intent.getData().getSchemeSpecificPart();
        	if (!Setting.nsTaskPenddingApps.containsKey(pkgName)){
        		Setting.nsTaskPenddingApps.put(pkgName,pkgName);
        	}
        	needUpdate = true;
        }else if("android.intent.action.PACKAGE_REMOVED".equals(action)){
        	String pkgName = intent.getData().getSchemeSpecificPart();
        	if (!Setting.nsDeletePenddingApps.containsKey(pkgName)){
        		Setting.nsDeletePenddingApps.put(pkgName,pkgName);
        	}
        	needUpdate = true;
        }else if("android.intent.action.PACKAGE_REPLACED".equals(action)){
        	needUpdate = true;
        }else if("android.intent.action.PACKAGE_INSTALL".equals(action)){
        	needUpdate = true;
        }
        if (needUpdate){
        	Setting.IsNeedRefreshAppList = true;
        }
    }
}
