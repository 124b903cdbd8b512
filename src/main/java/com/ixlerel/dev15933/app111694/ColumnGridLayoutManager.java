/*
 * Fits a GridLayoutManager's column count to the width of its attached RecyclerView. setSpanCount
 * records the requested count. On attach, or on the first layout if the view has no width yet,
 * calculateSpanCount derives the actual count and applies it through super.setSpanCount, which
 * leaves the recorded request unchanged. With adaptive columns on, the count is chosen so each
 * column's width is close to a base width divided by the requested count; otherwise the requested
 * count is used.
 */
package com.ixlerel.dev15933.app111694;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * A weak reference, so the manager does not keep a detached view alive.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
	protected int spanCount;

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	/**
	 * configCols must be positive, since it divides the base width. Example: base 1200 and
	 * configCols 3 give a target of 400. A width of 2000 gives differences of 266, 100 and 0 for
	 * spans 3 to 5. At span 6 the difference rises to 67, so the search stops and returns 5.
	 */
	protected final int calculateSpanCount(int configCols) {
		RecyclerView recyclerView = recyclerViewRef.get();
		if(recyclerView == null) {
			return configCols;
		}
		// A width of 0 means no layout yet, so the real count is computed later by the listener.
		if (recyclerView.getWidth() == 0) {
			ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new SpanLayoutListener(recyclerView));
			return configCols;
		}

		Context context = recyclerView.getContext();
		if (ThemeUtils.isAdaptiveColumns(context)) {
			int recyclerViewWidth = recyclerView.getWidth();
			int perfectWidth = ThemeUtils.getColumnsBaseWidth(context) / configCols;
			int bestSpan = configCols, spanRange = 9;
			int closestWidthDiff = Integer.MAX_VALUE;
			int prevWidthDiff = Integer.MAX_VALUE;

			// try span counts upwards from configCols, stop once the column width moves away from the perfect one
			for (int spanCounter = 0; spanCounter < spanRange; spanCounter++) {
				int currentSpan = configCols + spanCounter;
				int widthDiff = Math.abs(recyclerViewWidth / currentSpan - perfectWidth);
				if (widthDiff < closestWidthDiff) {
					bestSpan = currentSpan;
					closestWidthDiff = widthDiff;
				} else if (widthDiff > prevWidthDiff) {
					break;
				}
				prevWidthDiff = widthDiff;
			}
			return bestSpan;

		} else {
			recyclerView.getWidth();
		}

		return configCols;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerViewRef = new WeakReference<>(view);
		super.setSpanCount(calculateSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		recyclerViewRef = new WeakReference<>(null);
	}

	protected final class SpanLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		public SpanLayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			RecyclerView view = recyclerView;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// removeOnGlobalLayoutListener only exists from JELLY_BEAN on; removing first
				// makes the listener run once.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
		}
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}
}
