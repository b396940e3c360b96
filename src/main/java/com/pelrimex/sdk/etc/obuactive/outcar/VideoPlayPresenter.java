/*
 * Asks an OBU device from ObuFactory to flash a given number of times and forwards completion or
 * error to the recording activity.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.device.BaseObu;
import com.pelrimex.sdk.etc.device.DeviceInfoBean;
import com.pelrimex.sdk.etc.device.ObuStatusEnum;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.view.video.RecorderVideoActivity;

public class VideoPlayPresenter extends VideoPlayConstract.Presenter {

    @Override
    public void getCarFlash(int flashCount, RecorderVideoActivity context) {
        // Gets a device from ObuFactory; no init or connect call is made here.
        BaseObu obu = ObuFactory.create();
        // Only the flash-finished and error callbacks are acted on; connect and status events are
        // ignored.
        obu.outCarFlashAsync(flashCount, new BaseObu.ObuCallBack() {
            @Override
            public void onConnectSuccess(DeviceInfoBean devInfo) {

            }

            @Override
            public void onObuStatus(ObuStatusEnum state) {

            }

            @Override
            public void onFlashLightFinished() {
                Logger.e("~~~onFlashLightFinished");
                // Calls the activity passed in directly, not the presenter's attached view.
                context.onFlashLightFinished();
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("~~~onError");
                // Passes only the exception message on, so a null message reaches onError as null.
                context.onError(e.getMessage());
            }
        });
    }
}
