/*
 * Builds a clickable LinearLayout button from an optional ImageView and a marquee label, in one of
 * three shapes. The first is a grid or list icon button assembled by DrawImageButton. The second
 * is a horizontal icon-and-label button over a background resource. The third is an image-only
 * button whose bitmap swaps to an "_over" variant while pressed. The constructor chosen fixes
 * which children exist, so later setters depend on it: mText exists only in the first two shapes,
 * and mImage can be null. Touch listeners give pressed feedback and return false, so the layout's
 * normal click handling still runs.
 */
package com.obdevex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.R;
import com.obdevex.mobiletool.ButtonStyle;
import com.obdevex.mobiletool.Setting;

@SuppressLint("DefaultLocale")
public class ImageButtonEx extends LinearLayout {

    /**
     * Null when the button was built as a recycle-bin entry or when creating the ImageView ran out
     * of memory; the setters check for null first, except setImageRes(String).
     */
    public ImageView mImage;
    public AlwaysMarqueeTextView mText;
    public String Name;
    public String FilePath;
    /**
     * True means the button carries only a label and no icon.
     */
    public boolean isRecycleBin;
    public ButtonStyle buttonStyle;
    /**
     * Normal and pressed bitmaps for the image-only button; bmpButtonOver falls back to bmpButton
     * when no "_over" resource loads, and then pressing shows no change.
     */
    private Bitmap bmpButton = null;
    private Bitmap bmpButtonOver = null;
    /**
     * Target size for bitmaps loaded by name. Only the AbsoluteLayout constructor sets it;
     * otherwise it stays 0, and setImageRes(String) passes that 0 to the loader.
     */
    private int btnWidth = 0;
    private int btnHeight = 0;
    /**
     * Creates an empty layout with neither mImage nor mText, so the label setters cannot be used
     * on a button built this way.
     */
    public ImageButtonEx(Context context) {
        super(context);
    }

    /**
     * The default icon size is Setting.Ratio(48) in both directions. Constructors without a
     * ButtonStyle argument use a new default ButtonStyle, which grid mode applies through
     * SetButtonStyle.
     */
    public ImageButtonEx(Context context, String title, int imgid, boolean isgrid) {
        super(context);
        buttonStyle = new ButtonStyle();
        DrawImageButton(context, title, new BitmapDrawable(Setting.readBitMap(context, imgid)), Setting.Ratio(48), Setting.Ratio(48), isgrid);
    }

    public ImageButtonEx(Context context, String title, Drawable d, boolean isgrid) {
        super(context);
        buttonStyle = new ButtonStyle();
        DrawImageButton(context, title, d, Setting.Ratio(48), Setting.Ratio(48), isgrid);
    }

    public ImageButtonEx(Context context, String title, int imgid, int w, int h, boolean isgrid) {
        super(context);
        buttonStyle = new ButtonStyle();
        DrawImageButton(context, title, new BitmapDrawable(Setting.readBitMap(context, imgid)), w, h, isgrid);
    }

    public ImageButtonEx(Context context, String title, String imgid, int w, int h, boolean isgrid) {
        super(context);
        buttonStyle = new ButtonStyle();
        DrawImageButton(context, title, new BitmapDrawable(Setting.readBitMap(context, imgid)), w, h, isgrid);
    }

    public ImageButtonEx(Context context, String title, Drawable d, int w, int h, boolean isgrid) {
        super(context);
        buttonStyle = new ButtonStyle();
        DrawImageButton(context, title, d, w, h, isgrid);
    }

    public ImageButtonEx(Context context, String title, int imgid, boolean isgrid, ButtonStyle _buttonStyle) {
        super(context);
        buttonStyle = _buttonStyle;
        DrawImageButton(context, title, new BitmapDrawable(Setting.readBitMap(context, imgid)), Setting.Ratio(48), Setting.Ratio(48), isgrid);
    }

