/*
 * Uploads one captured file per call through ModuleEtcApi and reports the result to the view. Each
 * result is tagged with the file_type code so the view can tell which item finished.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.support.annotation.NonNull;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;

public class OBUSubmitPresenter extends OBUSubmitConstract.Presenter {

    @Override
    void onSubmitFile(@NonNull Object tag, @NonNull String serial_no, @NonNull String obu_id, @NonNull String file_type, @NonNull String path) {
        getView().showIndicator(true);
        Logger.e("OBUSubmitPresenter");
        // Each callback captures file_type. onFail passes only the code, while onError also passes
        // the message.
        ModuleEtcApi.getInstance().uploadActiveInfo(tag, serial_no, obu_id, file_type, path, new OnOBUSubmitCallback() {
            @Override
            public void onSuccess() {
                // The view is read again when the callback runs and is skipped if it is null.
                OBUSubmitConstract.View obuSubmitView = getView();
                if (obuSubmitView != null) {
                    obuSubmitView.obuSubmitSuccess(file_type);
                }
            }

            @Override
            public void onFail(String msg) {
                OBUSubmitConstract.View obuSubmitView = getView();
                if (obuSubmitView != null) {
                    obuSubmitView.obuSubmitFail(file_type);
                }
            }

            @Override
            public void onError(String msg) {
                OBUSubmitConstract.View obuSubmitView = getView();
                if (obuSubmitView != null) {
                    obuSubmitView.obuSubmitError(file_type, msg);
                }
            }
        });
    }
}
