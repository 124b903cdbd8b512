/*
 * A RecyclerView that clears its adapter whenever it is detached from a window; the three
 * constructors only pass their arguments to the matching RecyclerView constructors.
 */
package com.ixlerel.dev15933.app111694;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that removes its adapter when detached.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null with removeAndRecycleExistingViews set to true drops the adapter and
        // recycles the item views still attached, after the superclass has done its own detach
        // work.
        swapAdapter(null, true);
    }
}
