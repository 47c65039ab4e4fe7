/*
 * Shows the phone's signal bars. A PhoneStateListener receives signal-strength updates, turns them
 * into a level from 0 to 4 and swaps the icon, with a null-signal icon for other values. The
 * listener is registered in the constructor and again on attach, and is removed with LISTEN_NONE
 * on detach. RefreshWnd shows the null icon when the network type is unknown, and a long press
 * opens the system wireless settings.
 */
package com.ixretec.control;

import android.content.Context;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.mobiletool.Execute;

/** 
 * 功    能:  手机信号控件
 **/
public class SignalStatus extends AbsoluteLayout{
	private Context context;
	private int signalStrengthValue;
	private ImageView signalImg;
	private ImageView bgImg;
	private MyPhoneStateListener MyListener;
    private TelephonyManager Tel;
    private ViewGroup menuWnd;
	/**
	 * Resizes the widget and stretches both images to fill it from the top-left corner.
	 */
	public void AdjustPosition(LayoutParams lp){
		this.setLayoutParams(lp);
		signalImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		bgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}
	public SignalStatus(final Context context, LayoutParams lp, ViewGroup menuWnd) {
		super(context);
		this.context = context;
		this.menuWnd = menuWnd;
		this.setLayoutParams(lp);
		signalImg = Setting.AddImageView(context, this, R.drawable.stat_sys_signal_null, 0, 0, lp.width, lp.height);
		// Added after signalImg, so it is drawn on top of it at the same size.
		bgImg = Setting.AddImageView(context, this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
		MyListener = new MyPhoneStateListener();
		Tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			Tel.listen(MyListener ,android.telephony.PhoneStateListener.LISTEN_CELL_LOCATION
										|android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		catch(Exception err){
			
		}
		
		RefreshWnd();
		
		//长按
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Execute.OpenSettingDlg(context, Settings.ACTION_WIRELESS_SETTINGS);
				return true;
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try{
			// Registers again on attach, because onDetachedFromWindow clears the registration.
			Tel.listen(MyListener ,android.telephony.PhoneStateListener.LISTEN_CELL_LOCATION
										|android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		catch(Exception err){
			
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try{
			Tel.listen(MyListener ,android.telephony.PhoneStateListener.LISTEN_NONE);
		}
		catch(Exception err){
			
		}
		super.onDetachedFromWindow();
	}

	public void RefreshWnd(){
		try{
			// Type 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN; passing 99 falls through to the
			// null-signal icon in setSignalImage. Otherwise the listener is registered for signal
			// strengths.
			if (Tel.getNetworkType() == 0) {
				//网络类型未知
				setSignalImage(99);
			}
			else {
				//有网络
				Tel.listen(MyListener ,android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		}
		catch(Exception err){
			
		}
	}
	
	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCellLocationChanged(CellLocation location){
			super.onCellLocationChanged(location);
		}
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			if(Setting.IsShowSignal){
				// A GSM ASU from 1 to 98 is used as is. Other GSM readings except 99 become value
				// * 2 - 113, so 0 gives -113, which getGsmlevel maps to -1 and the null icon. A
				// reading of 99 stays 99 and shows the level-0 icon. Non-GSM readings become (CDMA
				// dBm + 113) / 2, so -85 dBm gives 14 and four bars.
				signalStrengthValue = signalStrength.getGsmSignalStrength();
				if(signalStrengthValue <= 0 || signalStrengthValue >= 99){
					if (signalStrength.isGsm()) {
						if (signalStrength.getGsmSignalStrength() != 99)
						signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
						else
							signalStrengthValue = signalStrength.getGsmSignalStrength();
					} 
					else {
						signalStrengthValue = (signalStrength.getCdmaDbm() + 113)/2;
					}
				}
				setSignalImage(signalStrengthValue != 99 ? getGsmlevel(signalStrengthValue) : 0);
			}
		}
	}
	
	/*获取信号强度等级*/
	private int getGsmlevel(int asu) {
		
		// ASU bands: 0 gives 0, 1 to 4 gives 1, 5 to 7 gives 2, 8 to 11 gives 3, 12 to 98 gives 4;
		// negatives and 99 or more give -1.
		int resultValue;
		if (asu == 0) {
			resultValue = 0;
		} else if (asu >= 12 && asu < 99) {
			resultValue = 4;
		} else if (asu >= 8 && asu < 12) {
			resultValue = 3;
		} else if (asu >= 5 && asu < 8) {
			resultValue = 2;
		} else if (asu >= 1 && asu < 5){
			resultValue = 1;
		}
		else{
			resultValue = -1;
		}
		return resultValue;
	}
	/*设置图片*/
	private void setSignalImage(int level) {
		// Levels 0 to 4 pick the matching bar icon; any other value, such as -1 or 99, shows the
		// null-signal icon.
		if(level == 0){//无服务
			signalImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_signal_0));
		}
		else if (level == 4){
			signalImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_signal_4));
		}
		else if (level == 3) {
			signalImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_signal_3));
		}
		else if(level == 2) {
			signalImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_signal_2));
		}
		else if(level == 1){
			signalImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_signal_1));
		}
		else{
			signalImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_signal_null));
		}
	 }
}
