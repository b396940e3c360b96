/*
 * Registry of the stand-in OBUs a run sets up, shared by the vendor stand-ins (the QianFang and
 * Lannovio SDK replacements in stubs/main, the BLE stand-ins in stubs/test): each OBU's Bluetooth
 * name and address, its OBU id (the number the server knows), its serial, its ESAM (EsamCore: key,
 * activation, plunger) and its anti-removal flag (the "act state": set by the app, cleared when the
 * plunger goes up). Also the OBUs' clock for what they do later (a flash ending).
 */
package com.pelrimex.stub.device;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class StandInObus {

    /**
     * Told when the plunger of a connected OBU goes up or down.
     */
    public interface PlungerListener {
        void onPlungerChanged(boolean up);
    }

    public static class Obu {
        public final String name;
        public final String address;
        public final String obuId;
        public final String serial;
        public final EsamCore esam;
        private boolean mActState = true;
        private PlungerListener mPlungerListener;

        Obu(String name, String address, String obuId, String serial, String keyHex) {
            this.name = name;
            this.address = address;
            this.obuId = obuId;
            this.serial = serial;
            this.esam = new EsamCore(keyHex);
        }

        public void setPlungerUp(boolean up) {
            PlungerListener listener;
            synchronized (this) {
                esam.setTamperUp(up);
                if (up) {
                    mActState = false;
                }
                listener = mPlungerListener;
            }
            if (listener != null) {
                listener.onPlungerChanged(up);
            }
        }

        public boolean isPlungerUp() {
            return esam.isTamperUp();
        }

        /**
         * 1 while the anti-removal flag is set, 0 once the plunger went up.
         */
        public synchronized int getActState() {
            return mActState ? 1 : 0;
        }

        public synchronized void setActState(boolean set) {
            mActState = set;
        }

        /**
         * The connected host's listener, or null when none is connected.
         */
        public synchronized void setPlungerListener(PlungerListener listener) {
            mPlungerListener = listener;
        }

        /**
         * Whether a connected host watches the plunger (its listener is set).
         */
        public synchronized boolean isWatched() {
            return mPlungerListener != null;
        }
    }

    private static final Map<String, Obu> OBUS = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in OBU clock");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @param name   the Bluetooth name
     * @param obuId  the OBU id, 16 digits (the server's obu_id)
     * @param serial the device's own serial
     * @param keyHex the OBU key, 16 bytes in hex (the server's obu_key)
     */
    public static Obu register(String name, String obuId, String serial, String keyHex) {
        Obu obu = new Obu(name, addressFor(name), obuId, serial, keyHex);
        OBUS.put(obu.address, obu);
        return obu;
    }

    /**
     * The registered OBU with this Bluetooth address, or null.
     */
    public static Obu find(String address) {
        return address == null ? null : OBUS.get(address.toUpperCase(Locale.ROOT));
    }

    public static void later(Runnable task, long delayMs) {
        CLOCK.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    private static String addressFor(String name) {
        CRC32 crc = new CRC32();
        crc.update(name.getBytes(StandardCharsets.UTF_8));
        String tail = String.format(Locale.ROOT, "%08X", crc.getValue());
        // a QianFang OBU's name carries the last two bytes of its address (QF + 4 hex digits)
        if (name.matches("(?i)QF[0-9A-F]{4}.*")) {
            tail = tail.substring(0, 4) + name.substring(2, 6).toUpperCase(Locale.ROOT);
        }
        return "C0:5E:" + tail.substring(0, 2) + ":" + tail.substring(2, 4) + ":" + tail.substring(4, 6) + ":"
                + tail.substring(6, 8);
    }
}
