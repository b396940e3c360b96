/*
 * Shows one tab of OBU activation records as a paged list with pull-to-refresh, filtered by a
 * status that the fragment's tag selects. The fragment creates an OBUActiveListPresenter and asks
 * it for a page on lazy load, on pull-down and on pull-up. The outcome comes back through the view
 * methods, which replace or append rows in the list that RecodeAdapter also displays. The page
 * field is shared between a request and its reply: load more raises it first, and fail or error
 * lower it again. Tapping a row opens the details route with that record's fields.
 */
package com.pelrimex.sdk.etc.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.andview.refreshview.XRefreshView;
import com.pelrimex.sdk.common.utils.ToastUtil;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseFragment;
import com.pelrimex.sdk.etc.data.bean.OBUActiveListBean;
import com.pelrimex.sdk.etc.mine.adapter.RecodeAdapter;
import com.pelrimex.sdk.etc.mine.api.OBUActiveListConstract;
import com.pelrimex.sdk.etc.mine.callback.OnRecodeItemCallback;
import com.pelrimex.sdk.etc.mine.impl.OBUActiveListPresenter;
import com.pelrimex.sdk.etc.view.CustomerFooter;
import com.pelrimex.sdk.etc.view.LinearLayoutManagerWrapper;
import com.pelrimex.sdk.etc.view.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.List;

public class ActiveRecodeFragment extends BaseFragment implements OnRecodeItemCallback, OBUActiveListConstract.View {


    @BindView(R.id.refreshView)
    XRefreshView mXRefreshView;
    @BindView(R.id.recycleview)
    RecyclerView mRecyclerView;

    private RecodeAdapter mRecodeAdapter;

    /**
     * mTag comes from the arguments; a null mStatus sends no status filter, which the all_recode
     * tab uses.
     */
    private String mTag = "", mStatus = null;

    private List<OBUActiveListBean> list = new ArrayList<>();

    /**
     * Pages are 1-based, and pageSize also decides when the last page has been reached.
     */
    private int page = 1, pageSize = 10, i = 1;

    private OBUActiveListPresenter obuActiveListPresenter;

    /**
     * Puts the tag in the arguments Bundle, which Android restores when it recreates the fragment.
     * Create the fragment through this method, because onCreate reads the tag back without a null
     * check.
     */
    public static ActiveRecodeFragment getInstance(String tag) {
        ActiveRecodeFragment activeRecodeFragment = new ActiveRecodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        activeRecodeFragment.setArguments(bundle);
        return activeRecodeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getArguments().getString("tag");
    }

