package com.obdevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

/**
 * Horizontally paged container: each child is one page of the container's size. A drag moves the
 * pages, and on release they snap to the nearest page, or to the next one after a fling. In loop
 * mode the last page leads to the first and back; otherwise a swipe past the last page fires the
 * end-page event. Page switches fire the switched-page event with the page index.
 */
public class ScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX, mDownX;
	private boolean mDragging = false;
	private boolean mLoopMode = false;
	// true: every page is filled already, no refresh after a switch (SelectDir with <= 5 pages)
	private boolean mNotNeedRefresh = true;
	private EventPool.OperateEventListener micEndPage;
	private EventPool.OperateEventListener micSwiched;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLoopMode(boolean loop) {
		mLoopMode = loop;
	}

	public void setNotNeedRefresh(boolean notNeedRefresh) {
		mNotNeedRefresh = notNeedRefresh;
	}

	// Fired when the user swipes on past the last page (not in loop mode)
	public void setOnSwichToEndPage(EventPool.OperateEventListener mic) {
		micEndPage = mic;
	}

	// Fired after a page switch; the parameter is the new page index
	public void setOnSwichedPage(EventPool.OperateEventListener mic) {
		micSwiched = mic;
	}

	// Takes the size of lp and keeps the layout params of the parent's kind
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		getLayoutParams().width = lp.width;
		getLayoutParams().height = lp.height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int cw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(cw, ch);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t, left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, height);
				left += width;
			}
		}
		if (mScroller.isFinished())
			scrollTo(mCurScreen * width, 0);
	}

	// Shows page index at once (clicks on the page dots)
	public void setToScreen(int index) {
		if (getChildCount() == 0)
			return;
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		mScroller.forceFinished(true);
		boolean switched = index != mCurScreen;
		mCurScreen = index;
		scrollTo(index * getWidth(), 0);
		if (switched)
			PageSwitched();
	}

	// Scrolls to page index with an animation
	private void snapToScreen(int index) {
		int count = getChildCount();
		if (count == 0)
			return;
		if (index >= count) {
			if (mLoopMode) {
				setToScreen(0);
				return;
			}
			index = count - 1;
			snapTo(index);
			Fire(micEndPage, index);
			return;
		}
		if (index < 0) {
			if (mLoopMode) {
				setToScreen(count - 1);
				return;
			}
			index = 0;
		}
		snapTo(index);
	}

	private void snapTo(int index) {
		boolean switched = index != mCurScreen;
		mCurScreen = index;
		int delta = index * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta) * 2 + 1));
		invalidate();
		if (switched)
			PageSwitched();
	}

	private void PageSwitched() {
		if (!mNotNeedRefresh) {
			// The page was just filled by the listener: lay it out again
			View page = getChildAt(mCurScreen);
			if (page != null)
				page.requestLayout();
		}
		Fire(micSwiched, mCurScreen);
	}

	private void Fire(EventPool.OperateEventListener mic, int page) {
		if (mic == null)
			return;
		EventPool.OperateManager om = new EventPool().new OperateManager();
		om.addOperateListener(mic);
		om.fireOperate(Integer.valueOf(page));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int width = Math.max(1, getWidth());
			if (velocityX > SNAP_VELOCITY || (velocityX >= -SNAP_VELOCITY && getScrollX() < mCurScreen * width - width / 2)) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY || getScrollX() > mCurScreen * width + width / 2) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapTo(mCurScreen);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
