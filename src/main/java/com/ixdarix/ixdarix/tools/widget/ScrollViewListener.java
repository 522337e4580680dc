/*
 * Callback that receives a scroll view with its new and previous x and y offsets.
 */
package com.ixdarix.ixdarix.tools.widget;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
