/*
 * Shows a live portrait preview of a Camera whose lifetime belongs to the caller. The holder's
 * callbacks drive it. When the surface is created, preview starts rotated 90 degrees. When the
 * size changes, preview stops, preview and picture sizes matching the screen's aspect ratio are
 * chosen, and preview restarts. surfaceDestroyed does nothing, so stopping preview is left to
 * whoever releases the camera.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.view.video.DensityUtil;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览（竖屏）。相机由创建者打开和释放。
 */
public class CameraPreviewNew extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreviewNew(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        // Registers this view for its own surface events, so the camera must already be open when
        // the view is constructed.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Turns the sensor's landscape image upright on a portrait screen; it is set only
            // here, not on later size changes.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.e("相机预览失败:" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // Sizes can only be changed while preview is stopped. Stopping a preview that never
            // started throws, and that exception is ignored.
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // 预览尚未开始
        }
        try {
            setCameraParameters();
        } catch (RuntimeException e) {
            Logger.e("相机参数设置失败:" + e.getMessage());
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.e("相机预览失败:" + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 预览和照片尺寸取与屏幕同比例的尺寸（相机尺寸为横向，取长边比短边）
     */
    private void setCameraParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        int screenWidth = DensityUtil.getWidthInPx(getContext());
        int screenHeight = DensityUtil.getHeightInPx(getContext());
        // Long side divided by short side, so the ratio matches the camera's landscape sizes in
        // any screen orientation. For example, 1080×1920 gives 1.778.
        float ratio = (float) Math.max(screenWidth, screenHeight) / (float) Math.min(screenWidth, screenHeight);
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes != null) {
            Camera.Size previewSize = CameraUtils.getProperSize(previewSizes, ratio);
            // When getProperSize finds nothing and returns null, the camera keeps its current
            // preview size.
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
        }
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (pictureSizes != null) {
            Camera.Size pictureSize = CameraUtils.getProperSize(pictureSizes, ratio);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }
        mCamera.setParameters(parameters);
    }
}
