/*
 * Builds a quick-settings panel with a grid of tiles (Wi-Fi, mobile data, ringer, brightness,
 * airplane, flashlight, sync, lock, rotation, GPS, Bluetooth, screen timeout) and a list of three
 * volume sliders, and applies each change to the system. The tile order and states come from
 * Setting's config, which is loaded on a worker thread and handed to the grid on mHandler's
 * thread, where the volume rows are also read. A tap advances a tile's status, stores it, swaps
 * its background to resId plus status, and then calls the matching system API. A long press opens
 * the related system settings screen instead. A broadcast receiver registered in init stores and
 * redraws any state the system changes on its own, and onDetachedFromWindow unregisters it.
 */
package com.ixretec.control;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.Execute;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SettingDetail {

	private GridView mDragGridView;
	private DragAdapter mDragAdapter;
	/**
	 * Tiles shown by the grid, one per tag. The worker thread in initListView replaces this
	 * reference, and click listeners index into it by grid position.
	 */
	private ArrayList<SettingFunctionItem> dataSourceList = new ArrayList<SettingFunctionItem>();
	private Context mContext;
	private View mRootView;
	private ListView mDraglistView;
	private MyListAdapter adapter;
	/**
	 * Volume rows for ring, media and alarm, in that order. Empty until getVoiceData runs, so the
	 * list shows no rows before then.
	 */
	private ArrayList<VoiceInfo> mListDatas = new ArrayList<VoiceInfo>();
	/**
	 * Bound to the looper of the thread that constructs this object; the loaded data is posted
	 * back through it.
	 */
	Handler mHandler = new Handler();
	private UpdateSettingReceiver mReceiver;
	/**
	 * Stream maxima cached by getVoiceData and cast to int when used as seek bar maxima.
	 */
	float maxRing , maxMusic , maxAlarm;
	private int width,height;
	private View view ;
	
    //声音管理器
	private AudioManager mAudioManager;
	/**
	 * One slider row: max is the seek bar range, size the current stream volume, and resId the
	 * icon drawn at both ends.
	 */
	private class VoiceInfo{
		public int max;
		String name ;
		int resId;
		int size;
	}
	
	
	
	/**
	 * mRootView must be inflated before init runs, because init looks up every view inside it.
	 * width sets the grid's column count.
	 */
	public SettingDetail(Context context, int width, int height) {

		mContext = context;
		mRootView = View.inflate(context, R.layout.setting_detail, null);
		this.width = width;
		this.height = height;
		init();
		
	}
	
	public void onDetachedFromWindow(){
		try{
			// unregisterReceiver throws when the receiver is not registered; swallowing it makes a
			// repeated detach harmless.
			mContext.unregisterReceiver(mReceiver);
		}catch(Exception e){
			
		}
	}
	
	public View getView() {
		return mRootView;
	}

	//初始化各种控件和属性
	public void init() {
		view = mRootView.findViewById(R.id.setting_scroll_view);
		mDragGridView = (GridView) mRootView.findViewById(R.id.dragGridView);
		mDragAdapter = new DragAdapter(mContext, dataSourceList);
		int itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.setting_grid_item_width);
		// Integer division drops the remainder: width 720 with a 160-pixel item gives 4 columns,
		// and the leftover 80 pixels stay empty.
		int numColumns = width/itemWidth ;
		mDragGridView.setNumColumns(numColumns);
		mDragGridView.setAdapter(mDragAdapter);
		
		// Records where a press started in Setting.MouseX/MouseY. Returning false lets the grid
		// still run its own click and long-click handling.
		mDragGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					Launcher.getInstance(mContext).DesktopClick();	
					Setting.MouseX = (int)event.getRawX();
	        		Setting.MouseY = (int)event.getRawY();
				}
				
				return false;
			}
        	
        });
		
		mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	Launcher.getInstance(mContext).DesktopClick();	
            	//点击设置快捷方式
            	View view = itemView.findViewById(R.id.item_image);
            	// Grid positions match dataSourceList, because the same list is given to
            	// mDragAdapter through setData.
            	SettingFunctionItem item = dataSourceList.get(position);
            	click(view,item,mContext);
            	
            }

        });
		
		mDragGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				try{
					Launcher.getInstance(mContext).DesktopClick();	
                	SettingFunctionItem item = dataSourceList.get(position);
                	String tag = item.getTag();
                	// For flashlight, lock or an unlisted tag, the intent gets no action, and
                	// whatever startActivity then throws is swallowed by the catch below.
                	Intent intent=new Intent();  
                	
                	if(tag.equals("wifi")){
                		intent.setAction("android.settings.WIFI_SETTINGS");
                	}else if(tag.equals("gprs")){
                		// Mobile data tiles lead to the data roaming settings screen.
                		intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
                	}else if(tag.equals("voice")){
                    	intent.setAction("android.settings.SOUND_SETTINGS");
                	}else if(tag.equals("light") || tag.equals("orientation") || tag.equals("timeout")){
                    	intent.setAction("android.settings.DISPLAY_SETTINGS");
                	}else if(tag.equals("plane")){
                    	intent.setAction("android.settings.AIRPLANE_MODE_SETTINGS");
                	}else if(tag.equals("flashlight")){
                		
                	}else if(tag.equals("account")){
                		intent.setAction("android.settings.SYNC_SETTINGS");
                	}else if(tag.equals("lock")){
                		
                	}else if(tag.equals("gps")){
                		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                	}else if(tag.equals("bluetooth")){
                		intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                	}
                	
			        mContext.startActivity(intent);
				}catch(Exception e){
					
				}
			
				
				// Consuming the long press keeps the grid from also firing a click, so the tile's
				// state is not toggled.
				return true;
			}
			
		});
		initListView() ;
		/* 注册广播 */
		IntentFilter mFilter = new IntentFilter();
		// Mixes an app-level action with system state broadcasts; UpdateSettingReceiver maps each
		// to one tile tag.
		mFilter.addAction("com.ixretec.favorstyle.SETTING_RECEIVED");
		mFilter.addAction("android.intent.action.SERVICE_STATE");
		// airplane changes are announced by AIRPLANE_MODE, not SERVICE_STATE.
		mFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE");
		mFilter.addAction("android.location.PROVIDERS_CHANGED");
		mFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		mFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		// The existing receiver is reused if init runs again, so unregistering one instance covers
		// it.
		if(mReceiver==null){
			mReceiver = new  UpdateSettingReceiver();
		}
		mContext.registerReceiver(mReceiver, mFilter);
	}
	
	//快捷方式开关控制
	public void click(View view ,SettingFunctionItem item , Context context){
    	// Any exception here, from a system API or from the Activity cast in setScreenLight, is
    	// swallowed, and the tile stays as already updated.
    	try{
        	if(item!=null){
        		int status = item.getStatus();
        		String tag = item.getTag();
        		//这里是wifi,蓝牙,闪光灯和gprs是开关状态,只有0和1
        		if(tag.equals("wifi") || tag.equals("bluetooth") || tag.equals("flashlight") || tag.equals("gprs")){
        			if(status==0){
        				 status = 1;
        			}else{
        				 status = 0;
        			}
        		//声音控制
        		}else if(tag.equals("voice")){
        			// Ringer cycles 0 to 1 to 2 and back to 0; an out-of-range stored value also
        			// restarts at 0.
        			if(status>=0 && status<2){
        				status++;
        			}else{
        				status = 0;
        			}
        		//屏幕亮度
        		}else if(tag.equals("light")){
        			// Brightness has four levels, 0 to 3, wrapping to 0.
        			if(status>=0 && status<3){
        				status++;
        			}else{
        				status = 0;
        			}
        		//屏幕超时
        		}else if(tag.equals("timeout")){
        			// Timeout has eight levels, 0 to 7, wrapping to 0.
        			if(status>=0 && status<7){
        				status++;
        			}else{
        				status = 0;
        			}
        		//锁屏操作,无状态
        		}else if(tag.equals("lock")){
        			
        		}else if(tag.equals("plane")||tag.equals("gps")){
        			// Only below API 17 is the state flipped here; from 17 on the status is left
        			// as it is, because the call below only opens a settings screen.
        			if(Build.VERSION.SDK_INT<17){
            			if(status==0){
            				 status = 1;
            			}else{
            				 status = 0;
            			}
        			}else{
        				
        			}
        		}
        		
    			//各个按钮替换成对应的背景
        		//首先保存列表操作
        		Setting.SetConfig(mContext, tag, status);
        		//然后更新状态
        		item.setStatus(status);
        		//然后更新背景图
        		view.setBackgroundResource(item.getResId()+item.getStatus());
        		//然后更新控制状态
        		if(tag.equals("wifi")){
            		if(status==1){
            			OpenWifi();
            		}else{
            			CloseWifi();
            		}
        			
        		}else if(tag.equals("gprs")){
        			
            		if(status==1){
            			//开启GPRS 
                        openOrCloseGprsEnable(true);
            		}else{
            			//关闭GPRS 
            			openOrCloseGprsEnable(false);
            		}
            		
            		
            	}else if(tag.equals("voice")){
        			 // Status 1 maps to normal, 0 to silent and 2 to vibrate, matching the order
        			 // the receiver below reads back.
        			 AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE) ;
        			 //正常
            		if(status==1){
            			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            		}else if(status==0){
            			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            		}else if(status==2){
            			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            		}
        			
        		}else if(tag.equals("light")){
            		if(status==0){
            			// Levels map to 70, 120, 170 and 255 on the system's 0 to 255 brightness
            			// scale.
            			setScreenLight(70);
            		}else if(status==1){
            			setScreenLight(120);
            		}else if(status==2){
            			setScreenLight(170);
            		}else if(status==3){
            			setScreenLight(255);
            		}
            		
        		}else if(tag.equals("plane")){
            		if(status==1){
            			setAirplaneModeOn(mContext, true);
            		}else{
            			setAirplaneModeOn(mContext, false);
            		}
            		
        		}else if(tag.equals("flashlight")){
        			if(status==1){
        				openFlashLight();
        			}else{
        				closeFlashLight();
        			}
        			
        		}else if(tag.equals("account")){
        			Intent intent = new Intent();
        			intent.setAction("android.settings.SYNC_SETTINGS");
        			mContext.startActivity(intent);  
        			
        		}else if(tag.equals("lock")){
        			// Lock has no state; each tap only asks Execute to lock the screen.
        			Execute.lockScreen(context);
        			
        		}else if(tag.equals("orientation")){
    				setAutoScreenOrientation(status);
        		}else if(tag.equals("gps")){
        			// Called whatever the status, since no on or off value is passed to
        			// openOrCloseGPS.
        			openOrCloseGPS();
        			
        		}else if(tag.equals("bluetooth")){
        			// Skipped on devices with no Bluetooth adapter, though the stored status has
        			// already changed.
        			if(isBluetoothSupported()){
                		if(status==1){
                			openBluetooth();
                		}else{
                			closeBluetooth();
                		}
        			}
        			
        		}else if(tag.equals("timeout")){
        			// Status maps to milliseconds: 0 is 5 s, 1 is 15 s, 2 is 30 s, 3 is 1 min, 4
        			// is 2 min, 5 is 5 min and 6 is 10 min. Status 7 writes -1, and any other
        			// value keeps the 5000 default.
        			int time = 5000;
        			if(status==0){
        				time = 5000;
        			}else if(status==1){
        				time = 15000;
        			}else if(status==2){
        				time = 30000;
        			}else if(status==3){
        				time = 60000;
        			}else if(status==4){
        				time = 120000;
        			}else if(status==5){
        				time = 300000;
        			}else if(status==6){
        				time = 600000;
        			}else if(status==7){
        				time = -1;
        			}
        			
        			setScreenOffTime(time);
        		}
        		
        		
        	}
        	
    	}catch(Exception e){
    		
    	}
    	
    }
	
	
	/**
	 * The list adapter starts out empty. The tiles are loaded off the main thread. The volume rows
	 * are read, and both adapters refreshed, later on the handler's thread.
	 */
	private void initListView() {
		// The adapter reads mListDatas, which is still empty, so it shows nothing until the posted
		// refresh runs.
		mDraglistView = (ListView) mRootView.findViewById(R.id.draglistView);
		adapter = new MyListAdapter();
		mDraglistView.setAdapter(adapter);

		new Thread() {
			public void run() {
				// The config key holds the tile order as tags joined by underscores; the default
				// lists every known tag.
				String name = "SettingFunctionAllConfig";
				String defaultList = "wifi_gprs_voice_light_plane_flashlight_account_lock_orientation_gps_bluetooth_timeout";
				dataSourceList = getCacheData(mContext,name,defaultList);
				// getVoiceData runs on the handler's thread before any row exists, so
				// mAudioManager is set before a slider can call setVoiceData.
				mHandler.post(new Runnable() {
					public void run() {
						getVoiceData();
						mDragAdapter.setData(dataSourceList);
						adapter.notifyDataSetChanged();						
					}
				});
			};
		}.start();
		
		
	}
	
	
	/**
	 * Splits the stored list on underscores and builds one item per tag in that order, for example
	 * "wifi_gps" gives two tiles. Each item's status is read from a config key named after its
	 * tag, with "0" as the default. An empty stored list still yields one item with an empty tag.
	 */
	public ArrayList<SettingFunctionItem> getCacheData(Context context,String name,String defaultList) {
		String list = Setting.GetConfig(context, name, defaultList);
		String[] val = list.split("_");
		ArrayList<SettingFunctionItem> mList = new ArrayList<SettingFunctionItem>();
		for (int i=0;i<val.length;i++) {
			SettingFunctionItem item = new SettingFunctionItem();
			String v = val[i];
			String status = Setting.GetConfig(context, v, "0");
			// Integer.valueOf throws NumberFormatException if a stored status is not numeric,
			// which ends the worker thread.
			item.setStatus(Integer.valueOf(status));
			item.setTag(v);
			if(v.equals("wifi")){
				item.setResId(R.drawable.bg_widget_wifi);
				item.setName("WLAN");
			}else if(v.equals("gprs")){
				item.setResId(R.drawable.bg_widget_gprs);
				item.setName("GPRS");
			}else if(v.equals("voice")){
				item.setResId(R.drawable.bg_widget_voice);
				item.setName(mContext.getString(R.string.setting_voice_switch));
			}else if(v.equals("light")){
				item.setResId(R.drawable.bg_widget_light);
				item.setName(mContext.getString(R.string.setting_screen_light));
				
			}else if(v.equals("plane")){
				item.setResId(R.drawable.bg_widget_plane);
				item.setName(mContext.getString(R.string.setting_plane));
				
			}else if(v.equals("flashlight")){
				item.setResId(R.drawable.bg_widget_flashlight);
				item.setName(mContext.getString(R.string.setting_flashlight));
				
			}else if(v.equals("account")){
				item.setResId(R.drawable.bg_widget_account);
				item.setName(mContext.getString(R.string.setting_account));
				
			}else if(v.equals("lock")){
				item.setResId(R.drawable.bg_widget_lock);
				item.setName(mContext.getString(R.string.setting_lock));
				
			}else if(v.equals("orientation")){
				item.setResId(R.drawable.bg_widget_orientation1);
				item.setName(mContext.getString(R.string.setting_orientation));
				
			}else if(v.equals("gps")){
				item.setResId(R.drawable.bg_widget_gps);
				item.setName("GPS");
				
			}else if(v.equals("bluetooth")){
				item.setResId(R.drawable.bg_widget_bluetooth);
				item.setName(mContext.getString(R.string.setting_bluetooth));
				
			}else if(v.equals("timeout")){
				item.setResId(R.drawable.bg_widget_timeout);
				item.setName(mContext.getString(R.string.setting_timeout));
			}
			// Unrecognised tags are still added, with a tag and status but no name or image.
			mList.add(item);
		}
		return mList;
	}
	
	private class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mListDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}  
		
		   
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final VoiceInfo info = mListDatas.get(position);
			// Inflates a fresh row on each call rather than reusing convertView, so each row gets
			// its own listeners.
			View view = View.inflate(mContext, R.layout.setting_list_item, null);
			final SeekBar seek = (SeekBar) view.findViewById(R.id.seek);
			ImageView left = (ImageView) view.findViewById(R.id.item_image_left);
			ImageView right = (ImageView) view.findViewById(R.id.item_image_right);
			TextView tv = (TextView) view.findViewById(R.id.tv_voice);
			seek.setMax(info.max);
			// Progress is set before the listener is attached, so binding a row does not write a
			// volume back to the system.
			seek.setProgress(info.size);
			tv.setText(info.name);
			left.setBackgroundResource(info.resId);
			right.setBackgroundResource(info.resId);
			
			//滑竿监听
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// fromUser stays true only while a finger is on the bar, so updateVoice does
					// not rebuild the rows mid-drag.
					fromUser = false;
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					fromUser = true;
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
					// Runs for drags and for the setProgress calls from the end icons alike, so
					// each change is applied to the stream at once.
					setVoiceData(position, progress);
				}
			});

			//点击最右边,设置大小为最大值，具体的操作是调用设置最大音量的函数
			right.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Jumping to max goes through onProgressChanged, which sets the stream to its
					// maximum.
					seek.setProgress(info.max);
				}
			});
			//点击最左边,设置大小为最小值，具体的操作是调用设置最小音量的函数
			left.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					seek.setProgress(0);
				}
			});
			return view;
		}

	}

	//更改设置信息广播
	public class UpdateSettingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast with no action is ignored.
			if(TextUtils.isEmpty(action)){
				return ;
			}
			// Each branch picks one tile tag and its new status; tag stays null for an unmatched
			// action, so nothing is stored.
			String tag = null ;
			int status = 0;
			if(action.equals("android.intent.action.SERVICE_STATE") || action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
				/** 飞行模式变化广播 */
				//更新飞行模式状态
		        //读取飞行模式状态 	
	    		boolean find = getAirPlaneMode();
	    		tag = "plane";
	    		if(find){
	    			status = 1;
	    		}else{
	    			status = 0;
	    		}
	    		
			}else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				 // The missing-extra default and the DISABLING and ENABLING cases leave status at
				 // 0, so a transitional Wi-Fi state counts as off.
				 int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);  
				 tag = "wifi";
	             switch(wifiState) {  
	                     case WifiManager.WIFI_STATE_DISABLED:  {
	                    	 status = 0;
	                         break;  
	                     }
	                     case WifiManager.WIFI_STATE_DISABLING: {
	                         break;  
	                     }
	                     case WifiManager.WIFI_STATE_ENABLING: {
	                         break;  
	                     }
	                     case WifiManager.WIFI_STATE_ENABLED: {
	                    	 status = 1;
	                         break;  
	                     }
	             }
				
			} else if ("android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE".equals(action)) {
				/** GPRS数据网络变化广播 */
				tag = "gprs";
				// Mobile data counts as on only when the mobile network is CONNECTED.
				if(getGprsStatus(context)){
					status = 1;
				}else{
					status = 0;
				}
			}else if(LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)){
				tag = "gps";
				boolean gpsEnabled = android.provider.Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER);
				if(gpsEnabled){
					status = 1;
				}else{
					status = 0;
				}
			}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				tag = "bluetooth";
				boolean bluetoothEnabled = isBluetoothEnabled();
				if(bluetoothEnabled){
					status = 1;
				}else{
					status = 0;
				}
			}else if("android.media.VOLUME_CHANGED_ACTION".equals(action)){
	    		//声音变化
	    		tag = "voice";
	    		// Status uses the same 1 normal, 0 silent, 2 vibrate mapping as click.
	    		final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE) ;
	    		if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
	    			status = 1;
	    		}else if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
	    			status = 0;
	    		}else if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
	    			status = 2;
	    		}
	    		// A volume change can move a stream without changing the ringer mode, so the
	    		// slider rows are refreshed here as well.
	    		updateVoice();
	    		
	    	}else if(action.equals("android.accounts.AccountAuthenticator")){
				/** 同步账号更改广播*/
				tag = "account";
				// The sync tile counts as on when master auto-sync is enabled.
				if(ContentResolver.getMasterSyncAutomatically()){
					status = 1;
				}else{
					status = 0;
				}
			}
			
			if (!TextUtils.isEmpty(tag)) {
				// Only a real change is stored and redrawn; a broadcast repeating the stored state
				// is dropped.
				int lastStatus = Integer.valueOf(Setting.GetConfig(mContext, tag, "0"));
				if (lastStatus != status) {
					Setting.SetConfig(mContext, tag, status+"");
					updateItem(tag, status);
				}
			}

		}
	}

	/**
	 * Sets the status of the first tile whose tag matches and redraws the grid; a tag not in the
	 * list changes nothing.
	 */
	public void updateItem(String tag, int status) {
		if (!TextUtils.isEmpty(tag)) {
			for (SettingFunctionItem item : dataSourceList) {
				if (item.getTag().equals(tag)) {
					item.setStatus(status);
					mDragAdapter.notifyDataSetChanged();
					break;
				}
			}
			
		}
	}

	/**
	 * Set by the seek bar listener while the user is dragging; read by updateVoice.
	 */
	boolean fromUser ;
	public void updateVoice() {
		if(!fromUser){
			getVoiceData();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds exactly three rows from the current stream levels, in the ring, media, alarm order
	 * that setVoiceData's positions rely on. It also stores mAudioManager, which setVoiceData
	 * needs.
	 */
	private void getVoiceData(){
		if(mListDatas!=null&&mListDatas.size()!=0){
			mListDatas.clear();
		}
		
		mAudioManager= (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		//获取系统最大音量
		 maxRing = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		 maxMusic = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 maxAlarm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		//获取当前音量
		float curRing = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		float curMusic = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float curAlarm = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		
		for(int i=0;i<3;i++){
			VoiceInfo info = new VoiceInfo();
			if(i==0){
				info.name = mContext.getString(R.string.setting_voice_bell);
				info.resId = R.drawable.bg_widget_bell;
				info.size = (int) curRing;
				info.max = (int)maxRing;
			}else if(i==1){
				info.name = mContext.getString(R.string.setting_voice_media);
				info.resId = R.drawable.bg_widget_media;
				info.size = (int) curMusic;
				info.max = (int)maxMusic;
			}else{
				info.name = mContext.getString(R.string.setting_voice_clock);
				info.resId = R.drawable.bg_widget_clock;
				info.size = (int) curAlarm;
				info.max = (int)maxAlarm;
			}
			mListDatas.add(info);
		}
		
		
	}
	
	/**
	 * Row position selects the stream: 0 ring, 1 media, 2 alarm. Flags 0 apply the level without
	 * showing the system volume UI or playing a sound.
	 */
	private void setVoiceData(int position,int progress){
		if(position==0){
			mAudioManager.setStreamVolume(
					AudioManager.STREAM_RING, 
					progress, 
					0);
		}else if(position==1){
			mAudioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC, 
					progress, 
					0);		
		}else if(position==2){
			mAudioManager.setStreamVolume(
					AudioManager.STREAM_ALARM, 
					progress, 
					0);
		}

	}
	
	
	
	/**
	 * 设置屏幕超时时间
	 * 
	 */
	private void setScreenOffTime(int timeout){
		try {
			// Writing system settings needs permission; a failure is printed and the timeout is
			// left unchanged.
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取屏幕超时时间
	 * 
	 */
	public  int getScreenOffTime(){
		int screenOffTime =0;
		try {
			// Returns 0 if the setting cannot be read.
			screenOffTime = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception localException) {
			
		}
		return screenOffTime;
		
	}
	
	/**
	 * 手机是否支持蓝牙设备
	 */
	public boolean isBluetoothSupported() {
		// getDefaultAdapter returns null on a device without Bluetooth.
		BluetoothAdapter adapter= BluetoothAdapter.getDefaultAdapter();
		return (adapter != null);
	}
	
	
	/**
	 * 关闭设置蓝牙
	 */
	public boolean closeBluetooth(){
		BluetoothAdapter adapter= BluetoothAdapter.getDefaultAdapter();
		if(adapter!=null){
			// disable and enable return whether the request was accepted, not the final state.
			return adapter.disable();
		}
		return false;
	}
	
	/**
	 * 打开设置蓝牙
	 */
	public boolean openBluetooth(){
		BluetoothAdapter adapter= BluetoothAdapter.getDefaultAdapter();
		if(adapter!=null){
			return adapter.enable();
		}
		return false;
	}
	
	
	/**
	 * 当前手机蓝牙是否开启
	 */
	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter= BluetoothAdapter.getDefaultAdapter();
		if(adapter!=null){
			return adapter.isEnabled();
		}
		return false;
	}
	
	/**
	 * 获取当前GPRS 状态
	 */
	private  boolean getGprsStatus(Context context){
		boolean bRet = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null when there is no mobile network type; the resulting
			// exception is caught and reported as off.
			NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			if (NetworkInfo.State.CONNECTED == state)
				bRet = true;
		}catch(Exception e){
			
		}
		return bRet;
	}
	
	
	/***  Opening (and closing) the GPS.   ***/
	 public void openOrCloseGPS(){
		// Below API 14 this broadcasts to the settings app's widget provider through a
		// PendingIntent; later versions only open the location settings for the user.
		if(Build.VERSION.SDK_INT<14){
        	  Intent intent = new Intent();
         intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
         intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
         intent.setData(Uri.parse("custom:3"));
         PendingIntent pendingIntent=null;
			try {
				pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
				pendingIntent.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			mContext.startActivity(intent);
		}
	        
	}

	/** 控制GPRS的开启与关闭 */
	private  boolean openOrCloseGprsEnable(boolean bEnable) {
		boolean isOpen = getGprsStatus("getMobileDataEnabled");
		// Calls the setter only when the current state differs from the wanted one. For example,
		// wanting on while it is off compares false with false and enables it. Returns the state
		// before the call.
		if (isOpen == (!bEnable)) {
			setGprsEnable("setMobileDataEnabled", bEnable);
		}
		return isOpen;
	}
	
	/**
	 * 获取当前GPRS 状态
	 */
	private  boolean getGprsStatus(String methodName){
		// Calls the named no-argument method on ConnectivityManager by reflection; null argument
		// arrays count as empty. Any failure is printed and reads as false.
		Boolean isOpen = false;
		ConnectivityManager mCM = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class cmClass = mCM.getClass();
		Class[] argClasses = null;
		Object[] argObject = null;
		try {
			Method method = cmClass.getMethod(methodName,
					argClasses);
			isOpen = (Boolean) method.invoke(mCM, argObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	
	private  void setGprsEnable(String methodName, boolean isEnable) {
		ConnectivityManager mCM = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class cmClass = mCM.getClass();
		// Looks the setter up with one primitive boolean parameter; isEnable is boxed for invoke.
		Class[] argClasses = new Class[1];
		argClasses[0] = boolean.class;
		try {
			Method method = cmClass.getMethod(methodName,
					argClasses);
			method.invoke(mCM, isEnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置飞行模式(包括获取开启与关闭)
	 * 
	 */
	public  void setAirplaneModeOn(Context context, boolean isEnable) {
		// Below API 17 the setting is written directly and an airplane mode broadcast is sent with
		// a state extra; from 17 on only the settings screen opens.
		if(Build.VERSION.SDK_INT<17){
	    Settings.System.putInt(
	        context.getContentResolver(),
	        Settings.System.AIRPLANE_MODE_ON, isEnable ? 1 : 0);
	    //调用设置飞行模式方法,发广播
	    Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");  
        intent.putExtra("state", isEnable);   
        context.sendBroadcast(intent); 
		}else{
			Intent intent=new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);  
	        context.startActivity(intent);   
	        
		}
			
	}
	
	/**
	 * 读取飞行模式状态 
	 */
	private  boolean getAirPlaneMode(){		    
	    int isAirplaneMode = Settings.System.getInt(
	        mContext.getContentResolver(),
	        Settings.System.AIRPLANE_MODE_ON, 0) ;
	    // Reads 1 as on; a missing setting defaults to 0, which is off.
	    return (isAirplaneMode==1);
	}
	
	/**
	 * 设置屏幕背光值
	 */
	public  void setScreenLight(int brightness){
		 Settings.System.putInt(mContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
		 // The value is read back, with -1 if it is missing, and scaled to the window's 0 to 1
		 // range: 170 becomes about 0.67.
		 int systemBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);		  
		 // mContext must be an Activity here, or the cast throws.
		 WindowManager.LayoutParams wl = ((Activity) mContext).getWindow().getAttributes();		  
		 float f = systemBrightness / 255.0f;			  
		// An out-of-range value such as -1 leaves the window's own brightness as it was.
		if ((f > 0) && (f <= 1))			 	{
			wl.screenBrightness = f;
			} 
		((Activity) mContext).getWindow().setAttributes(wl);
	}
	
	/**
	 * 设置屏幕旋转方式
	 * 
	 */
	@SuppressWarnings("unused")
	private void setAutoScreenOrientation(int value){
		// First turns accelerometer rotation on through the system settings provider, then shows a
		// menu of landscape, portrait and auto.
		ContentValues values = new ContentValues();    
		ContentResolver resolver = mContext.getContentResolver(); 
		Uri uri = Uri.parse("content://settings/system");  
		String name = Settings.System.ACCELEROMETER_ROTATION;  
		values.put("name", name);
		values.put("value", 1);
		resolver.insert(uri, values);
		
		Object[] menuArr = new Object[3];
		// Each entry is a label and a command joined by a colon.
		menuArr[0] = Setting.GetText(mContext,"MenuScreenLandscape")+":"+"ScreenLandscape";
		menuArr[1] = Setting.GetText(mContext,"MenuScreenPortrait")+":"+"ScreenPortrait";
		menuArr[2] = Setting.GetText(mContext,"MenuScreenAuto")+":"+"ScreenAuto";
	    MenuPanel mp = new MenuPanel(mContext,menuArr);
	    mp.setTag("MenuPanel_1");
	    mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
	    {
				@Override
		    public void Operate(EventPool.OperateEvent event) {
					// The chosen entry's parameter is handed to the launcher to carry out.
					Launcher.getInstance(mContext).executeDesktopMenu(event.getPara().toString());
		    }
	     });
	    if (Launcher.getInstance(mContext).al != null) {
	    	Launcher.getInstance(mContext).al.addView(mp);
	    }
	}
	
	
	private boolean getAutoScreenOrientation(){
		ContentResolver resolver = mContext.getContentResolver(); 
		Uri uri = Uri.parse("content://settings/system");  
		String name = Settings.System.ACCELEROMETER_ROTATION;  
		Cursor c =  resolver.query(uri,new String[]{"value"} , "name=?", new String[]{name}, null);
		int value = 0;
		while (c.moveToNext()) {
			String string = c.getString(c.getColumnIndex(Settings.System.VALUE));
			value = Integer.valueOf(string);
		}
		boolean flag = value==1 ? false : true;
		return flag;
	}
	    
	
    /** 打开或关闭闪光灯 */
	Camera camera = null;
	private Camera.Parameters parameters;
	public void openFlashLight() {
		if (camera == null) {
			camera = Camera.open();
		}

		parameters = camera.getParameters();
		// getFlashMode returns null on a camera without flash, which makes this comparison throw;
		// click swallows it.
		if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			// The preview is started after torch mode is set.
			camera.startPreview();
		}
	}
	
	public void closeFlashLight(){
		if (camera != null) {
			Camera.Parameters param = camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(param);
			camera.stopPreview();
			camera.release();
			// Cleared after release so the next openFlashLight opens the camera again.
			camera = null;
		}

	}


	/* 打开WIFI */
	public  void OpenWifi() {

		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (wifiManager != null) {
			// Only enables when currently off, so repeated calls do nothing.
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
		}
	}
	/* 判断wifi是否开启 */
	public  boolean getWifiState() {
		boolean wifiState = false;
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiState = wifiManager.isWifiEnabled();
		}
		return wifiState;
	}
	/* 关闭WIFI */
	public void CloseWifi() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			// Only disables when currently on.
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
		}
	}
}
