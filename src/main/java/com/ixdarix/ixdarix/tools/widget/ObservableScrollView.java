/*
 * Extends the horizontal scroll view with two hooks. onScrollChanged forwards every position
 * change to the listener set last, after the base class has handled it. fling hands the release
 * velocity to the base class only while the flag set by setIsFling is true. Both hooks read fields
 * that are set from outside, so a change takes effect from the next scroll or release.
 */
package com.ixdarix.ixdarix.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scroll changes to a ScrollViewListener and whose fling
 * can be turned off, so that a caller can snap it to a position itself.
 */
public class ObservableScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener = null;
	private boolean isFling = true;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * With false, a swipe no longer carries the view on after the finger lifts.
	 */
	public void setIsFling(boolean isFling) {
		this.isFling = isFling;
	}

	@Override
	public void fling(int velocityX) {
		if (isFling) {
			super.fling(velocityX);
		}
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener, changes are applied but not reported; each setScrollViewListener call
		// replaces the listener rather than adding one.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
