/*
 * Shows a vertical volume slider for the music stream, a mute toggle icon and a percent label, all
 * kept in step with the system AudioManager. Pointer positions run from pointerStart at the top
 * (100 percent) down to pointerEnd (0 percent). Touches inside that band set the volume, and
 * checkAudioInfo reads the volume and ringer mode back to place the pointer, icon and text. That
 * check runs after construction, after each mute toggle and whenever the view becomes visible.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;

public class AudioAdjust extends AbsoluteLayout {
	private Context context;
	private LayoutParams lp;

	private AudioManager mAudioManager;
	private TextView textPercent;
	private ImageView imgAudio;
	private ImageView audioBgImg;
	/**
	 * audioMode starts at -1, which matches no ringer mode, so the first checkAudioInfo always
	 * sets the icon.
	 */
	private int audioMode = -1, pointerWidth, pointerHeight, pointerStart, pointerEnd;
	private ImageView imgPos;
	/**
	 * Holds the percent saved when muting and restored when unmuting. It is 0 until a mute has
	 * happened in this view, so unmuting a ringer that was silenced elsewhere sets the volume to
	 * 0.
	 */
	private int oldPer;

	public AudioAdjust(Context context, LayoutParams lp) {
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		this.lp = lp;
		mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		pointerWidth = Setting.int18;
		pointerHeight = Setting.int10;
		pointerStart = Setting.Ratio(77);
		pointerEnd = Setting.Ratio(183);
		audioBgImg = Setting.AddImageView(context, this, R.drawable.vol_bg, 0, 0, lp.width, lp.height);
		imgPos = Setting.AddImageView(context, this, R.drawable.vol_btn, (lp.width - pointerWidth) / 2, GetCurPos(), pointerWidth, pointerHeight);
		imgAudio = Setting.AddImageView(context, this, R.drawable.vol_icon, Setting.Ratio(28), Setting.Ratio(215), Setting.int25, Setting.Ratio(22));
		// textPercent does not exist yet, so its text stays "0" until a later check or touch
		// updates it.
		checkAudioInfo();
		imgAudio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// In silent mode, the saved percent is restored and the mode is switched to normal.
				// Otherwise the current percent is saved, the volume is set to 0 and the mode is
				// set to silent.
				audioMode = mAudioManager.getRingerMode();
				int per = GetAudioPercent();
				if (audioMode == AudioManager.RINGER_MODE_SILENT) {
					SetVolume(oldPer);
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				} else {
					oldPer = per;
					SetVolume(0);
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
				checkAudioInfo();
			}
		});
		textPercent = Setting.AddTextView(context, this, "0", Setting.int8, Setting.Ratio(255), lp.width - Setting.int16, Setting.Ratio(44));
		textPercent.setGravity(Gravity.CENTER);
		textPercent.setSingleLine();
		textPercent.setTextColor(Color.LTGRAY);
		textPercent.setTextSize(Setting.RatioSideBarFont(18));

		// Long presses are consumed and do nothing. The touch listener below returns false, which
		// leaves normal click handling running.
		this.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		this.setClickable(true);
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int pos = (int) event.getY();
				// Any touch action inside the band moves the pointer's top edge to the touch y,
				// and touches outside it are ignored. With pointerStart 77 and pointerEnd 183, y
				// 130 gives (183-130)*100/106 = 50 percent.
				if (pos >= pointerStart && pos <= pointerEnd) {
					imgPos.setLayoutParams(new AbsoluteLayout.LayoutParams(pointerWidth, pointerHeight, (lp.width - pointerWidth) / 2, pos));
					int per = (pointerEnd - pos) * 100 / (pointerEnd - pointerStart);
					SetVolume(per);
					textPercent.setText("" + per);
				}
				return false;
			}
		});
	}

	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		audioBgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == VISIBLE)
			checkAudioInfo();
		super.onVisibilityChanged(changedView, visibility);
	}

	protected void checkAudioInfo() {
		if (audioMode != mAudioManager.getRingerMode()) {
			audioMode = mAudioManager.getRingerMode();
			switch (audioMode) {
				case AudioManager.RINGER_MODE_SILENT :
					if (imgAudio != null)
						imgAudio.setImageBitmap(Setting.readBitMap(context, R.drawable.vol_mute_icon));
					break;
				default :
					if (imgAudio != null)
						imgAudio.setImageBitmap(Setting.readBitMap(context, R.drawable.vol_icon));
					break;
			}
		}
		// The null checks cover calls made before the constructor has created these views.
		if (imgPos != null)
			imgPos.setLayoutParams(Setting.CreateLayoutParams((lp.width - pointerWidth) / 2, GetCurPos(), pointerWidth, pointerHeight));
		if (textPercent != null)
			textPercent.setText("" + GetAudioPercent());
	}

	private void SetVolume(int mLastProgress) {
		if (mAudioManager != null) {
			final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer division truncates: at 50 percent with a maximum of 15 the stream is set to
			// 7. Flags 0 requests no system volume UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * mLastProgress / 100, 0);
		}
	}

	private int GetCurPos() {
		// Maps 100 percent to pointerStart and 0 to pointerEnd. Reading back level 7 of 15 gives
		// 46 percent, so the pointer may settle slightly below where it was touched.
		return pointerEnd - (GetAudioPercent() * (pointerEnd - pointerStart) / 100);
	}

	private int GetAudioPercent() {
		if (mAudioManager != null) {
			final int mVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// A zero maximum returns 0 instead of dividing by zero.
			return maxVolume == 0 ? 0 : mVolumeLevel * 100 / maxVolume;
		}
		return 0;
	}
}