    public ImageButtonEx(Context context, String title, Drawable d, boolean isgrid, ButtonStyle _buttonStyle) {
        super(context);
        buttonStyle = _buttonStyle;
        DrawImageButton(context, title, d, Setting.Ratio(48), Setting.Ratio(48), isgrid);
    }

    public ImageButtonEx(Context context, String title, Drawable d, boolean isgrid, ButtonStyle _buttonStyle, boolean _isRecycleBin) {
        super(context);
        buttonStyle = _buttonStyle;
        // Must be set before DrawImageButton, because that method reads it to leave out the
        // ImageView; assigning it afterwards would not change the built layout.
        isRecycleBin = _isRecycleBin;
        DrawImageButton(context, title, d, Setting.Ratio(48), Setting.Ratio(48), isgrid);
    }

    public ImageButtonEx(Context context, String title, int imgid, int w, int h, boolean isgrid, ButtonStyle _buttonStyle) {
        super(context);
        buttonStyle = _buttonStyle;
        DrawImageButton(context, title, new BitmapDrawable(Setting.readBitMap(context, imgid)), w, h, isgrid);
    }

    public ImageButtonEx(Context context, String title, Drawable d, int w, int h, boolean isgrid, ButtonStyle _buttonStyle) {
        super(context);
        buttonStyle = _buttonStyle;
        DrawImageButton(context, title, d, w, h, isgrid);
    }

