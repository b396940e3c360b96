/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException, logs it and returns,
 * so that pass stops instead of crashing the app; every other exception still propagates.
 */
package com.pelrimex.sdk.etc.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBoundsException,
 * thrown when the data list is cleared while a layout pass is still using the old item count.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    private static final String TAG = "LinearLayoutManager";

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the exception message is logged, not its stack trace.
            Log.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }
}
