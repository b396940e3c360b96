package com.pelrimex.sdk.etc.obuactive.submit;

import android.support.annotation.NonNull;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;

/**
 * obu激活信息上传接口
 */
public interface OBUSubmitConstract {

    interface View extends MvpView {
        void showIndicator(boolean value);

        void obuSubmitSuccess(String file_type);

        void obuSubmitFail(String file_type);

        void obuSubmitError(String file_type, String msg);
    }

    /**
     * file_type must be one of the Constant PATH_* codes.
     */
    abstract class Presenter extends BasePresenter<OBUSubmitConstract.View> {
        /**
         * @param tag 当前类标志TAG
         * @param serial_no 申请单受理单据号
         * @param obu_id OBU卡号
         * @param file_type 模块ITEM类型 01-车内车辆照片；02-车后车辆照片；03-车后视频；04-车后视频缩略图
         * @param path 文件内容路径
         */
        abstract void onSubmitFile(@NonNull Object tag, @NonNull String serial_no, @NonNull String obu_id, @NonNull String file_type, @NonNull String path);
    }
}
