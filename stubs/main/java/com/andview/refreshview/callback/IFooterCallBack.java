// Replacement for XRefreshView's footer callback (XRefreshView is not served by any registry): only what the
// stand-in XRefreshView calls on a custom footer view (its own footer, or the RecyclerView adapter's load-more view).
package com.andview.refreshview.callback;

/**
 * A view given to XRefreshView.setCustomFooterView or BaseRecyclerAdapter.setCustomLoadMoreView implements this to
 * show the load-more states. Its visibility is left to the app when it is the adapter's load-more view.
 */
public interface IFooterCallBack {

    /**
     * Idle: load more is possible (also after a pull up released too early).
     */
    void onStateNormal();

    /**
     * Pulled up far enough at the end of the content: releasing now starts loading more.
     */
    void onStateReady();

    /**
     * Loading more is running.
     */
    void onStateRefreshing();

    /**
     * Loading more has finished.
     */
    void onStateFinish();
}
