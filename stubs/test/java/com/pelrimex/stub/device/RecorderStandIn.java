/*
 * Stand-in for the phone's video recorder (android.media.MediaRecorder) in Robolectric runs, on top of Robolectric's
 * ShadowMediaRecorder, which writes no file: a recording that is stopped leaves a small clip at the output path, one
 * frame (the camera stand-in's picture). Its nested FrameReader stands in for android.media.MediaMetadataRetriever
 * reading a frame of such a clip back (ShadowMediaMetadataRetriever gives none unless a run registers one).
 * A run registers both with @Config(shadows = {RecorderStandIn.class, RecorderStandIn.FrameReader.class}).
 */
package com.pelrimex.stub.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

@Implements(MediaRecorder.class)
public class RecorderStandIn extends ShadowMediaRecorder {

    @Implementation
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        if (recording && getOutputPath() != null) {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // The clip holds JPEG bytes, not a video in the output format the recorder was set
                // to.
                out.write(CameraStandIn.picture());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class FrameReader extends ShadowMediaMetadataRetriever {

        private String mPath;

        @Implementation
        protected void setDataSource(String path) {
            super.setDataSource(path);
            mPath = path;
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = super.getFrameAtTime(timeUs, option);
            // timeUs and option are ignored here: the whole file is decoded as one image, where a
            // real retriever picks the frame at that time.
            return frame != null || mPath == null ? frame : BitmapFactory.decodeFile(mPath);
        }
    }
}
