/*
 * A paged active-record query contract: the presenter sends an OBU id, status filter, page number
 * and page size, and the view gets a loading flag and then one of four outcomes.
 */
package com.pelrimex.sdk.etc.mine.api;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;
import com.pelrimex.sdk.etc.data.bean.OBUActiveListBean;

import java.util.List;

public interface OBUActiveListConstract {

    abstract class Presenter extends BasePresenter<View> {
        public abstract void getActiveList( String obuId, String status, int page, int pageSize);
    }

    interface View extends MvpView {
        void showIndicator( boolean isActive);

        void getActiveListSuccess(List<OBUActiveListBean> obuActiveListBeanList);

        void getActiveListFail();

        /**
         * Kept apart from success with an empty list; ActiveRecodeFragment hides its load-more
         * footer here instead of appending rows.
         */
        void getActiveListNoData();

        void getActiveListError( String msg);
    }
}
