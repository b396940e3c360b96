// Replacement for XRefreshView's header callback (XRefreshView is not served by any registry): only what the
// stand-in XRefreshView calls on a custom header view.
package com.andview.refreshview.callback;

/**
 * A view given to XRefreshView.setCustomHeaderView implements this to show the pull-refresh states.
 */
public interface IHeaderCallBack {

    /**
     * Pulled down, not far enough yet to refresh on release (also the state after a refresh has finished and the
     * header is hidden again).
     */
    void onStateNormal();

    /**
     * Pulled down far enough: releasing now starts a refresh.
     */
    void onStateReady();

    /**
     * The refresh is running.
     */
    void onStateRefreshing();

    /**
     * The refresh has finished; the header stays shown for the pinned time, then gets onStateNormal and is hidden.
     */
    void onStateFinish();
}
