/*
 * Draws a horizontally scrollable wallpaper behind this view's children. setWallpaper stores the
 * bitmap and its size, and setCurrentOffset moves the visible window across it. Each draw crops a
 * slice with the view's aspect ratio and stretches it to fill the view.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class WallpaperImage extends View {
    private BitmapDrawable mWallpaperDrawable;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//画图片的画笔
    private int wallpaperWidth = 0;//图片宽度
    private int wallpaperHeight = 0;//图片高度
    //壁纸滑动量，为0时视图对齐壁纸最左边，为1时对齐最右边，0.5时壁纸中部与视图中部重合.
    // (wallpaperWidth-wallpaperHeight*viewWidth/viewHeight)*currentOffset就是视图最左边在图片上像素值
    private float currentOffset = 0F;
    /**
     * Left edge, in bitmap pixels, of the slice last drawn; it is recomputed on every draw.
     */
    private int wallpaperX = 0;
    private int viewWidth = 0;// 视图宽度
    private int wallpaperCutWidth = 0;// 裁剪的壁纸宽度
    private int viewHeight = 0;
    Context context;

    public WallpaperImage(Context context) {
        super(context);
    }

    public WallpaperImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    //按视图宽高比从壁纸上裁剪一块，按currentOffset决定裁剪位置，再拉伸画满视图
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mWallpaperDrawable != null) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (mWallpaperDrawable != null) {
                if (viewWidth != 0 && viewHeight != 0) {
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                    // The product and division run in integer math before the float conversion. A
                    // 2000x1000 bitmap in a 540x960 view gives 540000/960 = 562. With offset 0.5,
                    // wallpaperX = 0.5*(2000-562) = 719, so source rect (719,0,1281,1000) fills
                    // (0,0,540,960).
                    float scrollwidth = wallpaperHeight * viewWidth / viewHeight;
                    wallpaperCutWidth = (int) scrollwidth;
                    wallpaperX = (int) (currentOffset * (wallpaperWidth - wallpaperCutWidth));
                    Bitmap bitmap = mWallpaperDrawable.getBitmap();
                    if (canvas != null && bitmap != null) {
                        canvas.drawBitmap(bitmap, new Rect(wallpaperX, 0, wallpaperCutWidth + wallpaperX, wallpaperHeight),
                                new Rect(0, 0, viewWidth, viewHeight), paint); //先画壁纸的viewport，再画窗口
                    }
                }
            }
        }
        // Runs after the wallpaper is painted, so child views draw on top of it.
        super.dispatchDraw(canvas);
    }

    public void setWallpaper(Drawable deskBgDrawable) {
        // Any drawable that is not a BitmapDrawable throws ClassCastException here.
        mWallpaperDrawable = (BitmapDrawable) deskBgDrawable;
        wallpaperWidth = mWallpaperDrawable.getBitmap().getWidth();
        wallpaperHeight = mWallpaperDrawable.getBitmap().getHeight();
        // Every new wallpaper starts centred, whatever offset was set before.
        currentOffset = 0.5F;
        // Filtering smooths the slice when it is stretched to the view size.
        paint.setFilterBitmap(true);
        invalidate();
        requestLayout();
    }

    public void setCurrentOffset(float currentOffset) {//壁纸同步滚动
        this.currentOffset = currentOffset;
        // Only a redraw is needed, because the slice position is derived from the offset at draw
        // time.
        invalidate();
    }

}
