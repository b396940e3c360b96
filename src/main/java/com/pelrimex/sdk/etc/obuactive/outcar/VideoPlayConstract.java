/*
 * Contract for the video step: the presenter asks the device to flash, and the view hears about
 * completion, a raised plunger or an error.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;
import com.pelrimex.sdk.etc.view.video.RecorderVideoActivity;

public interface VideoPlayConstract {

    /**
     * Presenter side, tied to this contract's View type through BasePresenter.
     */
    abstract class Presenter extends BasePresenter<View> {
        /**
         * flashCount is passed as is to the device's outCarFlashAsync.
         */
        abstract void getCarFlash(int flashCount, RecorderVideoActivity context);
    }

    /**
     * View side of the contract.
     */
    interface View extends MvpView {
        void onFlashLightFinished();

        void onPlungerUp();

        void onError(String msg);
    }
}