    private int getNewColor(int color) {
        return Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    /**
     * Builds a horizontal, vertically centred icon-and-label button over the background resource
     * idBg. Unlike DrawImageButton it has no grid mode, and its pressed feedback moves the label
     * instead of swapping backgrounds.
     */
    public ImageButtonEx(Context context, String title, int cTxt, int idBg, int iconBgWidth,
            int iconBgHeight, int idIcon, int iconWidth, int iconHeight) {
        super(context);
        buttonStyle = new ButtonStyle();
        setBackgroundResource(idBg);
        // If loading the icon runs out of memory, the error is swallowed; depending on where it
        // hit, mImage may already be set while the ImageView is missing from the layout.
        try {
            mImage = new ImageView(context);
            mImage.setPadding(0, 2, 0, 0);
            mImage.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
            mImage.setImageBitmap(Setting.readBitMap(context, idIcon));
            this.addView(mImage);
        } catch (OutOfMemoryError e) {
        }
        mText = Setting.AddAlwaysMarqueeTextView(context, this, title, 0, 0, 0, 0);
        mText.setPadding(1, 2, 0, 0);
        mText.setGravity(Gravity.LEFT);
        mText.setTextColor(cTxt);

        mText.setTextSize(Setting.RatioFont(11));

        setClickable(true);
        setFocusable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The raw screen position of each press goes into the static
                        // Setting.MouseX and MouseY. MyWebView also writes these, so they hold the
                        // latest press from whichever view saw it.
                        Setting.MouseX = (int) event.getRawX();
                        Setting.MouseY = (int) event.getRawY();

                        // Pressed look: the label shifts 2 px right and down (padding 1,2 becomes
                        // 3,4) and gains a black shadow; ACTION_UP restores padding 1,2 and
                        // removes the shadow.
                        mText.setPadding(3, 4, 0, 0);
                        mText.setShadowLayer(2, 5, 3, Color.BLACK);
                        break;
                    case MotionEvent.ACTION_UP:
                        mText.setPadding(1, 2, 0, 0);
                        mText.setShadowLayer(0, 0, 0, 0);
                        break;
                }
                // Returning false leaves the event unconsumed, so LinearLayout's own touch
                // handling still delivers the click and pressed state.
                return false;
            }
        });
        // Lets the layout take its drawable state, such as pressed or focused, from its children.
        this.addStatesFromChildren();

        setOrientation(LinearLayout.HORIZONTAL);
        setVerticalGravity(Gravity.CENTER_VERTICAL);
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Requires mText to exist, so it can only be called after one of the label-building
     * constructors. The underline and bold flags are rebuilt from zero, so clearing isUnderline or
     * isBold in the style removes them.
     */
    public void SetButtonStyle(String title, ButtonStyle _buttonStyle) {
        buttonStyle = _buttonStyle;
        mText.setTextColor(buttonStyle.fontColor);
        mText.setTextSize(Setting.RatioFont(buttonStyle.fontSize));
        // The shadow colour is read from the theme key DeskTextShadowColor, with Color.DKGRAY
        // passed as the default.
        if (buttonStyle.isShadow)
            mText.setShadowLayer(2, 2, 2, Setting.GetColorConfigFromTheme(mText.getContext(), "DeskTextShadowColor", Color.DKGRAY));
        else
            mText.setShadowLayer(0, 0, 0, 0);

        int flags = 0;
        if (buttonStyle.isUnderline)
            flags = Paint.UNDERLINE_TEXT_FLAG;
        if (buttonStyle.isBold)
            flags = flags | Paint.FAKE_BOLD_TEXT_FLAG;
        // Only the underline and bold flags are replaced; other paint flags such as anti-alias are kept.
        mText.getPaint().setFlags((mText.getPaint().getFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG)) | flags);

        mText.setText(title);
    }

    /**
     * Clears only the icon's background; ClearBg clears the layout's own.
     */
    public void ClearBackGround() {
        if (mImage != null)
            mImage.setBackgroundResource(0);
    }

    /**
     * Shared builder for the icon-and-label constructors. It adds the icon at w by h unless
     * isRecycleBin is set, then a single-line label. Grid mode stacks them vertically and centres
     * them; list mode places them side by side with a left-aligned label.
     */
    private void DrawImageButton(Context context, String title, Drawable d, int w, int h, boolean isgrid) {

        // An OutOfMemoryError after the ImageView is created leaves mImage set without a drawable,
        // and it is still added below at the requested size.
        try {
            if (!isRecycleBin) {
                mImage = new ImageView(context);
                mImage.setImageDrawable(d);
            }
        } catch (OutOfMemoryError e) {
        }
        if (mImage != null) {
            mImage.setPadding(0, 0, 0, 0);
            mImage.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            this.addView(mImage);
        }

        // The label starts empty; SetButtonStyle sets its text in grid mode, and list mode sets it
        // directly.
        mText = Setting.AddAlwaysMarqueeTextView(context, this, "", 0, 0, 0, 0);
        mText.setPadding(0, 0, Setting.int4, 0);

        mText.setTextSize(Setting.RatioFont(14));

        mText.setSingleLine();
        if (isgrid) {
            mText.setGravity(Gravity.CENTER_HORIZONTAL);
            // Grid mode applies the whole style, which also sets the title, font colour and font
            // size, replacing the size 14 set above.
            SetButtonStyle(title, buttonStyle);
        } else {
            mText.setGravity(Gravity.LEFT);

            mText.setText(title);
        }

        setClickable(true);
        if (!isgrid) {
            // The clearbg resource on the next call replaces this gray; the gray remains only if
            // loading that resource throws.
            setBackgroundColor(Color.GRAY);
            mText.setTextColor(Color.BLACK);
            // With an icon, the label's padding becomes int5 on the left only, replacing the right
            // padding of int4 set earlier.
            if (mImage != null)
                mText.setPadding(Setting.int5, 0, 0, 0);
            try {
                setBackgroundResource(R.drawable.clearbg);
            } catch (Exception e) {
            }
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        try {
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Setting.MouseX = (int) event.getRawX();
                            Setting.MouseY = (int) event.getRawY();

                            try {
                                // Highlights the button while pressed; if loading fails with an
                                // exception or by running out of memory, the previous background
                                // stays.
                                setBackgroundResource(R.drawable.desktop_btnbg);
                            } catch (Exception e) {
                            } catch (OutOfMemoryError e) {
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Resource 0 removes the background entirely, including the clearbg
                            // background set at construction in list mode. CANCEL is handled too,
                            // so an aborted press also clears the highlight.
                            setBackgroundResource(0);
                            break;
                    }
                    return false;
                }
            });
        } catch (OutOfMemoryError e) {
        }
        setOrientation(isgrid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (isgrid)
            setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        else
            setVerticalGravity(Gravity.CENTER_VERTICAL);

        this.addStatesFromChildren();
    }

    public void setOnDoubleClickListener(EventPool.OperateEventListener listener) {
    }

    public void SetTextColor(int fontColor) {
        mText.setTextColor(fontColor);
    }

    public void SetTextSize(float fontSize) {
        mText.setTextSize(fontSize);
    }

    public ImageView GetImageView() {
        return mImage;
    }

    public TextView GetTextView() {
        return mText;
    }

    /**
     * Loads the lower-cased name as a png plus its "_over" variant at btnWidth by btnHeight; for
     * example "Home" gives "home" and "home_over". If the over image is missing, the normal one is
     * reused. mImage must exist, since only OutOfMemoryError is caught here.
     */
    public void setImageRes(Context context, String resid) {
        try {
            bmpButton = Setting.getBmpFromResName(context, resid.toLowerCase(), "png", btnWidth, btnHeight);
            bmpButtonOver = Setting.getBmpFromResName(context, resid.toLowerCase() + "_over", "png", btnWidth, btnHeight);
            if (bmpButtonOver == null) {
                bmpButtonOver = bmpButton;
            }
            mImage.setImageBitmap(bmpButton);
        } catch (OutOfMemoryError e) {
        }
    }

    public void setImageRes(Context context, int resid) {
        if (mImage != null)
            mImage.setImageBitmap(Setting.readBitMap(context, resid));
    }

    /**
     * Image-only button sized and placed by lpara. It has no label, so mText stays null and
     * SetButtonStyle, SetTextColor and SetTextSize cannot be used. The bitmaps are loaded before
     * the ImageView so the touch listener can swap between them.
     */
    public ImageButtonEx(Context context, String resid, AbsoluteLayout.LayoutParams lpara) {
        super(context);

        btnWidth = lpara.width;
        btnHeight = lpara.height;

        bmpButton = Setting.getBmpFromResName(context, resid.toLowerCase(), "png", btnWidth, btnHeight);
        bmpButtonOver = Setting.getBmpFromResName(context, resid.toLowerCase() + "_over", "png", btnWidth, btnHeight);
        if (bmpButtonOver == null) {
            bmpButtonOver = bmpButton;
        }

        try {
            mImage = new ImageView(context);
            mImage.setPadding(0, 0, 0, 0);
            mImage.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnHeight));
            mImage.setImageBitmap(bmpButton);

            // FIT_XY stretches the bitmap to exactly btnWidth by btnHeight, ignoring its aspect
            // ratio.
            mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (OutOfMemoryError e) {
        }

        setClickable(true);
        setFocusable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shows the pressed bitmap on DOWN and the normal one on UP; each null
                        // check skips the swap when loading returned nothing.
                        if (bmpButtonOver != null)
                            mImage.setImageBitmap(bmpButtonOver);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (bmpButton != null)
                            mImage.setImageBitmap(bmpButton);
                        break;
                }
                return false;
            }
        });

        this.addView(mImage);

        setGravity(Gravity.CENTER);

        // Applying lpara to the layout itself lets a parent AbsoluteLayout position it at lpara's
        // x and y.
        setLayoutParams(lpara);
    }

    public void ClearBg() {
        this.setBackgroundResource(0);
    }

    /**
     * Overloads View.setAlpha(float) rather than overriding it, and fades only the icon through
     * ImageView.setAlpha(int), from 0 transparent to 255 opaque; the label is unaffected.
     */
    public void setAlpha(int alpha) {
        if (mImage != null)
            mImage.setAlpha(alpha);
    }

    /**
     * Tints only the icon; does nothing when there is none.
     */
    public void setColorFilter(PorterDuffColorFilter colorMatrixFilter) {
        if (mImage != null)
            mImage.setColorFilter(colorMatrixFilter);
    }
}
