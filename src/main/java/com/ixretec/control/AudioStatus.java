package com.ixretec.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;

/** 
 * Purpose:  taskbar speaker icon; click opens the volume control, long press opens the sound settings
 **/
public class AudioStatus extends AbsoluteLayout {
	private Context context;
	private ImageView audioImg;
	private ImageView bgImg;
	private ViewGroup menuWnd;
	private AudioManager mAudioManager;
	private int audioMode = -1;

	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		audioImg.setLayoutParams(Setting.CreateLayoutParams(0, (lp.height - lp.width) / 2, lp.width, lp.width));
		bgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	public AudioStatus(final Context context, LayoutParams lp, ViewGroup menuWnd) {
		super(context);
		this.context = context;
		this.menuWnd = menuWnd;
		this.setLayoutParams(lp);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioImg = Setting.AddImageView(context, this, R.drawable.vol_icon, 0, (lp.height - lp.width) / 2, lp.width, lp.width);
		bgImg = Setting.AddImageView(context, this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
		RefreshWnd();

		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAudioAdjust();
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Execute.OpenSettingDlg(context, Settings.ACTION_SOUND_SETTINGS);
				return true;
			}
		});
	}

	/**
	 * Shows the mute icon when silent or on vibrate
	 */
	public void RefreshWnd() {
		int mode = mAudioManager == null ? AudioManager.RINGER_MODE_NORMAL : mAudioManager.getRingerMode();
		if (mode != audioMode) {
			audioMode = mode;
			audioImg.setImageResource(mode == AudioManager.RINGER_MODE_NORMAL ? R.drawable.vol_icon : R.drawable.vol_mute_icon);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		context.registerReceiver(receiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			RefreshWnd();
		}
	};

	/**
	 * Opens or closes the volume panel above the taskbar (tag "AudioAdjust")
	 */
	private void ShowAudioAdjust() {
		if (menuWnd == null)
			return;
		View old = menuWnd.findViewWithTag("AudioAdjust");
		if (old != null) {
			menuWnd.removeView(old);
			return;
		}
		try {
			Launcher.getInstance(context).DesktopClick();
		} catch (Exception e) {
		}
		int w = Setting.Ratio(80), h = Setting.Ratio(300);
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		int left = Math.max(0, Math.min(Setting.ScreenWidth - w, loc[0] + getWidth() / 2 - w / 2));
		AudioAdjust aa = new AudioAdjust(context, new LayoutParams(w, h, left, Setting.ScreenHeight - Setting.AppBarHeight - h));
		aa.setTag("AudioAdjust");
		menuWnd.addView(aa);
	}
}
