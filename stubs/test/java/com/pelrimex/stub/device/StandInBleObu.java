/*
 * Stand-in for the radio side of a BLE OBU, shared by the vendor stand-ins (Wanji, Artc, ChengGu, JuLi) in Robolectric
 * runs: the device (a StandInObus record) advertises its name to legacy LE scans (BluetoothAdapter.startLeScan) and to
 * BluetoothLeScanner scans, accepts a GATT connection, serves its services in its own order, hands every
 * characteristic write the app makes to the vendor stand-in and sends notifications / indications back, those of a
 * characteristic with a CCCD only once the app enabled them there. Like a real stack it delivers every callback from
 * its own thread ("the radio") after a short latency, never from inside the app's call.
 *
 * Built on Robolectric's ShadowBluetoothAdapter / ShadowBluetoothLeScanner / ShadowBluetoothDevice /
 * ShadowBluetoothGatt: the device's gatt connection interceptor takes each new BluetoothGatt, keeps the app's
 * callback and puts a callback of its own in the shadow, so the shadow's synchronous callbacks (discovery, descriptor
 * and characteristic writes) reach the app later, from the radio thread.
 */
package com.pelrimex.stub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class StandInBleObu {

    /** Client Characteristic Configuration descriptor. */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long ADVERTISING_INTERVAL_MS = 100;
    /**
     * Every callback waits this same 20 ms and none is ever lost, unlike events that travel over a
     * radio link.
     */
    private static final long LATENCY_MS = 20;
    /**
     * Every advertisement reports this same signal strength; a real scan reports the strength
     * measured for each one.
     */
    private static final int RSSI = -55;

    /** The OBU's record: name, address, id, serial, ESAM, plunger and act state. */
    protected final StandInObus.Obu mObu;
    private final BluetoothDevice mDevice;

    private final ScheduledThreadPoolExecutor mRadio;
    private ScheduledFuture<?> mAdvertiser;
    private volatile boolean mPowered;
    private volatile boolean mConnected;
    /** The app has been told of the connection and not yet of its end. */
    private volatile boolean mHeld;
    private volatile boolean mMuted;
    private volatile boolean mCorruptNextReply;
    private volatile boolean mRefusing;
    private volatile boolean mFailNextWrite;
    private volatile int mWritesBeforeRejecting = -1;
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCallback mAppCallback;
    /** The characteristics whose notifications / indications the app enabled on this connection. */
    private final Set<BluetoothGattCharacteristic> mSubscribed = ConcurrentHashMap.newKeySet();

    /**
     * @param obu the OBU's record (its name is the one typed in the app, its address the device's)
     */
    protected StandInBleObu(StandInObus.Obu obu) {
        mObu = obu;
        // getRemoteDevice caches one device per address, so an app that looks the address up gets this same device
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(obu.address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(mDevice);
        shadowDevice.setName(obu.name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
        mRadio = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "radio " + obu.name);
            thread.setDaemon(true);
            return thread;
        });
        // the radio thread ends when the device has nothing left to do
        mRadio.setKeepAliveTime(1, TimeUnit.SECONDS);
        mRadio.allowCoreThreadTimeOut(true);
        mRadio.setRemoveOnCancelPolicy(true);
    }

    // ------------------------------------------------------------------ what a vendor stand-in provides

    /**
     * The GATT services of a new connection, in the order the device serves them.
     */
    protected abstract List<BluetoothGattService> createServices();

    /**
     * The app wrote value to characteristic (called on the radio thread, after the app's onCharacteristicWrite).
     */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    /**
     * The app wrote value to descriptor, e.g. a CCCD (called on the radio thread, after the app's onDescriptorWrite).
     */
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor, byte[] value) {
    }

    /** Called on the radio thread once the app has been told of a new connection. */
    protected void onConnected() {
    }

    /** Called on the radio thread once the app has been told the connection is gone. */
    protected void onDisconnected() {
        mObu.setPlungerListener(null);
    }

    /**
     * The advertising data: flags and the complete local name.
     */
    private byte[] scanRecord() {
        byte[] name = mObu.name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        return record.toByteArray();
    }

    // ------------------------------------------------------------------ what a run uses

    public StandInObus.Obu getObu() {
        return mObu;
    }

    /**
     * Whether the app holds a link to the device: it has been told of the connection and not yet of its end (so,
     * once this turns false, the app has taken in that the link is gone).
     */
    public boolean isConnected() {
        return mHeld;
    }

    /**
     * Switches the device on: it advertises every 100 ms while it is not connected.
     */
    public synchronized void powerOn() {
        if (mPowered) {
            return;
        }
        mPowered = true;
        mAdvertiser = mRadio.scheduleWithFixedDelay(() -> {
            try {
                advertise();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, ADVERTISING_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Switches the device off: advertising stops and a connection is lost.
     */
    public synchronized void powerOff() {
        if (!mPowered) {
            return;
        }
        mPowered = false;
        mAdvertiser.cancel(false);
        // the link is lost from the device's side: the app gets onConnectionStateChange(STATE_DISCONNECTED)
        BluetoothGatt gatt = mGatt;
        if (gatt != null && mConnected) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            // The loss reaches the app after the fixed latency; a phone notices a device that went
            // silent only once the link's supervision timeout runs out.
            radio(() -> shadowGatt.notifyDisconnection(mObu.address), 0);
        }
    }

    /**
     * A muted device still takes the app's writes at the link layer but does not act on them (no answer).
     */
    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    /**
     * The next reply goes out with a wrong BCC (in its first packet or frame).
     */
    public void corruptNextReply() {
        mCorruptNextReply = true;
    }

    /**
     * While refusing, a connection attempt fails: the app is told STATE_DISCONNECTED instead of STATE_CONNECTED.
     */
    public void setRefusingConnections(boolean refusing) {
        mRefusing = refusing;
    }

    /**
     * The app's next characteristic write completes with GATT_FAILURE and does not reach the device.
     */
    public void failNextWrite() {
        mFailNextWrite = true;
    }

    /**
     * After count more characteristic writes the gatt takes no write (writeCharacteristic returns false); a
     * negative count takes every write again.
     */
    public void rejectWritesAfter(int count) {
        mWritesBeforeRejecting = count;
        BluetoothGatt gatt = mGatt;
        if (count < 0 && gatt != null) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).setWriteCharacteristicResult(0);
        }
    }

    // ------------------------------------------------------------------ what a vendor stand-in uses

    /**
     * Sends value as a notification / indication of characteristic: sets the characteristic's value, then calls
     * the app's onCharacteristicChanged (from the radio thread, after the latency, in call order). Nothing goes out
     * while the device is not connected, or when the characteristic has a CCCD the app has not enabled.
     */
    protected void notifyValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Whether the app called setCharacteristicNotification is not checked: a phone hands
        // notifications to the app only after that call, while here the CCCD write alone is
        // enough.
        if (!mConnected || (characteristic.getDescriptor(CCCD) != null && !isSubscribed(characteristic))) {
            return;
        }
        // No length limit applies: over a real link a notification carries at most the ATT MTU
        // less 3 bytes, which is 20 unless a larger MTU was negotiated.
        byte[] copy = value.clone();
        deliver(() -> {
            BluetoothGatt gatt = mGatt;
            BluetoothGattCallback app = mAppCallback;
            if (gatt != null && app != null && mConnected) {
                characteristic.setValue(copy);
                app.onCharacteristicChanged(gatt, characteristic, copy);
            }
        });
    }

    /**
     * Runs task on the radio thread after delayMs (for a device's own timing).
     */
    protected void radio(Runnable task, long delayMs) {
        mRadio.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void deliver(Runnable task) {
        radio(task, LATENCY_MS);
    }

    protected boolean isSubscribed(BluetoothGattCharacteristic characteristic) {
        return mSubscribed.contains(characteristic);
    }

    /**
     * What a BCC of the next reply is XORed with: 0x5A once after corruptNextReply, else 0.
     */
    protected byte corruption() {
        if (!mCorruptNextReply) {
            return 0;
        }
        mCorruptNextReply = false;
        return 0x5A;
    }

    /** The XOR of bytes[from] .. bytes[to - 1]. */
    protected static byte bcc(byte[] bytes, int from, int to) {
        byte bcc = 0;
        for (int i = from; i < to; i++) {
            bcc ^= bytes[i];
        }
        return bcc;
    }

    /** The 2-byte little-endian number at bytes[at]. */
    protected static int length(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | ((bytes[at + 1] & 0xFF) << 8);
    }

    /** The Bluetooth base UUID with a 16-bit UUID, e.g. "fee7". */
    protected static UUID uuid16(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** A characteristic the device notifies or indicates on (property), with the CCCD the app writes to enable it. */
    protected static BluetoothGattCharacteristic withCccd(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    protected static String toHex(byte[] bytes, int offset, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }

    protected static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ------------------------------------------------------------------ radio

    private void advertise() {
        BluetoothGatt gatt = mGatt;
        if (mConnected && gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed()) {
            // the app closed its gatt without disconnecting: the link ends all the same
            mConnected = false;
            mHeld = false;
            onDisconnected();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mConnected || !adapter.isEnabled()) {
            return;
        }
        byte[] record = scanRecord();
        try {
            ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                // Every legacy scan callback gets the device, even one started with service UUIDs;
                // on a phone such a scan reports only devices that advertise one of them, and this
                // record advertises none.
                callback.onLeScan(mDevice, RSSI, record);
            }
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
                ScanResult result = new ScanResult(mDevice, ScanRecord.parseFromBytes(record), RSSI,
                        SystemClock.elapsedRealtimeNanos());
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
                    if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                        // The scan's settings are ignored: each advertisement arrives as its own
                        // onScanResult with CALLBACK_TYPE_ALL_MATCHES, where a phone honours the
                        // callback type and a report delay, which batches results into
                        // onBatchScanResults.
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // the app started or stopped a scan meanwhile: the next advertisement reaches it
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by ShadowBluetoothDevice inside the app's connectGatt, on the app's thread.
     */
    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        mAppCallback = shadowGatt.getGattCallback();
        mGatt = gatt;
        // Subscriptions start empty on every connection, as for a client that is not bonded; a
        // bonded device keeps its CCCD settings from one connection to the next.
        mSubscribed.clear();
        shadowGatt.setGattCallback(new Link());
        // the shadow keeps its services in a HashSet; a device serves them in its own order
        ReflectionHelpers.setField(shadowGatt, "discoverableServices", new LinkedHashSet<BluetoothGattService>());
        for (BluetoothGattService service : createServices()) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
        }
        if (mPowered && mRefusing) {
            // as a phone reports a failed connection (GATT_ERROR 133)
            BluetoothGattCallback app = mAppCallback;
            deliver(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
        } else if (mPowered) {
            deliver(() -> shadowGatt.notifyConnection(mObu.address));
        }
    }

    /**
     * The callback the shadow gatt calls; it hands each event on to the app's callback from the radio thread. As on a
     * phone, a gatt the app has closed reports nothing more and does not connect again (the shadow's connect() would).
     */
    private class Link extends BluetoothGattCallback {

        private boolean closed(BluetoothGatt gatt) {
            return ((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (closed(gatt)) {
                return;
            }
            boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
            mConnected = connected;
            deliver(() -> {
                mAppCallback.onConnectionStateChange(gatt, status, newState);
                mHeld = connected;
                if (connected) {
                    onConnected();
                } else {
                    onDisconnected();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (closed(gatt)) {
                return;
            }
            deliver(() -> mAppCallback.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (closed(gatt)) {
                return;
            }
            byte[] value = descriptor.getValue() == null ? new byte[0] : descriptor.getValue().clone();
            deliver(() -> {
                mAppCallback.onDescriptorWrite(gatt, descriptor, status);
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                if (CCCD.equals(descriptor.getUuid())) {
                    // ENABLE_NOTIFICATION_VALUE (01 00) or ENABLE_INDICATION_VALUE (02 00), as the property is
                    int enable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                            ? 0x02 : 0x01;
                    if (value.length > 0 && (value[0] & enable) != 0) {
                        mSubscribed.add(characteristic);
                    } else {
                        mSubscribed.remove(characteristic);
                    }
                }
                onDescriptorWritten(descriptor, value);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (closed(gatt)) {
                return;
            }
            // taken now: the app sets the characteristic's next value as soon as this write returns
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            if (mWritesBeforeRejecting > 0 && --mWritesBeforeRejecting == 0) {
                ((ShadowBluetoothGatt) Shadow.extract(gatt)).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
            }
            boolean failed = mFailNextWrite;
            mFailNextWrite = false;
            deliver(() -> {
                mAppCallback.onCharacteristicWrite(gatt, characteristic, failed ? BluetoothGatt.GATT_FAILURE : status);
                if (!mMuted && !failed) {
                    onWrite(characteristic, value);
                }
            });
        }
    }
}
