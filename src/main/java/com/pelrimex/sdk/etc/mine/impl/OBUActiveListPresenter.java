/*
 * Sends a paged active-record query through ModuleEtcApi and passes each reply to the view. The
 * loading indicator is turned on first, and each of the four callbacks turns it off before calling
 * the matching view method. Inside the callbacks the view is read once into a local and skipped
 * when it is null, so a reply that arrives after the view detaches changes nothing. The page and
 * status are passed on unchanged; the caller keeps track of paging.
 */
package com.pelrimex.sdk.etc.mine.impl;

import com.pelrimex.sdk.etc.data.bean.OBUActiveListBean;
import com.pelrimex.sdk.etc.mine.api.OBUActiveListConstract;
import com.pelrimex.sdk.etc.mine.callback.OnActiveListCallback;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;

import java.util.List;

public class OBUActiveListPresenter extends OBUActiveListConstract.Presenter {
    @Override
    public void getActiveList(String obuId, String status, int page, int pageSize) {
        // Needs an attached view here, because this call reads getView() without the null check
        // that the callbacks make.
        getView().showIndicator(true);
        ModuleEtcApi.getInstance().getActiveList(obuId, status, page, pageSize, new OnActiveListCallback() {
            @Override
            public void onSuccess(List<OBUActiveListBean> obuActiveListBeanList) {
                OBUActiveListConstract.View view = getView();
                if (view != null){
                    view.showIndicator(false);
                    view.getActiveListSuccess(obuActiveListBeanList);
                }
            }

            @Override
            public void onError( String msg) {
                OBUActiveListConstract.View view = getView();
                if (view != null){
                    view.showIndicator(false);
                    view.getActiveListError(msg);
                }
            }

            @Override
            public void onFail() {
                OBUActiveListConstract.View view = getView();
                if (view != null){
                    view.showIndicator(false);
                    view.getActiveListFail();
                }
            }

            @Override
            public void onNoData() {
                OBUActiveListConstract.View view = getView();
                if (view != null){
                    view.showIndicator(false);
                    view.getActiveListNoData();
                }
            }
        });
    }
}
