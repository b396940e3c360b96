package com.pelrimex.sdk.etc.obuactive.submit;

import android.os.Looper;

import com.pelrimex.sdk.etc.obuactive.install.ConnectRun;
import com.pelrimex.sdk.etc.view.video.VideoUtil;
import com.pelrimex.stub.device.CameraStandIn;
import com.pelrimex.stub.device.StandInWanjiObu;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs of the submit and result screens as the app reaches them: a stand-in Wanji OBU holding a server record,
 * connected on the connect screen (J7) from the app's start.
 */
abstract class ObuRun extends ConnectRun {

    static final String NAME = "WJ24100101";

    StandInWanjiObu obu;

    /** Powers the OBU on and types its name on the connect screen; the app then opens the screen its record's status routes to. */
    void connectObu(StandInWanjiObu device) {
        obu = device;
        obu.powerOn();
        connect(openConnectScreen(), NAME);
    }

    StandInWanjiObu wanji(String obuId) {
        return new StandInWanjiObu(NAME, obuId, server.getSerialNo(obuId), server.getObuKey(obuId));
    }

    @After
    public void powerOff() {
        if (obu != null) {
            obu.powerOff();
        }
    }

    /** Files this phone took earlier for the record: the two photos, the video and its cover. */
    static void captured(String serial) throws IOException {
        for (String[] item : new String[][]{{"01", "jpg"}, {"02", "jpg"}, {"03", "mp4"}, {"04", "jpg"}}) {
            File file = new File(VideoUtil.getPath(RuntimeEnvironment.getApplication(), serial, serial, item[0], item[1]));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), CameraStandIn.picture());
        }
    }

    /** As await, letting the app's clock run too (for its delayed steps). */
    static void awaitRunning(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
