/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no package registry here serves.
 * Own small code written from this app's callers (MainActivity): a view that holds the activity's content
 * ("above") over a "behind" view; the above view slides aside to show the behind view (the menu) on the left.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** A swipe opens the menu only when it starts at the left edge (margin) of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
			new int[] { 0x66000000, 0x00000000 });
	private final int mTouchSlop;
	private final int mMarginWidth;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mMenuShowing;
	private OnOpenedListener mOpenedListener;
	private ValueAnimator mAnimator;
	private float mDownX, mDownY, mDownTranslation;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** Width of the content left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
		requestLayout();
	}

	/** How much the menu is darkened while it is still covered (0: never, 1: fully). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		slideTo(openOffset());
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	private int openOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCancelled) {
					return;
				}
				mAnimator = null;
				setOffset(mMenuShowing ? openOffset() : 0);
				if (mMenuShowing && mOpenedListener != null) {
					mOpenedListener.onOpened();
				}
			}
		});
		mAnimator.start();
	}

	private void setOffset(float x) {
		mAbove.setTranslationX(x);
		int open = openOffset();
		float fraction = open > 0 ? x / open : (mMenuShowing ? 1 : 0);
		mBehind.setVisibility(fraction > 0 ? View.VISIBLE : View.INVISIBLE);
		mBehind.setAlpha(1 - mFadeDegree * (1 - fraction));
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAnimator == null && !mDragging) {
			setOffset(mMenuShowing ? openOffset() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) mAbove.getTranslationX();
		if (mShadowWidth > 0 && x > 0) {
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTranslation = mAbove.getTranslationX();
			mDragging = false;
			// 열린 메뉴 옆에 보이는 내용을 누르면 내용 대신 메뉴가 받는다
			return mMenuShowing && mDownX >= mDownTranslation;
		case MotionEvent.ACTION_MOVE:
			mDragging = startsDrag(ev);
			return mDragging;
		default:
			return false;
		}
	}

	/** A sideways move past the slop that opens (from the allowed area) or closes the menu. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		return mMenuShowing ? (dx < 0 && mDownX >= mDownTranslation)
				: (dx > 0 && (mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX < mMarginWidth));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				mDragging = startsDrag(ev);
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
					mAnimator = null;
				}
				setOffset(Math.max(0, Math.min(openOffset(), mDownTranslation + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mAbove.getTranslationX() > openOffset() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}
}