    @Override
    public
    @NonNull
    boolean isHadNormalTitleBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.module_etc_fragment_active_recode;
    }

    @Override
    protected void lazyLoadData() {
        // Map the tab tag to the status filter sent to the server
        if (mTag.equals("all_recode")) {
            mStatus = null;
        } else if (mTag.equals("no_assess_recode")) {
            mStatus = "000";
        } else if (mTag.equals("allready_assess_recode")) {
            mStatus = "555";
        } else if (mTag.equals("allready_active_recode")) {
            mStatus = "999";
        }
        // Clears the rows before the first request so that a reload does not keep rows from a
        // previous load.
        list.clear();
        // An empty OBU id is passed, so the list is filtered only by status.
        obuActiveListPresenter.getActiveList("", mStatus, page, pageSize);
    }

    @Override
    public
    @NonNull
    OBUActiveListPresenter createPresenter() {
        // The returned instance is also kept in a field, because lazyLoadData and the refresh
        // listener call it directly.
        obuActiveListPresenter = new OBUActiveListPresenter();
        return obuActiveListPresenter;
    }

    @Override
    public void initViews(View rootView) {
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getHoldingActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter holds the same list object that the callbacks change, so every change must
        // be followed by notifyDataSetChanged.
        mRecodeAdapter = new RecodeAdapter(list, getHoldingActivity());
        mRecyclerView.setAdapter(mRecodeAdapter);

        mRecodeAdapter.setOnRecodeItemCallback(this);

        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setMoveForHorizontal(true);
        // With auto load off, a new page is requested only when the user pulls up.
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setPinnedContent(false);

        mRecodeAdapter.setCustomLoadMoreView(new CustomerFooter(getHoldingActivity()));

        mXRefreshView.setCustomHeaderView(new SmileyHeaderView(getHoldingActivity()));
        mXRefreshView.setCustomFooterView(new CustomerFooter(getHoldingActivity()));

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh restarts at page 1 and empties the list at once, so old rows vanish
                // while the first page is loading.
                page = 1;
                list.clear();
                mRecodeAdapter.notifyDataSetChanged();
                obuActiveListPresenter.getActiveList("", mStatus, page, pageSize);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // The page is raised before the request; getActiveListFail and getActiveListError
                // lower it again if the request does not succeed.
                page++;
                obuActiveListPresenter.getActiveList("", mStatus, page, pageSize);
            }
        });
    }

    @Override
    public void onItemClick(int postion) {
        if (list != null) {
            // postion is the adapter position, so it indexes the same list the adapter shows.
            OBUActiveListBean obuActiveListBean = list.get(postion);
            ARouter.getInstance().build("/module_etc/mine/details").withString("serial_no", obuActiveListBean.serial_no)
                    .withString("obu_id", obuActiveListBean.obu_id).withString("plate_no", obuActiveListBean.plate_no)
                    .withString("in_img", obuActiveListBean.in_img).withString("out_img", obuActiveListBean.out_img)
                    .withString("out_video", obuActiveListBean.out_video).withString("out_thumb", obuActiveListBean.out_thumb)
                    .withString("status", obuActiveListBean.status).withString("audit_desc", obuActiveListBean.audit_desc)
                    .withLong("put_date", obuActiveListBean.put_date).navigation();
        }
    }

    @Override
    public void showIndicator(boolean isActive) {
        if (isActive) {
            getHoldingActivity().showLoading("加载中...", false);
        } else {
            getHoldingActivity().dismissLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any loading dialog when the fragment leaves the screen, so a reply that
        // arrives later does not leave the dialog showing.
        getHoldingActivity().dismissLoading();
    }

    @Override
    public void getActiveListSuccess(List<OBUActiveListBean> obuActiveListBeanList) {
        // A short page means this is the last one. For example, 7 rows with pageSize 10 hide the
        // footer and turn off pull-up. Exactly 10 rows keep pull-up on, so the next request may
        // end in getActiveListNoData.
        if (obuActiveListBeanList.size() < pageSize) {
            mRecodeAdapter.getCustomLoadMoreView().setVisibility(View.GONE);
            mXRefreshView.setPullLoadEnable(false);
        } else {
            mXRefreshView.setPullLoadEnable(true);
            mRecodeAdapter.getCustomLoadMoreView().setVisibility(View.VISIBLE);
        }

        // Page 1 replaces the rows and later pages append to them, so a reply to a refresh or lazy
        // load never doubles the list.
        if (page == 1) {
            list.clear();
        }
        list.addAll(obuActiveListBeanList);
        mRecodeAdapter.notifyDataSetChanged();
        // Both animations are stopped, because the reply does not say whether a refresh or a load
        // more started it.
        mXRefreshView.stopRefresh();
        mXRefreshView.stopLoadMore();

    }

    @Override
    public void getActiveListFail() {
        // A failed load more gives its page back, so the next pull asks for the same page again.
        if (page > 1) {
            page--;
        }
        mXRefreshView.stopRefresh();
        mXRefreshView.stopLoadMore();
        ToastUtil.showToast(getHoldingActivity(), "数据查询失败");
    }

    @Override
    public void getActiveListNoData() {
        // With no data there is nothing more to load, so the footer is hidden.
        mRecodeAdapter.getCustomLoadMoreView().setVisibility(View.GONE);
        mXRefreshView.stopRefresh();
        mXRefreshView.stopLoadMore();
        ToastUtil.showToast(getHoldingActivity(), "没有查询到相关数据");
    }

    @Override
    public void getActiveListError(String msg) {
        // Does the same rollback as getActiveListFail, so a retry asks for the page that failed.
        if (page > 1) {
            page--;
        }
        mXRefreshView.stopRefresh();
        mXRefreshView.stopLoadMore();
        ToastUtil.showToast(getHoldingActivity(), msg);
    }
}
