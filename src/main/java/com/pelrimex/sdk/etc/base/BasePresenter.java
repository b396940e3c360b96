/*
 * Base MVP presenter that keeps its view and context only through weak references. This lets an
 * Activity or Fragment be garbage-collected even while the presenter lives on. Subclasses must
 * call getView() or isViewAttached() before use, because either may return null once the referent
 * is gone or detachView() has run.
 */
package com.pelrimex.sdk.etc.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.common.arch.mvp.MvpView;

import java.lang.ref.WeakReference;

public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private WeakReference<V> mViewRef;
    private WeakReference<Context> mContextRef;

    @UiThread
    @Override
    public void attachView(V view, Context context) {
        // Calling this again replaces both references, so the presenter follows only the latest
        // view.
        mViewRef = new WeakReference<V>(view);
        mContextRef = new WeakReference<Context>(context);
    }

    @Nullable
    @UiThread
    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    @Nullable
    @UiThread
    public Context getContext() {
        return mContextRef == null ? null : mContextRef.get();
    }

    @UiThread
    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    @UiThread
    @Override
    public void detachView() {
        // Clearing only when the referent is still alive leaves a dead reference non-null.
        // isViewAttached() still reports false for it.
        if (isViewAttached()) {
            mViewRef.clear();
            mViewRef = null;
        }

        if (mContextRef != null && mContextRef.get() != null) {
            mContextRef.clear();
            mContextRef = null;
        }

    }
}
