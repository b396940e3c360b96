package com.pelrimex.sdk.etc.device;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.altator.development.artcblesdk.helper.ArtcDataHelper;
import com.altator.development.artcblesdk.helper.ArtcSendData;
import com.altator.development.artcblesdk.helper.ArtcValueManager;
import com.altator.development.artcblesdk.helper.ArtcWriteValueManager;
import com.altator.development.artcblesdk.main.ArtcBleManager;
import com.pelrimex.sdk.etc.obuactive.submit.ObuRun;
import com.pelrimex.stub.device.StandInArtcObu;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ArtcObu and the Artc SDK classes on a stand-in Artc OBU holding the seed record 20241001AT01: connected on the
 * connect screen (J7), flashing while the recorder runs (J8) and activated from the result screen (J9); and Artc's
 * frames.
 */
public class ArtcObuTest extends ObuRun {

    private static final String NAME = "AT24100101";
    private static final String OBU_ID = "4401040000000004";

    private StandInArtcObu mArtc;

    @Test
    public void connectsFlashesWhileRecordingAndIsActivatedThroughTheScreens() throws Exception {
        // as the user allowed on the home screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        mArtc = new StandInArtcObu(record(NAME, OBU_ID));
        mArtc.powerOn();
        installAndActivate(mArtc.getObu(), () -> !mArtc.isConnected());
        assertTamperUpReported(mArtc.getObu());
    }

    @Test
    public void aConnectWhosePlungerStateCannotBeReadFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        mArtc = new StandInArtcObu(record(NAME, OBU_ID));
        mArtc.powerOn();
        mArtc.setActStateUnreadable(true);
        connect(openConnectScreen(), NAME);
        assertTrue(lastToast(), lastToast().startsWith("获取柱塞状态失败"));
    }

    @Test
    public void framesCountDownCarryTheirBccAndABadOneIsDropped() {
        List<byte[]> pieces = new ArrayList<>();
        BluetoothGatt link = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:5E:00:00:00:01"));
        shadowOf(link).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
                pieces.add(written.getValue());
            }
        });
        BluetoothGattCharacteristic fec7 = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(fec7);
        byte[] message = new byte[200];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) (i * 7);
        }

        // 95 + 95 + 10 bytes: CTL 82, 01, 00; each frame in 20-byte writes, the next one after the last went out
        ArtcWriteValueManager.shareManager().writeValueToCharacteristic(message, link, fec7);
        assertEquals(1, pieces.size());
        // a write the stack refuses goes again 1 s later, and the next write goes on after it
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        ArtcWriteValueManager.shareManager().writeNext();
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pieces.size());
        for (int i = 0; i < 12; i++) {
            ArtcWriteValueManager.shareManager().writeNext();
        }
        assertEquals(11, pieces.size());
        assertArrayEquals(new byte[]{0x33, (byte) 0x82, 95}, Arrays.copyOf(pieces.get(0), 3));
        assertArrayEquals(new byte[]{0x33, 0x01, 95}, Arrays.copyOf(pieces.get(5), 3));
        byte[] last = pieces.get(10);
        assertEquals(14, last.length);
        byte bcc = 0;
        for (int i = 1; i < 13; i++) {
            bcc ^= last[i];
        }
        assertEquals(bcc, last[13]);

        // read back as one message; a frame missing from the count, or a wrong BCC, loses it all
        assertArrayEquals(message, (byte[]) read(pieces));
        assertEquals(14, read(Arrays.asList(pieces.get(0), pieces.get(1), pieces.get(2), pieces.get(3), pieces.get(4),
                last)));
        last[5] ^= 1;
        assertEquals(15, read(pieces));

        // 128 bytes of TPDUs take the long form of the length, 81 80
        ArrayList<String> tpdus = new ArrayList<>(Arrays.asList(ArtcDataHelper.bytesToHexString(new byte[126])));
        assertEquals("80818001", ArtcSendData.getTLVcmd(tpdus).substring(0, 8));
    }

    /** A host activity that hands its permission results to the Artc SDK, as the SDK asks. */
    public static class Host extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ArtcBleManager.shareManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void takesAPermissionResultItsHostHandsOn() {
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        ArtcBleManager.shareManager().initialization(host);
        host.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @After
    public void tearDown() {
        if (mArtc != null) {
            mArtc.powerOff();
        }
    }

    /**
     * What ArtcValueManager makes of the indications: the message, or its error code.
     */
    private static Object read(List<byte[]> indications) {
        Object[] outcome = new Object[1];
        ArtcValueManager.shareValueManager().reloadManager();
        for (byte[] value : indications) {
            ArtcValueManager.shareValueManager().handleValue(value,
                    (status, data, errorCode) -> outcome[0] = status ? data : (Object) errorCode);
        }
        return outcome[0];
    }
}
