/*
 * View-holder types: the base keeps an icon and a title, one subclass adds a toggle button, and
 * the setting-row subclass adds a message, checkbox, mask, two cue texts and a badge with a method
 * to hide them.
 */
package com.obdevex.framework.base;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Holder {
    public ImageView mIconView;
    public TextView mTitleView;

    public static class CommCheckBoxHolder extends Holder {
        public ToggleButton mCheckBox;
    }

    public static class CommSettingHolder extends Holder {
        public TextView mMessage;
        public CheckBox mCheckBox;
        public ImageView mMask;
        public TextView mCue0;
        public TextView mBadge;
        public TextView mCue1;

        /**
         * Hides each non-null extra view; the badge is set INVISIBLE rather than GONE, so it keeps
         * its layout space while the others collapse, and icon and title stay untouched.
         */
        public void goneAll() {
            if (mMask != null) mMask.setVisibility(View.GONE);
            if (mCheckBox != null) mCheckBox.setVisibility(View.GONE);
            if (mCue0 != null) mCue0.setVisibility(View.GONE);
            if (mBadge != null) mBadge.setVisibility(View.INVISIBLE);
            if (mCue1 != null) mCue1.setVisibility(View.GONE);
            if (mMessage != null) mMessage.setVisibility(View.GONE);
        }
    }
}
