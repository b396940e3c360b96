/*
 * Stand-in for the phone's back camera (android.hardware.Camera) in Robolectric runs, on top of Robolectric's
 * ShadowCamera: the phone has one camera, and the shutter delivers a picture, a small JPEG, to the jpeg callback
 * (ShadowCamera hands it an empty array). Like a real camera it delivers the callbacks later on the main looper, not
 * from inside takePicture, and throws, as a real camera does, when takePicture is called again before the picture came.
 * A run registers it with @Config(shadows = CameraStandIn.class).
 */
package com.pelrimex.stub.device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static final int PICTURE_WIDTH = 320;
    private static final int PICTURE_HEIGHT = 240;

    @RealObject
    private Camera mCamera;

    private boolean mCapturing;

    @Implementation
    protected static int getNumberOfCameras() {
        // Fixed at one camera; a real Camera reports how many cameras the phone has.
        return 1;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        // Only a capture still pending makes this throw; a real Camera also needs a running
        // preview, which it stops at each picture, while here pictures are taken without one.
        if (mCapturing) {
            throw new RuntimeException("takePicture failed");
        }
        mCapturing = true;
        byte[] picture = picture();
        new Handler(Looper.getMainLooper()).post(() -> {
            mCapturing = false;
            if (shutter != null) {
                shutter.onShutter();
            }
            // like most phones, no raw data
            if (raw != null) {
                raw.onPictureTaken(null, mCamera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, mCamera);
            }
        });
    }

    /**
     * A small JPEG picture: a sky, a road and a car-coloured block.
     */
    public static byte[] picture() {
        // The picture is always 320 x 240, whatever size the camera's parameters ask for, where a
        // real Camera delivers the size that was set.
        BufferedImage image = new BufferedImage(PICTURE_WIDTH, PICTURE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x87CEEB));
        graphics.fillRect(0, 0, PICTURE_WIDTH, PICTURE_HEIGHT / 2);
        graphics.setColor(Color.DARK_GRAY);
        graphics.fillRect(0, PICTURE_HEIGHT / 2, PICTURE_WIDTH, PICTURE_HEIGHT / 2);
        graphics.setColor(new Color(0xB22222));
        graphics.fillRect(PICTURE_WIDTH / 4, PICTURE_HEIGHT / 3, PICTURE_WIDTH / 2, PICTURE_HEIGHT / 3);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
