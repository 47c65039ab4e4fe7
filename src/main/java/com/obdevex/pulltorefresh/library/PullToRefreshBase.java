package com.obdevex.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A vertical LinearLayout holding a header, the refreshable view T and a footer. The header and
 * footer sit outside the visible area (negative padding); pulling the view at its top (or bottom)
 * scrolls them in, and letting go past their height starts a refresh: the header shows a spinner
 * and the refresh listener is called, until onRefreshComplete() scrolls it away again.
 * Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which directions may be pulled. */
	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** The state of the view while pulling. */
	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** Called when a pull in either direction has been released past the threshold. */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told apart: pull-down at the start, pull-up at the end. */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	static final float FRICTION = 2.0f;
	static final int SCROLL_DURATION = 200;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout, mFooterLayout;
	private int mLoadingHeight;
	private int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;	// the direction of the pull under way
	private State mState = State.RESET;
	private boolean mIsBeingDragged = false;
	private float mInitialY, mLastY, mLastX;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private ValueAnimator mScroll;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.TOP | Gravity.LEFT);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view read the same XML attributes (id too): its own id would shadow ours
		mRefreshableView.setId(View.NO_ID);
		mHeaderLayout = new LoadingLayout(context, true, mLoadingHeight);
		mFooterLayout = new LoadingLayout(context, false, mLoadingHeight);
		super.addView(mHeaderLayout, -1, mHeaderLayout.getLayoutParams());
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, mFooterLayout.getLayoutParams());
		// header above the top edge, footer below the bottom edge
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	/** The subclass builds its view (ListView, GridView, ScrollView) from the same attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view is scrolled to its very top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view is scrolled to its very bottom. */
	protected abstract boolean isReadyForPullEnd();

	/** XML children go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup)
			((ViewGroup) mRefreshableView).addView(child, index, params);
		else
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Which edges may be pulled from now on (a refresh under way goes on). */
	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** The header (includeStart), the footer (includeEnd) or both, as one. */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final ArrayList<ILoadingLayout> layouts = new ArrayList<ILoadingLayout>();
		if (includeStart)
			layouts.add(mHeaderLayout);
		if (includeEnd)
			layouts.add(mFooterLayout);
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				for (ILoadingLayout l : layouts)
					l.setLastUpdatedLabel(label);
			}
		};
	}

	/** Ends the refresh: the header/footer goes back out of sight. */
	public final void onRefreshComplete() {
		if (mState != State.RESET)
			setState(State.RESET);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled())
			return false;
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged)
			return true;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastY = mInitialY = event.getY();
				mLastX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == State.REFRESHING)
				return true;	// no scrolling of the list while it refreshes
			checkStartDrag(event);
			break;
		}
		return mIsBeingDragged;
	}

	/** A move past the touch slop, mostly vertical, at an edge that may be pulled starts a drag. */
	private void checkStartDrag(MotionEvent event) {
		if (isReadyForPull()) {
			final float y = event.getY(), dy = y - mLastY, dx = Math.abs(event.getX() - mLastX);
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > dx) {
				if (dy >= 1f && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mLastY = y;
					mIsBeingDragged = true;
					mCurrentMode = Mode.PULL_FROM_START;
				} else if (dy <= -1f && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mLastY = y;
					mIsBeingDragged = true;
					mCurrentMode = Mode.PULL_FROM_END;
				}
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled())
			return false;
		if (mState == State.REFRESHING)
			return true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastY = mInitialY = event.getY();
				mLastX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged)
				checkStartDrag(event);	// no child took the press: the events come straight here
			if (mIsBeingDragged) {
				mLastY = event.getY();
				mLastX = event.getX();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					setState(State.REFRESHING);
					return true;
				}
				setState(State.RESET);
				return true;
			}
			break;
		}
		return false;
	}

	private boolean isPullToRefreshEnabled() {
		return mMode.permitsPullFromStart() || mMode.permitsPullFromEnd();
	}

	private boolean isReadyForPull() {
		return (mMode.permitsPullFromStart() && isReadyForPullStart()) || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
	}

	/** Follows the finger at half its distance, at most a few header heights. */
	private void pullEvent() {
		int value;
		if (mCurrentMode == Mode.PULL_FROM_END)
			value = Math.max(0, Math.round((mInitialY - mLastY) / FRICTION));
		else
			value = Math.min(0, Math.round((mInitialY - mLastY) / FRICTION));
		value = Math.max(-3 * mLoadingHeight, Math.min(3 * mLoadingHeight, value));
		stopScroll();
		scrollTo(0, value);
		if (value != 0) {
			if (mState != State.PULL_TO_REFRESH && Math.abs(value) < mLoadingHeight)
				setState(State.PULL_TO_REFRESH);
			else if (mState == State.PULL_TO_REFRESH && Math.abs(value) >= mLoadingHeight)
				setState(State.RELEASE_TO_REFRESH);
		}
	}

	final void setState(State state) {
		mState = state;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
		switch (state) {
		case RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case REFRESHING:
			layout.refreshing();
			smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mLoadingHeight : -mLoadingHeight);
			callRefreshListener();
			break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END)
				mOnRefreshListener2.onPullUpToRefresh(this);
			else
				mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}

	private void stopScroll() {
		if (mScroll != null) {
			mScroll.cancel();
			mScroll = null;
		}
	}

	private void smoothScrollTo(int y) {
		stopScroll();
		if (getScrollY() == y)
			return;
		mScroll = ValueAnimator.ofInt(getScrollY(), y);
		mScroll.setDuration(SCROLL_DURATION);
		mScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScroll.start();
	}
}
