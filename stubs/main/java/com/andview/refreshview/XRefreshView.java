// Replacement for XRefreshView (not served by any registry): only the members this app calls. A vertical
// LinearLayout around one content view (as in the layout), with a custom header above it and a custom footer below;
// pulling down at the top refreshes, pulling up at the end loads more. Header and footer are shown and hidden, not
// animated. Auto load more and pinned content are not done (the app turns both off).
package com.andview.refreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {

    /**
     * How far (in dp) a pull must go before releasing it refreshes or loads more.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mPullDistance;

    private View mHeaderView;
    private View mFooterView;
    private SimpleXRefreshListener mListener;

    private int mPinnedTime;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mMoveForHorizontal;

    private boolean mRefreshing;
    private boolean mLoadingMore;

    private float mDownX, mDownY;
    /**
     * 1 while pulling down for a refresh, -1 while pulling up for load more, 0 otherwise.
     */
    private int mPullDirection;
    private boolean mPullReady;

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            if (mHeaderView != null && !mRefreshing) {
                ((IHeaderCallBack) mHeaderView).onStateNormal();
                mHeaderView.setVisibility(GONE);
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The child that is neither the header nor the footer.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setMoveForHorizontal(boolean isForHorizontalMove) {
        mMoveForHorizontal = isForHorizontalMove;
    }

    /**
     * The flag is ignored here, unlike the library, where true starts loading more as soon as the
     * content reaches its end.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    /**
     * The flag is ignored here, unlike the library, where true keeps the content still while the
     * header or footer is pulled out.
     */
    public void setPinnedContent(boolean pinned) {
    }

    public void setCustomHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        headerView.setVisibility(GONE);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCustomFooterView(View footerView) {
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = footerView;
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeaderView != null) {
            ((IHeaderCallBack) mHeaderView).onStateFinish();
            mHandler.postDelayed(mHideHeader, mPinnedTime);
        }
    }

    public void stopLoadMore() {
        if (!mLoadingMore) {
            return;
        }
        mLoadingMore = false;
        IFooterCallBack footer = getFooterCallBack();
        if (footer != null) {
            footer.onStateFinish();
        }
        if (isOwnFooterUsed()) {
            mFooterView.setVisibility(GONE);
        }
    }

    private void refresh() {
        if (mRefreshing || mLoadingMore) {
            return;
        }
        mRefreshing = true;
        if (mHeaderView != null) {
            mHandler.removeCallbacks(mHideHeader);
            mHeaderView.setVisibility(VISIBLE);
            ((IHeaderCallBack) mHeaderView).onStateRefreshing();
        }
        if (mListener != null) {
            mListener.onRefresh(true);
        }
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mRefreshing || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        if (isOwnFooterUsed()) {
            mFooterView.setVisibility(VISIBLE);
        }
        IFooterCallBack footer = getFooterCallBack();
        if (footer != null) {
            footer.onStateRefreshing();
        }
        if (mListener != null) {
            mListener.onLoadMore(false);
        }
    }

    /**
     * A RecyclerView whose adapter has a custom load-more view uses that view as the footer; any other content uses
     * the footer set with setCustomFooterView.
     */
    private View getFooterView() {
        View contentView = getContentView();
        if (contentView instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) contentView).getAdapter();
            if (adapter instanceof BaseRecyclerAdapter && ((BaseRecyclerAdapter) adapter).getCustomLoadMoreView() != null) {
                return ((BaseRecyclerAdapter) adapter).getCustomLoadMoreView();
            }
        }
        return mFooterView;
    }

    private boolean isOwnFooterUsed() {
        return mFooterView != null && getFooterView() == mFooterView;
    }

    private IFooterCallBack getFooterCallBack() {
        View footerView = getFooterView();
        return footerView instanceof IFooterCallBack ? (IFooterCallBack) footerView : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mPullDirection = 0;
                mPullReady = false;
                super.dispatchTouchEvent(event);
                // Keep receiving the gesture even when no child takes it, so a pull can start on empty content.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (mPullDirection == 0) {
                    if (Math.abs(dy) <= mTouchSlop || (mMoveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
                        // Not a pull (yet); horizontal moves go to the children when asked for.
                        break;
                    }
                    if (dy > 0 && canPullDown()) {
                        mPullDirection = 1;
                        if (mHeaderView != null) {
                            mHandler.removeCallbacks(mHideHeader);
                            mHeaderView.setVisibility(VISIBLE);
                        }
                    } else if (dy < 0 && canPullUp()) {
                        mPullDirection = -1;
                        if (isOwnFooterUsed()) {
                            mFooterView.setVisibility(VISIBLE);
                        }
                    } else {
                        break;
                    }
                    mPullReady = false;
                    showPullState(false);
                    // The children stop handling this gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                boolean ready = Math.abs(dy) >= mPullDistance && (mPullDirection > 0 ? dy > 0 : dy < 0);
                if (ready != mPullReady) {
                    mPullReady = ready;
                    showPullState(ready);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullDirection != 0) {
                    int direction = mPullDirection;
                    mPullDirection = 0;
                    boolean release = mPullReady && event.getActionMasked() == MotionEvent.ACTION_UP;
                    if (direction > 0) {
                        if (release) {
                            refresh();
                        } else if (mHeaderView != null) {
                            ((IHeaderCallBack) mHeaderView).onStateNormal();
                            mHeaderView.setVisibility(GONE);
                        }
                    } else {
                        if (release) {
                            startLoadMore();
                        } else {
                            IFooterCallBack footer = getFooterCallBack();
                            if (footer != null) {
                                footer.onStateNormal();
                            }
                            if (isOwnFooterUsed()) {
                                mFooterView.setVisibility(GONE);
                            }
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void showPullState(boolean ready) {
        if (mPullDirection > 0) {
            if (mHeaderView != null) {
                if (ready) {
                    ((IHeaderCallBack) mHeaderView).onStateReady();
                } else {
                    ((IHeaderCallBack) mHeaderView).onStateNormal();
                }
            }
        } else {
            IFooterCallBack footer = getFooterCallBack();
            if (footer != null) {
                if (ready) {
                    footer.onStateReady();
                } else {
                    footer.onStateNormal();
                }
            }
        }
    }

    private boolean canPullDown() {
        View contentView = getContentView();
        return mPullRefreshEnable && !mRefreshing && !mLoadingMore && contentView != null
                && !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View contentView = getContentView();
        return mPullLoadEnable && !mRefreshing && !mLoadingMore && contentView != null
                && !contentView.canScrollVertically(1);
    }

    /**
     * Receives the refresh and load-more requests; override the ones needed.
     */
    public static class SimpleXRefreshListener {

        /**
         * @param isPullDown always true here: a refresh is always a pull down
         */
        public void onRefresh(boolean isPullDown) {
        }

        /**
         * @param isSilence always false here: loading more is always shown in the footer
         */
        public void onLoadMore(boolean isSilence) {
        }
    }
}
