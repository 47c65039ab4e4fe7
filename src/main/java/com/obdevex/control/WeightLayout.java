/*
 * Lays out children by percentages of this layout's own size. Each child carries a
 * WeightLayout.LayoutParams holding x, y, width and height as fractions. onMeasure turns these
 * into pixels for the current size before measuring the child, and AbsoluteLayout then places
 * children at the computed x and y.
 */
package com.obdevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

/*权重框解决方案
* */
public class WeightLayout extends AbsoluteLayout {
    public WeightLayout(Context context) {
        this(context, null);
    }

    public WeightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = AbsoluteLayout.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = AbsoluteLayout.MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Every child must use WeightLayout.LayoutParams, or this cast throws. The params are
            // rewritten in place on each measure pass.
            LayoutParams params = (LayoutParams) childView
                    .getLayoutParams();
            params.setup(widthSpecSize, heightSpecSize);

            // A width that computes to zero or less arrives here as WRAP_CONTENT, so the child
            // picks its own width while its height is still forced exactly.
            if (params.width == AbsoluteLayout.LayoutParams.WRAP_CONTENT) {
                //宽度不限，由子视图自行决定
                int childWidthMeasureSpec = AbsoluteLayout.MeasureSpec.makeMeasureSpec(
                        params.width, AbsoluteLayout.MeasureSpec.UNSPECIFIED);
                int childheightMeasureSpec = AbsoluteLayout.MeasureSpec.makeMeasureSpec(
                        params.height, AbsoluteLayout.MeasureSpec.EXACTLY);
                childView.measure(childWidthMeasureSpec, childheightMeasureSpec);
            } else {//不是WRAP_CONTENT
                int childWidthMeasureSpec = AbsoluteLayout.MeasureSpec.makeMeasureSpec(
                        params.width, AbsoluteLayout.MeasureSpec.EXACTLY);
                int childheightMeasureSpec = AbsoluteLayout.MeasureSpec.makeMeasureSpec(
                        params.height, AbsoluteLayout.MeasureSpec.EXACTLY);
                childView.measure(childWidthMeasureSpec, childheightMeasureSpec);
            }
        }
        // Takes the parent's spec sizes as its own, whatever the spec mode.
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Holds position and size as percentages. The constructor takes height before width, and each
     * value is divided by 100.
     */
    public static class LayoutParams extends AbsoluteLayout.LayoutParams {
        float xWeight = 0, yWeight = 0, hWeight = 0, wWeight = 0;
        /**
         * 传入位置与宽高的百分比系数
         */
        public LayoutParams(float xWeight, float yWeight, float hWeight, float wWeight) {
            super(0, 0, 0, 0);
            this.xWeight = xWeight / 100;
            this.yWeight = yWeight / 100;
            this.wWeight = wWeight / 100;
            this.hWeight = hWeight / 100;
        }///endsub

        /**
         * Example: weights 10, 20, 50, 40 in a 1080x1920 layout give x = round(0.1*1080) = 108, y
         * = round(0.2*1920) = 384, width = round(0.4*1080) = 432 and height = round(0.5*1920) =
         * 960. A width that rounds to 0 or less becomes WRAP_CONTENT; height has no such case.
         */
        public void setup(int width, int height) {
            x = Math.round(xWeight * width);
            y = Math.round(yWeight * height);
            this.width = Math.round(wWeight * width);
            //暂时处理为-2
            if (this.width <= 0) {
                this.width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
            }
            this.height = Math.round(hWeight * height);
        }///endsub
    }
}
